/*
 * Decides whether the page summary from the WebView script shows the product page for the wanted
 * article. On a match it returns URL, article number, title and text as the activity result and
 * closes the screen. Otherwise it may show a toast, and then asks the activity to schedule another
 * check.
 */
package app.partedit;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.widget.Toast;

import de.torvira.lagerverwaltung.SkandixWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductPageValueCallback implements ValueCallback {
    public final SkandixWebViewActivity activity;
    /**
     * ProductPageClickListener passes true, so a manual check tells the user why it did not
     * finish.
     */
    public final boolean showToasts;

    public ProductPageValueCallback(SkandixWebViewActivity skandixWebViewActivity, boolean z) {
        this.activity = skandixWebViewActivity;
        this.showToasts = z;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
        SkandixWebViewActivity skandixWebViewActivity = this.activity;
        try {
            // evaluateJavascript delivers the script's return value JSON-encoded, and the script
            // already returns a JSON string. Wrapping the value in brackets and reading element 0
            // of the array removes the outer quoting, and the result is then parsed as the object.
            JSONObject page = new JSONObject(new JSONArray("[" + str + "]").getString(0));
            String title = page.optString("title", "").trim();
            String text = page.optString("text", "").trim();
            // The page text must contain a product-number label in German or English and also the
            // wanted article number; anything else keeps polling.
            if ((text.contains("Artikel Nr") || text.contains("Product No")) && text.contains(skandixWebViewActivity.articleNumber)) {
                skandixWebViewActivity.finished = true;
                // finished is set first so the click listener starts no more evaluations. The page
                // text is cut to its first 250000 characters before it goes into the Intent.
                skandixWebViewActivity.setResult(SkandixWebViewActivity.RESULT_OK, new Intent().putExtra("product_url", skandixWebViewActivity.productUrl).putExtra("article_number", skandixWebViewActivity.articleNumber).putExtra("page_title", title).putExtra("page_text", text.length() > 250000 ? text.substring(0, 250000) : text));
                skandixWebViewActivity.finish();
                return;
            } else if (showToasts) {
                Toast.makeText(skandixWebViewActivity, "Die SKANDIX-Produktseite ist noch nicht vollständig geladen.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            if (showToasts) {
                Toast.makeText(skandixWebViewActivity, "Die Seite konnte noch nicht ausgewertet werden.", Toast.LENGTH_LONG).show();
            }
        }
        // Reached after a mismatch or a parse failure; only a match returns early.
        skandixWebViewActivity.scheduleRetry();
    }
}
