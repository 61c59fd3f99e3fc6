/*
 * One row of the parts table; each field is named after its column (PartsDatabase.readPart and
 * savePart map them).
 */
package model;

public class Part {
    public long id;
    public String name = "";
    public String partNumber = "";
    public String oeNumber = "";
    public String barcode = "";
    public String vehicle = "";
    public String category = "";
    public String supplier = "";
    public String supplierNumber = "";
    public String manufacturer = "";
    public String technicalData = "";
    public String productUrl = "";
    public long purchasePriceCents;
    public String location = "";
    public int minStock;
    public String note = "";
    public String photoPath = "";
    public int stock;
    public long updatedAt;

    /**
     * The movement screen's part spinner shows each part by this text.
     */
    @Override
    public String toString() {
        return partNumber.isEmpty() ? name : name + " (" + partNumber + ")";
    }
}
