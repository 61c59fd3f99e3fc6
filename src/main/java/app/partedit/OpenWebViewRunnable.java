/*
 * Runs on the UI thread after an article lookup reports that no article was found. It re-enables
 * the lookup button and launches SkandixWebViewActivity through the activity's documentLauncher.
 * The launch passes the product URL carried by the exception and the article number that was
 * requested.
 */
package app.partedit;

import android.content.Intent;
import android.view.View;

import app.lookup.ArticleNotFoundException;

import de.torvira.lagerverwaltung.PartEditActivity;
import de.torvira.lagerverwaltung.SkandixWebViewActivity;

public final class OpenWebViewRunnable implements Runnable {
    public final PartEditActivity activity;
    public final View view;
    public final ArticleNotFoundException error;
    public final String articleNumber;

    public OpenWebViewRunnable(PartEditActivity activity, View view, ArticleNotFoundException error, String articleNumber) {
        this.activity = activity;
        this.view = view;
        this.error = error;
        this.articleNumber = articleNumber;
    }

    @Override
    public void run() {
        view.setEnabled(true);
        Intent intent = new Intent(activity, SkandixWebViewActivity.class)
                .putExtra("product_url", error.productUrl)
                .putExtra("article_number", articleNumber);
        activity.documentLauncher.launch(intent);
    }
}
