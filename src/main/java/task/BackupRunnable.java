/*
 * Runs a data-screen task off the UI thread: the MessageCallback's work, then DataTaskRunnable
 * with the task's code reports success, or a dialog reports why it failed.
 */
package task;

import app.dialog.AlertBuilder;
import app.partedit.DataTaskRunnable;
import app.partedit.MessageCallback;

import de.torvira.lagerverwaltung.DataActivity;

public final class BackupRunnable implements Runnable {
    public final DataActivity activity;
    public final int kind;
    public final MessageCallback callback;

    public BackupRunnable(DataActivity activity, int kind, MessageCallback callback) {
        this.activity = activity;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.execute();
            activity.runOnUiThread(new DataTaskRunnable(activity, callback.code));
        } catch (Exception error) {
            activity.runOnUiThread(() -> {
                AlertBuilder builder = new AlertBuilder(activity);
                builder.params.title = "Vorgang fehlgeschlagen";
                builder.params.message = error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
                builder.setPositiveButton("OK", null);
                builder.show();
            });
        }
    }
}
