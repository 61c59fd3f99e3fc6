/*
 * Shared file and lookup helpers: the photo files under the app's files dir, and the SKANDIX
 * article lookup. The shop's address is the system property skandix.base.url, so that runs and
 * tests can point it at a local server.
 */
package util;

import android.content.Context;

import app.lookup.ArticleNotFoundException;

import model.PartDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileHelper {
    public static final Pattern PRICE = Pattern.compile("(\\d{1,3}(?:\\.\\d{3})*|\\d+),(\\d{2})\\s*€");

    /**
     * The photo's file in the "photos" folder of the app's files dir, or null for an empty name.
     */
    public static File photoFile(Context context, String name) {
        return name == null || name.isEmpty() ? null : new File(new File(context.getFilesDir(), "photos"), name);
    }

    /**
     * Fetches the article's product page and parses it; a page that does not show the article
     * throws ArticleNotFoundException with the page's address.
     */
    public static PartDetails fetchSkandixDetails(String number) throws IOException, ArticleNotFoundException {
        String productUrl = System.getProperty("skandix.base.url", "https://www.skandix.de")
                + "/artikel/" + URLEncoder.encode(number, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(productUrl).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ArticleNotFoundException(productUrl);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            String html = body.toString(StandardCharsets.UTF_8.name());
            // The same title and text that the web view's page script takes: the first non-empty
            // h2 heading or else the document title, and the page's text a block per line.
            String title = "";
            Matcher heading = Pattern.compile("(?is)<h2[^>]*>(.*?)</h2>").matcher(html);
            while (title.isEmpty() && heading.find()) title = htmlText(heading.group(1)).trim();
            Matcher pageTitle = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
            if (title.isEmpty() && pageTitle.find()) title = htmlText(pageTitle.group(1)).trim();
            String text = htmlText(html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", ""));
            if (!(text.contains("Artikel Nr") || text.contains("Product No")) || !text.contains(number)) {
                throw new ArticleNotFoundException(productUrl);
            }
            return skandixData(title, text, productUrl, number);
        } finally {
            connection.disconnect();
        }
    }

    public static String htmlText(String html) {
        return html.replaceAll("(?i)<br\\s*/?>|</(p|div|tr|li|h\\d|dt|dd)>", "\n")
                .replaceAll("(?i)</t[dh]>", "\t")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&euro;", "€").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /**
     * Reads an article page's title and text: the title is the name, and "Label: value" lines
     * (or a label with its value on the next line) give OE reference, manufacturer, vehicles and
     * technical data; the first euro amount is the price.
     */
    public static PartDetails skandixData(String title, String text, String url, String articleNumber) {
        PartDetails details = new PartDetails();
        details.name = title == null || title.trim().isEmpty() ? articleNumber : title.trim();
        details.skandixNumber = articleNumber;
        details.productUrl = url == null ? "" : url;
        String[] lines = (text == null ? "" : text).split("\n");
        for (int i = 0; i < lines.length; i++) {
            String[] pair = lines[i].trim().split("\\s*[:\t]\\s*", 2);
            String label = pair[0].toLowerCase();
            String value = pair.length > 1 ? pair[1].trim() : "";
            if (value.isEmpty() && i + 1 < lines.length) value = lines[i + 1].trim();
            if (label.startsWith("oe") || label.startsWith("referenz")) {
                if (details.oemReference.isEmpty()) details.oemReference = value;
            } else if (label.startsWith("hersteller") || label.startsWith("marke") || label.startsWith("manufacturer")) {
                if (details.manufacturer.isEmpty()) details.manufacturer = value;
            } else if (label.startsWith("fahrzeug") || label.startsWith("passend für") || label.startsWith("vehicle")) {
                if (details.vehicles.isEmpty()) details.vehicles = value;
            } else if (label.startsWith("technische daten") || label.startsWith("technical data")) {
                if (details.technicalData.isEmpty()) details.technicalData = value;
            }
        }
        Matcher price = PRICE.matcher(text == null ? "" : text);
        if (price.find()) {
            details.priceCents = Long.parseLong(price.group(1).replace(".", "")) * 100 + Long.parseLong(price.group(2));
        }
        return details;
    }
}
