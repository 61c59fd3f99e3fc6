/*
 * Fills the part list rows from items, which SearchTextWatcher replaces after each search before
 * it notifies observers. Each bind writes name, number, location, stock and photo into a
 * PartViewHolder. It also attaches a PartRowClickListener, which reports the part to the listener
 * given at construction.
 */
package app.partedit;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import de.torvira.lagerverwaltung.R;

import java.io.File;
import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

import util.FileHelper;
import model.Part;

public final class PartListAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty and is replaced whole on search; getItemCount reads its current size.
     */
    public ArrayList items = new ArrayList<>();
    public final PartSelectListener listener;

    public PartListAdapter(PartSelectListener partSelectListener) {
        this.listener = partSelectListener;
    }

    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder rowHolder, int i) {
        PartViewHolder partViewHolder = (PartViewHolder) rowHolder;
        Part part = (Part) this.items.get(i);
        partViewHolder.nameText.setText(part.name);
        TextView textView = partViewHolder.numberText;
        // Shows the first non-empty value of part number, barcode and OEM reference; for example,
        // an empty part number with barcode 123 shows 123. With all three empty a fixed text
        // appears. The fields must not be null, since isEmpty is called on them.
        String str = part.partNumber;
        if (!str.isEmpty()) {
            str = part.partNumber;
        } else if (!part.barcode.isEmpty()) {
            str = part.barcode;
        } else if (!part.oeNumber.isEmpty()) {
            str = part.oeNumber;
        } else {
            str = "Keine Teilenummer";
        }
        textView.setText(str);
        TextView textView2 = partViewHolder.locationText;
        String str2 = part.location;
        if (str2.isEmpty()) {
            str2 = "Lagerort nicht angegeben";
        } else {
            str2 = "Lagerort: " + str2;
        }
        textView2.setText(str2);
        partViewHolder.quantityText.setText(String.valueOf(part.stock));
        // The warning color is used only when a minimum is set and the stock is at or below it;
        // for example, minimum 2 with quantity 2 warns, while minimum 0 never does.
        partViewHolder.quantityText.setTextColor(part.minStock > 0 && part.stock <= part.minStock ? -5036514 : -15394789);
        // The whole file is decoded on each bind. A missing photo falls back to the launcher icon,
        // so a reused row never keeps another part's image.
        File photoFile = FileHelper.photoFile(partViewHolder.itemView.getContext(), part.photoPath);
        if (photoFile != null && photoFile.isFile()) {
            partViewHolder.photoView.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
        } else {
            partViewHolder.photoView.setImageResource(R.drawable.ic_launcher_foreground);
        }
        // Set on every bind because holders are reused for other parts.
        partViewHolder.itemView.setOnClickListener(new PartRowClickListener(this, part));
    }

    @Override // RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PartViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_part, viewGroup, false));
    }
}
