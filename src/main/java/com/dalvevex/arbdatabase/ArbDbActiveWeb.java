/*
 * Registers this device with a remote web activation table and brings the locally stored license
 * state into line with it. execute creates the web connection on first use and then reuses it. It
 * records the server version and looks up the row for the encrypted device identifier, copying its
 * country, agent and subscription values into ArbDbSetting. It then inserts a new row or updates
 * the existing one, and finally saves or clears the stored key and activity ID according to the
 * block flags. isChackBlock runs execute on a background thread and uses a flag to skip starting
 * another run while one is active.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbstandard.ArbSystem;

public class ArbDbActiveWeb {

    /**
     * Built by execute the first time it finds this null and kept for every later call; a non-null
     * value already set here is used as it is.
     */
    public ArbDbSQL conExport = null; // web
    /**
     * Set while a background run started by isChackBlock is in progress, and cleared in that run's
     * finally block.
     */
    private boolean isChackBlockRun = false;

    /**
     * Never throws: any exception is logged under DB055 and returns a result with isContact false.
     * isOnlyActive only decides whether the connection error and successful registration messages
     * are shown to the user.
     */
    public ArbDbClass.ActiveWeb execute(final ArbDbStyleActivity act, boolean isOnlyActive) {
        ArbDbClass.ActiveWeb active = new ArbDbClass.ActiveWeb();
        try {

            if (conExport == null) {
                ArbSQLClass.TConnection con = new ArbSQLClass.TConnection(0);
                con.type = ArbSQLClass.TypeSQL.Web;
                con.server = "activation-host.example/activates";
                conExport = new ArbDbSQL(act, con, false);
                conExport.isMesError = false;
            }

            if (conExport.open()) {
                // The server version is written to the register only when it differs, so a normal
                // call does not rewrite settings.
                int verMain = conExport.getVersion();
                if (ArbDbSetting.versionLow != verMain) {
                    ArbDbSetting.versionLow = verMain;
                    ArbDbSetting.writeRegister();
                }
            } else {
                ArbDbGlobal.addMes("Open Active: false");
                active.isContact = false;
                if (isOnlyActive) {
                    ArbDbGlobal.showMes(R.string.meg_please_check_connection_settings);
                }
                return active;
            }

            active.isContact = true;
            active.activeID = 0;
            // Both the encrypted and the plain identifier are required; if either is empty the
            // method returns with isNotSerial set before touching the table, and isContact stays
            // true.
            String IMEIEn = ArbDbSecurity.getEncryptIMEI(act);
            String IMEI = ArbDbSecurity.getIMEI(act);

            boolean activeManual = ArbDbSecurity.isManuallyActive1(act);
            if (IMEIEn.equals("") || IMEI.equals("")) {
                active.isNotSerial = true;
                return active;
            }
            String AppID = act.getPackageName();
            String Version = ArbSystem.getVersionName(act);

            String Name = ArbDbSetting.customerRegister;
            String Phone = ArbDbSetting.phoneRegister;
            String Email = ArbDbSetting.emailRegister;

            String OrderID = ArbDbSecurity.getOrderID();
            if (OrderID.equals("")) OrderID = "No";

            // Taken from the cached count, or counted fresh when the cache holds zero.
            int CountBill = countHistoryBill(); // BillCount

            String DeviceGUID = "00000000-0000-0000-0000-000000000000";
            int ChangeDevice = 0;

            active.isBlock = false;
            active.isBlockFull = false;
            String key = " select ID, Key1, IsBlock, IsBlockFull, IMEI, Country, Agent, "
                    + " IsSubscription, DeviceGUID, ChangeDevice from activates "
                    + " where (IMEI = '" + IMEIEn + "') ";
            // Rows are matched on the encrypted identifier, and only the first matching row is
            // read; if there is no row, activeID stays 0 and the insert branch below runs.
            ArbDbCursor cur = conExport.rawQuery(key);
            if (!cur.isAfterLast()) {
                active.activeID = cur.getInt("ID");
                active.activeKey = cur.getStr("Key1");
                active.isBlock = cur.getBool("IsBlock");
                active.isBlockFull = cur.getBool("IsBlockFull");
                DeviceGUID = cur.getGuid("DeviceGUID");
                cur.getStr("IMEI");
                ChangeDevice = cur.getInt("ChangeDevice");
                // Country, agent and subscription are each persisted only on change, so
                // writeRegister can run up to three times here.
                if (!ArbDbSetting.displayCountry.equals(cur.getStr("Country"))) {
                    ArbDbSetting.displayCountry = cur.getStr("Country");
                    ArbDbSetting.writeRegister();
                }
                if (!ArbDbSetting.displayAgent.equals(cur.getStr("Agent"))) {
                    ArbDbSetting.displayAgent = cur.getStr("Agent");
                    ArbDbSetting.writeRegister();
                }
                if (ArbDbSetting.isSubscription != cur.getBool("IsSubscription")) {
                    ArbDbSetting.isSubscription = cur.getBool("IsSubscription");
                    ArbDbSetting.writeRegister();
                }
            }

            String billType = "demo";
            boolean isGoogleMonth = false;
            // A non-demo install with no stored key is treated as blocked whatever the server row
            // says, and is billed as "google". Because isBlock is now true, the device-move check
            // is skipped and the stored key and activity ID are cleared at the end.
            if (!ArbDbSecurity.isDemo() && ArbDbSetting.keyRegister.equals("")) {
                active.isBlock = true;
                isGoogleMonth = true;
                billType = "google";
            }

            // Activation moved to another device: allowed up to 3 times
            if (activeManual && active.activeID != 0
                    && !active.isBlockFull && !active.isBlock
                    && !active.activeKey.equals("")
                    && !(DeviceGUID.equals("00000000-0000-0000-0000-000000000000"))
                    && !(DeviceGUID.equals(ArbDbSetting.deviceGUID1))) {
                ArbDbGlobal.addMes(DeviceGUID + "<>" + ArbDbSetting.deviceGUID1);
                // ChangeDevice counts earlier moves. With a server value of 2, the update raises
                // it to 3 and stores this device's GUID. A later move from another device then
                // hits this branch, and the emptied key is never saved locally.
                if (ChangeDevice >= 3) {
                    active.activeKey = "";
                    ArbDbGlobal.showMes(R.string.mes_exceeded_number_allowed_activate);
                } else {
                    conExport.execSQL("update activates set "
                            + " ChangeDevice = ChangeDevice + 1, "
                            + " DeviceGUID = '" + ArbDbSetting.deviceGUID1 + "' "
                            + " where ID = " + active.activeID);
                }
            }

            // A new row starts with an empty key, so a first registration saves no key locally,
            // and the empty-key step below clears any stored key.
            if (active.activeID == 0) {
                active.activeKey = "";
                String IP = conExport.getIP();

                ArbDbStatement stm = conExport.compileStatement("insert into activates "
                        + " (IMEI, IMEI2, AppID, Version, Date, Modify, OrderNumber, Key1, Notes, "
                        + " Name, Phone, Email, Address, Country, Requests, Agent, Customer, OrderID, "
                        + " IsBlock,  IndexBlock, BillCount, Bills, DeviceGUID, IsBlockFull, CountryRegister) "
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + " ?, ?, ?, ?, ?)");
                stm.bindStr(1, IMEIEn);
                stm.bindStr(2, IMEI);
                stm.bindStr(3, AppID);
                stm.bindStr(4, Version);
                stm.bindDate(5, ArbSQLGlobal.getDateTimeNow());
                stm.bindDate(6, ArbSQLGlobal.getDateTimeNow());
                stm.bindStr(7, "start");
                stm.bindStr(8, active.activeKey);
                stm.bindStr(9, "");
                stm.bindStr(10, Name);
                stm.bindStr(11, Phone);
                stm.bindStr(12, Email);
                stm.bindStr(13, IP);
                stm.bindStr(14, "");
                stm.bindInt(15, 0);
                stm.bindStr(16, "");
                stm.bindStr(17, "");
                stm.bindStr(18, OrderID);
                stm.bindBool(19, active.isBlock);
                stm.bindInt(20, 0);
                stm.bindInt(21, CountBill);
                stm.bindStr(22, billType);
                stm.bindGuid(23, ArbDbSetting.deviceGUID1);
                stm.bindBool(24, false);
                stm.bindStr(25, ArbDbGlobal.getCountryRegister().toString());
                stm.executeInsert();
                if (isOnlyActive) {
                    ArbDbGlobal.showMes(R.string.meg_successfully_registered);
                }
                // The new ID is read back by querying the same encrypted identifier, falling back
                // to 0 if no row is found.
                active.activeID = conExport.getValueInt("activates", "ID", "(IMEI = '" + IMEIEn + "')", 0);
            } else {
                // The IsBlock and Bills placeholders are optional, so the positions of the later
                // placeholders shift with them.
                String sql = " update activates set "
                        + " AppID = ?, "
                        + " Modify = ?, "
                        + " Name = ?, "
                        + " Phone = ?, "
                        + " Email = ?, "
                        + " Version = ?, "
                        + " OrderID = ?, "
                        + " OrderNumber = ?, "
                        + " BillCount = ?, "
                        + " DeviceGUID = ?, ";
                if (active.isBlock) sql += " IsBlock = ?, ";
                if (isGoogleMonth) sql += " Bills = ?, ";
                if (!ArbDbSecurity.isDemo()) sql += " IndexBlock = IndexBlock + 1, ";
                sql += " Requests = Requests + 1 "
                        + " where ID = ? ";

                ArbDbStatement stm = conExport.compileStatement(sql);
                stm.bindStr(1, AppID);
                stm.bindDate(2, ArbSQLGlobal.getDateTimeNow());
                stm.bindStr(3, Name);
                stm.bindStr(4, Phone);
                stm.bindStr(5, Email);
                stm.bindStr(6, Version);
                stm.bindStr(7, OrderID);
                stm.bindStr(8, "update");
                stm.bindInt(9, CountBill);
                stm.bindGuid(10, ArbDbSetting.deviceGUID1);
                // Worked positions: with both flags set, IsBlock is bound at 11, Bills at 12 and
                // ID at 13. With only isGoogleMonth set, Bills is at 11 and ID at 12. With neither
                // set, ID is at 11.
                int indexBill = 10;
                if (active.isBlock) {
                    stm.bindBool(11, active.isBlock);
                    indexBill = 11;}
                if (isGoogleMonth) {
                    indexBill++;
                    stm.bindStr(indexBill, billType);
                }
                stm.bindInt((indexBill + 1), active.activeID);
                stm.executeUpdate();
            }

            // A key is saved only when the device is unblocked and the key is non-empty; when the
            // key already matches, only a changed activity ID is rewritten.
            if (!active.isBlockFull && !active.isBlock && !active.activeKey.equals("")) {
                if (!active.activeKey.equals(ArbDbSetting.keyRegister)) {
                    ArbDbSetting.keyRegister = active.activeKey;
                    ArbDbSetting.activityID = active.activeID;
                    ArbDbSetting.writeRegister();
                    ArbDbGlobal.addMes("Update Active: " + active.activeID);
                } else {
                    if (ArbDbSetting.activityID != active.activeID) {
                        ArbDbSetting.activityID = active.activeID;
                        ArbDbSetting.writeRegister();
                        ArbDbGlobal.addMes("Update ID: " + active.activeID);
                    }
                }
            }

            // An empty key clears the stored key but keeps activityID. The block branches below
            // also reset activityID, and a full block additionally calls setBlockApp(true).
            if (active.activeKey.equals("")) {
                ArbDbSetting.keyRegister = "";
                ArbDbSetting.writeRegister();
            }

            if (active.isBlock) {
                ArbDbSetting.keyRegister = "";
                ArbDbSetting.activityID = 0;
                ArbDbSetting.writeRegister();
            }

            if (active.isBlockFull) {
                ArbDbSetting.keyRegister = "";
                ArbDbSetting.activityID = 0;
                ArbDbSetting.writeRegister();
                ArbDbSecurity.setBlockApp(true);
            }

            ArbDbGlobal.addMes("Open Active: true");
            return active;
        } catch (Exception e) {
            // Settings already written before the failure stay written; only the returned contact
            // flag reports the error.
            ArbDbGlobal.addError("DB055", e);
            active.isContact = false;
            return active;
        }
    }

    /**
     * Uses the cached ArbDbGlobal.countHistoryBill and calls getCountBill only when the cache is
     * 0, without storing the result back. On failure it logs the error and returns 0.
     */
    private int countHistoryBill() {
        int counr = ArbDbGlobal.countHistoryBill;
        if (counr == 0) {
            try {
                counr = ArbDbGlobal.getCountBill();
            } catch (Exception e) {
                ArbDbGlobal.addError("DB055", e);
            }
        }
        return counr;
    }

    /**
     * Returns at once; execute runs on a new thread with isOnlyActive false, so its connection and
     * registration messages stay silent, and its result is discarded.
     */
    public void isChackBlock(final ArbDbStyleActivity act) {
        try {
            if (isChackBlockRun) return;
            isChackBlockRun = true;

            ArbDbGlobal.addMes("Chack: OK");

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        execute(act, false);
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB055", e);
                    } finally {
                        // The flag is reset even when execute fails, so later calls can start a
                        // new check.
                        isChackBlockRun = false;
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB055", e);
        }
    }

}
