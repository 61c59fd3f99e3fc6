/*
 * Selection listener for spinners whose last entry adds a new value. Ordinary picks are stored in
 * a shared one-element array. Picking the last entry opens a dialog with a padded text field.
 * Cancel restores the stored position through RestoreClickListener's spinner mode. The positive
 * button is rewired on show, so AddItemClickListener can keep the dialog open on empty input.
 */
package app.partedit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import app.dialog.AlertBuilder;
import app.ui.AlertParams;
import androidx.appcompat.app.AlertDialog;

import de.torvira.lagerverwaltung.PartEditActivity;

import java.util.ArrayList;

public final class NewItemSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final PartEditActivity activity;
    public final int[] selection;
    public final ArrayList items;
    public final String hint;
    public final Spinner spinner;
    public final ArrayAdapter adapter;

    public NewItemSpinnerListener(PartEditActivity activity, int[] selection, ArrayList items, String hint, Spinner spinner, ArrayAdapter adapter) {
        this.activity = activity;
        this.selection = selection;
        this.items = items;
        this.hint = hint;
        this.spinner = spinner;
        this.adapter = adapter;
    }
    /**
     * The first callback only records the initial position, so the dialog does not open when the
     * spinner is first laid out.
     */
    public boolean selectionSeen;

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (!this.selectionSeen) {
            this.selectionSeen = true;
            this.selection[0] = position;
            return;
        }
        // The last entry opens a dialog for adding a new value.
        if (position == this.items.size() - 1) {
            final PartEditActivity ctx = activity;
            final EditText input = new EditText(ctx);
            // The hint string is reused without its "＋ " prefix, both here and as the dialog
            // title.
            input.setHint(hint.replace("＋ ", ""));
            input.setSingleLine(true);
            // 20 dp converted to pixels with the screen density; for example, 40 px at density
            // 2.0.
            int pad = (int) (20 * ctx.getResources().getDisplayMetrics().density);
            FrameLayout wrap = new FrameLayout(ctx);
            wrap.setPadding(pad, 0, pad, 0);
            wrap.addView(input);
            AlertBuilder alert = new AlertBuilder(ctx);
            AlertParams params = alert.params;
            params.title = hint.replace("＋ ", "");
            params.view = wrap;
            alert.setNegativeButton(new RestoreClickListener(this.spinner, 2, this.selection));
            // A null listener is set here. The real handler is installed by DialogShowListener
            // once the dialog is shown.
            alert.setPositiveButton(null);
            // create() is used instead of show() so the show listener can be attached before the
            // dialog appears.
            final AlertDialog dialog = alert.create();
            dialog.setOnShowListener(new DialogShowListener(this.adapter, input, this.spinner, dialog, this.items));
            dialog.show();
            return;
        }
        // The add entry's position is never stored here, so cancelling returns to the last real
        // choice.
        this.selection[0] = position;
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
