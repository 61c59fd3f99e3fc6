/*
 * Shows the result of a finished data task on the data screen; an integer code picks the message.
 * Code 0 refreshes the last-backup text and confirms the backup, code 1 confirms the spreadsheet
 * export, and any other code shows a restore-complete dialog.
 */
package app.partedit;

import android.widget.Toast;

import de.torvira.lagerverwaltung.DataActivity;

import app.dialog.AlertBuilder;
import app.ui.AlertParams;

public final class DataTaskRunnable implements Runnable {
    public final int kind;
    public final DataActivity activity;

    public DataTaskRunnable(DataActivity dataActivity, int i) {
        this.kind = i;
        this.activity = dataActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DataActivity dataActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Only a backup refreshes the last-backup label; an export leaves it unchanged.
                dataActivity.updateLastBackupText();
                Toast.makeText(dataActivity, "Datensicherung erfolgreich erstellt", Toast.LENGTH_LONG).show();
                return;
            case 1:
                Toast.makeText(dataActivity, "Excel-Datei erfolgreich erstellt", Toast.LENGTH_LONG).show();
                return;
            default:
                AlertBuilder builder = new AlertBuilder(dataActivity);
                AlertParams alertParams = builder.params;
                alertParams.title = "Wiederherstellung abgeschlossen";
                alertParams.message = "Alle Daten und Fotos wurden erfolgreich wiederhergestellt. Die App wird jetzt geschlossen. Bitte anschließend erneut öffnen.";
                builder.setPositiveButton("App schließen", new DataDialogClickListener(dataActivity, 0));
                // Not cancelable, so the user can only leave through the button, which ends the
                // app through DataDialogClickListener code 0.
                alertParams.cancelable = false;
                builder.show();
                return;
        }
    }
}
