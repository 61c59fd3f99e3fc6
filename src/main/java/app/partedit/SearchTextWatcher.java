/*
 * Reacts to each edit of a search field on one of two screens; an integer code picks the screen.
 * Code 0 re-filters the main screen, and any other code repeats the part search of the part-list
 * screen. Only onTextChanged does work; the before and after hooks are empty.
 */
package app.partedit;

import android.text.Editable;
import android.text.TextWatcher;

import de.torvira.lagerverwaltung.MainActivity;
import de.torvira.lagerverwaltung.PartListActivity;

import base.ThemedActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    /**
     * Cast to MainActivity for code 0 and to PartListActivity otherwise, so the code must match
     * the activity passed in or a ClassCastException follows.
     */
    public final ThemedActivity activity;

    public SearchTextWatcher(ThemedActivity themedActivity, int i) {
        this.kind = i;
        this.activity = themedActivity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        ThemedActivity themedActivity = this.activity;
        switch (this.kind) {
            case 0:
                ((MainActivity) themedActivity).applyFilters();
                return;
            default:
                String charSequence2 = charSequence.toString();
                PartListActivity partListActivity = (PartListActivity) themedActivity;
                // Stored before the adapter check, so the query is kept even while no adapter
                // exists.
                partListActivity.searchText = charSequence2;
                PartListAdapter partListAdapter = partListActivity.adapter;
                if (partListAdapter != null) {
                    // The adapter's items are replaced whole and its observers notified, so the
                    // rows show the new search result.
                    partListAdapter.items = partListActivity.database.searchParts(charSequence2);
                    partListAdapter.notifyDataSetChanged();
                    return;
                }
                return;
        }
    }
}
