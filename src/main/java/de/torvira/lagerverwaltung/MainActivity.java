/*
 * Main screen with a searchable part list, a category filter, three stock counters and a backup
 * hint. onCreate builds the views and wires seven buttons and the out-of-stock pill through
 * MainClickListener indices 0 to 7, plus the search field and the category spinner. onResume refreshes the counters, rebuilds the
 * category spinner while keeping the prior choice, then calls applyFilters, which is the single
 * place where the list contents are set. Scan results and list taps both go to a
 * PartSelectionHandler.
 */
package de.torvira.lagerverwaltung;

import scan.BarcodeScanOptions;
import scan.ScanContract;

import app.partedit.MainClickListener;
import app.partedit.SearchTextWatcher;
import app.partedit.ItemSelectionListener;
import app.partedit.PartListAdapter;
import app.partedit.PartSelectionHandler;

import app.database.PartsDatabase;

import model.Part;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.ThemedActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends ThemedActivity {

    public PartsDatabase database;
    public PartListAdapter partAdapter;
    public EditText searchInput;
    public Spinner categorySpinner;
    public TextView emptyView;
    /**
     * When true, applyFilters keeps only parts whose stock is exactly 0.
     */
    public boolean onlyOutOfStock;
    // Ist gesetzt, während die Spinner-Liste in onResume neu aufgebaut wird.
    public boolean suppressFilter;

    /**
     * Registered at construction; results go to a PartSelectionHandler, a separate instance from
     * the one given to the list adapter.
     */
    public final ActivityResultLauncher<BarcodeScanOptions> scanLauncher =
            registerForActivityResult(new ScanContract(0), new PartSelectionHandler(this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        database = new PartsDatabase(this);
        searchInput = findViewById(R.id.searchInput);
        categorySpinner = findViewById(R.id.categorySpinner);
        emptyView = findViewById(R.id.emptyText);

        partAdapter = new PartListAdapter(new PartSelectionHandler(this));
        RecyclerView partList = findViewById(R.id.list);
        partList.setLayoutManager(new LinearLayoutManager(this));
        partList.setAdapter(partAdapter);

        findViewById(R.id.buttonNewPart).setOnClickListener(new MainClickListener(this, 0));
        findViewById(R.id.buttonScan).setOnClickListener(new MainClickListener(this, 1));
        findViewById(R.id.buttonIn).setOnClickListener(new MainClickListener(this, 2));
        findViewById(R.id.buttonOut).setOnClickListener(new MainClickListener(this, 3));
        findViewById(R.id.buttonAllParts).setOnClickListener(new MainClickListener(this, 7));
        findViewById(R.id.history).setOnClickListener(new MainClickListener(this, 5));
        findViewById(R.id.buttonData).setOnClickListener(new MainClickListener(this, 4));
        findViewById(R.id.pill_out_filter).setOnClickListener(new MainClickListener(this, 6));

        searchInput.addTextChangedListener(new SearchTextWatcher(this, 0));
        categorySpinner.setOnItemSelectedListener(new ItemSelectionListener(0, this));

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Counters are queried again on every resume so changes made in other screens appear on
        // return.
        showStat(R.id.statParts, database.queryInt("SELECT COUNT(*) FROM parts"), "Artikel");
        // COALESCE turns the NULL sum of an empty table into 0.
        showStat(R.id.statStock, database.queryInt("SELECT COALESCE(SUM(stock),0) FROM parts"), "Teile gesamt");
        showStat(R.id.statEmpty, database.queryInt("SELECT COUNT(*) FROM parts WHERE stock = 0"), "ohne Bestand");
        long ts = getSharedPreferences("settings", MODE_PRIVATE).getLong("last_backup", 0L);
        ((TextView) findViewById(R.id.backupHint)).setText(ts == 0 ? "Noch keine Sicherung erstellt"
                : "Letzte Sicherung: " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(ts)));

        // The previous label is read before the adapter is replaced, since a new adapter resets
        // the selection.
        String previous = categorySpinner.getSelectedItem() == null ? "" : categorySpinner.getSelectedItem().toString();
        ArrayList<String> categories = new ArrayList<>();
        // Position 0 is the catch-all entry; applyFilters treats position 0 or less as no category
        // filter.
        categories.add("Alle Artikelgruppen");
        categories.addAll(database.listChoices("category"));
        // The flag is true only from here until the new selection is set.
        suppressFilter = true;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        int index = categories.indexOf(previous);
        // If the old category is gone, indexOf gives -1 and the spinner falls back to the
        // catch-all entry.
        categorySpinner.setSelection(index < 0 ? 0 : index);
        suppressFilter = false;

        applyFilters();
    }

    public final void applyFilters() {
        // Returns early while the adapter is not yet created.
        if (partAdapter == null) return;
        String query = searchInput == null ? "" : searchInput.getText().toString();
        // getSelectedItemPosition is -1 when nothing is selected, so <= 0 covers both that case
        // and the catch-all entry.
        String category = categorySpinner == null || categorySpinner.getSelectedItemPosition() <= 0 ? "" : categorySpinner.getSelectedItem().toString();
        ArrayList<Part> filtered = new ArrayList<>();
        // The text search runs in the database; the category and stock filters are then applied in
        // memory, with the category compared by exact, case-sensitive equals.
        for (Part part : database.searchParts(query)) {
            if (!category.isEmpty() && !category.equals(part.category)) continue;
            if (onlyOutOfStock && part.stock != 0) continue;
            filtered.add(part);
        }
        // The whole list is replaced, so notifyDataSetChanged redraws every row.
        partAdapter.items = filtered;
        partAdapter.notifyDataSetChanged();
        emptyView.setVisibility(filtered.isEmpty() ? TextView.VISIBLE : TextView.GONE);
    }

    public final void startScan() {
        BarcodeScanOptions options = new BarcodeScanOptions();
        options.extras.put("PROMPT_MESSAGE", "Barcode in den Rahmen halten");
        options.extras.put("BEEP_ENABLED", true);
        options.extras.put("SCAN_ORIENTATION_LOCKED", true);
        options.captureActivity = PortraitCaptureActivity.class;
        scanLauncher.launch(options);
    }

    /**
     * viewId must name a container holding statNumber and statLabel; the lookup is scoped to that
     * container because the three counters reuse those ids.
     */
    public final void showStat(int viewId, int number, String label) {
        View stat = findViewById(viewId);
        ((TextView) stat.findViewById(R.id.statNumber)).setText(String.valueOf(number));
        ((TextView) stat.findViewById(R.id.statLabel)).setText(label);
    }

}
