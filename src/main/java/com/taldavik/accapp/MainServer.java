/*
 * Runs up to two embedded SQL servers over the app's database connection and answers their
 * requests. refreshServer decides which servers to start from the app mode, demo status, settings
 * and database type. Both servers share the same two callbacks: image requests return a 400x400
 * JPEG as Base64, and operation requests are dispatched by method name to POS numbering or
 * printing. Replies are the strings "o@k" and "err@r", or a number. setPrintOrderSocket and
 * setPrintPosSocket send the same print operations from the client side. The customer-screen
 * methods forward to Global.posCustomer.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbMainActivity;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLServer;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;

import java.io.ByteArrayOutputStream;

public class MainServer extends ArbDbMainActivity {

    
    /**
     * serverSQL listens on Setting.portSQL and hostsSQL on Setting.portHosts. Each one is replaced
     * on every refresh and stays null if it was never started.
     */
    public ArbSQLServer serverSQL;
    public ArbSQLServer hostsSQL;

    public MainServer() {

    }


    public void refreshServer()  {

        try {

            boolean exec = false;
            // Account and POS always qualify. Business1 and Simplified qualify only outside demo
            // mode.
            exec = TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS;
            if (!ArbDbSecurity.isDemo() && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified))
                exec = true;

            boolean started = false;

            // =======  1. SQL server =======
            if (exec && Setting.isServerSQL && Global.getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 ) {
                started = true;

                // The previous instance is closed before a new one opens, so a repeated refresh
                // replaces a server rather than adding a second one.
                if (serverSQL != null)
                    serverSQL.close();

                serverSQL = new ArbSQLServer(this, Global.con().connection, Setting.portSQL);
                serverSQL.open();
                serverSQL.setOnGetImage(new ArbSQLServer.OnGetImage() {
                    public String onGetImage(String guid) {
                        return syncImageGuidServer(guid);
                    }
                });
                // for ArbSQLServer client
                serverSQL.setOnGetOperation(new ArbSQLServer.OnGetOperation() {
                    public String onGetOperation(ArbSQLClass.ClientSQL client, String method, String value) {
                        return getOperation(client, method, value);
                    }
                });

            }

            // =======  2. Hosts server =======

            if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) && Setting.isServerHosts && Global.con().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                // The hosts server ignores exec. It needs Account or POS mode, and it checks
                // Global.con().typeSQL rather than Global.getTypeMain().
                started = true;

                if (hostsSQL != null)
                    hostsSQL.close();

                hostsSQL = new ArbSQLServer(this, Global.con().connection, Setting.portHosts);
                hostsSQL.open();
                hostsSQL.setOnGetImage(new ArbSQLServer.OnGetImage() {
                    public String onGetImage(String guid) {
                        return syncImageGuidServer(guid);
                    }
                });
                // for ArbSQLServer client
                hostsSQL.setOnGetOperation(new ArbSQLServer.OnGetOperation() {
                    public String onGetOperation(ArbSQLClass.ClientSQL client, String method, String value) {
                        return getOperation(client, method, value);
                    }
                });

            }

            // If neither server started, the server icon is left unchanged. Otherwise its
            // visibility change is posted to the UI thread.
            if (started == false)
                return;

            // =======  Show Image =======

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        findViewById(R.id.imageServer).setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        Global.addError("Acc993", ex);
                    }
                }
            });

        } catch (Exception ex) {
            Global.addError("Acc994", ex);
        }

    }

    /**
     * Returns "err@r" if the image is missing or any step throws. Otherwise the image is scaled to
     * exactly 400x400 whatever its aspect ratio, compressed as JPEG at quality 100, and
     * Base64-encoded with DEFAULT flags, which wrap lines at 76 characters.
     */
    private String syncImageGuidServer(String guid) {

        String result = "err@r";

        try {

            Bitmap image = ArbDbSdcard.loadImageSystem(guid);

            if (image == null)
                return result;

            int height = 400;
            int width = 400;

            Bitmap bmp = getResizedBitmap(image, width, height);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bb = stream.toByteArray();
            result = Base64.encodeToString(bb, Base64.DEFAULT);

        } catch (Exception ex) {

            Global.addError("Acc312", ex);
        }

        return result;
    }

    /**
     * Returns null if scaling throws. syncImageGuidServer's compress call then fails, and that
     * method answers "err@r".
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        Bitmap resizedBitmap = null;

        try {

            resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

        } catch (Exception ex) {
        }

        return resizedBitmap;
    }

    /**
     * Unknown method names and any exception leave the answer as "err@r". The numbering methods
     * report failure as 0, which also becomes "err@r".
     */
    private String getOperation(ArbSQLClass.ClientSQL client, String method, String value) {

        String result = "err@r";

        try {


        // Here value is the POS pattern GUID. The reply is the next number as text, for example
        // "58" when the current maximum is 57.
        if (method.equals("pos_number")) {
            int number = getNewNumber_Delete(client.con, value);
            if (number == 0)
                return result;
            result = Integer.toString(number);
            return result;
        }

        if (method.equals("pos_num_day")) {
            int numDay = getNewNumDay_Delete(client.con, value);
            if (numDay == 0)
                return result;
            result = Integer.toString(numDay);
            return result;
        }

        if (method.equals("print_order")) {
            result = printOrderPosServer(value);
            return result;
        }

        if (method.equals("print_pos")) {
            result = printPosServer(value);
            return result;
        }

        } catch (Exception ex) {
            Global.addError("Acc415", ex);
        }

        return result;

    }

    // ====================   Number  =========================

    private int getNewNumber_Delete(ArbDbSQL connect, String guid) {

        try {

            // With consolidated numbering, the maximum is taken over all Pos rows and the GUID is
            // ignored.
            if (Setting.isConsolidateNumberPOS)
                return connect.getValueMax("Pos", "Number", "") + 1;

            return connect.getValueMax("Pos", "Number", "PosPatternsGUID = '" + guid.replace("'", "''") + "'") + 1;

        } catch (Exception ex) {
            Global.addError("Acc482", ex);
        }

        return 0;
    }

    private int getNewNumDay_Delete(ArbDbSQL connect, String value) {

        try {

            // Expects "pattern,patternGuid". Without a comma, substring(0, -1) throws and the
            // method returns 0, which getOperation answers with "err@r".
            int ind = value.indexOf(",");
            String pattern = value.substring(0, ind).trim();
            String pattern1 = value.substring(ind + 1, value.length());
            // The day count starts at the pattern's migrate start date. If that date is later than
            // now when compared as strings, it moves back one day.
            String startDate = Global.getStartDateMigrate(pattern);

            if (startDate.compareTo(Global.getDateTimeNow()) > 0)
                startDate = ArbDateTime.incDay(startDate, -1);

            // NumberDay is max + 1 over rows from startDate on, and it is restricted to the
            // pattern GUID after the comma unless numbering is consolidated.
            if (Setting.isConsolidateNumberPOS)
                return connect.getValueMax("Pos", "NumberDay", "DateTime >= '" + startDate + "'") + 1;
            return connect.getValueMax("Pos", "NumberDay", "DateTime >= '" + startDate + "' and PosPatternsGUID = '" + pattern1.replace("'", "''") + "'") + 1;

        } catch (Exception ex) {
            Global.addError("Acc530", ex);
        }

        return 0;
    }

    // ====================   Print  =========================

    private String printOrderPosServer(final String value) {

        // The print is only queued on the UI thread. "o@k" means it was posted, not that it
        // printed, and errors inside the runnable are logged and never reach the client.
        try {

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Global.printerGlobal.printOrder(MainServer.this, value, null, false, Setting.isPrintPreview);
                    } catch (Exception ex) {
                        Global.addError("Acc995", ex);
                    }
                }
            });

        } catch (Exception ex) {
            Global.addError("Acc549", ex);
            return "err@r";
        }

        return "o@k";
    }

    private String printPosServer(String value) {

        try {

            // Expects "posGuid,userGuid,isPrintOrder,isAppSync", the order that setPrintPosSocket
            // builds. A missing comma makes substring throw, and the method returns "err@r".
            int ind2 = value.indexOf(",");
            String pos = value.substring(0, ind2).trim();
            String pos1 = value.substring(ind2 + 1, value.length());
            ind2 = pos1.indexOf(",");
            String posRes = pos1.substring(0, ind2).trim();
            String posRes1 = pos1.substring(ind2 + 1, pos1.length());
            ind2 = posRes1.indexOf(",");
            final boolean isPrintOrder = ArbConvert.StrToBool(posRes1.substring(0, ind2).trim());
            final boolean isAppSyc = ArbConvert.StrToBool(posRes1.substring(ind2 + 1, posRes1.length()));
            final String posGUID = pos;
            final String userGUID = posRes;

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Global.addMes("isPrintOrder: " + ArbConvert.BoolToSql(isPrintOrder));
                        // For app sync, the Pos row is marked CloseType = 1 after printing.
                        // Otherwise the print follows Setting.isPrintRemoteSystem and the row is
                        // left unchanged.
                        if (isAppSyc) {
                            Global.printerGlobal.printPOS1(MainServer.this, posGUID, "00000000-0000-0000-0000-000000000000", isPrintOrder, false,  userGUID, false, Setting.isPrintPreview);
                            String qu = "update Pos set CloseType = 1 where GUID = '" + posGUID.replace("'", "''") + "'";
                            Global.con().execSQL(qu);
                        } else
                            Global.printerGlobal.printPOS1(MainServer.this, posGUID, "00000000-0000-0000-0000-000000000000", isPrintOrder, false, userGUID, Setting.isPrintRemoteSystem, Setting.isPrintPreview);
                    } catch (Exception ex) {
                        Global.addError("Acc1000", ex);
                    }
                }
            });

        } catch (Exception ex) {
            Global.addError("Acc564", ex);
            return "err@r";
        }

        return "o@k";
    }

    // ====================   Operation  =========================

    public boolean setPrintOrderSocket(String guid) throws Exception {

            // True only for an exact "o@k" reply. Exceptions from sendOperation propagate to the
            // caller.
            String result = Global.con().sendOperation("print_order", guid);

            if (result.equals("o@k")) {
                return true;
            }

            return false;

    }

    public boolean setPrintPosSocket(String posGuid, String userGuid, boolean isPrintOrder, boolean isAppSync) throws Exception {

        // The boolean fields are converted with BoolToSql, and printPosServer reads them back with
        // StrToBool in the same field order.
        String result = Global.con().sendOperation("print_pos", posGuid + "," + userGuid + "," + ArbConvert.BoolToSql(isPrintOrder) + "," + ArbConvert.BoolToSql(isAppSync));

        if (result.equals("o@k")) {
                return true;
            }

            return false;

    }

    // ==================  Pos Customer =========================

    public void sendCustomer1(int line, String value) {
        try {

            if (Setting.indexCustScreen == Const.secondaryScreen1 || Setting.indexCustScreen == Const.secondaryScreenFull) {
                if (Global.posCustomer != null)
                    Global.posCustomer.showMaterials1(Integer.toString(line) + ";" + value);
            }

        } catch (Exception ex) {
            Global.addError("Acc565", ex);
        }
    }

    public void restartScreen() {
        try {

            // Uses the same screen-index and null checks as sendCustomer1.
            if (Setting.indexCustScreen == Const.secondaryScreen1 || Setting.indexCustScreen == Const.secondaryScreenFull)
                if (Global.posCustomer != null)
                    Global.posCustomer.restartScreen();

        } catch (Exception ex) {
            Global.addError("Acc565", ex);
        }
    }

    public void clickSocket() {
        // Runs the base behaviour first, then builds InfoServer with both servers, either of which
        // may be null if it was not started.
        super.clickSocket();
        new InfoServer(serverSQL, hostsSQL);
    }
}
