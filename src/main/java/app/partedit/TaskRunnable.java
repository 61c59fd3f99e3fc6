/*
 * Runnable whose behavior is chosen by a mode number. Mode 2 fetches article details on a
 * background executor and posts the outcome back to the UI thread as a new runnable: mode 0 for
 * data, OpenWebViewRunnable when the article is not found, and mode 1 for other exceptions. Each
 * of these three outcomes re-enables the button that started the fetch. The owner, view and payload are cast per mode, so the
 * constructor arguments must match the mode.
 */
package app.partedit;

import android.view.View;

import app.dialog.AlertBuilder;
import util.FileHelper;
import app.lookup.ArticleNotFoundException;
import model.PartDetails;
import app.ui.AlertParams;

import de.torvira.lagerverwaltung.PartEditActivity;

public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final Object view;

    /**
     * Convenience constructor for the background fetch; it always builds mode 2.
     */
    public TaskRunnable(PartEditActivity activity, String articleNumber, View button) {
        mode = 2;
        owner = activity;
        payload = articleNumber;
        view = button;
    }

    /**
     * Note the argument order: view comes before payload here.
     */
    public TaskRunnable(Object owner, Object view, Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                PartEditActivity a = (PartEditActivity) owner;
                View btn = (View) view;
                btn.setEnabled(true);
                a.showSkandixData((PartDetails) payload);
            }
            case 2 -> {
                // Runs on the executor; results are posted back to the UI thread.
                String number = (String) payload;
                View sk = (View) view;
                PartEditActivity activity = (PartEditActivity) owner;
                PartDetails details;
                try {
                    details = FileHelper.fetchSkandixDetails(number);
                    activity.runOnUiThread(new TaskRunnable(activity, sk, details, 0));
                } catch (ArticleNotFoundException notFound) {
                    activity.runOnUiThread(new OpenWebViewRunnable(activity, sk, notFound, number));
                } catch (Exception error) {
                    activity.runOnUiThread(new TaskRunnable(activity, sk, error, 1));
                }
            }
            case 1 -> {
                PartEditActivity a = (PartEditActivity) owner;
                View btn = (View) view;
                btn.setEnabled(true);
                AlertBuilder builder = new AlertBuilder(a);
                AlertParams params = builder.params;
                params.title = "SKANDIX-Abruf nicht möglich";
                Exception error = (Exception) payload;
                // Falls back to a fixed German text when the exception carries no message.
                params.message = error.getMessage() == null
                        ? "Artikeldaten konnten nicht abgerufen werden. Bitte Daten manuell ergänzen."
                        : error.getMessage();
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        }
    }
}
