/*
 * Keeps a parts inventory in a local SQLite database: a parts table holds each article's
 * descriptive fields and its current stock, and a movements table logs IN and OUT bookings against
 * a part. Part details are written through savePart, which never touches the stock column. Stock
 * changes go through recordMovement, which reads the current stock, checks the new value, then
 * writes a movement row and the new stock in one transaction. insertPartWithStock creates a part
 * through savePart and books its opening stock the same way. Read methods turn rows into Part
 * objects through readPart and into StockMovement objects in listMovements.
 */
package app.database;

import model.Part;
import model.StockMovement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call, running onConfigure and then onCreate or onUpgrade as the stored version requires.
 */
public final class PartsDatabase extends SQLiteOpenHelper {

    /**
     * Version 2 must match the schema_version value that onCreate seeds and onUpgrade sets.
     * Write-ahead logging is switched off before any connection is opened.
     */
    public PartsDatabase(Context context) {
        super(context, "lagerverwaltung.db", null, 2);
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onConfigure(SQLiteDatabase database) {
        super.onConfigure(database);
        // SQLite leaves foreign keys off on each new connection, so without this the ON DELETE
        // CASCADE from movements to parts would have no effect.
        database.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every text column is NOT NULL with an empty default, so readers get an empty string
        // rather than null for unset fields. The CHECK clauses make SQLite reject a negative
        // price, minimum stock or stock on insert and update.
        database.execSQL("CREATE TABLE parts ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "name TEXT NOT NULL,"
            + "part_number TEXT NOT NULL DEFAULT '',"
            + "oe_number TEXT NOT NULL DEFAULT '',"
            + "barcode TEXT NOT NULL DEFAULT '',"
            + "vehicle TEXT NOT NULL DEFAULT '',"
            + "category TEXT NOT NULL DEFAULT '',"
            + "supplier TEXT NOT NULL DEFAULT '',"
            + "supplier_number TEXT NOT NULL DEFAULT '',"
            + "manufacturer TEXT NOT NULL DEFAULT '',"
            + "technical_data TEXT NOT NULL DEFAULT '',"
            + "product_url TEXT NOT NULL DEFAULT '',"
            + "purchase_price_cents INTEGER NOT NULL DEFAULT 0 CHECK(purchase_price_cents >= 0),"
            + "location TEXT NOT NULL DEFAULT '',"
            + "min_stock INTEGER NOT NULL DEFAULT 0 CHECK(min_stock >= 0),"
            + "note TEXT NOT NULL DEFAULT '',"
            + "photo_path TEXT NOT NULL DEFAULT '',"
            + "stock INTEGER NOT NULL DEFAULT 0 CHECK(stock >= 0),"
            + "created_at INTEGER NOT NULL,"
            + "updated_at INTEGER NOT NULL)");
        database.execSQL("CREATE INDEX idx_parts_name ON parts(name)");
        database.execSQL("CREATE INDEX idx_parts_barcode ON parts(barcode)");
        // At most one part per non-empty barcode.
        database.execSQL("CREATE UNIQUE INDEX idx_parts_barcode_unique "
            + "ON parts(barcode) WHERE barcode <> ''");
        // The type and quantity checks repeat the validation in recordMovement, so rows inserted
        // by other paths must also be IN or OUT with a positive quantity.
        database.execSQL("CREATE TABLE movements ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "part_id INTEGER NOT NULL,"
            + "type TEXT NOT NULL CHECK(type IN ('IN','OUT')),"
            + "quantity INTEGER NOT NULL CHECK(quantity > 0),"
            + "note TEXT NOT NULL DEFAULT '',"
            + "created_at INTEGER NOT NULL,"
            + "FOREIGN KEY(part_id) REFERENCES parts(id) ON DELETE CASCADE)");
        database.execSQL("CREATE INDEX idx_movements_part ON movements(part_id)");
        // Holds key/value pairs. A fresh install writes schema_version 2 straight away, so it
        // never needs the upgrade step.
        database.execSQL(
            "CREATE TABLE metadata (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
        database.execSQL("INSERT INTO metadata(key,value) VALUES('schema_version','2')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Moving from version 1 adds the four columns introduced in version 2. Because each is NOT
        // NULL with a default, SQLite fills existing rows with an empty string instead of
        // rejecting the ALTER.
        if (oldVersion < 2) {
            database.execSQL("ALTER TABLE parts ADD COLUMN supplier_number "
                + "TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE parts ADD COLUMN manufacturer "
                + "TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE parts ADD COLUMN technical_data "
                + "TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE parts ADD COLUMN product_url "
                + "TEXT NOT NULL DEFAULT ''");
            database.execSQL(
                "UPDATE metadata SET value='2' WHERE key='schema_version'");
        }
    }

    /**
     * Static and taking the caller's database, so it can run inside insertPartWithStock's
     * transaction. An id of 0 inserts a new row and returns its row id. Any other id updates that
     * row and returns the same id. Null text fields are stored as empty strings.
     */
    public static long savePart(SQLiteDatabase database, Part part) {
        String barcode = (part.barcode == null ? "" : part.barcode).trim();
        // The own-id exclusion lets a part be re-saved with its unchanged barcode. A new part has
        // id 0, which an AUTOINCREMENT row never gets. Blank barcodes skip the check, matching the
        // partial unique index that allows many empty barcodes.
        if (!barcode.isEmpty()) try (Cursor duplicate = database.rawQuery(
            "SELECT id FROM parts WHERE barcode=? AND id<>? LIMIT 1",
            new String[] {barcode, String.valueOf(part.id)})) {
            if (duplicate.moveToFirst()) throw new IllegalArgumentException(
                "Dieser Barcode ist bereits einem anderen Artikel zugeordnet");
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("name", part.name == null ? "" : part.name);
        values.put("part_number", part.partNumber == null ? "" : part.partNumber);
        values.put("oe_number", part.oeNumber == null ? "" : part.oeNumber);
        values.put("barcode", barcode);
        values.put("vehicle", part.vehicle == null ? "" : part.vehicle);
        values.put("category", part.category == null ? "" : part.category);
        values.put("supplier", part.supplier == null ? "" : part.supplier);
        values.put("supplier_number", part.supplierNumber == null ? "" : part.supplierNumber);
        values.put("manufacturer", part.manufacturer == null ? "" : part.manufacturer);
        values.put("technical_data", part.technicalData == null ? "" : part.technicalData);
        values.put("product_url", part.productUrl == null ? "" : part.productUrl);
        // Negative values are clamped so the CHECK constraints cannot fail. For example, a price
        // of -150 cents is stored as 0.
        values.put("purchase_price_cents", Math.max(0L, part.purchasePriceCents));
        values.put("location", part.location == null ? "" : part.location);
        values.put("min_stock", Math.max(0, part.minStock));
        values.put("note", part.note == null ? "" : part.note);
        values.put("photo_path", part.photoPath == null ? "" : part.photoPath);
        values.put("updated_at", now);
        // created_at is set only on insert, so an update keeps the original creation time while
        // updated_at moves forward.
        if (part.id == 0) {
            values.put("created_at", now);
            return database.insertOrThrow("parts", null, values);
        }
        // id is the primary key, so the count is 0 or 1. A count of 0 means the row no longer
        // exists, and the update is reported as an error instead of silently doing nothing.
        if (database.update("parts", values, "id=?", new String[] {String.valueOf(part.id)}) != 1) {
            throw new IllegalStateException(
                "Der vorhandene Artikel wurde in der Datenbank nicht gefunden");
        }
        return part.id;
    }

    /**
     * Validation happens before the database is opened. A quantity of 0 or less, or any type other
     * than exactly "IN" or "OUT", throws at once.
     */
    public final void recordMovement(long partId, String type, int quantity, String note) {
        if (quantity <= 0 || !"IN".equals(type) && !"OUT".equals(type))
            throw new IllegalArgumentException("Ungültige Buchung");
        SQLiteDatabase database = getWritableDatabase();
        // The stock read, the movement insert and the stock update commit together. Any exception
        // skips setTransactionSuccessful, so endTransaction rolls all of them back.
        database.beginTransaction();
        try {
            int stock;
            try (Cursor cursor = database.rawQuery(
                "SELECT stock FROM parts WHERE id=?", new String[] {String.valueOf(partId)})) {
                if (!cursor.moveToFirst()) throw new IllegalArgumentException(
                    "Artikel wurde nicht gefunden");
                stock = cursor.getInt(0);
            }
            // The arithmetic is done in long so it cannot wrap. Stock 5 with OUT 7 gives -2, which
            // is rejected. Stock 2147483640 with IN 10 gives 2147483650, which is above
            // Integer.MAX_VALUE and also rejected.
            long newStock = "IN".equals(type) ? (long) stock + quantity
                : (long) stock - quantity;
            if (newStock < 0) throw new IllegalArgumentException(
                "Der Bestand kann nicht negativ werden");
            if (newStock > Integer.MAX_VALUE) throw new IllegalArgumentException(
                "Der Bestand ist zu groß");
            ContentValues movement = new ContentValues();
            movement.put("part_id", partId);
            movement.put("type", type);
            movement.put("quantity", quantity);
            movement.put("note", note == null ? "" : note);
            movement.put("created_at", System.currentTimeMillis());
            database.insertOrThrow("movements", null, movement);
            ContentValues update = new ContentValues();
            // After the two range checks the value fits in an int, so the cast keeps it unchanged.
            update.put("stock", (int) newStock);
            update.put("updated_at", System.currentTimeMillis());
            database.update("parts", update, "id=?", new String[] {String.valueOf(partId)});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Only for new parts, meaning id 0, and a non-negative opening stock. A stock of 0 creates the
     * part with no movement row and leaves the default stock of 0.
     */
    public final long insertPartWithStock(Part part, int stock) {
        if (part.id != 0 || stock < 0) throw new IllegalArgumentException("Ungültiger Anfangsbestand");
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // savePart uses this same connection, so its duplicate-barcode check and insert belong
            // to this transaction. A duplicate throws and nothing is committed.
            long id = savePart(database, part);
            if (stock > 0) {
                ContentValues movement = new ContentValues();
                movement.put("part_id", id);
                movement.put("type", "IN");
                movement.put("quantity", stock);
                movement.put("note", "Anfangsbestand");
                movement.put("created_at", System.currentTimeMillis());
                database.insertOrThrow("movements", null, movement);
                ContentValues update = new ContentValues();
                // A new row starts at 0, so setting the stock directly to the opening amount
                // equals applying its single IN movement.
                update.put("stock", stock);
                database.update("parts", update, "id=?", new String[] {String.valueOf(id)});
            }
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The column name is concatenated into the SQL, so only these two names are accepted. The
     * method returns the distinct non-blank values, sorted case-insensitively. DISTINCT uses the
     * default binary comparison, so "Motor" and "motor" both appear.
     */
    public final ArrayList<String> listChoices(String column) {
        if (!"category".equals(column) && !"location".equals(column))
            throw new IllegalArgumentException("Unbekannte Auswahlliste");
        ArrayList<String> result = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
            "SELECT DISTINCT " + column + " FROM parts WHERE TRIM(" + column
                + ") <> '' ORDER BY " + column + " COLLATE NOCASE", null)) {
            while (cursor.moveToNext()) result.add(cursor.getString(0));
        }
        return result;
    }

    /**
     * A null partId lists movements for every part. Rows come newest first, and when created_at
     * ties, the higher id, which was inserted later, comes first.
     */
    public final ArrayList<StockMovement> listMovements(Long partId) {
        ArrayList<StockMovement> result = new ArrayList<>();
        // The part's name is aliased to part_name because movements also has columns named id,
        // note and created_at, and the mapping below reads the movement's own columns by name.
        String sql = "SELECT m.*,p.name part_name,p.part_number,p.oe_number FROM movements m "
            + "JOIN parts p ON p.id=m.part_id";
        String[] args = null;
        if (partId != null) {
            sql += " WHERE m.part_id=?";
            args = new String[] {String.valueOf(partId)};
        }
        sql += " ORDER BY m.created_at DESC,m.id DESC";
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                StockMovement item = new StockMovement();
                cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                cursor.getLong(cursor.getColumnIndexOrThrow("part_id"));
                item.partName = cursor.getString(cursor.getColumnIndexOrThrow("part_name"));
                item.partNumber = cursor.getString(cursor.getColumnIndexOrThrow("part_number"));
                item.oeNumber = cursor.getString(cursor.getColumnIndexOrThrow("oe_number"));
                item.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                item.quantity = cursor.getInt(cursor.getColumnIndexOrThrow("quantity"));
                item.note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
                item.createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns null when no row has this id.
     */
    public final Part findPart(long id) {
        try (Cursor cursor = getReadableDatabase().query("parts", null, "id=?",
            new String[] {String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? readPart(cursor) : null;
        }
    }

    /**
     * A null or blank query returns all parts. Otherwise each of the ten listed columns is matched
     * as a substring. The args array needs exactly one entry per placeholder, so adding a column
     * to the WHERE clause needs another "like" entry. Results are ordered by name,
     * case-insensitively.
     */
    public final ArrayList<Part> searchParts(String query) {
        ArrayList<Part> result = new ArrayList<>();
        String filter = (query == null ? "" : query).trim();
        String where = null;
        String[] args = null;
        if (!filter.isEmpty()) {
            where = "name LIKE ? OR part_number LIKE ? OR oe_number LIKE ? OR barcode LIKE ? OR vehicle LIKE ? "
                + "OR category LIKE ? OR supplier LIKE ? OR supplier_number LIKE ? OR manufacturer LIKE ? OR location LIKE ?";
            // Wrapping the trimmed text in % turns LIKE into a contains-match. For example,
            // "filter" matches "Ölfilter".
            String like = "%" + filter + "%";
            args = new String[] {like, like, like, like, like, like, like, like, like, like};
        }
        try (Cursor cursor = getReadableDatabase().query("parts", null, where, args, null, null,
            "name COLLATE NOCASE")) {
            while (cursor.moveToNext()) result.add(readPart(cursor));
        }
        return result;
    }

    /**
     * Columns are looked up by name, so the cursor must carry every parts column. Passing a null
     * projection, as findPart and searchParts do, guarantees this. A missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static Part readPart(Cursor cursor) {
        Part part = new Part();
        part.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        part.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        part.partNumber = cursor.getString(cursor.getColumnIndexOrThrow("part_number"));
        part.oeNumber = cursor.getString(cursor.getColumnIndexOrThrow("oe_number"));
        part.barcode = cursor.getString(cursor.getColumnIndexOrThrow("barcode"));
        part.vehicle = cursor.getString(cursor.getColumnIndexOrThrow("vehicle"));
        part.category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        part.supplier = cursor.getString(cursor.getColumnIndexOrThrow("supplier"));
        part.supplierNumber = cursor.getString(cursor.getColumnIndexOrThrow("supplier_number"));
        part.manufacturer = cursor.getString(cursor.getColumnIndexOrThrow("manufacturer"));
        part.technicalData = cursor.getString(cursor.getColumnIndexOrThrow("technical_data"));
        part.productUrl = cursor.getString(cursor.getColumnIndexOrThrow("product_url"));
        part.purchasePriceCents = cursor.getLong(cursor.getColumnIndexOrThrow("purchase_price_cents"));
        part.location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
        part.minStock = cursor.getInt(cursor.getColumnIndexOrThrow("min_stock"));
        part.note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
        part.photoPath = cursor.getString(cursor.getColumnIndexOrThrow("photo_path"));
        part.stock = cursor.getInt(cursor.getColumnIndexOrThrow("stock"));
        cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
        part.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("updated_at"));
        return part;
    }

    /**
     * Returns the first column of the first row as an int, or 0 when the query yields no rows. The
     * cursor is closed before the method returns.
     */
    public final int queryInt(String sql) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
