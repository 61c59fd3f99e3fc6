/*
 * Button handler chosen by a kind number: 3 saves the booking of the movement screen, any other
 * kind closes the given activity.
 */
package handlers;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import de.torvira.lagerverwaltung.MovementActivity;

import model.Part;

/**
 * The target's type must fit the kind: kind 3 casts it to MovementActivity, every other kind to
 * Activity.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ConfirmClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 3 -> {
                MovementActivity activity = (MovementActivity) target;
                int position = activity.partSpinner.getSelectedItemPosition();
                // A position below zero or an empty part list means there is nothing to book, so
                // the screen only shows a hint.
                if (position < 0 || activity.parts.isEmpty()) {
                    Toast.makeText(activity, "Bitte zuerst einen Artikel anlegen", Toast.LENGTH_LONG).show();
                    return;
                }
                Part part = activity.parts.get(position);
                String text = activity.quantityInput.getText().toString().trim();
                int quantity;
                try {
                    // Blank or non-numeric input becomes 0, and a negative number such as "-3"
                    // parses, so both end at the check below with the field's error.
                    quantity = text.isEmpty() ? 0 : Integer.parseInt(text);
                } catch (NumberFormatException invalid) {
                    quantity = 0;
                }
                if (quantity <= 0) {
                    activity.quantityInput.setError("Bitte eine Menge größer als 0 eingeben");
                    return;
                }
                try {
                    // recordMovement can refuse the booking with an IllegalArgumentException; its
                    // message is shown and the screen stays open so the user can change the input.
                    activity.database.recordMovement(part.id, activity.movementType, quantity,
                            activity.noteInput.getText().toString().trim());
                } catch (IllegalArgumentException rejected) {
                    Toast.makeText(activity, rejected.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(activity, "Buchung gespeichert", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
            default -> ((Activity) target).finish();
        }
    }
}
