/*
 * Builder of every confirm, error and input dialog: callers fill params, and create() hands them
 * to androidx's AlertDialog.Builder. The button forms without a text take "OK" and "Abbrechen".
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertParams;

/**
 * Title, message, view and cancelable must be set through params, because create() copies them
 * from params over anything the inherited setters wrote.
 */
public final class AlertBuilder extends AlertDialog.Builder {
    public final AlertParams params = new AlertParams();

    public AlertBuilder(Context context) {
        super(context);
    }

    /**
     * Only records the text and listener in params; create() later passes them to the superclass,
     * and a later call replaces both.
     */
    @Override
    public AlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }

    public AlertBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
        return setPositiveButton("OK", listener);
    }

    public AlertBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
        params.negativeText = "Abbrechen";
        params.negativeListener = listener;
        return this;
    }

    @Override
    public AlertDialog create() {
        super.setTitle(params.title);
        super.setMessage(params.message);
        // A view and each button are added only when set, so a dialog whose negativeText stays
        // null gets no negative button; title and message are passed even when null.
        if (params.view != null) super.setView(params.view);
        if (params.positiveText != null) super.setPositiveButton(params.positiveText, params.positiveListener);
        if (params.negativeText != null) super.setNegativeButton(params.negativeText, params.negativeListener);
        super.setCancelable(params.cancelable);
        return super.create();
    }
}
