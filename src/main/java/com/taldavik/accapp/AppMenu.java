/*
 * Builds the main application menu, choosing which rows to add from the app mode, the user's view
 * rights, the main database type and the startup sync flag. startMenu adds rows with addRow, and
 * clickMenu compares the clicked id against the same constants and calls the matching action,
 * mostly on Global.act. Errors in either step are logged under their own codes and not rethrown.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenu extends ArbMenu {

    /**
     * clickMenu only tests these ids for equality, so the values must stay distinct; the gaps
     * between them carry no meaning here.
     */
    private final int syncID = 0;
    private final int aboutID = 1;
    private final int exitID = 2;
    private final int settingID = 3;
    private final int logoutID = 4;
    private final int activeID = 5;
    private final int syncWebID = 6;
    private final int addDbID = 9;
    private final int refreshDatabaseID = 12;
    private final int syncImageID = 13;

    public AppMenu() {
        isListMenu = false;

    }

    @Override
    public void startMenu() {

        try {

            menu = Global.getLang(R.string.acc_menu);

            // Logout is left out in SmartPos mode only.
            if (TypeApp.modeApp != ModeApp.SmartPos) addRow(logoutID, Global.getLang(R.string.logout));

            if (User.isView("setting") || User.isView("bills_patterns")) {
                addRow(settingID, Global.getLang(R.string.settings_tools));
            }

            // Database update appears only for the first application and never in Distribution,
            // SmartPos, POS or Pocket mode.
            if (Global.isApplication1() && TypeApp.modeApp != ModeApp.Distribution && TypeApp.modeApp != ModeApp.SmartPos && TypeApp.modeApp != ModeApp.POS
                    && TypeApp.modeApp != ModeApp.Pocket)
                addRow(refreshDatabaseID, Global.getLang(R.string.update_database));

            if (Global.isApplication1() && TypeApp.modeApp != ModeApp.SmartPos)
                addRow(addDbID, Global.getLang(R.string.databases_management));

            // Sync shows when startup sync is on or the main database is anything other than
            // SQLite2; image sync further needs startup sync and a ClientSQL or MSSQL main
            // database.
            if (Global.isSyncStartup || Global.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2)
                addRow(syncID, Global.getLang(R.string.sync));

            if (Global.isSyncStartup) {
                if (Global.getTypeMain() == ArbSQLClass.TypeSQL.ClientSQL || Global.getTypeMain() == ArbSQLClass.TypeSQL.MSSQL) {
                    addRow(syncImageID, Global.getLang(R.string.sync_image));
                }
            }

            // Web sync needs the sync_web right, web enabled in settings and Account or Business1
            // mode.
            if (User.isView("sync_web") && Setting.isEnableWeb() && (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Business1))
                addRow(syncWebID, Global.getLang(R.string.sync_web));

            // Activation and exit rows are always added; the about row is skipped in Pocket mode.
            addRow(activeID, Global.getLang(R.string.active));

            if (TypeApp.modeApp != ModeApp.Pocket) addRow(aboutID, Global.getLang(R.string.about));
            addRow(exitID, Global.getLang(R.string.acc_exit));

        } catch (Exception e) {

            Global.addError("Acc462", e);
        }

    }

    @Override
    public void clickMenu(int id) {
        try {
            if (id == settingID) {
                Global.act.showSetting();
            } else if (id == exitID) {
                Global.act.quit();
            } else if (id == aboutID) {
                Global.showAbout();
            } else if (id == logoutID) {
                Global.act.logout();
            } else if (id == syncID) {
                Global.act.showSync(false);
            } else if (id == syncImageID) {
                new ArbDbSyncOffline().executeImage(Global.act);
            } else if (id == syncWebID) {
                Global.act.showSyncWeb();
            } else if (id == activeID) {
                Global.act.openActive1();
            } else if (id == refreshDatabaseID) {
                Global.act.showRepairDatabase(null);
            } else if (id == addDbID) {
                // The open database is closed and automatic database login is switched off before
                // a new ArbDbDatabaseManagement replaces any earlier one on Global.act and is
                // executed.
                Global.act.closeDB();
                Setting.setIsLogAutomaticallyDB(false);
                Global.act.databaseManagement = new ArbDbDatabaseManagement();
                Global.act.databaseManagement.execute(true, "");
            }
        } catch (Exception e) {
            Global.addError("Acc351", e);
        }
    }

    @Override
    public void setSizeTextView(TextView txt) {
        Global.setSizeTextView(txt);
    }

}
