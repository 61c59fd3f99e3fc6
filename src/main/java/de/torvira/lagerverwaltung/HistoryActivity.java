/*
 * Lists stock movements from the parts database in a two-line ListView and shows the empty text
 * when there are none. The list is read once in onCreate, so it does not refresh while the
 * activity stays alive.
 */
package de.torvira.lagerverwaltung;

import app.partedit.MovementListAdapter;

import app.database.PartsDatabase;

import model.StockMovement;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import base.ThemedActivity;

import java.util.ArrayList;

public class HistoryActivity extends ThemedActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ArrayList<StockMovement> movements = new PartsDatabase(this).listMovements(null);
        ((TextView) findViewById(R.id.emptyText)).setVisibility(movements.isEmpty() ? TextView.VISIBLE : TextView.GONE);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new MovementListAdapter(this, android.R.layout.simple_list_item_2, android.R.id.text1, movements));

    }
}
