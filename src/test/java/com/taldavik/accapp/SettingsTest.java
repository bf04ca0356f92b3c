/*
 * Drives each settings page the way a user reaches it: the main screen's settings button starts
 * the hub, a hub button starts the page, and each page is built from the Intent it was given after
 * the target class name is checked. A test edits one control, then save presses the page's menu
 * image, answers the prompt and waits until the page is finishing. The result is read twice, from
 * the Options table through option or optionAll and from the static field in Setting or
 * ArbDbSetting. Some tests set the static TypeApp.modeApp and rebuild the main screen, so that
 * mode is state they share with the app.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.taldavik.acclib.LanguageSpinner;
import com.taldavik.developer2.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each settings page opened from the settings hub: one value changed, saved through the page's
 * close prompt, and read back from Options.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * UserGUID under which option looks up the values saved for the logged-in admin.
     */
    private static final String adminGUID = "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2";

    /**
     * Depth-first search of a view tree for the first Button whose text equals text exactly, or
     * null when none matches. A matching Button is returned at once, and visibility is never
     * checked, so hidden buttons are found too.
     */
    static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text))
            return (Button) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button button = findButton(group.getChildAt(i), text);
                if (button != null)
                    return button;
            }
        }
        return null;
    }

    /**
     * The hub, opened by the settings button of the main screen.
     */
    static SettingMain openSettingMain(Main main) {
        // The button is found by the label Global.getLang gives now, so the lookup follows
        // whichever language is in force.
        findButton(main.findViewById(R.id.layout_parts), Global.getLang(R.string.settings_tools)).performClick();
        // Runs what the click posted to the main looper before the started Intent is read.
        TestApp.idle();
        // Takes a recorded Intent off the shadow's list; if the click started nothing it is null
        // and the next line throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingMain.class.getName(), intent.getComponent().getClassName());
        return TestApp.open(SettingMain.class, intent);
    }

    /**
     * Same route one level down: titleId gives both the hub button's label and the failure message
     * when that button is missing, and cls must be the class the button starts.
     */
    static <T extends Setting> T openPage(SettingMain settingMain, int titleId, Class<T> cls) {
        Button button = findButton(settingMain.findViewById(R.id.layout_parts), Global.getLang(titleId));
        assertNotNull(Global.getLang(titleId), button);
        button.performClick();
        TestApp.idle();
        Intent intent = shadowOf(settingMain).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return TestApp.open(cls, intent);
    }

    /**
     * Closes the page, answering OK to its save prompt, and waits for the save.
     */
    static void save(Setting page) {
        // The menu image closes the page by raising the prompt that the next line answers.
        page.findViewById(R.id.imageMenu).performClick();
        TestApp.idle();
        // BUTTON_POSITIVE is the answer that saves; closingWithoutSavingKeepsTheOptions presses
        // BUTTON_NEGATIVE instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A single idle is not enough because the save may run off the main thread; waitFor keeps
        // idling until isFinishing is true or its 15000 ms limit fails the test.
        TestApp.waitFor(page::isFinishing);
    }

    /**
     * Reads Options.Name for the row of key stored under the admin's UserGUID.
     */
    static String option(String key) {
        return Global.con().getValueStr("Options", "Name", "KeyName = '" + key + "' and UserGUID = '" + adminGUID + "'", "");
    }

    /**
     * Like option, but reads the row stored under the zero UserGUID; companyName and
     * isShowOnlyCustomers are checked through it.
     */
    static String optionAll(String key) {
        return Global.con().getValueStr("Options", "Name", "KeyName = '" + key + "' and UserGUID = '00000000-0000-0000-0000-000000000000'", "");
    }

    private static Main startAccount() {
        Main main = TestApp.start();
        // The Account product (one build serves one product, so the test sets the mode its
        // package would)
        TypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        // Rebuilds the main screen so its buttons and what they open follow the mode just set.
        main.reloadMain();
        return main;
    }

    @Test
    public void generalPageChangesTheLanguageToArabic() {
        Main main = TestApp.start();
        SettingGeneral page = openPage(openSettingMain(main), R.string.general_setting, SettingGeneral.class);
        ((LanguageSpinner) page.findViewById(R.id.spinnerLanguage)).setSelection(1);
        ((ArbDBEditText) page.findViewById(R.id.editCompanyName)).setText("Taldavik Store");
        save(page);

        // The spinner index is stored as text, so the second entry reads back as "1" and is also
        // copied to Setting.indexLangUser.
        assertEquals("1", option("indexLangUser"));
        assertEquals("Taldavik Store", optionAll("companyName"));
        assertEquals(1, Setting.indexLangUser);
        // The texts are Arabic, and the main screen is built again in them
        assertEquals("الإعدادات والأدوات", Global.getLang(R.string.settings_tools));
        // Finding the button by the new label shows the main screen's parts were rebuilt, not only
        // the texts reloaded.
        assertNotNull(findButton(main.findViewById(R.id.layout_parts), "الإعدادات والأدوات"));
        // The company name saved on this page becomes the main screen's title.
        assertEquals("Taldavik Store", ((TextView) main.findViewById(R.id.textTitle)).getText().toString());
    }

    @Test
    public void posPageSavesTheGroupCount() {
        Main main = TestApp.start();
        SettingPOS page = openPage(openSettingMain(main), R.string.pos_setting, SettingPOS.class);
        ((ArbDBEditText) page.findViewById(R.id.editGroupCountPos)).setInt(7);
        save(page);

        // The option key is groupCount while the field is groupCountPos; the int 7 is stored as
        // the text "7".
        assertEquals("7", option("groupCount"));
        assertEquals(7, Setting.groupCountPos);
    }

    @Test
    public void posPageShowOnlyCustomersSurvivesAReload() {
        Main main = TestApp.start();
        SettingPOS page = openPage(openSettingMain(main), R.string.pos_setting, SettingPOS.class);
        ((CheckBox) page.findViewById(R.id.checkShowOnlyCustomers)).setChecked(true);
        save(page);

        assertEquals("true", optionAll("isShowOnlyCustomers"));
        // reloadSetting reads the options again, so the flag must come from the saved row and not
        // from the value the page set.
        Setting.reloadSetting();
        assertTrue(Setting.isShowOnlyCustomers);
    }

    @Test
    public void posPageShowsTheOrderSavingOptionsOnlyInTheCatalogue() {
        Main main = TestApp.start();
        SettingPOS page = openPage(openSettingMain(main), R.string.pos_setting, SettingPOS.class);
        // Before the mode is changed the client block is GONE.
        assertEquals(View.GONE, page.findViewById(R.id.layoutClientMain).getVisibility());

        // The catalogue (com.taldavik.menu)
        TypeApp.modeApp = ArbDbTypeApp.ModeApp.Catalogue;
        // Rebuilds the main screen so the hub and page are opened afresh under the Catalogue mode.
        main.reloadMain();
        page = openPage(openSettingMain(main), R.string.pos_setting, SettingPOS.class);
        // isShown needs the view and every ancestor to be visible, so this checks the whole block
        // is on screen.
        assertTrue(page.findViewById(R.id.layoutClientMain).isShown());
        assertTrue(page.findViewById(R.id.checkSaveOrdersAdministrator).isShown());
    }

    @Test
    public void defaultPageSavesShowCode() {
        Main main = startAccount();
        SettingDefault page = openPage(openSettingMain(main), R.string.default_setting, SettingDefault.class);
        CheckBox check = page.findViewById(R.id.checkShowCode);
        // The box is flipped from whatever it shows, so the value changes whichever way it starts.
        boolean value = !check.isChecked();
        check.setChecked(value);
        save(page);

        // Boolean.toString gives "true" or "false", the text the option is stored as.
        assertEquals(Boolean.toString(value), option("isShowCode"));
        assertEquals(value, ArbDbSetting.isShowCode);
    }

    @Test
    public void printerPageSavesPrintPreview() {
        Main main = startAccount();
        SettingPrinter page = openPage(openSettingMain(main), R.string.print_setting, SettingPrinter.class);
        CheckBox check = page.findViewById(R.id.checkPrintPreview);
        boolean value = !check.isChecked();
        check.setChecked(value);
        save(page);

        assertEquals(Boolean.toString(value), option("isPrintPreview"));
        assertEquals(value, Setting.isPrintPreview);
    }

    @Test
    public void closingWithoutSavingKeepsTheOptions() {
        Main main = TestApp.start();
        // Stored value before the page opens, compared after the page closes unsaved.
        String groupCount = option("groupCount");
        SettingPOS page = openPage(openSettingMain(main), R.string.pos_setting, SettingPOS.class);
        ((ArbDBEditText) page.findViewById(R.id.editGroupCountPos)).setInt(9);
        page.findViewById(R.id.imageMenu).performClick();
        TestApp.idle();
        // BUTTON_NEGATIVE declines the save, and the page still finishes, so one idle is enough
        // here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();

        assertTrue(page.isFinishing());
        assertEquals(groupCount, option("groupCount"));
        // The 9 typed into the field never reached Setting.groupCountPos.
        assertFalse(Setting.groupCountPos == 9);
    }
}
