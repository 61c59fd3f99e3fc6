/*
 * Detail view of one part chosen by the "part_id" extra, with buttons wired through
 * PartDetailClickListener indices 0 to 3. All content is loaded in onResume rather than onCreate,
 * so edits or bookings made elsewhere show on return, and the screen closes itself once the part
 * can no longer be found. It renders the text fields, the price, the photo and the part's movement
 * history.
 */
package de.torvira.lagerverwaltung;

import util.FileHelper;

import app.partedit.PartDetailClickListener;

import app.database.PartsDatabase;

import model.Part;
import model.StockMovement;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.ThemedActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PartDetailActivity extends ThemedActivity {

    public PartsDatabase database;
    public long partId;
    public Part part;

    /**
     * Returns "" for null or empty values so unset fields leave no line; otherwise it returns one
     * line, e.g. ("Lagerort", "A3") gives "Lagerort: A3\n".
     */
    public static String formatField(String label, String value) {
        return value == null || value.isEmpty() ? "" : label + ": " + value + "\n";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_detail);

        database = new PartsDatabase(this);
        partId = getIntent().getLongExtra("part_id", 0);

        findViewById(R.id.buttonBooking).setOnClickListener(new PartDetailClickListener(this, 0));
        findViewById(R.id.buttonEdit).setOnClickListener(new PartDetailClickListener(this, 1));
        findViewById(R.id.buttonDelete).setOnClickListener(new PartDetailClickListener(this, 2));
        findViewById(R.id.buttonBack).setOnClickListener(new PartDetailClickListener(this, 3));

    }

    @Override
    public final void onResume() {
        super.onResume();
        part = database.findPart(partId);
        // A part that can no longer be found closes the screen instead of being rendered.
        if (part == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.detailTitle)).setText(part.name);
        ((TextView) findViewById(R.id.detailStock)).setText("Bestand: " + part.stock + (part.minStock > 0 ? " · Mindestbestand: " + part.minStock : ""));
        // Each set field adds its own line ending in a newline; the trim below drops the last one,
        // and an all-empty result falls back to a fixed text.
        String sections = formatField("Eigene Teilenummer", part.partNumber) + formatField("OE-Nummer", part.oeNumber) + formatField("Barcode", part.barcode) + formatField("Fahrzeug", part.vehicle) + formatField("Kategorie", part.category) + formatField("Lagerort", part.location) + formatField("Bemerkung", part.note) + formatField("Lieferant", part.supplier) + formatField("Lieferanten-/SKANDIX-Nr.", part.supplierNumber) + formatField("Hersteller / Marke", part.manufacturer) + formatField("Technische Daten", part.technicalData) + formatField("Produktlink", part.productUrl);
        // The price only shows when above 0; 1299 cents gives "12,99 €" with the German decimal
        // comma.
        if (part.purchasePriceCents > 0) {
            sections = sections + "EK-Preis: " + String.format(Locale.GERMANY, "%.2f €\n", part.purchasePriceCents / 100.0);
        }
        ((TextView) findViewById(R.id.detailSections)).setText(sections.trim().isEmpty() ? "Keine weiteren Angaben" : sections.trim());

        ImageView photoView = findViewById(R.id.detailPhoto);
        // Both a null result and a path that is not a regular file fall back to the placeholder
        // drawable.
        File photo = FileHelper.photoFile(this, part.photoPath);
        if (photo != null && photo.isFile()) {
            photoView.setImageBitmap(BitmapFactory.decodeFile(photo.getAbsolutePath()));
        } else {
            photoView.setImageResource(R.drawable.ic_part);
        }

        LinearLayout history = findViewById(R.id.history);
        // onResume runs on every return, so old rows are cleared first or the history would
        // repeat.
        history.removeAllViews();
        ArrayList<StockMovement> movements = database.listMovements(partId);
        for (StockMovement movement : movements) {
            TextView line = new TextView(this);
            line.setPadding(0, 12, 0, 12);
            // IN gets "+" and any other type gets a Unicode minus sign, e.g. an OUT of 4 shows "−4
            // · " followed by the time.
            String sign = "IN".equals(movement.type) ? "+" : "\u2212";
            String when = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(movement.createdAt));
            // The note is appended on a second line only when non-empty; note must not be null
            // here.
            line.setText(sign + movement.quantity + " · " + when + (movement.note.isEmpty() ? "" : "\n" + movement.note));
            history.addView(line);
        }
        // No children after the loop means no movements, so a placeholder row is added.
        if (history.getChildCount() == 0) {
            TextView none = new TextView(this);
            none.setText("Noch keine Buchungen");
            none.setPadding(0, 12, 0, 12);
            history.addView(none);
        }

    }
}
