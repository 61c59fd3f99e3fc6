/*
 * Robolectric tests of the data screen's backup, restore and XLSX export, driven through its
 * buttons with file pickers answered by files in the cache dir. Because each task runs off the UI
 * thread and reports back through runOnUiThread, the tests poll with await while draining the main
 * looper, then read toasts, dialogs and the database. restore clicks the confirmation dialog and
 * hands it to dialogAfter, which waits for the next dialog that appears.
 */
package de.torvira.lagerverwaltung;

import static de.torvira.lagerverwaltung.MainScreenTest.addPart;
import static de.torvira.lagerverwaltung.MainScreenTest.start;
import static de.torvira.lagerverwaltung.PartEditTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.database.PartsDatabase;
import app.partedit.MessageCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import model.Part;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import util.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, and idles the main looper each
     * round so posted results from the worker thread run; the final assert fails the test on
     * timeout.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks a data screen button and answers its file picker with a file in the cache dir. */
    static Intent pick(DataActivity data, int button, File file) {
        data.findViewById(button).performClick();
        // The picker's intent is answered directly with receiveResult, so no picker UI runs; the
        // returned intent lets callers check the suggested file name in EXTRA_TITLE.
        Intent picker = shadowOf(data).getNextStartedActivity();
        shadowOf(data).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return picker;
    }

    static AlertDialog dialogAfter(Dialog previous) throws Exception {
        // Compares by identity, so it waits until a dialog other than the passed one has been
        // shown.
        await(() -> ShadowDialog.getLatestDialog() != previous);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static AlertDialog restore(DataActivity data, File file) throws Exception {
        pick(data, R.id.buttonRestoreZip, file);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sicherung wiederherstellen?", title(confirm));
        // After the click the restore runs on a worker thread; the returned confirm dialog is what
        // dialogAfter must see replaced by the result dialog.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return confirm;
    }

    @Test
    public void backupThenRestoreBringsBackDeletedPartWithPhoto() throws Exception {
        long kept = addPart("Zündkerze", "", "", 4);
        long deleted = addPart("Bremsbelag", "", "", 2);
        PartsDatabase database = new PartsDatabase(RuntimeEnvironment.getApplication());
        Part part = database.findPart(deleted);
        part.photoPath = "belag.jpg";
        // The photo name is stored in the row before the backup, so the restored row and the
        // restored photo file can both be checked.
        PartsDatabase.savePart(database.getWritableDatabase(), part);
        DataActivity data = start(DataActivity.class, null);
        File photo = FileHelper.photoFile(data, "belag.jpg");
        PartEditTest.writePicture(photo);

        File backup = new File(data.getCacheDir(), "sicherung.lvbackup");
        Intent picker = pick(data, R.id.buttonSaveZip, backup);
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).endsWith(".lvbackup"));
        // The toast appears only after the worker thread's result is posted, so the wait comes
        // before the "last backup" labels are read.
        await(() -> "Datensicherung erfolgreich erstellt".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(data.lastBackupView.getText().toString().startsWith("Letzte Datensicherung: "));
        MainActivity main = start(MainActivity.class, null);
        assertTrue(((TextView) main.findViewById(R.id.backupHint)).getText().toString().startsWith("Letzte Sicherung: "));

        // Removing the row and the photo after the backup means both can only come back through
        // the restore.
        database.getWritableDatabase().delete("parts", "id=?", new String[] {String.valueOf(deleted)});
        photo.delete();
        AlertDialog done = dialogAfter(restore(data, backup));
        assertEquals("Wiederherstellung abgeschlossen", title(done));
        assertEquals("App schließen", done.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // A new PartsDatabase reads the file that the restore copied over the old one.
        PartsDatabase reopened = new PartsDatabase(data);
        assertEquals("Bremsbelag", reopened.findPart(deleted).name);
        assertEquals(4, reopened.findPart(kept).stock);
        assertTrue(photo.isFile());
    }

    @Test
    public void restoreRefusesFileThatIsNoBackup() throws Exception {
        long id = addPart("Zündkerze", "", "", 4);
        DataActivity data = start(DataActivity.class, null);
        File other = new File(data.getCacheDir(), "fremd.zip");
        // The entry has the database's name but text content, so only the SQLite header check can
        // refuse it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(other))) {
            zip.putNextEntry(new ZipEntry(MessageCallback.DATABASE));
            zip.write("keine Datenbank, nur Text".getBytes(StandardCharsets.UTF_8));
        }
        AlertDialog failed = dialogAfter(restore(data, other));
        assertEquals("Vorgang fehlgeschlagen", title(failed));
        assertEquals("Die Datei ist keine Datensicherung dieser App.",
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        // The unchanged stock shows that the failed restore left the live database as it was.
        assertEquals(4, new PartsDatabase(data).findPart(id).stock);
    }

    @Test
    public void exportWritesOneSheetRowPerPart() throws Exception {
        addPart("Zündkerze", "", "", 4);
        addPart("Bremsbelag", "", "", 2);
        DataActivity data = start(DataActivity.class, null);
        File sheet = new File(data.getCacheDir(), "export.xlsx");
        Intent picker = pick(data, R.id.buttonExportXlsx, sheet);
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).endsWith(".xlsx"));
        await(() -> "Excel-Datei erfolgreich erstellt".equals(ShadowToast.getTextOfLatestToast()));
        try (ZipFile xlsx = new ZipFile(sheet)) {
            String rows = new String(xlsx.getInputStream(xlsx.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            // Counting "<row " gives one header row plus one row per part, here 1 + 2 = 3.
            assertEquals(3, rows.split("<row ", -1).length - 1);
            // The name is accepted either inline in the sheet or in the shared-strings entry,
            // whichever the writer stored it in.
            assertTrue(rows.contains("Bremsbelag") || new String(xlsx.getInputStream(
                    xlsx.getEntry("xl/sharedStrings.xml")).readAllBytes(), StandardCharsets.UTF_8).contains("Bremsbelag"));
        }
    }
}
