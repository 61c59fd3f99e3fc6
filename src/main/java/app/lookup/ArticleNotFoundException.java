/*
 * Thrown by FileHelper.fetchSkandixDetails when the product page does not show the article; the
 * page's address goes to SkandixWebViewActivity.
 */
package app.lookup;

public final class ArticleNotFoundException extends Exception {
    public final String productUrl;

    public ArticleNotFoundException(String productUrl) {
        super("Artikel nicht gefunden: " + productUrl);
        this.productUrl = productUrl;
    }
}
