package com.taldavik.accapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.taldavik.developer2.Main;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user does: Main on a fresh install, the seeded admin logged in; then opens
 * a screen with the Intent the main screen gives it.
 */
public class TestApp {

    public static Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        ((EditText) main.findViewById(R.id.editUsername)).setText("admin");
        ((EditText) main.findViewById(R.id.editPassword)).setText("");
        main.findViewById(R.id.buttonOK).performClick();
        idle();
        assertTrue(main.isLogin());
        return main;
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(Global.act, cls));
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for work the screens run on their own threads (saves, prints), running the main
     * looper meanwhile.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }
}
