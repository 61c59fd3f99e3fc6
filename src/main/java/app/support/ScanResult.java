/*
 * Result of a barcode scan (scan.ScanContract kind 0): the read text, null when cancelled.
 */
package app.support;

public final class ScanResult {
    public String contents;
}
