/*
 * Callback through which the part list reports the part the user tapped.
 */
package app.partedit;

import model.Part;

public interface PartSelectListener {
    void onPartSelected(Part part);
}
