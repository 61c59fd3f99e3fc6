/*
 * Dialog button handler that runs one of several actions, chosen by the mode number fixed at
 * construction. The target and data fields are untyped and cast according to the mode, so a caller
 * must pair them correctly or onClick throws ClassCastException. Modes 1 and 2 expect data to be a
 * one-element int array that holds the last accepted spinner position.
 */
package app.partedit;

import android.content.DialogInterface;
import android.widget.Spinner;

import model.PartDetails;

import de.torvira.lagerverwaltung.PartEditActivity;

public final class RestoreClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object data;

    public RestoreClickListener(Object target, int mode, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            // Mode 0 copies fetched SKANDIX data into the form; the other modes restore a spinner's previous selection.
            case 0 -> {
                PartEditActivity ctx = (PartEditActivity) target;
                PartDetails data = (PartDetails) this.data;
                ctx.nameField.setText(data.name);
                ctx.supplierNumberField.setText(data.skandixNumber);
                // Optional values are written only when they are non-empty, so a blank fetched
                // value keeps what the user typed. The name and supplier number fields are always
                // overwritten.
                if (!data.oemReference.isEmpty()) ctx.oemReferenceField.setText(data.oemReference);
                if (!data.manufacturer.isEmpty()) ctx.manufacturerField.setText(data.manufacturer);
                if (!data.technicalData.isEmpty()) ctx.technicalDataField.setText(data.technicalData);
                if (!data.vehicles.isEmpty()) ctx.vehicleField.setText(data.vehicles);
                if (!data.productUrl.isEmpty()) ctx.productUrlField.setText(data.productUrl);
                long price = data.priceCents;
                // The price is in cents. For example, 1250 becomes 12.5 and is shown as "12,50"
                // with the German decimal comma. Zero or a negative price leaves the field as it
                // is.
                if (price > 0) ctx.priceField.setText(String.format(java.util.Locale.GERMANY, "%.2f", price / 100.0));
            }
            case 1 -> {
                SpinnerSelectionListener ss = (SpinnerSelectionListener) target;
                // prev is the array that SpinnerSelectionListener shares and updates, so index 0
                // holds the last real supplier choice.
                int[] prev = (int[]) data;
                ss.activity.supplierSpinner.setSelection(prev[0]);
            }
            default -> {
                int previous = ((int[]) data)[0];
                ((Spinner) target).setSelection(previous);
            }
        }
    }
}
