/*
 * Robolectric tests for the main screen, the all-parts list, barcode scanning, stock bookings,
 * history and deletion, most of them seeding data through addPart. The static helpers are also
 * used by other test classes: start brings an activity up to a visible, resumed state, list lays
 * out a RecyclerView so its rows exist, and stat and rowName read the text a screen shows. A
 * screen change is checked through the intent the activity starts. Where the next screen matters,
 * the test starts that screen itself with the captured intent.
 */
package de.torvira.lagerverwaltung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.database.PartsDatabase;

import com.journeyapps.barcodescanner.ScanOptions;

import model.Part;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The counters and list sizes below assume each test method begins with an empty parts store in
 * the application that RuntimeEnvironment supplies.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Inserts a part with only name, category and barcode set and returns its new row id.
     * insertPartWithStock also logs the starting stock as one movement, which is why the history
     * and movement counts below include it.
     */
    static long addPart(String name, String category, String barcode, int stock) {
        Part part = new Part();
        part.name = name;
        part.category = category;
        part.barcode = barcode;
        return new PartsDatabase(RuntimeEnvironment.getApplication()).insertPartWithStock(part, stock);
    }

    /**
     * setup() runs create, start and resume and makes the window visible, so views are inflated
     * and listeners wired before the test touches them. A null intent is passed for screens that
     * need no extras.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so
     * findViewHolderForAdapterPosition would return null without this. The 1000 by 3000 box is
     * tall enough for the few rows these tests add, and the tests call this after a filter change
     * so the holders match the current items.
     */
    static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * The list must have gone through list() first; otherwise the holder is null and this throws.
     */
    static String rowName(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_name)).getText().toString();
    }

    /**
     * Each statistic tile is found by its own id, and its number is read from the statNumber child
     * inside it, so the same child id can repeat across tiles.
     */
    static String stat(Activity activity, int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.statNumber)).getText().toString();
    }

    /**
     * Two parts give 2 parts, 3 in stock (3 + 0) and 1 empty (the Ölfilter at 0). A stored
     * last_backup value makes the hint show the last-backup text.
     */
    @Test
    public void countersHintAndFiltersNarrowTheList() {
        addPart("Bremsscheibe", "Bremse", "111", 3);
        addPart("Ölfilter", "Motor", "222", 0);
        // commit() writes synchronously, so the value is in place before MainActivity reads the
        // settings during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putLong("last_backup", 1700000000000L).commit();
        MainActivity main = start(MainActivity.class, null);
        assertEquals("2", stat(main, R.id.statParts));
        assertEquals("3", stat(main, R.id.statStock));
        assertEquals("1", stat(main, R.id.statEmpty));
        assertTrue(((TextView) main.findViewById(R.id.backupHint)).getText().toString().startsWith("Letzte Sicherung: "));
        assertEquals(2, main.partAdapter.getItemCount());

        ((EditText) main.findViewById(R.id.searchInput)).setText("filter");
        // The search is applied as the text changes, with no looper idle needed; "filter" matches
        // inside "Ölfilter" only.
        assertEquals(1, main.partAdapter.getItemCount());
        assertEquals("Ölfilter", rowName(list(main, R.id.list), 0));
        // Clicking the row starts the detail screen. Clearing the search afterwards restores both
        // rows for the category check.
        list(main, R.id.list).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PartDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((EditText) main.findViewById(R.id.searchInput)).setText("");

        Spinner categories = main.findViewById(R.id.categorySpinner);
        // Position 1 is the Bremse category here, so only Bremsscheibe remains, and position 0
        // brings back the unfiltered list. Spinner selection callbacks are posted, hence idling
        // the main looper before reading the adapter.
        categories.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.partAdapter.getItemCount());
        assertEquals("Bremsscheibe", ((Part) main.partAdapter.items.get(0)).name);
        categories.setSelection(0);
        ShadowLooper.idleMainLooper();

        TextView pill = main.findViewById(R.id.pill_out_filter);
        // The pill changes on each click. The first click switches its label to Knapp and keeps
        // only the Ölfilter, the one part with no stock. The second click goes back to Alle with
        // both rows.
        pill.performClick();
        assertEquals("Knapp", pill.getText().toString());
        assertEquals(1, main.partAdapter.getItemCount());
        assertEquals("Ölfilter", ((Part) main.partAdapter.items.get(0)).name);
        pill.performClick();
        assertEquals("Alle", pill.getText().toString());
        assertEquals(2, main.partAdapter.getItemCount());
    }

    @Test
    public void mainButtonsOpenTheirScreens() {
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // screen started by the click just before it.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.buttonData).performClick();
        assertEquals(DataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.buttonAllParts).performClick();
        assertEquals(PartListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.history).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.buttonNewPart).performClick();
        assertEquals(PartEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allPartsListFiltersOpensDetailAndCloses() {
        // The search ignores case: lower-case "brems" matches Bremsscheibe. The detail intent must
        // carry the clicked part's row id under part_id.
        long id = addPart("Bremsscheibe", "", "", 1);
        addPart("Zündkerze", "", "", 1);
        PartListActivity parts = start(PartListActivity.class, null);
        assertEquals(2, parts.adapter.getItemCount());
        ((EditText) parts.findViewById(R.id.searchField)).setText("brems");
        RecyclerView list = list(parts, R.id.partsRecycler);
        assertEquals(1, parts.adapter.getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(parts).getNextStartedActivity();
        assertEquals(PartDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getLongExtra("part_id", 0));
        // closeButton finishes the list screen rather than starting another one.
        parts.findViewById(R.id.closeButton).performClick();
        assertTrue(parts.isFinishing());
    }

    /**
     * Drives one scan round trip. The In button starts the portrait scanner with its prompt. The
     * test then returns RESULT_OK with the barcode under SCAN_RESULT, and the helper hands back
     * whatever screen MainActivity started in response, or null if it started none.
     */
    static Intent scanFromMain(MainActivity main, String barcode) {
        main.findViewById(R.id.buttonIn).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(PortraitCaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("Barcode in den Rahmen halten", scan.getStringExtra("PROMPT_MESSAGE"));
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void scanOpensKnownPartOrNewPartWithBarcode() {
        // A known barcode leads straight to that part's detail screen with its id. An unknown one
        // shows a toast and starts the edit screen, whose intent carries the scanned barcode into
        // barcodeField.
        long id = addPart("Bremsscheibe", "", "4006", 1);
        MainActivity main = start(MainActivity.class, null);
        Intent known = scanFromMain(main, "4006");
        assertEquals(PartDetailActivity.class.getName(), known.getComponent().getClassName());
        assertEquals(id, known.getLongExtra("part_id", 0));

        Intent unknown = scanFromMain(main, "9999");
        assertEquals("Barcode noch nicht vorhanden", ShadowToast.getTextOfLatestToast());
        PartEditActivity edit = start(PartEditActivity.class, unknown);
        assertEquals("9999", edit.barcodeField.getText().toString());

        // This scan is cancelled: the Out button's scanner intent is popped, RESULT_CANCELED with
        // no data is returned, and MainActivity must start nothing further.
        main.findViewById(R.id.buttonOut).performClick();
        Intent cancelled = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Books a movement from the detail screen. The given button must start MovementActivity with
     * the given type. The test then starts that screen itself with the intent, fills it in and
     * saves, and a valid booking finishes the screen.
     */
    static void book(PartDetailActivity detail, int button, String type, String quantity) {
        detail.findViewById(button).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(type, started.getStringExtra("type"));
        MovementActivity booking = start(MovementActivity.class, started);
        booking.quantityInput.setText(quantity);
        booking.noteInput.setText(type + " Notiz");
        booking.findViewById(R.id.buttonSave).performClick();
        assertTrue(booking.isFinishing());
    }

    @Test
    public void bookingsChangeStockAndShowInHistory() {
        // Stock 2, plus 5 IN, minus 3 OUT, gives 4, checked both on a fresh detail screen and in
        // the main screen's total. History holds 3 rows, the starting stock plus the two bookings,
        // newest first, so row 0 is the OUT of 3.
        long id = addPart("Bremsscheibe", "", "", 2);
        PartDetailActivity detail = start(PartDetailActivity.class, new Intent().putExtra("part_id", id));
        book(detail, R.id.buttonBooking, "IN", "5");
        book(detail, R.id.buttonEdit, "OUT", "3");
        PartDetailActivity again = start(PartDetailActivity.class, new Intent().putExtra("part_id", id));
        assertEquals("Bestand: 4", ((TextView) again.findViewById(R.id.detailStock)).getText().toString());
        assertEquals("4", stat(start(MainActivity.class, null), R.id.statStock));

        HistoryActivity history = start(HistoryActivity.class, null);
        ListView rows = history.findViewById(R.id.list);
        assertEquals(3, rows.getAdapter().getCount());
        TextView newest = rows.getAdapter().getView(0, null, rows).findViewById(android.R.id.text1);
        assertEquals("− 3 · Bremsscheibe", newest.getText().toString());
    }

    @Test
    public void bookingRejectsZeroQuantityAndNegativeStock() {
        // Stock is 2. A zero quantity is rejected on the field itself. An OUT of 3 would leave -1,
        // so it is refused with a toast, the stored stock stays 2 and the screen stays open.
        long id = addPart("Bremsscheibe", "", "", 2);
        MovementActivity booking = start(MovementActivity.class, new Intent().putExtra("part_id", id).putExtra("type", "OUT"));
        booking.quantityInput.setText("0");
        booking.findViewById(R.id.buttonSave).performClick();
        assertTrue(booking.quantityInput.getError() != null);
        booking.quantityInput.setText("3");
        booking.findViewById(R.id.buttonSave).performClick();
        assertEquals("Der Bestand kann nicht negativ werden", ShadowToast.getTextOfLatestToast());
        assertEquals(2, booking.database.findPart(id).stock);
        assertTrue(!booking.isFinishing());
    }

    @Test
    public void recordMovementRejectsOverflowUnknownPartAndBadTypeWithoutChanges() {
        // Each entry is an id, a type and the expected message. Adding 10 to Integer.MAX_VALUE - 5
        // would overflow int. id + 1 names no stored part, since only one was inserted. Lower-case
        // "in" is refused, so the type must match exactly.
        long id = addPart("Schraube", "", "", Integer.MAX_VALUE - 5);
        PartsDatabase database = new PartsDatabase(RuntimeEnvironment.getApplication());
        String[][] bookings = {{String.valueOf(id), "IN", "Der Bestand ist zu groß"},
            {String.valueOf(id + 1), "OUT", "Artikel wurde nicht gefunden"}, {String.valueOf(id), "in", "Ungültige Buchung"}};
        for (String[] booking : bookings) {
            try {
                database.recordMovement(Long.parseLong(booking[0]), booking[1], 10, "");
                // Reached only if recordMovement did not throw. AssertionError is not caught by
                // the IllegalArgumentException handler, so the test fails and names the expected
                // message.
                throw new AssertionError(booking[2]);
            } catch (IllegalArgumentException expected) {
                assertEquals(booking[2], expected.getMessage());
            }
        }
        // None of the three failures changes the stock or adds a movement; the single remaining
        // row is the one from insertPartWithStock.
        assertEquals(Integer.MAX_VALUE - 5, database.findPart(id).stock);
        assertEquals(1, database.listMovements(null).size());
    }

    @Test
    public void deleteAsksFirstThenRemovesPart() {
        // On the detail screen, buttonDelete starts the edit screen while buttonBack raises the
        // delete confirmation. The part must still exist until the positive button is pressed. The
        // looper is then idled so anything the confirm handler posted has run before the checks.
        long id = addPart("Bremsscheibe", "", "", 2);
        PartDetailActivity detail = start(PartDetailActivity.class, new Intent().putExtra("part_id", id));
        detail.findViewById(R.id.buttonDelete).performClick();
        assertEquals(PartEditActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.buttonBack).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(id, detail.database.findPart(id).id);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(detail.database.findPart(id));
        assertTrue(detail.isFinishing());
        // A new MainActivity reads the counters afresh, so the part count drops to 0.
        assertEquals("0", stat(start(MainActivity.class, null), R.id.statParts));
    }
}
