/*
 * Robolectric tests that start the app without a licence key, so ArbDbSecurity.isDemo holds, and
 * then reach the activation dialog, tiles, settings pages and the POS screen to check what the
 * demo refuses. Results are read from the latest toast through isToast, from Robolectric's log,
 * from static settings and from row counts. Most cases use the mode set by TestApp.start, while
 * startAccount and TestApp.startAccount switch to Account first. TestApp.closeAccount runs after
 * every test.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.dalvevex.arbbarcode.ArbBarcodeActivity;
import com.dalvevex.arbdatabase.ArbDbDemo;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.taldavik.developer2.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A fresh install has no key: it runs as the demo, the online activation (whose host is a
 * placeholder) leaves it so, and the demo's refusals hold.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceDemoTest {

    /**
     * POS pattern GUID, passed to PosTouchBase as the PatternsGUID extra.
     */
    private static final String posPattern = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";

    /**
     * Only the most recent toast is checked. The result is false when no toast has been shown, and
     * the toast may carry text beyond the localized message. The tests poll this inside waitFor.
     */
    private static boolean isToast(int meg) {
        String text = ShadowToast.getTextOfLatestToast();
        return text != null && text.contains(Global.getLang(meg));
    }

    @After
    public void close() {
        TestApp.closeAccount();
    }

    private static Main startAccount() {
        Main main = TestApp.start();
        // The Account product (one build serves one product, so the test sets the mode its
        // package would)
        TypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        main.reloadMain();
        return main;
    }

    @Test
    public void onlineActivationWithoutAServerLeavesTheDemo() {
        Main main = TestApp.start();
        // openActive1 shows the activation dialog. The web button tries the online activation and
        // ends with a toast asking to check the connection settings.
        main.openActive1();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonWeb).performClick();
        TestApp.waitFor(() -> isToast(R.string.meg_please_check_connection_settings));

        // The dialog closes, the key stays empty, the app stays in demo mode, and the title shows
        // the limited version.
        assertFalse(dialog.isShowing());
        assertTrue(ArbDbSecurity.isDemo());
        assertEquals("", ArbDbSetting.keyRegister);
        assertEquals(Global.getLang(R.string.limited_version), main.getTitleLicense());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedRecoveryQRRestoresTheSerialNumber() throws Exception {
        Main main = TestApp.start();
        String serial = "5E1A0000-0000-0000-0000-000000000001";
        // The camera's frame: the recovery QR the activation manager shows for this device
        Bitmap image = ArbDbGlobal.encodeQR(300, "recovery:" + ArbDbGlobal.encrypt(serial));
        FileOutputStream out = new FileOutputStream(new File(main.getFilesDir(), ArbBarcodeActivity.fileCamera));
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        main.openActive1();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonScan).performClick();
        // The scan button starts the barcode activity for a result. The test builds that activity
        // from the same intent and hands its result code and intent back to main.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ArbBarcodeActivity camera = Robolectric.buildActivity(ArbBarcodeActivity.class, request.intent).setup().get();
        shadowOf(main).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        TestApp.idle();

        // The serial is restored from the QR, the dialog stays open, and the app is still a demo.
        assertEquals(serial, ArbDbSetting.serialNumber1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ArbDbSecurity.isDemo());
    }

    @Test
    public void subscriptionButtonIsHiddenInTheDemoAndCallsThePurchase() {
        Main main = TestApp.start();
        main.openActive1();
        // The button is hidden in the demo, but performClick still runs its listener. The purchase
        // flow is logged as launched, while isBuyingSubscription stays false.
        View button = ShadowDialog.getLatestDialog().findViewById(R.id.buttonSubscription);
        assertEquals(View.GONE, button.getVisibility());
        button.performClick();
        TestApp.idle();

        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("launching purchase flow for upgrade.")));
        assertFalse(ArbDbSetting.isBuyingSubscription);
        assertTrue(ArbDbSecurity.isDemo());
    }

    @Test
    public void activationReportWithoutItsServerSaysSoAndCloses() {
        Main main = TestApp.start();
        // An activation build (com.taldavik.activation): the mode its package sets
        TypeApp.modeApp = ArbDbTypeApp.ModeApp.Business1;
        TypeApp.isActivationOptions = true;
        main.reloadMain();
        // Opens the activation report from its tile; the report finishes itself once its server
        // cannot be reached.
        SalesActiveReport report = TestApp.openTile(main, Const.activationReportID, SalesActiveReport.class);
        TestApp.waitFor(() -> report.isFinishing());

        // The log shows the attempt to open the activation host, the toast asks to check the
        // settings, and no export connection is kept.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("open Web activation.example/activates")));
        assertTrue(isToast(R.string.mes_please_check_the_settings));
        assertNull(ActivationOptions.conExport);
    }

    @Test
    public void demoRefusesANewUser() {
        Main main = TestApp.start();
        // Opens the users card from its tile. Saving a new user is refused with the
        // limited-service toast.
        SettingsTest.findButton(main.findViewById(R.id.layout_parts), Global.getLang(R.string.card_users)).performClick();
        TestApp.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CardUsers card = TestApp.open(CardUsers.class, intent);
        ((EditText) card.findViewById(R.id.editName)).setText("Cashier");
        card.findViewById(R.id.layoutSave).performClick();
        TestApp.waitFor(() -> isToast(R.string.meg_service_not_supported_limited));

        // Only the seeded admin remains in Users.
        assertEquals(1, Global.con().getCount("Users", ""));
    }

    @Test
    public void demoStopsSalesAtFiftyBills() {
        TestApp.start();
        // One material with stock. The loop then inserts maxCountBillDemo − 1 bills, so the next
        // save reaches the limit; with a limit of 50 that means 49 rows, the 50th saved and the
        // 51st refused.
        Global.con().execSQL("insert into Materials (Number, GUID, Code, Name, Consumer, Qty) values (1, '11111111-0000-0000-0000-000000000001', '1', 'Tea', 5, 10)");
        for (int i = 1; i < ArbDbDemo.maxCountBillDemo; i++)
            Global.con().execSQL("insert into Pos (Number, GUID, Date) values (" + i + ", '" + Global.newGuid() + "', '2024-01-01 00:00:00')");
        Intent intent = new Intent(Global.act, PosTouchBase.class);
        intent.putExtra("PatternsGUID", posPattern);
        PosTouchBase pos = TestApp.open(PosTouchBase.class, intent);

        // The fiftieth sale is saved
        pos.addMaterial("11111111-0000-0000-0000-000000000001");
        TestApp.idle();
        pos.findViewById(R.id.butSave).performClick();
        // Waits until the saved sale brings the count up to the limit.
        TestApp.waitFor(() -> Global.con().getCount("Pos") == ArbDbDemo.maxCountBillDemo);

        // The next one is not
        TestApp.waitFor(() -> pos.findViewById(R.id.butSave).isEnabled());
        pos.addMaterial("11111111-0000-0000-0000-000000000001");
        TestApp.idle();
        pos.findViewById(R.id.butSave).performClick();
        // The refusal toast shows, and the bill count stays at the limit.
        TestApp.waitFor(() -> isToast(R.string.meg_number_larger_limited));
        assertEquals(ArbDbDemo.maxCountBillDemo, Global.con().getCount("Pos"));
    }

    @Test
    public void demoLocksTheParts() {
        Main main = TestApp.startAccount();
        // The parts can't be switched on, so their tiles and the web shop's stay away
        SettingGeneral page = SettingsTest.openPage(SettingsTest.openSettingMain(main), R.string.general_setting, SettingGeneral.class);
        // Every part checkbox is disabled in the general settings.
        for (int id : new int[]{R.id.checkPartManufacture, R.id.checkPartHR, R.id.checkPartEMR, R.id.checkPartShopping, R.id.checkPartAppointments})
            assertFalse(page.findViewById(id).isEnabled());
        // clickTile returns null for each tile hidden in the demo.
        for (String key : new String[]{Const.manufactureOperationID, Const.manufactureFormID, Const.appointmentsID, Const.cardAppointmentsID, Const.reviewsID,
                Const.cardSalarySystemID, Const.cardWorkShiftID, Const.registerPaymentID})
            assertNull(key, TestApp.clickTile(main, key));
        // The merge screen opens, but its manufacture option is disabled.
        MigrateBilling merge = TestApp.openTile(main, Const.mergerBillingID, MigrateBilling.class);
        assertFalse(merge.findViewById(R.id.checkManufacture).isEnabled());
    }

    @Test
    public void demoHidesSettingsPagesAndDeveloperDeletes() {
        Main main = startAccount();
        SettingMain settingMain = SettingsTest.openSettingMain(main);
        // Each of these four settings buttons is missing from the settings main screen.
        assertNull(SettingsTest.findButton(settingMain.findViewById(R.id.layout_parts), Global.getLang(R.string.accounts_setting)));
        assertNull(SettingsTest.findButton(settingMain.findViewById(R.id.layout_parts), Global.getLang(R.string.acc_rename)));
        assertNull(SettingsTest.findButton(settingMain.findViewById(R.id.layout_parts), Global.getLang(R.string.server_setting)));
        assertNull(SettingsTest.findButton(settingMain.findViewById(R.id.layout_parts), Global.getLang(R.string.clinic_setting)));

        // One sale exists. A long click on the settings title opens the developer page, whose
        // delete-all keeps that row in the demo.
        Global.con().execSQL("insert into Pos (Number, GUID, Date) values (1, '22222222-0000-0000-0000-000000000001', '2000-01-01 00:00:00')");
        settingMain.findViewById(R.id.textTitle).performLongClick();
        TestApp.idle();
        Intent intent = shadowOf(settingMain).getNextStartedActivity();
        SettingDeveloper developer = TestApp.open(SettingDeveloper.class, intent);
        developer.clickDeleteAll(null);
        TestApp.idle();
        assertEquals(1, Global.con().getCount("Pos"));
    }

    @Test
    public void demoHidesTheCostOfASale() {
        TestApp.start();
        Global.con().execSQL("insert into Materials (Number, GUID, Code, Name, Consumer, Qty) values (1, '11111111-0000-0000-0000-000000000001', '1', 'Tea', 5, 10)");
        Intent intent = new Intent(Global.act, PosTouchBase.class);
        intent.putExtra("PatternsGUID", posPattern);
        PosTouchBase pos = TestApp.open(PosTouchBase.class, intent);
        pos.addMaterial("11111111-0000-0000-0000-000000000001");
        TestApp.idle();
        // With one line on the bill, asking for its cost gives the limited-service toast and no
        // dialog.
        pos.showCostBill();
        TestApp.idle();

        assertTrue(isToast(R.string.meg_service_not_supported_limited));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
