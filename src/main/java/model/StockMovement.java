/*
 * One booking of the movements table with the name and numbers of its part
 * (PartsDatabase.listMovements).
 */
package model;

public class StockMovement {
    public String partName;
    public String partNumber;
    public String oeNumber;
    public String type;
    public int quantity;
    public String note;
    public long createdAt;
}
