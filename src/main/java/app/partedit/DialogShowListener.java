/*
 * Registered through setOnShowListener in NewItemSpinnerListener. Each time the dialog is shown,
 * it installs an AddItemClickListener on the dialog's positive button. That listener is built from
 * the same adapter, input, spinner, dialog and item list.
 */
package app.partedit;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final ArrayList items;
    public final Spinner spinner;
    public final ArrayAdapter adapter;

    /**
     * Note the argument order: it differs from the field order, and AddItemClickListener's
     * constructor uses the same order as this one.
     */
    public DialogShowListener(ArrayAdapter adapter, EditText input, Spinner spinner, AlertDialog dialog, ArrayList items) {
        this.dialog = dialog;
        this.input = input;
        this.items = items;
        this.spinner = spinner;
        this.adapter = adapter;
    }

    @Override
    public void onShow(DialogInterface di) {
        // Replace the default handler so the dialog stays open on invalid input.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new AddItemClickListener(this.adapter, this.input, this.spinner, this.dialog, this.items));
    }
}
