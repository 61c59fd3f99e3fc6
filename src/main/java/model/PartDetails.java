/*
 * What a SKANDIX article page yields (FileHelper.skandixData); empty strings and 0 where the page
 * does not show a value.
 */
package model;

public class PartDetails {
    public String name = "";
    public String skandixNumber = "";
    public String oemReference = "";
    public String manufacturer = "";
    public long priceCents;
    public String vehicles = "";
    public String technicalData = "";
    public String productUrl = "";
}
