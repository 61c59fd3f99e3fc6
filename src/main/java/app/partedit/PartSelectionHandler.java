/*
 * Routes part choices on the main screen. A tapped list part opens its detail screen. A barcode
 * scan opens the part with that barcode, or the edit screen pre-filled with the scanned code when
 * no part has it. It serves both as the list's PartSelectListener and as the result callback for
 * scans.
 */
package app.partedit;

import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import de.torvira.lagerverwaltung.MainActivity;
import de.torvira.lagerverwaltung.PartDetailActivity;
import de.torvira.lagerverwaltung.PartEditActivity;

import app.database.PartsDatabase;

import app.support.ScanResult;
import model.Part;

public final class PartSelectionHandler implements PartSelectListener, ActivityResultCallback {
    public final MainActivity activity;

    public PartSelectionHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // app.partedit.PartSelectListener
    public void onPartSelected(Part part) {
        this.activity.startActivity(new Intent(this.activity, PartDetailActivity.class).putExtra("part_id", part.id));
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        ScanResult scanResult = (ScanResult) obj;
        MainActivity mainActivity = this.activity;
        String str = scanResult.contents;
        // Null contents mean no barcode was read, so nothing happens.
        if (str == null) {
            return;
        }
        // Open the part with the scanned barcode, or offer to create a new one.
        Part part;
        // The limit "1" returns at most one row, so when barcodes repeat, the first row found
        // wins. try-with-resources closes the cursor even if reading fails.
        try (Cursor cursor = mainActivity.database.getReadableDatabase().query("parts", null, "barcode=?", new String[]{str}, null, null, null, "1")) {
            part = cursor.moveToFirst() ? PartsDatabase.readPart(cursor) : null;
        }
        if (part != null) {
            mainActivity.startActivity(new Intent(mainActivity, PartDetailActivity.class).putExtra("part_id", part.id));
            return;
        }
        // Reached only when no part has the barcode; the scanned text goes to the new-part screen.
        Toast.makeText(mainActivity, "Barcode noch nicht vorhanden", Toast.LENGTH_LONG).show();
        mainActivity.startActivity(new Intent(mainActivity, PartEditActivity.class).putExtra("barcode", scanResult.contents));
    }
}
