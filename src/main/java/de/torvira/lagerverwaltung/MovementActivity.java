/*
 * Booking form for a goods receipt or a goods issue of one part. The type comes from the "type"
 * extra, a part can be preselected through "part_id", and saving goes through ConfirmClickListener
 * with index 3. The spinner adapter wraps the same parts list, so a spinner position indexes parts
 * directly.
 */
package de.torvira.lagerverwaltung;

import app.partedit.ItemSelectionListener;

import app.database.PartsDatabase;

import model.Part;

import handlers.ConfirmClickListener;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import base.ThemedActivity;

import java.util.ArrayList;

public class MovementActivity extends ThemedActivity {

    public PartsDatabase database;
    public String movementType;
    public ArrayList<Part> parts;
    public Spinner partSpinner;
    public EditText quantityInput;
    public EditText noteInput;

    /**
     * Shows the stock of the selected part, or a dash when no position is selected or the list is
     * empty; it relies on parts and the spinner sharing indexes.
     */
    public static void updateStockLabel(MovementActivity activity) {
        Part part = activity.partSpinner.getSelectedItemPosition() < 0 || activity.parts.isEmpty() ? null : activity.parts.get(activity.partSpinner.getSelectedItemPosition());
        ((TextView) activity.findViewById(R.id.stockInfo)).setText(part == null ? "Aktueller Bestand: –" : "Aktueller Bestand: " + part.stock);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement);

        database = new PartsDatabase(this);
        movementType = getIntent().getStringExtra("type");
        // Any value other than "OUT", including a missing extra, is booked as IN.
        if (!"OUT".equals(movementType)) {
            movementType = "IN";
        }
        ((TextView) findViewById(R.id.screenTitle)).setText("IN".equals(movementType) ? "Wareneingang" : "Warenausgang");

        partSpinner = findViewById(R.id.partSpinner);
        quantityInput = findViewById(R.id.quantityInput);
        noteInput = findViewById(R.id.noteInput);

        parts = database.searchParts("");
        partSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, parts));
        partSpinner.setOnItemSelectedListener(new ItemSelectionListener(1, this));

        // A missing extra reads as 0; if no part has the id, the loop finds nothing and the
        // spinner keeps its first item.
        long preselected = getIntent().getLongExtra("part_id", 0);
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).id == preselected) {
                partSpinner.setSelection(i);
                break;
            }
        }

        findViewById(R.id.buttonSave).setOnClickListener(new ConfirmClickListener(3, this));

        // With no parts the screen still opens; only a hint is shown.
        if (parts.isEmpty()) {
            Toast.makeText(this, "Bitte zuerst einen Artikel anlegen", Toast.LENGTH_LONG).show();
        }

    }
}
