/*
 * Positive-button handler of the new supplier dialog. A non-empty trimmed name is inserted just
 * before the trailing add-new entry, selected, and stored as the remembered position. An empty
 * name restores the previous supplier instead.
 */
package app.partedit;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.ArrayList;

public final class NewSupplierConfirmListener implements DialogInterface.OnClickListener {
    public final SpinnerSelectionListener owner;
    public final EditText input;
    public final ArrayList items;
    public final ArrayAdapter adapter;
    public final int[] previous;

    public NewSupplierConfirmListener(SpinnerSelectionListener owner, EditText input,
                                      ArrayList items, ArrayAdapter adapter, int[] previous) {
        this.owner = owner;
        this.input = input;
        this.items = items;
        this.adapter = adapter;
        this.previous = previous;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString().trim();
        if (!value.isEmpty()) {
            // Insert before the trailing "add new" entry.
            items.add(items.size() - 1, value);
            adapter.notifyDataSetChanged();
            // After insertion the new name sits at size - 2. For example, ["A", "B", "add"]
            // becomes ["A", "B", "X", "add"] and position 2 is selected.
            int position = items.size() - 2;
            owner.activity.supplierSpinner.setSelection(position);
            // previous is the same array that SpinnerSelectionListener holds, so a later cancel
            // can restore this choice.
            previous[0] = position;
        } else {
            owner.activity.supplierSpinner.setSelection(previous[0]);
        }
    }
}
