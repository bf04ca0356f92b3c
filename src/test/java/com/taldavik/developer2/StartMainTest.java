/*
 * Starts Main through an ActivityController on a fresh install and drives its login form: start
 * checks the form is showing, and login types a user and password and presses OK. The first test
 * signs in the admin with an empty password, checks the demo state and the main screen, prints
 * every visible text and draws the window into a PNG. The other two check that a wrong password
 * and a wrong activation key each leave the app as it was. The controller is kept in a field so
 * close can destroy the activity after each test.
 */
package com.taldavik.developer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The app from its launcher on a fresh install: the database is made, the login shows, the
 * seeded admin signs in and the main screen shows its buttons (printed, and saved as
 * target/main_screen.png). With -Dapp.id=com.taldavik.account it starts the Account product.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainTest {

    /**
     * Global.userGUID must equal this once the admin has signed in.
     */
    private static final String adminGUID = "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2";

    private ActivityController<Main> controller;

    @After
    public void close() {
        // Stops the servers the main screen may have started
        if (controller != null)
            controller.pause().stop().destroy();
    }

    private Main start() {
        // setup takes Main through create, start and resume; idling the looper then runs what
        // start-up posted.
        controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        ShadowLooper.idleMainLooper();
        // A fresh install opens its only database on its own and shows the login
        assertNotNull(main.findViewById(R.id.editUsername));
        assertNotNull(main.findViewById(R.id.editPassword));
        assertFalse(main.isLogin());
        return main;
    }

    private void login(Main main, String user, String password) {
        ((EditText) main.findViewById(R.id.editUsername)).setText(user);
        ((EditText) main.findViewById(R.id.editPassword)).setText(password);
        main.findViewById(R.id.buttonOK).performClick();
        // What pressing OK did is only checked after the looper has run the work the click posted.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks the visible tree, gathering Buttons and trimmed non-empty texts. A view that is not
     * VISIBLE is skipped together with its children. Button extends TextView, so a button is
     * collected and its label is read as well.
     */
    private void getTexts(View view, ArrayList<String> texts, ArrayList<Button> buttons) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof Button)
            buttons.add((Button) view);
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.equals(""))
                texts.add(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                getTexts(group.getChildAt(i), texts, buttons);
        }
    }

    @Test
    public void startsAndShowsTheMainScreen() throws Exception {
        Main main = start();
        // A fresh install runs as the demo before any key is entered.
        assertTrue(ArbDbSecurity.isDemo());
        login(main, "admin", "");

        assertTrue(main.isLogin());
        assertEquals(adminGUID, Global.userGUID);
        // The password field is gone from the view tree, so the login form was replaced, not
        // merely hidden.
        assertNull(main.findViewById(R.id.editPassword));
        assertNotNull(main.findViewById(R.id.imageServer));
        View parts = main.findViewById(R.id.layout_parts);
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<Button> buttons = new ArrayList<>();
        getTexts(parts, texts, buttons);
        assertTrue("main screen buttons", buttons.size() > 0);
        // The licence line tells the demo
        assertEquals(Global.getLang(R.string.limited_version), ((TextView) main.findViewById(R.id.textLicense)).getText().toString());

        View decor = main.getWindow().getDecorView();
        texts.clear();
        buttons.clear();
        getTexts(decor, texts, buttons);
        System.out.println("Main screen (" + main.getPackageName() + "):");
        for (String text : texts)
            System.out.println("  " + text);

        // Without a real window the decor may measure 0 by 0; it is then measured and laid out at
        // 480 by 800 so that draw has a size, and an existing size is used unchanged.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw render real pixels into the bitmap.
        decor.draw(new Canvas(bitmap));
        File dir = new File("target");
        dir.mkdirs();
        // The path is relative to the directory the test runs in.
        FileOutputStream out = new FileOutputStream(new File(dir, "main_screen.png"));
        try {
            // compress returns false when the PNG could not be written, which fails the test; the
            // stream is closed either way.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        } finally {
            out.close();
        }
    }

    @Test
    public void wrongPasswordIsRefused() {
        Main main = start();
        login(main, "admin", "wrong");

        assertFalse(main.isLogin());
        // A refused login leaves Global.userGUID at the zero GUID.
        assertEquals("00000000-0000-0000-0000-000000000000", Global.userGUID);
        // Still the login, with the password cleared
        EditText editPassword = main.findViewById(R.id.editPassword);
        assertNotNull(editPassword);
        assertEquals("", editPassword.getText().toString());
        // layout_parts is absent, so the main screen was never built.
        assertNull(main.findViewById(R.id.layout_parts));
    }

    @Test
    public void typedWrongKeyLeavesDemo() {
        Main main = start();
        login(main, "admin", "");
        assertTrue(ArbDbSecurity.isDemo());

        main.openActive1();
        // getLatestDialog returns the most recently shown dialog, which here is the key dialog
        // that openActive1 opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editKey)).setText("QUJDREVGR0hJSktMTU5PUA==");
        dialog.findViewById(R.id.buttonOK).performClick();
        ShadowLooper.idleMainLooper();

        // A rejected key keeps the demo on, leaves keyRegister empty and keeps the dialog open.
        assertTrue(ArbDbSecurity.isDemo());
        assertEquals("", ArbDbSetting.keyRegister);
        assertTrue(dialog.isShowing());
    }
}
