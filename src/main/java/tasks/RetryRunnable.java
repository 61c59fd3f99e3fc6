/*
 * A scheduled check of the product page (SkandixWebViewActivity.scheduleRetry): runs the page
 * script again, without toasts, and counts the poll.
 */
package tasks;

import app.partedit.ProductPageClickListener;
import app.partedit.ProductPageValueCallback;

import de.torvira.lagerverwaltung.SkandixWebViewActivity;

public final class RetryRunnable implements Runnable {
    public final int kind;
    public final SkandixWebViewActivity activity;

    public RetryRunnable(int kind, SkandixWebViewActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.finished && activity.webView != null) {
            activity.pollCount++;
            activity.webView.evaluateJavascript(ProductPageClickListener.PAGE_SCRIPT,
                    new ProductPageValueCallback(activity, false));
        }
    }
}
