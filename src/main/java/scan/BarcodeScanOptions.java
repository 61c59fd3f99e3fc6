/*
 * Input of a barcode scan (scan.ScanContract kind 0): the scanner's intent extras and the
 * activity that shows the camera.
 */
package scan;

import java.util.HashMap;
import java.util.Map;

public final class BarcodeScanOptions {
    public final Map<String, Object> extras = new HashMap<>();
    public Class<?> captureActivity;
}
