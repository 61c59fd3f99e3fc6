/*
 * ListView adapter with two modes, fixed by which constructor is used. The List constructor sets
 * kind 0 and draws each stock movement into the two standard text fields of the base row view. The
 * array constructor sets kind 1, which keeps the default rows but reports positions as stable ids.
 */
package app.partedit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import model.StockMovement;

public final class MovementListAdapter extends ArrayAdapter {
    /**
     * 0 from the List constructor, 1 from the array constructor; no other value is ever set.
     */
    public final int kind;

    public MovementListAdapter(Context context, int i, int i2, List list) {
        super(context, i, i2, list);
        this.kind = 0;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final long getItemId(int i) {
        switch (this.kind) {
            case 1:
                // Kind 1 uses the position itself as the id, and hasStableIds declares these ids
                // stable.
                return i;
            default:
                return super.getItemId(i);
        }
    }

    @Override // android.widget.ArrayAdapter, android.widget.BaseAdapter, android.widget.SpinnerAdapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (this.kind) {
            case 0:
                View view2 = super.getView(i, view, viewGroup);
                StockMovement stockMovement = (StockMovement) getItem(i);
                TextView textView = view2.findViewById(android.R.id.text1);
                TextView textView2 = view2.findViewById(android.R.id.text2);
                // Example: an IN movement of 3 for a part named Filter shows "＋ 3 · Filter". Any
                // other type gets the minus sign.
                textView.setText(("IN".equals(stockMovement.type) ? "＋ " : "− ") + stockMovement.quantity + " · " + stockMovement.partName);
                // Packed ARGB colors: the IN value replaces the default, so every type other than
                // IN keeps the first color.
                int i2 = -35981;
                if ("IN".equals(stockMovement.type)) {
                    i2 = -10890356;
                }
                textView.setTextColor(i2);
                String str = stockMovement.note;
                String str2 = "";
                // A note adds a " · note" suffix only when it is present and non-empty; otherwise
                // the second line shows just the date.
                if (str != null && !str.isEmpty()) {
                    str2 = " · " + stockMovement.note;
                }
                // Medium date and short time, formatted for the device locale.
                textView2.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(stockMovement.createdAt) + str2);
                textView2.setTextColor(-6444875);
                view2.setBackgroundColor(-15262943);
                return view2;
            default:
                return super.getView(i, view, viewGroup);
        }
    }

    @Override // android.widget.ArrayAdapter, android.widget.BaseAdapter, android.widget.Adapter
    public final boolean hasStableIds() {
        switch (this.kind) {
            case 1:
                return true;
            default:
                return super.hasStableIds();
        }
    }

    public MovementListAdapter(Context context, int i, int i2, Object[] objArr) {
        super(context, i, i2, objArr);
        this.kind = 1;
    }
}
