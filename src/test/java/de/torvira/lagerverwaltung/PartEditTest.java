/*
 * Robolectric tests for the part edit screen and its SKANDIX lookup. Before each test, a local
 * HTTP server that answers /artikel/<number> is started on a free port with one article, 4711, and
 * skandix.base.url points the app at it; the server is stopped after each test. Helpers simulate
 * the camera by writing a PNG to the file the screen reserved, drive a lookup until its background
 * result has reached the UI, and read dialog titles. Parts are seeded and screens started with the
 * MainScreenTest helpers.
 */
package de.torvira.lagerverwaltung;

import static de.torvira.lagerverwaltung.MainScreenTest.addPart;
import static de.torvira.lagerverwaltung.MainScreenTest.list;
import static de.torvira.lagerverwaltung.MainScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.partedit.ProductPageValueCallback;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import model.Part;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import skandix.SkandixStub;
import util.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class PartEditTest {
    /**
     * Server for the current test; failedSkandixFetchShowsItsMessage stops it early to make the
     * lookup fail.
     */
    HttpServer stub;

    @Before
    public void startStub() throws Exception {
        // The price uses a dot as a thousands separator, and the lookup test expects it removed,
        // so 1.045,99 becomes 1045,99.
        stub = SkandixStub.start(0, Map.of("4711", new String[] {"4711", "Bremsscheibe vorne", "ATE", "1.045,99",
            "1234567", "Volvo 240", "Durchmesser 280 mm"}));
        // Port 0 lets the system pick a free port, so the URL is built from the port actually
        // bound.
        System.setProperty("skandix.base.url", "http://127.0.0.1:" + stub.getAddress().getPort());
    }

    @After
    public void stopStub() {
        stub.stop(0);
    }

    /**
     * Creates any missing parent folders, then writes a small 40 by 30 PNG that the screens can
     * decode and show as a photo.
     */
    static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void takePhoto(PartEditActivity edit) throws Exception {
        // FileProvider caches its roots statically; each test has its own files dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        edit.findViewById(R.id.cameraButton).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera app is present, so the test writes the picture itself to the file named by
        // pendingPhotoName, which the click has just set. It then returns RESULT_OK with no data,
        // so the screen must pick the photo up from that file.
        writePicture(FileHelper.photoFile(edit, edit.pendingPhotoName));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * The click hands the lookup to lookupExecutor. Waiting on an empty task submitted after it
     * relies on tasks running in submission order. Idling the main looper then runs whatever the
     * lookup posted back to the UI, such as a dialog or a started screen.
     */
    static void lookUp(PartEditActivity edit, String number) throws Exception {
        edit.supplierNumberField.setText(number);
        edit.findViewById(R.id.bSkandix).performClick();
        edit.lookupExecutor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The photo is a decoded bitmap, not the placeholder resource. */
    static boolean showsPhoto(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
    }

    @Test
    public void newPartWithPhotoSavesAndShowsInListAndDetail() throws Exception {
        PartEditActivity edit = start(PartEditActivity.class, null);
        edit.nameField.setText("Bremsscheibe");
        edit.partNumberField.setText("BS-1");
        edit.oemReferenceField.setText("OE-1");
        edit.barcodeField.setText("4006");
        edit.technicalDataField.setText("280 mm");
        edit.supplierNumberField.setText("SK-9");
        edit.manufacturerField.setText("ATE");
        edit.vehicleField.setText("Volvo 240");
        edit.productUrlField.setText("http://example.invalid/bs");
        // The price is typed with a comma and a euro sign and stored in cents: 12,50 € becomes
        // 1250.
        edit.priceField.setText("12,50 €");
        edit.minStockField.setText("2");
        edit.initialStockField.setText("7");
        edit.notesField.setText("vorne");
        takePhoto(edit);
        // takePhoto set pendingPhotoName, and saving must store that name as the part's photoPath.
        String photo = edit.pendingPhotoName;
        edit.findViewById(R.id.saveButton).performClick();
        assertTrue(edit.isFinishing());
        // The edit screen returns the new row id under part_id in its result intent.
        long id = shadowOf(edit).getResultIntent().getLongExtra("part_id", 0);

        Part part = edit.database.findPart(id);
        assertEquals("BS-1", part.partNumber);
        assertEquals("OE-1", part.oeNumber);
        assertEquals("SK-9", part.supplierNumber);
        assertEquals("ATE", part.manufacturer);
        assertEquals("Volvo 240", part.vehicle);
        assertEquals("http://example.invalid/bs", part.productUrl);
        assertEquals(1250, part.purchasePriceCents);
        assertEquals(2, part.minStock);
        assertEquals(7, part.stock);
        assertEquals("vorne", part.note);
        assertEquals(photo, part.photoPath);

        // A row in the main list shows the stock as its quantity, the own part number and the
        // decoded photo.
        MainActivity main = start(MainActivity.class, null);
        RecyclerView rows = list(main, R.id.list);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("7", ((TextView) row.findViewById(R.id.item_quantity)).getText().toString());
        assertEquals("BS-1", ((TextView) row.findViewById(R.id.item_part_number)).getText().toString());
        assertTrue(showsPhoto(row.findViewById(R.id.item_photo)));

        PartDetailActivity detail = start(PartDetailActivity.class, new Intent().putExtra("part_id", id));
        String sections = ((TextView) detail.findViewById(R.id.detailSections)).getText().toString();
        assertTrue(sections.contains("Eigene Teilenummer: BS-1"));
        assertTrue(sections.contains("Produktlink: http://example.invalid/bs"));
        assertTrue(sections.contains("EK-Preis: 12,50 €"));
        assertTrue(showsPhoto(detail.findViewById(R.id.detailPhoto)));

        // Reopened with part_id, the price comes back as 12,50 without the currency sign, and the
        // starting-stock field is hidden for an existing part. Renaming and saving keeps the same
        // id and leaves the stock at 7.
        PartEditActivity again = start(PartEditActivity.class, new Intent().putExtra("part_id", id));
        assertEquals("2", again.minStockField.getText().toString());
        assertEquals("12,50", again.priceField.getText().toString());
        assertEquals(View.GONE, again.initialStockField.getVisibility());
        assertTrue(showsPhoto(again.photoView));
        again.nameField.setText("Bremsscheibe hinten");
        again.findViewById(R.id.saveButton).performClick();
        assertEquals(id, shadowOf(again).getResultIntent().getLongExtra("part_id", 0));
        assertEquals("Bremsscheibe hinten", again.database.findPart(id).name);
        assertEquals(7, again.database.findPart(id).stock);
    }

    @Test
    public void cancelLeavesPartUnchangedAndDropsNewPhoto() throws Exception {
        long id = addPart("Ölfilter", "", "", 1);
        // Built through a controller so the activity can be taken through pause, stop and destroy
        // after cancelling. The checks run only after destruction: the name must be unchanged and
        // the newly taken photo file gone.
        ActivityController<PartEditActivity> controller =
                Robolectric.buildActivity(PartEditActivity.class, new Intent().putExtra("part_id", id)).setup();
        PartEditActivity edit = controller.get();
        edit.nameField.setText("geändert");
        takePhoto(edit);
        File photo = FileHelper.photoFile(edit, edit.pendingPhotoName);
        assertTrue(photo.isFile());
        edit.findViewById(R.id.cancelButton).performClick();
        assertTrue(edit.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("Ölfilter", edit.database.findPart(id).name);
        assertTrue(!photo.exists());
    }

    @Test
    public void saveRejectsMissingNameAndBadPrice() {
        PartEditActivity edit = start(PartEditActivity.class, null);
        // The checks run in order on one screen: an empty name, then a negative price, then
        // barcodes held by other parts. The price is cleared before the barcode checks so that
        // only the barcode error applies. A part stored as " 4007 " with spaces still clashes with
        // 4007, so surrounding whitespace does not prevent a duplicate.
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Bitte eine Bezeichnung eingeben", edit.nameField.getError().toString());
        edit.nameField.setText("Filter");
        edit.priceField.setText("-3");
        edit.findViewById(R.id.saveButton).performClick();
        assertTrue(edit.priceField.getError() != null);
        addPart("Anderer", "", "4006", 0);
        edit.priceField.setText("");
        edit.barcodeField.setText("4006");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Dieser Barcode ist bereits einem anderen Artikel zugeordnet", edit.barcodeField.getError().toString());
        addPart("Dritter", "", " 4007 ", 0);
        edit.barcodeField.setText("4007");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Dieser Barcode ist bereits einem anderen Artikel zugeordnet", edit.barcodeField.getError().toString());
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void barcodeAndGalleryButtonsFillBarcodeAndPhoto() throws Exception {
        PartEditActivity edit = start(PartEditActivity.class, null);
        // The scanner result fills barcodeField directly. A gallery pick, here a file URI in the
        // cache folder, is copied into the photo file named by pendingPhotoName.
        edit.findViewById(R.id.barcodeScanButton).performClick();
        Intent scan = shadowOf(edit).getNextStartedActivity();
        assertEquals(PortraitCaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(edit).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "5901234"));
        assertEquals("5901234", edit.barcodeField.getText().toString());

        edit.findViewById(R.id.photoLibraryButton).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals("image/*", gallery.getType());
        File picked = new File(edit.getCacheDir(), "picked.png");
        writePicture(picked);
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(FileHelper.photoFile(edit, edit.pendingPhotoName).isFile());
    }

    @Test
    public void newCategoryFromSpinnerDialogIsAddedAndSelected() {
        PartEditActivity edit = start(PartEditActivity.class, null);
        // Idling first settles anything posted during setup, such as the spinner's first selection
        // callback. Choosing the last entry then opens a dialog for a new category whose text
        // input holds focus. An empty name keeps the dialog open with an error, while Motor is
        // added, selected and closes the dialog.
        ShadowLooper.idleMainLooper();
        Spinner categories = edit.categorySpinner;
        categories.setSelection(categories.getCount() - 1);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.getWindow().getDecorView().findFocus();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Bitte eine Bezeichnung eingeben", input.getError().toString());
        input.setText("Motor");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Motor", PartEditActivity.selectedSpinnerValue(categories));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void skandixLookupFillsFieldsAfterConfirm() throws Exception {
        PartEditActivity edit = start(PartEditActivity.class, null);
        ShadowLooper.idleMainLooper();
        // The lookup section stays hidden until position 1 of the supplier spinner is chosen.
        assertEquals(View.GONE, edit.skandixSection.getVisibility());
        edit.supplierSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, edit.skandixSection.getVisibility());

        lookUp(edit, "");
        assertEquals("Bitte SKANDIX-Artikelnummer eingeben", edit.supplierNumberField.getError().toString());

        // Article 4711 exists on the server, so a confirmation dialog appears, and only its
        // positive button copies the page values into the fields. The product link ends with the
        // /artikel/4711 path that was requested.
        lookUp(edit, "4711");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SKANDIX-Daten gefunden", title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Bremsscheibe vorne", edit.nameField.getText().toString());
        assertEquals("ATE", edit.manufacturerField.getText().toString());
        assertEquals("1234567", edit.oemReferenceField.getText().toString());
        assertEquals("Volvo 240", edit.vehicleField.getText().toString());
        assertEquals("Durchmesser 280 mm", edit.technicalDataField.getText().toString());
        assertEquals("1045,99", edit.priceField.getText().toString());
        assertTrue(edit.productUrlField.getText().toString().endsWith("/artikel/4711"));
    }

    @Test
    public void unknownSkandixNumberOpensWebViewWhoseResultFillsFields() throws Exception {
        PartEditActivity edit = start(PartEditActivity.class, null);
        // The server answers 404 for article 1000, so the screen opens the web view with the
        // article number and a product_url as extras.
        lookUp(edit, "1000");
        Intent web = shadowOf(edit).getNextStartedActivity();
        assertEquals(SkandixWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("1000", web.getStringExtra("article_number"));

        SkandixWebViewActivity page = start(SkandixWebViewActivity.class, web);
        // The page itself is not loaded; the test builds the value a page script delivers.
        // evaluateJavascript passes string results JSON-encoded, hence the extra quote around the
        // serialized object. The callback parses it, sets a result and finishes the web view, and
        // the test then delivers that result to the edit screen, which asks for confirmation.
        String script = new JSONObject().put("title", "Ölfilter").put("url", web.getStringExtra("product_url"))
                .put("text", "Artikel Nr.: 1000\nHersteller: Mann\nPreis 8,50 €").toString();
        new ProductPageValueCallback(page, false).onReceiveValue(JSONObject.quote(script));
        assertTrue(page.isFinishing());
        shadowOf(edit).receiveResult(web, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The name comes from the title, the manufacturer and price are taken from the text lines
        // (Hersteller: Mann, Preis 8,50 €), and the supplier number stays 1000.
        assertEquals("Ölfilter", edit.nameField.getText().toString());
        assertEquals("Mann", edit.manufacturerField.getText().toString());
        assertEquals("8,50", edit.priceField.getText().toString());
        assertEquals("1000", edit.supplierNumberField.getText().toString());
    }

    @Test
    public void failedSkandixFetchShowsItsMessage() throws Exception {
        PartEditActivity edit = start(PartEditActivity.class, null);
        // Stopping the server first makes the request fail. The screen then shows an error dialog
        // with this title, has the lookup button enabled and starts no web view.
        stub.stop(0);
        lookUp(edit, "4711");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SKANDIX-Abruf nicht möglich", title(dialog));
        assertTrue(edit.findViewById(R.id.bSkandix).isEnabled());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }
}
