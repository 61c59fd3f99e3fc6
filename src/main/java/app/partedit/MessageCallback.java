/*
 * The work of a data-screen task on the chosen Uri, picked by code: 0 writes a ZIP backup of the
 * database and the photos and stores its time as "last_backup", 1 exports the parts as an XLSX
 * sheet, any other code restores a backup after checking that it holds this app's database.
 */
package app.partedit;

import android.content.Context;
import android.net.Uri;

import app.database.PartsDatabase;

import de.torvira.lagerverwaltung.DataActivity;

import model.Part;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Each instance is one task: the code picks the branch in execute(), and uri is the document the
 * user picked or created for it.
 */
public final class MessageCallback {
    /**
     * This name is used three ways: the database file under the app's database path, the ZIP entry
     * name in a backup, and the unpacked file's name.
     */
    public static final String DATABASE = "lagerverwaltung.db";
    public final DataActivity activity;
    public final Uri uri;
    public final int code;

    public MessageCallback(DataActivity activity, Uri uri, int code) {
        this.activity = activity;
        this.uri = uri;
        this.code = code;
    }

    public void execute() throws IOException {
        switch (code) {
            case 0 -> backup();
            case 1 -> export();
            default -> restore();
        }
    }

    public void backup() throws IOException {
        File photos = new File(activity.getFilesDir(), "photos");
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri);
             ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(DATABASE));
            try (InputStream in = new FileInputStream(activity.getDatabasePath(DATABASE))) {
                in.transferTo(zip);
            }
            File[] files = photos.listFiles();
            // listFiles() gives null when the photos folder does not exist, so a backup without
            // photos holds only the database entry.
            for (File photo : files == null ? new File[0] : files) {
                zip.putNextEntry(new ZipEntry("photos/" + photo.getName()));
                try (InputStream in = new FileInputStream(photo)) {
                    in.transferTo(zip);
                }
            }
        }
        // Reached only after the ZIP is closed without an exception, so a failed backup leaves the
        // old "last_backup" time; commit() writes synchronously on this worker thread.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putLong("last_backup", System.currentTimeMillis()).commit();
    }

    public void export() throws IOException {
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            Workbook workbook = new Workbook(out, "Lagerverwaltung", "1.0");
            Worksheet sheet = workbook.newWorksheet("Artikel");
            String[] header = {"Bezeichnung", "Eigene Teilenummer", "OE-Nummer", "Barcode", "Fahrzeug",
                "Kategorie", "Lagerort", "Lieferant", "Lieferanten-/SKANDIX-Nr.", "Hersteller / Marke",
                "Technische Daten", "Produktlink", "EK-Preis", "Bestand", "Mindestbestand", "Bemerkung"};
            for (int column = 0; column < header.length; column++) sheet.value(0, column, header[column]);
            int row = 1;
            for (Part part : new PartsDatabase(activity).searchParts("")) {
                // The price is turned from cents into euros as a Double, for example 1299 becomes
                // 12.99, so it and the int stock values take the Number branch and become numeric
                // cells.
                Object[] values = {part.name, part.partNumber, part.oeNumber, part.barcode, part.vehicle,
                    part.category, part.location, part.supplier, part.supplierNumber, part.manufacturer,
                    part.technicalData, part.productUrl, part.purchasePriceCents / 100.0, part.stock,
                    part.minStock, part.note};
                for (int column = 0; column < values.length; column++) {
                    if (values[column] instanceof Number number) sheet.value(row, column, number);
                    else sheet.value(row, column, (String) values[column]);
                }
                row++;
            }
            // finish() writes the workbook's content to out and must run before the try block
            // closes the stream.
            workbook.finish();
        }
    }

    public void restore() throws IOException {
        // Unpacked and checked first, so that a file that is no backup replaces nothing.
        File unpacked = new File(activity.getCacheDir(), "restore");
        // Leftovers from an earlier restore in the cache folder are removed first, so an old
        // database or old photos cannot pass the check below or be copied in.
        deleteFiles(new File(unpacked, "photos"));
        new File(unpacked, "photos").mkdirs();
        File database = new File(unpacked, DATABASE);
        database.delete();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Only the database entry and non-directory entries under "photos/" are kept, each
                // photo under its last name part, for example "photos/a/b.jpg" becomes b.jpg;
                // every other entry is skipped, and a repeated name overwrites the earlier file.
                File file = entry.getName().equals(DATABASE) ? database
                        : entry.getName().startsWith("photos/") && !entry.isDirectory()
                        ? new File(new File(unpacked, "photos"), new File(entry.getName()).getName()) : null;
                if (file == null) continue;
                try (OutputStream out = new FileOutputStream(file)) {
                    zip.transferTo(out);
                }
            }
        }
        // When the backup has no database entry, or it is shorter than 16 bytes, read stays below
        // 16 and the restore fails here, before the live database or photos are touched.
        byte[] head = new byte[16];
        int read = 0;
        if (database.isFile()) try (InputStream in = new FileInputStream(database)) {
            read = in.readNBytes(head, 0, 16);
        }
        // The first 16 bytes must equal the SQLite file header, so a ZIP whose database entry
        // holds plain text is refused.
        if (read < 16 || !Arrays.equals(head, "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII))) {
            throw new IOException("Die Datei ist keine Datensicherung dieser App.");
        }
        File target = activity.getDatabasePath(DATABASE);
        try (InputStream in = new FileInputStream(database); OutputStream out = new FileOutputStream(target)) {
            in.transferTo(out);
        }
        // Deleting the rollback journal keeps a leftover journal from the replaced database from
        // being applied to the copied file.
        new File(target.getPath() + "-journal").delete();
        File photos = new File(activity.getFilesDir(), "photos");
        // Current photos are cleared first, so after the copy the folder holds exactly the
        // backup's photos.
        deleteFiles(photos);
        photos.mkdirs();
        File[] restored = new File(unpacked, "photos").listFiles();
        for (File photo : restored == null ? new File[0] : restored) {
            try (InputStream in = new FileInputStream(photo);
                 OutputStream out = new FileOutputStream(new File(photos, photo.getName()))) {
                in.transferTo(out);
            }
        }
    }

    /**
     * Deletes only the direct entries of dir; a missing dir does nothing, and a non-empty
     * subfolder stays because File.delete fails on it.
     */
    public static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) file.delete();
    }
}
