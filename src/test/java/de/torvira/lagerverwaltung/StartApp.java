/*
 * Runs the app once to show its start screen. The articles in stubs/articles.tsv are served by a
 * local server, skandix.base.url points at its port, MainActivity is brought up, the text of each
 * visible text view is printed, and the server is stopped.
 */
package de.torvira.lagerverwaltung;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import skandix.SkandixStub;

/**
 * README's start command: starts the SKANDIX stub and MainActivity under Robolectric, the app's
 * host here, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is relative, so it resolves against the working directory the test runs in;
        // port 0 takes a free port.
        HttpServer stub = SkandixStub.start(0, SkandixStub.read(Path.of("stubs/articles.tsv")));
        System.setProperty("skandix.base.url", "http://127.0.0.1:" + stub.getAddress().getPort());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity is up:");
        print(main.getWindow().getDecorView());
        stub.stop(0);
    }

    /**
     * Walks the view tree depth-first. isShown requires the view and all its ancestors to be
     * visible, so hidden sections are left out. Buttons are TextView subclasses, so their labels
     * print too.
     */
    static void print(View view) {
        if (view instanceof TextView text && view.isShown()) System.out.println("  " + text.getText());
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
