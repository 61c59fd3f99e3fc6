/*
 * Callback through which the part list reports the part the user tapped.
 */
package app.partedit;

import app.model.Part;

public interface PartSelectListener {
    void onPartSelected(Part part);
}
