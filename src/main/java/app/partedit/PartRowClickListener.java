/*
 * Passes a tap on one part row to the adapter's PartSelectListener, with the part bound to that
 * row; the adapter creates a new listener on every bind.
 */
package app.partedit;

import android.view.View;

import model.Part;

public final class PartRowClickListener implements View.OnClickListener {
    public final PartListAdapter adapter;
    public final Part part;

    public PartRowClickListener(PartListAdapter partListAdapter, Part part) {
        this.adapter = partListAdapter;
        this.part = part;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.adapter.listener.onPartSelected(this.part);
    }
}
