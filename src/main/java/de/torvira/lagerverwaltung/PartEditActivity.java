/*
 * Creates or edits one stock part. onCreate loads the part from PartsDatabase by the "part_id"
 * extra, where 0 means a new Part, fills the category, location and supplier spinners, and hands
 * the buttons, spinners and four activity-result launchers to listener objects. Those listeners
 * receive this activity and work through its public fields and helpers. Photos are decoded, scaled
 * until no edge exceeds 2200 pixels and stored as JPEG files named by a random UUID in the app's
 * "photos" folder. A photo file written during the session is tracked in pendingPhotoName, and
 * onDestroy deletes it unless photoSaved is set.
 */
package de.torvira.lagerverwaltung;

import util.FileHelper;

import app.dialog.AlertBuilder;
import app.ui.AlertParams;

import scan.ScanContract;

import app.partedit.ButtonClickListener;
import app.partedit.NewItemSpinnerListener;
import app.partedit.PartEditResultCallback;
import app.partedit.RestoreClickListener;
import app.partedit.SpinnerSelectionListener;

import app.database.PartsDatabase;

import model.Part;
import model.PartDetails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PartEditActivity extends AppCompatActivity {

    /**
     * The part being edited: a fresh Part for a new entry, or the row loaded from the database; if
     * findPart returns null, the activity finishes before anything reads it.
     */
    public Part part;
    public PartsDatabase database;

    public EditText nameField;
    public EditText partNumberField;
    public EditText oemReferenceField;
    public EditText barcodeField;
    public EditText technicalDataField;
    public Spinner categorySpinner;
    public Spinner supplierSpinner;
    public EditText supplierNumberField;
    public EditText manufacturerField;
    public EditText vehicleField;
    public EditText productUrlField;
    public LinearLayout skandixSection;
    public EditText priceField;
    public Spinner locationSpinner;
    public EditText initialStockField;
    public EditText minStockField;
    public EditText notesField;

    public ImageView photoView;

    /**
     * Single-thread executor, so work submitted to it runs one task at a time in submission order.
     */
    public final ExecutorService lookupExecutor = Executors.newSingleThreadExecutor();

    /**
     * Photo name the part had when the screen opened, copied from part.photo in onCreate before
     * any edits.
     */
    public String originalPhotoName = "";

    /**
     * Name of a photo file written in this session but not yet confirmed; empty means none, and
     * onDestroy deletes that file while photoSaved is false.
     */
    public String pendingPhotoName = "";

    public boolean photoSaved;

    /**
     * The launchers are created in field initializers, so they are registered while the activity
     * is constructed and before it starts, as the Activity Result API requires; each gets its own
     * PartEditResultCallback index, 0 to 3.
     */
    public final ActivityResultLauncher cameraLauncher =
            registerForActivityResult(new ScanContract(6), new PartEditResultCallback(this, 0));

    public final ActivityResultLauncher photoLibraryLauncher =
            registerForActivityResult(new ScanContract(2), new PartEditResultCallback(this, 1));


    public final ActivityResultLauncher barcodeScanLauncher =
            registerForActivityResult(new ScanContract(0), new PartEditResultCallback(this, 2));

    public final ActivityResultLauncher documentLauncher =
            registerForActivityResult(new ScanContract(5), new PartEditResultCallback(this, 3));

    // onCreate verbindet Eingabefelder, Spinner und Knöpfe der Seite und füllt sie beim
    // Bearbeiten mit den Daten des vorhandenen Artikels.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_edit);

        database = new PartsDatabase(this);
        nameField = findViewById(R.id.fieldName);
        partNumberField = findViewById(R.id.fieldSkandixNumber);
        oemReferenceField = findViewById(R.id.fieldOemRef);
        barcodeField = findViewById(R.id.fieldBarcode);
        technicalDataField = findViewById(R.id.fieldTechnicalData);
        categorySpinner = findViewById(R.id.spinnerCategory);
        supplierSpinner = findViewById(R.id.spinnerSupplier);
        supplierNumberField = findViewById(R.id.fieldMinStock);
        manufacturerField = findViewById(R.id.fieldReorderPoint);
        vehicleField = findViewById(R.id.fieldWeight);
        productUrlField = findViewById(R.id.fieldShelf);
        skandixSection = findViewById(R.id.skandixSection);
        priceField = findViewById(R.id.fieldPrice);
        locationSpinner = findViewById(R.id.spinnerLocation);
        initialStockField = findViewById(R.id.fieldStock);
        minStockField = findViewById(R.id.fieldQuantity);
        notesField = findViewById(R.id.fieldNotes);
        photoView = findViewById(R.id.partPhotoView);

        // A missing extra yields 0 and so a new, empty Part; any other id is looked up, and an
        // unknown id closes the screen.
        long partId = getIntent().getLongExtra("part_id", 0);
        part = partId == 0 ? new Part() : database.findPart(partId);
        if (part == null) {
            finish();
            return;
        }
        originalPhotoName = part.photoPath;

        // Category and location rows come from stored choices; the part's current value is passed
        // along so it appears and is preselected even if it is not among them.
        setupSpinner(
                categorySpinner,
                database.listChoices("category"),
                "Keine Artikelgruppe",
                "＋ Neue Artikelgruppe anlegen",
                part.category
        );
        setupSpinner(
                locationSpinner,
                database.listChoices("location"),
                "Kein Lagerort",
                "＋ Neuen Lagerort anlegen",
                part.location
        );

        // Lieferanten: feste Einträge, dann alle bereits verwendeten Lieferanten ohne Dubletten.
        ArrayList<String> suppliers = new ArrayList<>();
        suppliers.add("Kein Lieferant");
        suppliers.add("SKANDIX");

        // Each supplier found on the parts returned by searchParts("") is added once, compared
        // case-insensitively after trimming: "Bosch", " bosch" and "" add only "Bosch", and
        // "skandix" adds nothing because "SKANDIX" is already listed.
        for (Part existing : database.searchParts("")) {
            String supplier = existing.supplier == null ? "" : existing.supplier.trim();
            if (!supplier.isEmpty() && suppliers.stream().noneMatch(s -> s.equalsIgnoreCase(supplier))) {
                suppliers.add(supplier);
            }
        }

        // The add row goes last so it follows every real supplier.
        suppliers.add("＋ Neuen Lieferanten anlegen");

        ArrayAdapter<String> supplierAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, suppliers);
        supplierAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        supplierSpinner.setAdapter(supplierAdapter);

        // Looks for the row matching the part's supplier, ignoring case; with no supplier nothing
        // matches and row 0 stays selected, while "skandix" selects row 1.
        String selectedSupplier = part.supplier == null ? "" : part.supplier;
        int selectedSupplierIndex = 0;
        for (int i = 0; i < suppliers.size(); i++) {
            if (suppliers.get(i).equalsIgnoreCase(selectedSupplier)) {
                selectedSupplierIndex = i;
            }
        }
        supplierSpinner.setSelection(selectedSupplierIndex);

        // The starting position is held in a one-element array, a mutable cell the listener object
        // can read and change.
        int[] previousSupplierPosition = {selectedSupplierIndex};

        supplierSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, previousSupplierPosition, suppliers, supplierAdapter));
        // Called once here so the SKANDIX section matches the initially selected supplier before
        // the user touches the spinner.
        updateSkandixVisibility();

        // Beim Bearbeiten bleiben alle vorhandenen Daten sichtbar; beim Anlegen wird nur der gescannte Barcode übernommen.
        if (partId != 0) {
            ((TextView) findViewById(R.id.titleText)).setText("Artikel bearbeiten");
            nameField.setText(part.name);
            partNumberField.setText(part.partNumber);
            oemReferenceField.setText(part.oeNumber);
            barcodeField.setText(part.barcode);
            technicalDataField.setText(part.technicalData);
            supplierNumberField.setText(part.supplierNumber);
            manufacturerField.setText(part.manufacturer);
            vehicleField.setText(part.vehicle);
            productUrlField.setText(part.productUrl);
            // Prices are stored in cents and shown with a German decimal comma: 1250 becomes
            // "12,50"; zero or a negative value leaves the field blank.
            if (part.purchasePriceCents > 0) {
                priceField.setText(String.format(
                        Locale.GERMANY,
                        "%.2f",
                        part.purchasePriceCents / 100.0
                ));
            }
            // When editing, minStockField shows the minimum stock and the initial stock field is
            // hidden.
            initialStockField.setVisibility(View.GONE);
            minStockField.setText(String.valueOf(part.minStock));
            notesField.setText(part.note);
            // The stored photo is shown only if its file still exists on disk.
            File photoFile = FileHelper.photoFile(this, part.photoPath);
            if (photoFile != null && photoFile.isFile()) {
                photoView.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
            }
        } else {
            // For a new part, only the barcode passed by the caller is filled in.
            barcodeField.setText(getIntent().getStringExtra("barcode"));
        }

        // All six buttons share ButtonClickListener and are told apart by the indices 0 to 5.
        findViewById(R.id.saveButton).setOnClickListener(new ButtonClickListener(this, 4));
        findViewById(R.id.cancelButton).setOnClickListener(new ButtonClickListener(this, 5));
        findViewById(R.id.photoLibraryButton).setOnClickListener(new ButtonClickListener(this, 1));
        findViewById(R.id.barcodeScanButton).setOnClickListener(new ButtonClickListener(this, 2));
        findViewById(R.id.cameraButton).setOnClickListener(new ButtonClickListener(this, 0));
        findViewById(R.id.bSkandix).setOnClickListener(new ButtonClickListener(this, 3));
    }

    // Angefangene, aber noch nicht bestaetigte Fotos werden beim Verlassen wieder geloescht.
    @Override
    public final void onDestroy() {
        // Only the file named by pendingPhotoName is removed here; the file named by
        // originalPhotoName is not touched.
        if (!photoSaved && !pendingPhotoName.isEmpty()) {
            File pendingPhotoFile = FileHelper.photoFile(this, pendingPhotoName);
            if (pendingPhotoFile != null) {
                //noinspection ResultOfMethodCallIgnored
                pendingPhotoFile.delete();
            }
        }
        lookupExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Returns the trimmed text, so input made only of spaces counts as empty.
     */
    public static String textOf(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * Returns "" for row 0, the "none" label that every spinner here starts with, and also when
     * nothing is selected; otherwise it returns the row's text.
     */
    public static String selectedSpinnerValue(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        return item == null || spinner.getSelectedItemPosition() == 0
                ? ""
                : item.toString();
    }

    // Nur sichtbar bei SKANDIX
    public final void updateSkandixVisibility() {
        // The comparison ignores case, so a supplier stored as "Skandix" also shows the section.
        String supplier = selectedSpinnerValue(supplierSpinner);
        skandixSection.setVisibility(
                "SKANDIX".equalsIgnoreCase(supplier) ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Builds a multi-line summary of the SKANDIX details and asks whether to apply them. The name
     * and the SKANDIX number always appear; the other lines appear only when non-empty, and the
     * price only when it is above zero.
     */
    public final void showSkandixData(PartDetails details) {
        StringBuilder message = new StringBuilder();
        message.append("Artikel: ").append(details.name).append("\n");
        message.append("SKANDIX-Nr.: ").append(details.skandixNumber).append("\n");

        if (!details.oemReference.isEmpty()) {
            message.append("OE/Referenz: ").append(details.oemReference).append("\n");
        }
        if (!details.manufacturer.isEmpty()) {
            message.append("Hersteller: ").append(details.manufacturer).append("\n");
        }
        if (details.priceCents > 0) {
            // A priceCents value of 4599 gives "45,99 €" in German format.
            String price = String.format(
                    Locale.GERMANY,
                    "%.2f €",
                    details.priceCents / 100.0
            );
            message.append("Preis: ").append(price).append("\n");
        }
        if (!details.vehicles.isEmpty()) {
            message.append("Fahrzeuge: ").append(details.vehicles).append("\n");
        }
        if (!details.technicalData.isEmpty()) {
            message.append("Technische Daten: ").append(details.technicalData).append("\n");
        }

        AlertBuilder builder = new AlertBuilder(this);
        AlertParams params = builder.params;
        params.title = "SKANDIX-Daten gefunden";
        // Trimming removes the line break after the last line.
        params.message = message.toString().trim();
        params.negativeText = "Abbrechen";
        params.negativeListener = null;
        // The confirm button hands the same details object to RestoreClickListener.
        builder.setPositiveButton("Daten übernehmen", new RestoreClickListener(this, 0, details));
        builder.show();
    }

    // Der Spinner enthält eine leere erste Zeile und eine Sonderzeile zum Neuanlegen.
    // Die aktuelle Position wird für den Auswahl-Listener gemerkt.
    public final void setupSpinner(
            Spinner spinner,
            ArrayList<String> existing,
            String emptyLabel,
            String addLabel,
            String selectedValue
    ) {
        // Row 0 is always the empty label and the last row is always the add label.
        ArrayList<String> items = new ArrayList<>();
        items.add(emptyLabel);
        // The selected value is skipped here and appended after the others, so existing
        // ["Bremse","Motor"] with "Bremse" selected gives ["Keine
        // Artikelgruppe","Motor","Bremse","＋ Neue Artikelgruppe anlegen"].
        for (String item : existing) {
            if (!item.equals(selectedValue)) {
                items.add(item);
            }
        }

        // A null or blank selected value adds no row.
        if (selectedValue != null && !selectedValue.trim().isEmpty()) {
            items.add(selectedValue.trim());
        }

        items.add(addLabel);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A blank selection picks row 0; in the example above indexOf finds "Bremse" at 2, and
        // Math.max turns a -1 from indexOf into row 0.
        int selectedIndex = selectedValue == null || selectedValue.trim().isEmpty() ? 0 : items.indexOf(selectedValue.trim());
        spinner.setSelection(Math.max(0, selectedIndex));
        // The starting position goes into a one-element array that NewItemSpinnerListener receives
        // together with the rows, the add label, the spinner and the adapter.
        int[] previousPosition = {spinner.getSelectedItemPosition()};

        spinner.setOnItemSelectedListener(new NewItemSpinnerListener(this, previousPosition, items, addLabel, spinner, adapter));
    }

    /**
     * Marks the field with an error, moves focus to it and also shows a long toast, so the message
     * is seen even when the field is scrolled out of view.
     */
    public final void showFieldError(EditText field, String message) {
        field.setError(message);
        field.requestFocus();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the named photo, or a fixed built-in image resource when the name gives no file or the
     * file is missing.
     */
    public final void showPhoto(String photoName) {
        File file = FileHelper.photoFile(this, photoName);
        if (file != null && file.isFile()) {
            photoView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } else {
            photoView.setImageResource(R.drawable.ic_part);
        }
    }

    // Verkleinert ein gespeichertes Foto, bis keine Kante mehr als 2200 Pixel hat,
    // und schreibt es als JPEG in dieselbe Datei zurück.
    public static void shrinkPhotoFile(File file) throws IOException {
        // The first pass reads only the image dimensions, without allocating pixels.
        BitmapFactory.Options limits = new BitmapFactory.Options();
        limits.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), limits);
        int sampleSize = 1;
        // The sample size doubles until both edges fit. For 5000x3000, a size of 2 still leaves
        // 2500, which is above 2200, so 4 is chosen and the image decodes to about 1250x750.
        while (limits.outWidth / sampleSize > 2200 || limits.outHeight / sampleSize > 2200) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        Bitmap smaller = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
        // decodeFile returns null for data it cannot decode.
        if (smaller == null) {
            throw new IllegalArgumentException();
        }
        // Passing false overwrites the file instead of appending to it.
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            if (!smaller.compress(Bitmap.CompressFormat.JPEG, 88, out)) {
                throw new IllegalStateException();
            }
            // Flushes the data to storage before closing, so the replaced file is complete on
            // disk.
            out.getFD().sync();
        } finally {
            // Recycling in finally frees the bitmap's pixels even when compression throws.
            smaller.recycle();
        }
    }

    // Speichert ein ausgewähltes Foto verkleinert als JPEG im internen Fotoordner und liefert
    // den Dateinamen; bei einem Fehler wird die angefangene Datei wieder entfernt.
    public final String savePhotoFromUri(Uri uri) throws IOException {
        // Creates the photos folder on first use; if mkdirs fails, it throws before any file is
        // made.
        File photoDir = new File(getFilesDir(), "photos");
        if (!photoDir.exists() && !photoDir.mkdirs()) {
            throw new IllegalStateException("Fotoordner konnte nicht erstellt werden");
        }
        // A random UUID name makes a clash with an existing photo practically impossible.
        File output = new File(photoDir, UUID.randomUUID() + ".jpg");
        try {
            BitmapFactory.Options limits = new BitmapFactory.Options();
            limits.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes it; a null stream from
            // the resolver is turned into an exception.
            try (java.io.InputStream in = getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new IllegalArgumentException("Foto nicht lesbar");
                }
                BitmapFactory.decodeStream(in, null, limits);
            }
            int sampleSize = 1;
            // Uses the same doubling rule as shrinkPhotoFile, keeping both edges at or below 2200
            // pixels.
            while (limits.outWidth / sampleSize > 2200 || limits.outHeight / sampleSize > 2200) {
                sampleSize *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            Bitmap smaller;
            try (java.io.InputStream in = getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new IllegalArgumentException("Foto nicht lesbar");
                }
                smaller = BitmapFactory.decodeStream(in, null, decodeOptions);
            }
            if (smaller == null) {
                throw new IllegalArgumentException("Bildformat wird nicht unterstützt");
            }
            try (FileOutputStream out = new FileOutputStream(output)) {
                if (!smaller.compress(Bitmap.CompressFormat.JPEG, 88, out)) {
                    throw new IllegalStateException("Foto konnte nicht gespeichert werden");
                }
                // Daten vor dem Schließen auf den Datenträger schreiben.
                out.getFD().sync();
            } finally {
                smaller.recycle();
            }
            // Only the file name is returned, not the full path.
            return output.getName();
        } catch (Exception error) {
            //noinspection ResultOfMethodCallIgnored
            output.delete();
            // Any failure after the name is chosen deletes the partly written file first, then
            // rethrows the same exception so the caller sees the real cause.
            throw error;
        }
    }
}
