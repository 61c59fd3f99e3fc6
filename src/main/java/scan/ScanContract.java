/*
 * Activity-result contract chosen by a kind number: 0 a barcode scan through zxing-android-embedded
 * (BarcodeScanOptions in, ScanResult out), 2 pick content of a MIME type (Uri), 3 open a document
 * of the given types (Uri), 5 start an activity for its result (ActivityResult), any other kind
 * take a picture into a Uri (Boolean).
 */
package scan;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import app.support.ScanResult;

import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.Map;

public final class ScanContract extends ActivityResultContract {
    public final int kind;
    public final ActivityResultContract contract;

    public ScanContract(int kind) {
        this.kind = kind;
        switch (kind) {
            case 0 -> contract = new com.journeyapps.barcodescanner.ScanContract();
            case 2 -> contract = new ActivityResultContracts.GetContent();
            case 3 -> contract = new ActivityResultContracts.OpenDocument();
            case 5 -> contract = new ActivityResultContracts.StartActivityForResult();
            default -> contract = new ActivityResultContracts.TakePicture();
        }
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        if (kind == 0) {
            BarcodeScanOptions options = (BarcodeScanOptions) input;
            ScanOptions scanOptions = new ScanOptions();
            for (Map.Entry<String, Object> extra : options.extras.entrySet()) {
                scanOptions.addExtra(extra.getKey(), extra.getValue());
            }
            scanOptions.setCaptureActivity(options.captureActivity);
            return contract.createIntent(context, scanOptions);
        }
        return contract.createIntent(context, input);
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        Object result = contract.parseResult(resultCode, intent);
        if (kind == 0) {
            ScanResult scanResult = new ScanResult();
            scanResult.contents = ((ScanIntentResult) result).getContents();
            return scanResult;
        }
        return result;
    }
}
