package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.taldavik.developer2.Main;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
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
        login(main);
        return main;
    }

    private static void login(Main main) {
        ((EditText) main.findViewById(R.id.editUsername)).setText("admin");
        ((EditText) main.findViewById(R.id.editPassword)).setText("");
        main.findViewById(R.id.buttonOK).performClick();
        idle();
        assertTrue(main.isLogin());
    }

    /**
     * The Account product (com.taldavik.account), whose main screen shows the bill, bond and
     * entry tiles: the mode TypeApp sets for that package, set before its settings are read and
     * the user logs in.
     */
    public static Main startAccount() {
        return start(ArbDbTypeApp.ModeApp.Account);
    }

    /**
     * The product of another package, as startAccount (e.g. Catalogue for com.taldavik.menu, Part
     * for com.taldavik.orders).
     */
    public static Main start(ArbDbTypeApp.ModeApp mode) {
        account = Robolectric.buildActivity(Main.class).setup();
        Main main = account.get();
        idle();
        TypeApp.modeApp = mode;
        Setting.reloadSetting();
        login(main);
        return main;
    }

    private static ActivityController<Main> account;

    /**
     * Closes the Account main screen, which stops the device servers it started.
     */
    public static void closeAccount() {
        if (account != null)
            account.pause().stop().destroy();
        account = null;
    }

    /**
     * Presses the main screen's tile of key (a pattern GUID or a Const key) and returns the
     * Intent it starts, null when the tile is not shown.
     */
    public static Intent clickTile(Main main, String key) {
        ArbDbClass.TButton button = new ArbDbClass.TButton();
        button.guid = key;
        // Screens started before (a permission request at start) are not this tile's
        while (Shadows.shadowOf(main).getNextStartedActivity() != null)
            ;
        main.clickPart(button);
        idle();
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    public static <T extends Activity> T openTile(Main main, String key, Class<T> cls) {
        Intent intent = clickTile(main, key);
        assertNotNull("tile " + key, intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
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
