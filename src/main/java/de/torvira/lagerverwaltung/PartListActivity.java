/*
 * Lists stock parts in a RecyclerView filtered by searchText. onResume reloads the rows from
 * PartsDatabase every time the screen returns, so changes made on other screens appear at once.
 */
package de.torvira.lagerverwaltung;

import handlers.PartListItemListener;
import handlers.ConfirmClickListener;

import app.partedit.PartListAdapter;
import app.partedit.SearchTextWatcher;

import app.database.PartsDatabase;

import android.os.Bundle;
import android.widget.EditText;

import base.ThemedActivity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PartListActivity extends ThemedActivity {

    public PartsDatabase database;
    public PartListAdapter adapter;
    /**
     * The current filter; it starts empty and is passed to searchParts on every reload.
     */
    public String searchText = "";

    // Baut die Teileliste, das Suchfeld und den Knopf der Seite auf.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_list);

        database = new PartsDatabase(this);
        // Row events go to a PartListItemListener that receives this activity.
        adapter = new PartListAdapter(new PartListItemListener(this));
        RecyclerView view = findViewById(R.id.partsRecycler);
        view.setLayoutManager(new LinearLayoutManager(this));
        view.setAdapter(adapter);
        ((EditText) findViewById(R.id.searchField)).addTextChangedListener(new SearchTextWatcher(this, 1));
        findViewById(R.id.closeButton).setOnClickListener(new ConfirmClickListener(4, this));
    }

    // Beim Zurückkehren wird die Liste neu geladen, damit Änderungen sofort sichtbar sind.
    @Override
    public final void onResume() {
        super.onResume();
        if (adapter == null) {
            return;
        }
        // Replaces the adapter's items wholesale and redraws every row; the current filter stays
        // applied, so a search for "Bremse" still holds after returning from an edit.
        adapter.items = database.searchParts(searchText);
        adapter.notifyDataSetChanged();
    }
}
