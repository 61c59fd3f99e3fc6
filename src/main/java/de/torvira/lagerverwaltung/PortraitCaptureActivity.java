/*
 * Reuses the barcode library's CaptureActivity unchanged under this app's own class name.
 */
package de.torvira.lagerverwaltung;

import com.journeyapps.barcodescanner.CaptureActivity;

public class PortraitCaptureActivity extends CaptureActivity {
}
