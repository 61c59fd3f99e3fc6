/*
 * Holds the five views of one part row, looked up once by id when the row is created, so
 * PartListAdapter can fill them on each bind without searching again.
 */
package app.partedit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.torvira.lagerverwaltung.R;

import androidx.recyclerview.widget.RecyclerView;

public final class PartViewHolder extends RecyclerView.ViewHolder {
    public final ImageView photoView;
    public final TextView nameText;
    public final TextView numberText;
    public final TextView locationText;
    public final TextView quantityText;

    /**
     * The layout must contain all five ids; any id it lacks leaves the matching field null.
     */
    public PartViewHolder(View view) {
        super(view);
        this.photoView = view.findViewById(R.id.item_photo);
        this.nameText = view.findViewById(R.id.item_name);
        this.numberText = view.findViewById(R.id.item_part_number);
        this.locationText = view.findViewById(R.id.item_location);
        this.quantityText = view.findViewById(R.id.item_quantity);
    }

}
