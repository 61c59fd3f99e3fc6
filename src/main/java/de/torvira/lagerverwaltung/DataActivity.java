/*
 * Data screen that offers saving a ZIP archive, restoring from one and exporting a spreadsheet,
 * and shows when the last backup was made. Each of the three buttons gets a
 * DataButtonClickListener and each of the three launchers gets a DataResultCallback, paired by the
 * same index 0, 1 and 2. Background work goes through runBackupTask, which runs a
 * BackupRunnable on a new thread.
 */
package de.torvira.lagerverwaltung;

import task.BackupRunnable;

import scan.ScanContract;

import app.partedit.DataButtonClickListener;
import app.partedit.DataResultCallback;
import app.partedit.MessageCallback;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import contract.CreateDocumentContract;

import base.ThemedActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataActivity extends ThemedActivity {

    public TextView lastBackupView;
    public Uri selectedUri;

    /**
     * Launchers are registered as field initializers so they exist before the activity starts, as
     * the AndroidX result API requires.
     */
    public final ActivityResultLauncher createZipLauncher =
            registerForActivityResult(new CreateDocumentContract("application/zip"), new DataResultCallback(this, 0));


    public final ActivityResultLauncher restoreLauncher =
            registerForActivityResult(new ScanContract(3), new DataResultCallback(this, 1));


    public final ActivityResultLauncher createXlsxLauncher =
            registerForActivityResult(new CreateDocumentContract("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
                    new DataResultCallback(this, 2));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        lastBackupView = findViewById(R.id.lastBackupText);
        updateLastBackupText();

        findViewById(R.id.buttonSaveZip).setOnClickListener(new DataButtonClickListener(this, 0));

        findViewById(R.id.buttonRestoreZip).setOnClickListener(new DataButtonClickListener(this, 1));

        findViewById(R.id.buttonExportXlsx).setOnClickListener(new DataButtonClickListener(this, 2));

    }

    // Zeigt die Meldung an und startet die Aufgabe in einem eigenen Thread.
    public final void runBackupTask(String message, MessageCallback callback) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        new Thread(new BackupRunnable(this, 2, callback)).start();
    }


    public final void updateLastBackupText() {
        android.content.SharedPreferences prefs =
                getSharedPreferences("settings", MODE_PRIVATE);

        // A missing key reads as 0, which the check below treats as no backup yet.
        long ts = prefs.getLong("last_backup", 0L);
        if (ts == 0) {
            lastBackupView.setText("Noch keine Datensicherung erstellt.");
        } else {
            // Date in medium style and time in short style, both in the device locale.
            String date = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(ts));
            lastBackupView.setText("Letzte Datensicherung: " + date);
        }
    }

    public static String backupFileName(String prefix, String ext) {
        // Locale.GERMANY keeps the digits the same whatever the device settings are, and minute
        // precision means two calls in the same minute give the same name. ext must bring its own
        // dot, e.g. prefix "backup" and ".zip" at 09:07 yield backup_<date>_0907.zip.
        String ts = new SimpleDateFormat("yyyy-MM-dd_HHmm", Locale.GERMANY).format(new Date());
        return prefix + "_" + ts + ext;
    }
}
