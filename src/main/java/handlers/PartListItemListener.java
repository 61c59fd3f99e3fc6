/*
 * A tapped row of the all-parts list opens that part's detail screen.
 */
package handlers;

import android.content.Intent;

import app.partedit.PartSelectListener;

import de.torvira.lagerverwaltung.PartDetailActivity;
import de.torvira.lagerverwaltung.PartListActivity;

import model.Part;

public final class PartListItemListener implements PartSelectListener {
    public final PartListActivity activity;

    public PartListItemListener(PartListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPartSelected(Part part) {
        // The part's id goes along as the long extra "part_id"; the list activity is not finished,
        // so going back returns to it.
        activity.startActivity(new Intent(activity, PartDetailActivity.class).putExtra("part_id", part.id));
    }
}
