/*
 * Positive-button handler for the add-value dialog. It validates the typed name and selects an
 * existing entry that matches it ignoring case. If none matches, it inserts the name before the
 * trailing add-new entry and selects it. The dialog is dismissed only in those two success cases.
 */
package app.partedit;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public final class AddItemClickListener implements View.OnClickListener {
    public final EditText input;
    public final ArrayList items;
    public final Spinner spinner;
    public final AlertDialog dialog;
    public final ArrayAdapter adapter;

    public AddItemClickListener(ArrayAdapter adapter, EditText input, Spinner spinner, AlertDialog dialog, ArrayList items) {
        this.input = input;
        this.items = items;
        this.spinner = spinner;
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        String name = this.input.getText().toString().trim();
        if (name.isEmpty()) {
            // An empty input keeps the dialog open and shows an error on the field.
            this.input.setError("Bitte eine Bezeichnung eingeben");
            return;
        }
        // Skip the first entry and the trailing "add new" entry when looking for an existing value.
        for (int i = 1; i < this.items.size() - 1; i++) {
            if (((String) this.items.get(i)).equalsIgnoreCase(name)) {
                this.spinner.setSelection(i);
                this.dialog.dismiss();
                return;
            }
        }
        // Example: items [first, "A", add] with the name "B" become [first, "A", "B", add], and
        // position 2 is selected.
        this.items.add(this.items.size() - 1, name);
        this.adapter.notifyDataSetChanged();
        this.spinner.setSelection(this.items.size() - 2);
        this.dialog.dismiss();
    }
}
