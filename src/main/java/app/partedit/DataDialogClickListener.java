/*
 * Handles the positive button of two data-screen dialogs. Code 0 closes the app after a restore,
 * and any other code starts the confirmed restore from the Uri that DataResultCallback saved.
 */
package app.partedit;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Process;

import de.torvira.lagerverwaltung.DataActivity;

public final class DataDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DataActivity activity;

    public DataDialogClickListener(DataActivity dataActivity, int i) {
        this.kind = i;
        this.activity = dataActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        DataActivity dataActivity = this.activity;
        switch (this.kind) {
            case 0:
                // finishAffinity closes the task's activities and killProcess then ends the
                // process, so the user must reopen the app, as the dialog text says.
                dataActivity.finishAffinity();
                Process.killProcess(Process.myPid());
                return;
            default:
                Uri uri = dataActivity.selectedUri;
                // selectedUri is set before the confirmation dialog opens; if it is null, the
                // click does nothing.
                if (uri != null) {
                    dataActivity.runBackupTask("Sicherung wird geprüft und eingespielt …", new MessageCallback(dataActivity, uri, 2));
                    return;
                }
                return;
        }
    }
}
