/*
 * Click handler for the part edit screen, selected by an action number. Action 0 prepares a fresh
 * photo file and launches cameraLauncher with its URI. Action 1 launches
 * photoLibraryLauncher for images, action 2 starts a portrait barcode scan, and action 3 starts
 * a background article lookup, and action 5 leaves without saving. Any other action validates the form, writes it into the activity's
 * Part, saves it and finishes the activity with the saved id. Every failed check marks the
 * offending field and returns early. The activity's pendingPhotoName and originalPhotoName decide
 * which photo files are kept or deleted.
 */
package app.partedit;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.dialog.AlertBuilder;
import scan.BarcodeScanOptions;
import util.FileHelper;
import model.Part;
import app.database.PartsDatabase;
import app.ui.AlertParams;

import de.torvira.lagerverwaltung.PartEditActivity;
import de.torvira.lagerverwaltung.PortraitCaptureActivity;
import de.torvira.lagerverwaltung.R;

import java.io.File;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final PartEditActivity activity;

    public ButtonClickListener(PartEditActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PartEditActivity context = activity;
        switch (action) {
            case 0 -> {
                try {
                    // A photo taken earlier but not yet saved is deleted first, so retaking a
                    // photo leaves no unused file behind.
                    if (!context.pendingPhotoName.isEmpty()) {
                        File previous = FileHelper.photoFile(context, context.pendingPhotoName);
                        if (previous != null) previous.delete();
                    }
                    File dir = new File(context.getFilesDir(), "photos");
                    // If mkdirs fails, the code throws into the catch below, which clears
                    // pendingPhotoName and shows a toast.
                    if (!dir.exists() && !dir.mkdirs()) throw new IllegalStateException();
                    File file = new File(dir, java.util.UUID.randomUUID() + ".jpg");
                    // The name is recorded before the launch so the save path can attach it later.
                    // The catch resets it to an empty string if any later step fails.
                    context.pendingPhotoName = file.getName();
                    android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(
                            context, context.getPackageName() + ".files", file);
                    context.cameraLauncher.launch(uri);
                } catch (Exception ignored) {
                    context.pendingPhotoName = "";
                    Toast.makeText(context, "Kamera konnte nicht geöffnet werden", Toast.LENGTH_LONG).show();
                }
            }
            case 1 -> context.photoLibraryLauncher.launch("image/*");
            case 2 -> {
                BarcodeScanOptions options = new BarcodeScanOptions();
                options.extras.put("PROMPT_MESSAGE", "Barcode in den Rahmen halten");
                options.extras.put("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);
                options.captureActivity = PortraitCaptureActivity.class;
                context.barcodeScanLauncher.launch(options);
            }
            case 3 -> {
                // The article number is read from supplierNumberField. An empty value puts an
                // error on that field and starts no lookup.
                String articleNumber = PartEditActivity.textOf(context.supplierNumberField);
                if (articleNumber.isEmpty()) {
                    context.supplierNumberField.setError("Bitte SKANDIX-Artikelnummer eingeben");
                    break;
                }
                View sk = context.findViewById(R.id.bSkandix);
                // The button stays disabled until TaskRunnable or OpenWebViewRunnable re-enables
                // it on the UI thread, so a second lookup cannot start while one is running.
                sk.setEnabled(false);
                Toast.makeText(context, "SKANDIX-Daten werden abgerufen …", Toast.LENGTH_SHORT).show();
                context.lookupExecutor.execute(new TaskRunnable(context, articleNumber, sk));
            }
            // Cancel leaves without saving; onDestroy deletes a photo taken since.
            case 5 -> context.finish();
            default -> {
                // Errors from a previous attempt are cleared before validating again.
                context.nameField.setError(null);
                context.barcodeField.setError(null);
                context.minStockField.setError(null);
                context.priceField.setError(null);
                context.initialStockField.setError(null);

                String name = context.nameField.getText().toString().trim();
                if (name.isEmpty()) {
                    context.showFieldError(context.nameField, "Bitte eine Bezeichnung eingeben");
                    return;
                }

                // The activity's Part is updated in place. A check that fails later returns with
                // some fields already copied, but nothing reaches the database.
                Part part = context.part;
                part.name = name;
                part.partNumber = PartEditActivity.textOf(context.partNumberField);
                part.oeNumber = PartEditActivity.textOf(context.oemReferenceField);
                part.barcode = PartEditActivity.textOf(context.barcodeField);
                part.technicalData = PartEditActivity.textOf(context.technicalDataField);
                part.category = PartEditActivity.selectedSpinnerValue(context.categorySpinner);
                part.supplier = PartEditActivity.selectedSpinnerValue(context.supplierSpinner);
                part.supplierNumber = PartEditActivity.textOf(context.supplierNumberField);
                part.manufacturer = PartEditActivity.textOf(context.manufacturerField);
                part.vehicle = PartEditActivity.textOf(context.vehicleField);
                part.productUrl = PartEditActivity.textOf(context.productUrlField);
                part.location = PartEditActivity.selectedSpinnerValue(context.locationSpinner);
                part.note = PartEditActivity.textOf(context.notesField);

                try {
                    // A blank quantity means 0. Non-numeric text, or a number outside the int
                    // range, raises NumberFormatException.
                    part.minStock = context.minStockField.getText().toString().trim().isEmpty()
                            ? 0 : Integer.parseInt(context.minStockField.getText().toString().trim());
                } catch (NumberFormatException ignored) {
                    context.showFieldError(context.minStockField, "Bitte beim Mindestbestand nur eine ganze Zahl eingeben");
                    return;
                }
                if (part.minStock < 0) {
                    context.showFieldError(context.minStockField, "Mindestbestand darf nicht negativ sein");
                    return;
                }

                try {
                    // Accept German input such as "12,50 €" and store the price in cents.
                    String priceText = context.priceField.getText().toString().trim()
                            .replace("\u00A0", "")
                            .replace(" ", "")
                            .replace("€", "")
                            .replace(',', '.');
                    java.math.BigDecimal euro = priceText.isEmpty()
                            ? java.math.BigDecimal.ZERO
                            : new java.math.BigDecimal(priceText);
                    // Example: "12,505" becomes 12.505, rounds half up to 12.51 and is stored as
                    // 1251 cents. Thousands separators fail: "1.234,50" turns into "1.234.50".
                    // longValueExact throws on overflow, and a negative result is forced into the
                    // same catch.
                    euro = euro.setScale(2, java.math.RoundingMode.HALF_UP);
                    part.purchasePriceCents = euro.movePointRight(2).longValueExact();
                    if (part.purchasePriceCents < 0) throw new ArithmeticException();
                } catch (Exception ignored) {
                    context.showFieldError(context.priceField, "Bitte einen gültigen Preis eingeben, zum Beispiel 12,50");
                    return;
                }

                int initialStock = 0;
                // Initial stock is read only for a new part (id 0). For an existing part the
                // hidden stock field is ignored.
                if (part.id == 0) {
                    try {
                        initialStock = context.initialStockField.getText().toString().trim().isEmpty()
                                ? 0 : Integer.parseInt(context.initialStockField.getText().toString().trim());
                    } catch (NumberFormatException ignored) {
                        context.showFieldError(context.initialStockField, "Bitte beim Anfangsbestand nur eine ganze Zahl eingeben");
                        return;
                    }
                    if (initialStock < 0) {
                        context.showFieldError(context.initialStockField, "Bestand darf nicht negativ sein");
                        return;
                    }
                }

                // photoName is replaced only when a new photo was taken; otherwise the stored name
                // is kept.
                if (!context.pendingPhotoName.isEmpty()) part.photoPath = context.pendingPhotoName;

                long savedId;
                try {
                    if (part.id == 0) {
                        // New parts go through insertPartWithStock and existing ones through
                        // savePart. Either way, the returned value becomes the id that is checked
                        // and reported.
                        savedId = context.database.insertPartWithStock(part, initialStock);
                    } else {
                        savedId = PartsDatabase.savePart(
                                context.database.getWritableDatabase(), part);
                    }
                } catch (IllegalArgumentException invalid) {
                    context.showFieldError(context.barcodeField, invalid.getMessage() == null
                            ? "Die Artikeldaten sind ungültig" : invalid.getMessage());
                    return;
                } catch (Exception failure) {
                    AlertBuilder builder = new AlertBuilder(context);
                    AlertParams params = builder.params;
                    params.title = "Artikel konnte nicht gespeichert werden";
                    params.message = "Beim Speichern ist ein Datenbankfehler aufgetreten. Die eingegebenen Daten bleiben im Formular erhalten.\n\n"
                            + (failure.getMessage() == null ? failure.getClass().getSimpleName() : failure.getMessage());
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    return;
                }

                // A non-positive id is treated as a failed save even when no exception was thrown.
                if (savedId <= 0L) {
                    AlertBuilder builder = new AlertBuilder(context);
                    AlertParams params = builder.params;
                    params.title = "Artikel konnte nicht gespeichert werden";
                    params.message = "Die Datenbank hat den Artikel nicht übernommen. Die eingegebenen Daten bleiben im Formular erhalten.";
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    return;
                }

                context.photoSaved = true;
                // The old photo is deleted only after a confirmed save, and only when a different
                // new photo replaces it. A failed save therefore never removes the stored picture.
                if (!context.pendingPhotoName.isEmpty()
                        && !context.originalPhotoName.isEmpty()
                        && !context.originalPhotoName.equals(context.pendingPhotoName)) {
                    File oldPhoto = FileHelper.photoFile(context, context.originalPhotoName);
                    if (oldPhoto != null) oldPhoto.delete();
                }
                Toast.makeText(context, "Artikel gespeichert", Toast.LENGTH_SHORT).show();
                // The caller receives the saved id under "part_id".
                context.setResult(PartEditActivity.RESULT_OK, new Intent().putExtra("part_id", savedId));
                context.finish();
            }
        }
    }
}
