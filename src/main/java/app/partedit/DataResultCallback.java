/*
 * Receives the Uri chosen in a system file picker on the data screen; an integer code set at
 * construction picks the action. Code 0 creates a backup and any code other than 0 or 1 creates a
 * spreadsheet export, both through runBackupTask with a MessageCallback. Code 1 first asks the
 * user to confirm a restore. A null Uri, which a cancelled picker delivers, does nothing in every
 * branch.
 */
package app.partedit;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import de.torvira.lagerverwaltung.DataActivity;

import app.dialog.AlertBuilder;
import app.ui.AlertParams;

public final class DataResultCallback implements ActivityResultCallback {
    public final int kind;
    public final DataActivity activity;

    public DataResultCallback(DataActivity dataActivity, int i) {
        this.kind = i;
        this.activity = dataActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        DataActivity dataActivity = this.activity;
        Uri uri = (Uri) obj;
        switch (this.kind) {
            case 0:
                if (uri != null) {
                    // MessageCallback code 0 is the backup; the export uses 1 and the confirmed
                    // restore uses 2.
                    dataActivity.runBackupTask("Datensicherung wird erstellt …", new MessageCallback(dataActivity, uri, 0));
                    return;
                }
                return;
            case 1:
                if (uri != null) {
                    // Kept on the activity because the restore runs later, from the dialog;
                    // DataDialogClickListener reads selectedUri back when the user confirms.
                    dataActivity.selectedUri = uri;
                    AlertBuilder builder = new AlertBuilder(dataActivity);
                    AlertParams alertParams = builder.params;
                    alertParams.title = "Sicherung wiederherstellen?";
                    alertParams.message = "Die aktuellen Daten auf diesem Gerät werden durch den Inhalt der Sicherung ersetzt. Die Datei wird vorher auf Fehler geprüft.";
                    alertParams.negativeText = "Abbrechen";
                    // With no negative listener, cancelling only closes the dialog and nothing is
                    // restored.
                    alertParams.negativeListener = null;
                    builder.setPositiveButton("Wiederherstellen", new DataDialogClickListener(dataActivity, 1));
                    builder.show();
                    return;
                }
                return;
            default:
                if (uri != null) {
                    dataActivity.runBackupTask("Excel-Datei wird erstellt …", new MessageCallback(dataActivity, uri, 1));
                    return;
                }
                return;
        }
    }
}
