/*
 * Starts checking the product page once the WebView reports that a page finished loading: it
 * updates the status line and asks the activity to schedule a check, whose result
 * ProductPageValueCallback evaluates.
 */
package app.partedit;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.torvira.lagerverwaltung.SkandixWebViewActivity;

public final class ProductPageWebViewClient extends WebViewClient {
    public final SkandixWebViewActivity activity;

    public ProductPageWebViewClient(SkandixWebViewActivity skandixWebViewActivity) {
        this.activity = skandixWebViewActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        SkandixWebViewActivity skandixWebViewActivity = this.activity;
        skandixWebViewActivity.statusText.setText("SKANDIX-Seite wird geprüft …");
        skandixWebViewActivity.scheduleRetry();
    }
}
