/*
 * Positive button of the detail screen's delete dialog: deletes the part (its movements go with
 * it through the foreign key's ON DELETE CASCADE) and its photo, then closes the screen.
 */
package app.support;

import android.content.DialogInterface;

import de.torvira.lagerverwaltung.PartDetailActivity;

import util.FileHelper;

import java.io.File;

public final class PartDeleteListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PartDetailActivity activity;

    public PartDeleteListener(int kind, PartDetailActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.database.getWritableDatabase().delete("parts", "id=?",
                new String[] {String.valueOf(activity.partId)});
        File photo = activity.part == null ? null : FileHelper.photoFile(activity, activity.part.photoPath);
        if (photo != null) photo.delete();
        activity.finish();
    }
}
