/*
 * Handles the main screen's buttons, one listener per button, with an integer code picking the
 * action. Codes 0, 4, 5 and 7 open the new-part, data, history and all-parts screens. Code 1 focuses the search
 * field, codes 2 and 3 both start a barcode scan, and any other code toggles the out-of-stock
 * filter.
 */
package app.partedit;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.torvira.lagerverwaltung.DataActivity;
import de.torvira.lagerverwaltung.HistoryActivity;
import de.torvira.lagerverwaltung.MainActivity;
import de.torvira.lagerverwaltung.PartEditActivity;
import de.torvira.lagerverwaltung.PartListActivity;
import de.torvira.lagerverwaltung.R;

public final class MainClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                mainActivity.startActivity(new Intent(mainActivity, PartEditActivity.class));
                return;
            case 1:
                mainActivity.searchInput.requestFocus();
                return;
            // Two codes share the scan action, so two separate views can each start a scan.
            case 2:
                mainActivity.startScan();
                return;
            case 3:
                mainActivity.startScan();
                return;
            case 4:
                mainActivity.startActivity(new Intent(mainActivity, DataActivity.class));
                return;
            case 5:
                mainActivity.startActivity(new Intent(mainActivity, HistoryActivity.class));
                return;
            case 7:
                mainActivity.startActivity(new Intent(mainActivity, PartListActivity.class));
                return;
            default:
                // The filter flag is flipped and the pill relabelled ("Knapp" when on, "Alle" when
                // off) before applyFilters runs, so the label and the list change together.
                mainActivity.onlyOutOfStock = !mainActivity.onlyOutOfStock;
                ((TextView) mainActivity.findViewById(R.id.pill_out_filter)).setText(mainActivity.onlyOutOfStock ? "Knapp" : "Alle");
                mainActivity.applyFilters();
                return;
        }
    }
}
