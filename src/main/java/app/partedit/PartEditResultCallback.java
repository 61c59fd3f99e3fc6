/*
 * Receives the results of four screens that the part editor launches; an integer code picks the
 * kind. Code 0 is a camera capture (a Boolean), code 1 a gallery pick (a Uri), code 2 a barcode
 * scan, and any other code the product-page lookup (an ActivityResult). A new photo is held in
 * pendingPhotoName, and originalPhotoName is shown again when a capture fails. The lookup's
 * extras, set by ProductPageValueCallback, are turned into data for showSkandixData.
 */
package app.partedit;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import de.torvira.lagerverwaltung.PartEditActivity;

import java.io.File;

import util.FileHelper;
import app.support.ScanResult;

public final class PartEditResultCallback implements ActivityResultCallback {
    public final int kind;
    public final PartEditActivity activity;

    public PartEditResultCallback(PartEditActivity partEditActivity, int i) {
        this.kind = i;
        this.activity = partEditActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        PartEditActivity partEditActivity = this.activity;
        switch (this.kind) {
            case 0:
                // True when the camera wrote the picture. The target file is found again from
                // pendingPhotoName, so that name must be set before launch.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                File photoFile = FileHelper.photoFile(partEditActivity, partEditActivity.pendingPhotoName);
                // A false result, a missing file or an unresolvable name all discard the pending
                // photo: the partial file is deleted, the name cleared and the earlier photo shown
                // again.
                if (!booleanValue || photoFile == null || !photoFile.isFile()) {
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                    partEditActivity.pendingPhotoName = "";
                    partEditActivity.showPhoto(partEditActivity.originalPhotoName);
                    return;
                }
                try {
                    // The file is shrunk in place before it is shown; if that throws, the same
                    // rollback runs and a toast reports it.
                    PartEditActivity.shrinkPhotoFile(photoFile);
                    partEditActivity.photoView.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
                    return;
                } catch (Exception unused) {
                    photoFile.delete();
                    partEditActivity.pendingPhotoName = "";
                    partEditActivity.showPhoto(partEditActivity.originalPhotoName);
                    Toast.makeText(partEditActivity, "Foto konnte nicht gespeichert werden", Toast.LENGTH_LONG).show();
                    return;
                }
            case 1:
                Uri uri = (Uri) obj;
                if (uri != null) {
                    try {
                        // Any earlier pending photo is deleted first, so at most one pending file
                        // exists at a time.
                        if (!partEditActivity.pendingPhotoName.isEmpty()) {
                            File photoFile2 = FileHelper.photoFile(partEditActivity, partEditActivity.pendingPhotoName);
                            if (photoFile2 != null) {
                                photoFile2.delete();
                            }
                            partEditActivity.pendingPhotoName = "";
                        }
                        // If savePhotoFromUri throws, pendingPhotoName stays empty, because any
                        // old name was already cleared, and only the toast appears.
                        partEditActivity.pendingPhotoName = partEditActivity.savePhotoFromUri(uri);
                        File photoFile3 = FileHelper.photoFile(partEditActivity, partEditActivity.pendingPhotoName);
                        if (photoFile3 != null) {
                            partEditActivity.photoView.setImageBitmap(BitmapFactory.decodeFile(photoFile3.getAbsolutePath()));
                            return;
                        }
                        return;
                    } catch (Exception unused2) {
                        Toast.makeText(partEditActivity, "Foto konnte nicht übernommen werden", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    return;
                }
            case 2:
                ScanResult scanResult = (ScanResult) obj;
                String str = scanResult.contents;
                // A scan without contents leaves the barcode field unchanged.
                if (str != null) {
                    partEditActivity.barcodeField.setText(str);
                    return;
                }
                return;
            default:
                ActivityResult activityResult = (ActivityResult) obj;
                Intent intent = activityResult.getData();
                // RESULT_OK, which ProductPageValueCallback sets only after a
                // match; a back press or the close button returns another code and changes
                // nothing.
                if (activityResult.getResultCode() == PartEditActivity.RESULT_OK && intent != null) {
                    // page_text arrives already cut to at most 250000 characters.
                    partEditActivity.showSkandixData(FileHelper.skandixData(intent.getStringExtra("page_title"), intent.getStringExtra("page_text"), intent.getStringExtra("product_url"), intent.getStringExtra("article_number")));
                    return;
                }
                return;
        }
    }
}
