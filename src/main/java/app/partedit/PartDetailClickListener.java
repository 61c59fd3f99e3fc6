/*
 * Handles the buttons of the part detail screen; an integer code picks the action. Codes 0 and 1
 * open the movement screen for this part with type IN or OUT, code 2 opens the edit screen, and
 * any other code asks for confirmation before deleting. Every screen opened here receives the part
 * through the part_id extra taken from partId.
 */
package app.partedit;

import android.content.Intent;
import android.view.View;

import de.torvira.lagerverwaltung.MovementActivity;
import de.torvira.lagerverwaltung.PartDetailActivity;
import de.torvira.lagerverwaltung.PartEditActivity;

import app.dialog.AlertBuilder;
import app.ui.AlertParams;
import app.support.PartDeleteListener;

public final class PartDetailClickListener implements View.OnClickListener {
    public final int kind;
    public final PartDetailActivity activity;

    public PartDetailClickListener(PartDetailActivity partDetailActivity, int i) {
        this.kind = i;
        this.activity = partDetailActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PartDetailActivity partDetailActivity = this.activity;
        switch (this.kind) {
            case 0:
                // IN and OUT are the type strings that MovementListAdapter checks, where only IN
                // gets the plus sign and the inbound color.
                partDetailActivity.startActivity(new Intent(partDetailActivity, MovementActivity.class).putExtra("part_id", partDetailActivity.partId).putExtra("type", "IN"));
                return;
            case 1:
                partDetailActivity.startActivity(new Intent(partDetailActivity, MovementActivity.class).putExtra("part_id", partDetailActivity.partId).putExtra("type", "OUT"));
                return;
            case 2:
                partDetailActivity.startActivity(new Intent(partDetailActivity, PartEditActivity.class).putExtra("part_id", partDetailActivity.partId));
                return;
            default:
                AlertBuilder builder = new AlertBuilder(partDetailActivity);
                AlertParams alertParams = builder.params;
                alertParams.title = "Artikel löschen?";
                alertParams.message = "Der Artikel und seine gesamte Buchungshistorie werden gelöscht.";
                alertParams.negativeText = "Abbrechen";
                alertParams.negativeListener = null;
                // PartDeleteListener runs only on the positive button. Cancel has no listener, so
                // it just closes the dialog.
                builder.setPositiveButton("Löschen", new PartDeleteListener(1, partDetailActivity));
                builder.show();
                return;
        }
    }
}
