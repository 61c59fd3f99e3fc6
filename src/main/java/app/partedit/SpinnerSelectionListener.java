/*
 * Selection listener for the activity's supplier spinner. It records each accepted position in a
 * one-element array and asks the activity to update the lookup button's visibility. Choosing the
 * last entry opens a dialog for a new supplier instead. The dialog's cancel handler
 * (RestoreClickListener mode 1) and its confirm handler (NewSupplierConfirmListener) share the
 * same array, so they can restore the old position or store the new one.
 */
package app.partedit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import app.dialog.AlertBuilder;
import app.ui.AlertParams;

import de.torvira.lagerverwaltung.PartEditActivity;

import java.util.ArrayList;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final PartEditActivity activity;
    public final int[] selection;
    public final ArrayList items;
    public final ArrayAdapter adapter;

    public SpinnerSelectionListener(PartEditActivity activity, int[] selection, ArrayList items, ArrayAdapter adapter) {
        this.activity = activity;
        this.selection = selection;
        this.items = items;
        this.adapter = adapter;
    }
    /**
     * Set on the first callback. The spinner reports its initial position once when it is laid
     * out, and that call must not open the dialog.
     */
    public boolean selectionSeen;

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (!this.selectionSeen) {
            this.selectionSeen = true;
            this.selection[0] = position;
            activity.updateSkandixVisibility();
            return;
        }
        // The last entry asks for a new supplier name.
        if (position == this.items.size() - 1) {
            final PartEditActivity ctx = activity;
            final EditText input = new EditText(ctx);
            input.setHint("Lieferant");
            input.setSingleLine(true);
            AlertBuilder builder = new AlertBuilder(ctx);
            AlertParams params = builder.params;
            params.title = "Neuen Lieferanten anlegen";
            params.view = input;
            builder.setNegativeButton(new RestoreClickListener(
                    this, 1, this.selection));
            builder.setPositiveButton(new NewSupplierConfirmListener(
                    this, input, this.items, this.adapter, this.selection));
            builder.show();
            return;
        }
        this.selection[0] = position;
        activity.updateSkandixVisibility();
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
