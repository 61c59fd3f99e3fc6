/*
 * Tests whether a string equals the stored text, ignoring case; a non-String element fails with
 * ClassCastException and a null one with NullPointerException.
 */
package app.partedit;

import java.util.function.Predicate;

public final class TextEqualsPredicate implements Predicate {
    public final String text;

    public TextEqualsPredicate(String str) {
        this.text = str;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        return ((String) obj).equalsIgnoreCase(this.text);
    }
}
