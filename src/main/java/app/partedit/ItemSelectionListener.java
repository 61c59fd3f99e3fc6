/*
 * Reacts to selections in two kinds of list; an integer code picks the action, and the target
 * object is cast to match. Code 0 re-filters the main screen, code 1 refreshes the stock label of
 * the movement screen.
 */
package app.partedit;

import android.view.View;
import android.widget.AdapterView;

import de.torvira.lagerverwaltung.MainActivity;
import de.torvira.lagerverwaltung.MovementActivity;

public final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    /**
     * MainActivity for code 0 and MovementActivity for code 1; a mismatch
     * fails with ClassCastException.
     */
    public final Object target;

    public ItemSelectionListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                if (!mainActivity.suppressFilter) {
                    mainActivity.applyFilters();
                    return;
                }
                return;
            case 1:
                MovementActivity.updateStockLabel((MovementActivity) this.target);
                return;
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                // Kind 1 also refreshes when nothing is selected, so the label is updated for an
                // empty selection too.
                MovementActivity.updateStockLabel((MovementActivity) this.target);
                return;
            default:
                return;
        }
    }
}
