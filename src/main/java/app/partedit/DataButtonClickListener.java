/*
 * Launches the file pickers behind the data screen's three buttons; an integer code picks the
 * picker. Code 0 creates a backup file, code 1 opens an existing file for restore, and any other
 * code creates a spreadsheet file. backupFileName builds the suggested name from a prefix and an
 * extension.
 */
package app.partedit;

import android.view.View;

import de.torvira.lagerverwaltung.DataActivity;

public final class DataButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final DataActivity activity;

    public DataButtonClickListener(DataActivity dataActivity, int i) {
        this.kind = i;
        this.activity = dataActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DataActivity dataActivity = this.activity;
        switch (this.kind) {
            case 0:
                dataActivity.createZipLauncher.launch(DataActivity.backupFileName("Lagerverwaltung_Sicherung", ".lvbackup"));
                return;
            case 1:
                // Both types are offered so the backup can be picked whether its provider labels
                // it as zip or as generic bytes.
                dataActivity.restoreLauncher.launch(new String[]{"application/zip", "application/octet-stream"});
                return;
            default:
                dataActivity.createXlsxLauncher.launch(DataActivity.backupFileName("Lagerverwaltung_Export", ".xlsx"));
                return;
        }
    }
}
