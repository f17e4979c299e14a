/*
 * Starts the app's welcome screen under Robolectric while a local HTTP server answers from
 * stubs/web. It waits for the welcome screen to hand over to the next activity, then starts
 * PersonSelectActivity with the intent it handed over. For each screen, show prints the visible
 * text of the view tree and draws the window into a PNG under target. The server is created before
 * any activity so the app's requests reach it, and it is stopped at the end.
 */
package com.velvono.wemoba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.WebServer;

/**
 * The app's start, with Robolectric as its host and the web stand-in running (not a test: surefire
 * skips the name). Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Created first because its constructor sets the JVM's HTTP proxy properties, so every
        // plain HTTP request from the screens goes to this server.
        WebServer web = new WebServer(new File("stubs/web"));
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        show(welcome, "target/screen-welcome.png");
        Intent next = null;
        // Polls up to 200 times, 50 ms apart (about 10 seconds), running posted main-looper tasks
        // each round. It stops once the welcome activity has started another activity; if none
        // ever starts, next stays null.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(welcome).peekNextStartedActivity();
        }
        // Passing the handed-over intent lets the main screen see any extras the welcome screen
        // put in it.
        Activity main = Robolectric.buildActivity(PersonSelectActivity.class, next).setup().get();
        show(main, "target/screen-main.png");
        web.stop();
    }

    private static void show(Activity a, String png) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("=== " + a.getClass().getSimpleName() + " (drawn to " + png + ")");
        dump(root, "  ");
        // The bitmap takes the decor view's laid-out size; setup() has already laid it out, and a
        // zero width or height would make createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void dump(View v, String indent) {
        // An INVISIBLE or GONE view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText().toString().replace("\n", " | "));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The indent grows only under groups that have an id, so wrapper layouts without
                // an id do not push the text further right.
                dump(((ViewGroup) v).getChildAt(i), indent + (v.getId() == View.NO_ID ? "" : "  "));
            }
        }
    }
}
