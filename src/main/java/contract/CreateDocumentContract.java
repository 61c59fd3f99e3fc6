/*
 * Creates a document of one MIME type under a suggested name and gives its Uri (null when
 * cancelled).
 */
package contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContracts;

public final class CreateDocumentContract extends ActivityResultContracts.CreateDocument {
    public final String mimeType;

    public CreateDocumentContract(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public Intent createIntent(Context context, String name) {
        return super.createIntent(context, name).setType(mimeType);
    }
}
