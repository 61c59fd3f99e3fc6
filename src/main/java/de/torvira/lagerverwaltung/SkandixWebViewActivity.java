/*
 * Shows a SKANDIX product page in a WebView, with a status line above and cancel and use buttons
 * below that are handled by ProductPageClickListener. Page events go to ProductPageWebViewClient.
 * scheduleRetry posts a RetryRunnable on the main thread 1.5 seconds later, unless finished is set
 * or pollCount has reached 60. onDestroy cancels pending retries and releases the WebView.
 */
package de.torvira.lagerverwaltung;

import tasks.RetryRunnable;

import app.partedit.ProductPageClickListener;
import app.partedit.ProductPageWebViewClient;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SkandixWebViewActivity extends AppCompatActivity {
    public WebView webView;
    public TextView statusText;

    public String productUrl;
    public String articleNumber;

    /**
     * Bound to the main looper, so retries run on the UI thread, where WebView calls are made.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Limits read by scheduleRetry: retries stop once finished is true or pollCount reaches 60.
     */
    public int pollCount = 0;
    public boolean finished = false;

    // onCreate baut Hinweistext, Browser und Knopfleiste auf und lädt anschließend die
    // Produktseite; ohne URL oder Artikelnummer wird die Seite sofort geschlossen.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        productUrl = getIntent().getStringExtra("product_url");
        articleNumber = getIntent().getStringExtra("article_number");

        // Both extras are required; without either one, the screen closes before building any
        // views.
        if (productUrl == null || articleNumber == null) {
            finish();
            return;
        }

        // Converts 12 dp to pixels, for example 33 px at density 2.75.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.rgb(12, 15, 19));

        statusText = new TextView(this);
        statusText.setText("SKANDIX wird im Browser geladen. Bitte eine eventuell angezeigte Sicherheitsprüfung bestätigen.");
        statusText.setTextColor(Color.WHITE);
        statusText.setPadding(0, 0, 0, padding);
        root.addView(statusText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        webView = new WebView(this);

        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and cookies, including third-party cookies, are enabled so the
        // page and any security check it shows can run as they would in a normal browser.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new ProductPageWebViewClient(this));

        // A height of 0 with weight 1 lets the WebView take all the space left between the status
        // line and the buttons.
        root.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1
        ));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, padding, 0, 0);

        Button cancel = new Button(this);
        cancel.setText("Abbrechen");
        cancel.setOnClickListener(new ProductPageClickListener(this, 0));
        // Both buttons have width 0 and weight 1, so they split the row equally.
        buttons.addView(cancel, new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1
        ));

        Button use = new Button(this);
        use.setText("Daten übernehmen");
        use.setOnClickListener(new ProductPageClickListener(this, 1));
        buttons.addView(use, new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1
        ));

        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        setContentView(root);

        // Loading starts only after the view tree has been set as the content.
        webView.loadUrl(productUrl);
    }

    // Plant einen erneuten Durchlauf in 1,5 Sekunden, solange nicht beendet und der Zähler unter 60 liegt.
    public final void scheduleRetry() {
        // Allows at most 60 retries 1.5 seconds apart, about 90 seconds in total, if each run
        // advances pollCount by one.
        if (finished || pollCount >= 60) {
            return;
        }

        // Clears any pending retry first, so at most one is queued at a time.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new RetryRunnable(6, this), 1500);
    }

    // onBackPressed arbeitet ebenfalls innerhalb der Seitenansicht: zuerst zurück im Webzustand, nur ohne Rückweg beenden.
    @Override
    public final void onBackPressed() {
        // Back first moves through the page history; only when there is no history does it close
        // the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        super.onBackPressed();
    }

    // onDestroy entfernt ausstehende Wiederholungen und gibt die WebView frei.
    @Override
    public final void onDestroy() {
        // Removing callbacks first keeps a queued RetryRunnable from running after the page is
        // gone.
        handler.removeCallbacksAndMessages(null);

        if (webView != null) {
            webView.stopLoading();
            // Detaching the client before destroy keeps page callbacks from reaching this
            // activity; setting webView to null makes onBackPressed fall back to the default
            // behaviour.
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
