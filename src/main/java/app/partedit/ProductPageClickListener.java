/*
 * Handles taps on two buttons of the product-page browser screen; an integer code fixed at
 * construction picks the action. Code 0 closes the screen. Any other code runs a script in the
 * loaded page that collects the first non-empty h2 heading (or the document title when there is
 * none), the body text and the URL, and passes the JSON result to ProductPageValueCallback with
 * toasts enabled.
 */
package app.partedit;

import android.view.View;
import android.webkit.WebView;

import de.torvira.lagerverwaltung.SkandixWebViewActivity;

public final class ProductPageClickListener implements View.OnClickListener {
    public static final String PAGE_SCRIPT = "(function(){var hs=Array.from(document.querySelectorAll('h2')).map(function(h){return (h.innerText||'').trim();}).filter(Boolean);var t=hs.length?hs[0]:document.title;return JSON.stringify({title:t,text:document.body?document.body.innerText:'',url:location.href});})()";
    public final int kind;
    public final SkandixWebViewActivity activity;

    public ProductPageClickListener(SkandixWebViewActivity skandixWebViewActivity, int i) {
        this.kind = i;
        this.activity = skandixWebViewActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SkandixWebViewActivity skandixWebViewActivity = this.activity;
        switch (this.kind) {
            case 0:
                skandixWebViewActivity.finish();
                return;
            default:
                // Does nothing once a match has set finished or while no WebView exists, so a late
                // tap cannot start another evaluation after the result is set.
                if (!skandixWebViewActivity.finished && skandixWebViewActivity.webView != null) {
                    skandixWebViewActivity.pollCount++;
                    skandixWebViewActivity.webView.evaluateJavascript(PAGE_SCRIPT, new ProductPageValueCallback(skandixWebViewActivity, true));
                    return;
                }
                return;
        }
    }
}
