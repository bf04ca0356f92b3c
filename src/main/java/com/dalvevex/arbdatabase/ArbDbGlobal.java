/*
 * Acts as the shared static hub for the app's database layer: it holds the main connection conApp,
 * an offline/sync connection conSync and a local registry connection conDB, and routes each query
 * to one of them from flags such as isConOffline1 and the sync-startup setting. openConnection has
 * to run before most helpers. It opens conApp, compares the stored version with the app's version
 * code to decide whether to create or upgrade the schema from raw SQL resources, and sets the data
 * path. The remaining helpers are used across screens: uniqueness checks and next-code generation
 * built as SQL where-strings on con(), material quantity updates, translated text through
 * lang/langPrinter with word substitution, toasts, colour conversion, date strings and QR bitmaps.
 * Most of them catch exceptions, log them through addError with a short code, and return a neutral
 * default such as "", 0, false or null.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.dalvevex.arbactivity.ArbLang;
import com.dalvevex.arbbarcode.ArbBarcodeActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbError;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInfo;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSystem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class ArbDbGlobal extends ArbSQLGlobal {

    /**
     * Marker written as the version name of a database this code creates. openConnection treats a
     * stored version containing it (case-insensitively) as an existing schema to upgrade, while
     * openConnectionDB1 compares against it exactly.
     */
    public static final String dataNameDef = "data";


    /**
     * When true, setMaterialQty and setMaterialQtyPos send their update through conSync() instead
     * of con().
     */
    public static boolean isStoreUser = false;
    /**
     * These identifiers start in the nil GUID form and are assigned elsewhere.
     */
    public static String hostGUID = "00000000-0000-0000-0000-000000000000";
    public static String posPatternsGUID = "00000000-0000-0000-0000-000000000000";
    public static String userGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Describes how conApp is opened. Its type picks the table and update scripts, its database
     * name takes part in the version check and defPath, and its timeout is set to -1 when the
     * big-timeout setting is on.
     */
    public static ArbSQLClass.TConnection typeConnectionMain = new ArbSQLClass.TConnection(0);
    public static int countHistoryBill;
    public static boolean isUpdateDatabase = false;
    /**
     * When true, con() and getTypeCon() use conSync instead of conApp. It is set when the user
     * accepts the offline dialog in checkMesOffline, and openConnection clears it when the main
     * type is SQLite2.
     */
    public static boolean isConOffline1 = false;
    /**
     * openConnection resets this to false, but conSync() and conSyncMats() read
     * ArbDbSetting.isSyncStartup() rather than this field.
     */
    public static boolean isSyncStartup = false;
    public static boolean isViewPosHost = false;
    public static boolean isShowMesErrorDeveloper = false;
    /**
     * Rows of the Translation table in Number order. Null means no rows were found or nothing has
     * been loaded yet, and repairTranslation then returns its input unchanged.
     */
    public static ArbDbClass.Translation[] translation = null;


    /**
     * Built by ArbDbSQLSync and set back to null by a successful online openConnection, so the
     * routing methods can hand back null until ArbDbSQLSync runs again.
     */
    private static ArbDbSQL conSync = null;
    public static ArbDbSQL conDB = null;

    /**
     * Looks up the price column name by position in ArbDbConst.itemsPriceField, so an index
     * outside that array throws.
     */
    public static String getPriceField(int index) {
        return ArbDbConst.itemsPriceField[index];
    }

    /**
     * Replaces conSync with a new ArbDbSQL for the given name; no open call is made here.
     */
    public static void ArbDbSQLSync(Context context, String name) {
        conSync = new ArbDbSQL(context, name, false);
    }

    /**
     * The two master accessors return their connection whatever the offline and sync flags say,
     * unlike conSync() and con().
     */
    public static ArbDbSQL conAppMaster() {
        return conApp;
    }
    public static ArbDbSQL conSyncMaster() {
        return conSync;
    }
    /**
     * Reads go to conApp when neither the sync-startup setting nor the offline flag is on;
     * otherwise they go to conSync.
     */
    public static ArbDbSQL conSync() {
        if (!ArbDbSetting.isSyncStartup() && !isConOffline1)
            return conApp;
        return conSync;
    }
    /**
     * Follows the same routing as conSync(), with one extra case for materials. For example, with
     * sync startup on, offline off and checkMaterialOnline true, material reads still go to
     * conApp.
     */
    public static ArbDbSQL conSyncMats() {
        if (!ArbDbSetting.isSyncStartup() && !isConOffline1)
            return conApp;
        if (ArbDbSetting.checkMaterialOnline())
            return conApp;
        return conSync;
    }
    /**
     * General-purpose connection used by most helpers here: conSync while working offline, conApp
     * otherwise.
     */
    public static ArbDbSQL con() {
        if (isConOffline1) {
            return conSync;
        } else
            return conApp;
    }

    /**
     * Gives the SQL dialect of whichever connection con() would return. getCode uses it to choose
     * cast syntax, and the quantity helpers use it to skip MSSQL.
     */
    public static ArbSQLClass.TypeSQL getTypeCon() {
        if (isConOffline1)
            return conSync.typeSQL;
        else
            return conApp.typeSQL;
    }
    public static ArbSQLClass.TypeSQL getTypeMain() {
        return typeConnectionMain.type;
    }

    /**
     * Encrypts with ArbAES under a key fixed inside this method; decrypt uses the same key string,
     * so the two are meant to round-trip. Any exception gives "", which a caller cannot tell apart
     * from a real empty result.
     */
    public static String encrypt(String plainText) {
        try {
            String secure_key = "YOUR_SECRET_KEY";
            ArbAES AESThis = new ArbAES();
            return AESThis.encrypt(plainText, secure_key);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Mirror of encrypt with the same fixed key; failure also yields "".
     */
    public static String decrypt(String cipherText) {
        try {
            String secure_key = "YOUR_SECRET_KEY";
            ArbAES AESThis = new ArbAES();
            return AESThis.decrypt(cipherText, secure_key);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Main connection. It is replaced on every online openConnection and is also the fallback
     * target of the routing methods.
     */
    private static ArbDbSQL conApp = null;

    /**
     * Main activity used as the Context for toasts, resource lookups, dialogs and UI-thread posts.
     * Most UI helpers here dereference it, so it must be set before they are called.
     */
    public static ArbDbMainActivity activity = null;
    /**
     * Null until reloadLang runs. While it is null, getLang returns the raw name or the plain
     * string resource.
     */
    private static ArbLang lang = null;
    private static ArbLang langPrinter = null;

    /**
     * The order of steps matters. Flags are reset, a local SQLite2 main type forces online mode,
     * and sync or Distribution apps on SQLite2 are refused. Offline non-SQLite2 setups are handed
     * to ArbDbSyncOffline without opening conApp. Only then is conApp opened and the schema
     * created or upgraded.
     */
    public static boolean openConnection(final ArbDbStyleActivity activityThis) {
        try {
            isUpdateDatabase = false;
            ArbError.execute(activityThis);
            // A local SQLite2 main database is always used directly, so the offline flag is
            // dropped.
            if (getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 && isConOffline1)
                isConOffline1 = false;
            isSyncStartup = false;
            // Sync-type app modes and Distribution cannot run on a local SQLite2 main database, so
            // the open reports failure.
            if (getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 && (isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution))
                return false;

            // The offline path passes the static activity, not activityThis, and returns true
            // without touching conApp or the schema.
            if (getTypeMain() != ArbSQLClass.TypeSQL.SQLite2 && isConOffline1) {
                new ArbDbSyncOffline().openConSync1(activity);
                return true;
            }
            addMes("---------------------openConnection");
            ArbDbSetting.clearMemorySetting();
            // -1 is written into the connection description before conApp is built from it, so the
            // new connection sees it.
            if (ArbDbSetting.isTimeoutServerBig)
                typeConnectionMain.timeout = -1;
            conApp = new ArbDbSQL(activityThis, typeConnectionMain, false);
            // If the open fails, automatic DB logging is switched off and an error toast is shown
            // before returning false.
            if (!conApp.open()) {
                ArbDbSetting.setIsLogAutomaticallyDB(false);
                showMes(R.string.meg_error_in_the_database);
                return false;
            }
            addMes("Timeout: " + typeConnectionMain.timeout);

            // تحديد المسار
            if (isApplication1())
                ArbDbConst.defPath = ArbDbConst.defPathDef + typeConnectionMain.database + File.separator;
            else
                ArbDbConst.defPath = ArbDbConst.defPathDef;
            // For the modes in isApplication1, defPath gets the database name and a separator
            // added to defPathDef, so each database gets its own folder; for example, a database
            // named shop gives defPathDef plus shop and a separator. Other modes share defPathDef.
            addMes("xxxxx_defPath: " + ArbDbConst.defPath);

            // Every operation request raised by conApp is answered by the static activity's
            // setGetOperationClient, so activity must be set before queries run.
            conApp.setOnGetOperation(new ArbDbSQL.OnGetOperation() {
                @Override
                public String onGetOperation(String operation, String selectOperation) {
                    return activity.setGetOperationClient(operation, selectOperation);
                }
            });

            showMes(R.string.arb_open_database);
            // getVersion returns the stored version name at index 0 and the version code at index
            // 1; the code is parsed to an int for the upgrade check.
            String[] arrVer = ArbDbSetting.getVersion(conApp);
            addMes("Version: " + arrVer[0]);
            addMes("VersionCode: " + arrVer[1]);
            String versionDB = arrVer[0];
            int versionCodeDB = ArbConvert.StrToInt(arrVer[1]);

            // An existing schema is detected by the stored name either equalling the database name
            // or containing the marker in any case. For example, a stored "MyData" goes to
            // setUpdateFile, while a stored "Shop" on database "Store" takes the create branch.
            if (versionDB.equals(typeConnectionMain.database) || versionDB.toUpperCase().indexOf(dataNameDef.toUpperCase()) >= 0) {
                addMes("---------------setUpdateFile");
                setUpdateFile(activityThis, versionCodeDB);
            } else {
                addMes("---------------------create Table: " + typeConnectionMain.database);
                // The table script is chosen by dialect, and Web uses the MySQL script.
                if (typeConnectionMain.type == ArbSQLClass.TypeSQL.SQLite2)
                    conApp.executeFile(R.raw.tables_sqlite);
                else if (typeConnectionMain.type == ArbSQLClass.TypeSQL.MySQL)
                    conApp.executeFile(R.raw.tables_mysql);
                else if (typeConnectionMain.type == ArbSQLClass.TypeSQL.MSSQL)
                    conApp.executeFile(R.raw.tables_mssql);
                else if (typeConnectionMain.type == ArbSQLClass.TypeSQL.Web)
                    conApp.executeFile(R.raw.tables_mysql);
                // Initial rows are seeded only after the tables exist.
                conApp.executeFile(R.raw.start_setting);
                // The seeded admin's empty password, stored as the users card stores any password
                ArbDbStatement st = conApp.compileStatement("update Users set Password = ? where Password = ''");
                st.bindStr(1, encrypt(""));
                st.executeUpdate();
                // The marker name and the current app version code are stored, so the next open
                // takes the upgrade branch and setUpdateFile finds no gap.
                ArbDbSetting.setVersion(dataNameDef);
                ArbDbSetting.setVersionCode(ArbGlobal.getVersionCode(activityThis));
            }
            // A sync connection from an earlier open is dropped once the online connection is
            // ready.
            conSync = null;
            return true;
        } catch (Exception e) {
            addError("DB059", e);
        }
        return false;
    }

    /**
     * Opens the local registry database named "Database". If its Options table lacks the marker
     * version, it runs the table script and rewrites the Version row, then seeds the db table
     * through loadDatabase.
     */
    public static boolean openConnectionDB1(final ArbDbStyleActivity activityThis ) {
        try {
            conDB = new ArbDbSQL(activityThis, "Database", false);
            if (!conDB.open()) {
                return false;
            }
            String versionDB = "";
            if (conDB.checkOptionsExists())
                versionDB = conDB.getValueStr("Options", "Name", "key = 'Version'", "");
            if (!versionDB.equals(dataNameDef)) {
                conDB.executeFile(R.raw.tables_db);
                // Deleting before inserting keeps exactly one Version row.
                conDB.execute(" delete from Options where key = 'Version' ");
                conDB.execute(" insert into Options ( key, Name) values ('Version', '" + dataNameDef + "')");
            }
            loadDatabase();
            return true;
        } catch (Exception e) {
            addError("DB190", e);
        }
        return false;
    }

    /**
     * Seeds the db table only when it is empty, so rows that are already stored are never
     * duplicated.
     */
    public static void loadDatabase() {
        try {
            if (conDB.getCount("db", "") != 0)
                return;

            String db = ArbDbSetting.database1.trim();
            // Reads ArbDbSetting.database1 as a list of names each ended by ";". For example,
            // "a;b;" inserts rows a and b, "a;b" inserts only a because text after the last ";" is
            // ignored, and a leading ";" stops the loop at once since indexOf must be greater than
            // 0.
            while (db.indexOf(";") > 0) {
                int indexEnd = db.indexOf(";");
                String server = db.substring(0, indexEnd);
                db = db.substring(indexEnd + 1, db.length());

                ArbDbStatement cs = conDB.compileStatement(" insert into db  (Number, Text, Server, [Database], Username, Password, Date, Type, IsView, Port, GUID) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                // Each name is stored as both the display text and the database name; server, user
                // and password are left empty, the number is 1 and the port is 0.
                cs.bindInt(1, 1);
                cs.bindStr(2, server);
                cs.bindStr(3, "");
                cs.bindStr(4, server);
                cs.bindStr(5, "");
                cs.bindStr(6, "");
                cs.bindStr(7, getDateNow());
                // Sync-type app modes store type 4 and all other modes type 0.
                if (isAppSync())
                    cs.bindInt(8, 4);
                else
                    cs.bindInt(8, 0);
                // Each row is visible, stamped with today's date at midnight and given a fresh
                // GUID.
                cs.bindBool(9, true);
                cs.bindInt(10, 0);
                cs.bindStr(11, newGuid());
                cs.executeInsert();
            }
        } catch (Exception e) {
            addError("DB191", e);
        }
    }
    // تحديث الملف
    public static void setUpdateFile(ArbDbStyleActivity activityThis, int versionCodeDB) {
        try {
            // The upgrade runs only when the stored code is lower than the app's. For example,
            // stored 40 with app 42 runs the dialect's update script, given the stored code, then
            // records 42, runs the database repair, sets isUpdateDatabase and runs the block
            // check. A stored 42 does nothing.
            int versionCode = ArbGlobal.getVersionCode(activityThis);
            if (versionCodeDB < versionCode) {
                if (getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 || getTypeMain() == ArbSQLClass.TypeSQL.ClientSQL)
                    conApp.updateFile(R.raw.update_sqlite, versionCodeDB);
                else if (getTypeMain() == ArbSQLClass.TypeSQL.MySQL)
                    conApp.updateFile(R.raw.update_mysql, versionCodeDB);
                else if (getTypeMain() == ArbSQLClass.TypeSQL.Web)
                    conApp.updateFile(R.raw.update_mysql, versionCodeDB);
                else if (getTypeMain() == ArbSQLClass.TypeSQL.MSSQL)
                    conApp.updateFile(R.raw.update_mssql, versionCodeDB);
                // The new code is saved before the repair and block check run, so an exception
                // thrown by those two steps does not make the script run again on the next open.
                ArbDbSetting.setVersionCode(versionCode);
                ArbDbRepairDatabase rd = new ArbDbRepairDatabase();
                rd.execute(true);
                isUpdateDatabase = true;
                ArbDbActiveWeb aw = new ArbDbActiveWeb();
                aw.isChackBlock(ArbDbGlobal.activity);
            }
        } catch (Exception e) {
            addError("DB192", e);
        }
    }
    // عدد الفواتير
    public static int getCountBill() {
        // Returns the larger of the Pos and EntryBonds row counts, or 0 with no connection or on
        // error. For example, 120 Pos rows and 300 EntryBonds rows give 300.
        try {
            if (ArbDbGlobal.con() == null)
                return 0;
            int val1 = ArbDbGlobal.con().getCount("Pos", "");
            int val2 = ArbDbGlobal.con().getCount("EntryBonds", "");
            if (val1 < val2)
                val1 = val2;
            return val1;
        } catch (Exception e) {
            addError("DB192", e);
        }
        return 0;
    }


    // رقم أعلى
    public static int getMaxNumber(String tableName) throws Exception {
        // Highest Number in the table on con(); exceptions propagate to the caller.
        return getMaxNumber(tableName, "");
    }
    public static int getMaxNumber(String tableName, String where) throws Exception {
        // An empty where means no filter; otherwise the text is passed as a condition to
        // getValueMax.
        return ArbDbGlobal.con().getValueMax(tableName, "Number", where);
    }

    // فحص الرمز في حقل الرمز لمنع التكرار
    public static boolean checkCode(String table, String code, String where) {
        // Returns true when no row has this Code; the value goes through restoreCurrectSQL, and
        // where, if not empty, is added with "and". Errors give false, so a failed query reads as
        // a duplicate.
        try {
            String val = " Code = '" + ArbDbGlobal.restoreCurrectSQL(code) + "' ";
            if (!where.equals("")) {
                val += " and " + where;
            }
            if (ArbDbGlobal.con().getCount(table, val) == 0) {
                return true;
            }
        } catch (Exception e) {
            addError("DB237", e);
        }
        return false;
    }
    public static boolean checkCode(String table, String code, String guid, String where) {
        // The GUID exclusion lets the record being edited keep its own code: only other rows with
        // the same code count as duplicates.
        try {
            String val = " GUID <> '" + guid + "' and Code = '" + ArbDbGlobal.restoreCurrectSQL(code) + "' ";
            if (!where.equals("")) {
                val += " and " + where;
            }
            if (ArbDbGlobal.con().getCount(table, val) == 0)
                return true;
        } catch (Exception e) {
            addError("DB243", e);
        }
        return false;
    }
    // فحص الاسم لمنع التكرار
    public static boolean checkName(String table, String name, String where) {
        // Same test as checkCode but on the Name column; true means the name is free.
        try {
            String val = " Name = '" + ArbDbGlobal.restoreCurrectSQL(name) + "' ";
            if (!where.equals("")) {
                val += " and " + where;
            }
            if (ArbDbGlobal.con().getCount(table, val) == 0)
                return true;
        } catch (Exception e) {
            addError("DB238", e);
        }
        return false;
    }
    public static boolean checkName(String table, String name, String guid, String where) {
        try {
            // Excludes the edited record by GUID so that saving an unchanged name passes.
            String val = " GUID <> '" + guid + "' and Name = '" + ArbDbGlobal.restoreCurrectSQL(name) + "' ";
            if (!where.equals("")) {
                val += " and " + where;
            }
            if (ArbDbGlobal.con().getCount(table, val) == 0)
                return true;
        } catch (Exception e) {
            addError("DB242", e);
        }
        return false;
    }
    // فحص الحقل
    public static boolean checkField(String table, String fieldName, String name, String where) {
        try {
            // Generalises checkName to any column; fieldName is inserted as given, and only the
            // value passes through restoreCurrectSQL.
            String val = " " + fieldName + " = '" + ArbDbGlobal.restoreCurrectSQL(name) + "' ";
            if (!where.equals("")) {
                val += " and " + where;
            }
            if (ArbDbGlobal.con().getCount(table, val) == 0)
                return true;
        } catch (Exception e) {
            addError("DB238", e);
        }
        return false;
    }
    public static boolean checkField(String table, String fieldName, String name, String guid, String where) {
        try {
            // GUID-excluding form of checkField, used when an existing record is edited.
            String val = " GUID <> '" + guid + "' and " + fieldName + " = '" + ArbDbGlobal.restoreCurrectSQL(name) + "' ";
            if (!where.equals("")) {
                val += " and " + where;
            }
            if (ArbDbGlobal.con().getCount(table, val) == 0)
                return true;
        } catch (Exception e) {
            addError("DB242", e);
        }
        return false;
    }
    // فحص الباركود
    public static boolean checkBarcode(String table, String barcode) {
        try {
            // A barcode counts as taken if it appears in any of the three barcode columns. This
            // form takes no extra where clause.
            String barcodeSQL = ArbDbGlobal.restoreCurrectSQL(barcode);
            String val = " (Barcode = '" + barcodeSQL + "' or Barcode2 = '" + barcodeSQL + "' or Barcode3 = '" + barcodeSQL + "') ";
            if (ArbDbGlobal.con().getCount(table, val) == 0)
                return true;
        } catch (Exception e) {
            addError("DB241", e);
        }
        return false;
    }
    public static boolean checkBarcode(String table, String barcode, String guid) {
        try {
            String barcodeSQL = ArbDbGlobal.restoreCurrectSQL(barcode);
            // Same three-column test, skipping the record with this GUID.
            String val = " (GUID <> '" + guid + "') and (Barcode = '" + barcodeSQL + "' or Barcode2 = '" + barcodeSQL + "' or Barcode3 = '" + barcodeSQL + "') ";
            if (ArbDbGlobal.con().getCount(table, val) == 0)
                return true;
        } catch (Exception e) {
            addError("DB240", e);
        }
        return false;
    }

    // تعيين الخريطة
    public static void setLayoutLang(ArbLangActivity activityLang, int layoutID) {
        // The view is cast to LinearLayout; any other view type throws, and the error is logged
        // without applying the language.
        LinearLayout layout = null;
        try {
            layout = (LinearLayout) activityLang.findViewById(layoutID);
            activityLang.setLayoutLang(layout);
        } catch (Exception e) {
            addError("DB068", e);
        }
    }
    // تعيين النص
    public static String getLang(String name) {
        // إذا لم يتم تحديد اللغة والخرائط
        if (lang == null)
            return name;
        // Translation runs through three steps. The ArbLang lookup comes first, then the Arabic
        // word substitutions (only when the conversion type is EngToArb), and finally the
        // Translation table replacements.
        String val = lang.getLang(name);
        if (lang.defType == ArbLang.TConvertType.EngToArb)
            val = repairWordArb(val);
        val = repairTranslation(val);
        return val;
    }
    /**
     * Without a loaded language, the plain string resource is returned and neither substitution
     * step runs.
     */
    public static String getLang(int stringId) {
        // إذا لم يتم تحديد اللغة والخرائط
        if (lang == null)
            return activity.getString(stringId);
        String val = lang.getLang(stringId);
        if (lang.defType == ArbLang.TConvertType.EngToArb)
            val = repairWordArb(val);
        val = repairTranslation(val);
        return val;
    }
    public static String getLangPrinter(int stringId) {
        if (langPrinter == null) {
            // The printer language is loaded lazily on first use from
            // ArbDbSetting.indexLangPrinter, and can be separate from the screen language.
            ArbDbGlobal.reloadLangPrinter(activity, ArbDbSetting.indexLangPrinter);
        }
        // إذا لم يتم تحديد اللغة والخرائط
        if (langPrinter == null)
            return activity.getString(stringId);
        String val = langPrinter.getLang(stringId);
        if (langPrinter.defType == ArbLang.TConvertType.EngToArb)
            val = repairWordArb(val);
        val = repairTranslation(val);
        return val;
    }
    /**
     * When isUseCustClient is on, this swaps the Arabic words for customer and customers to the
     * other wording. The Arabic debit and credit words are replaced by nameDebit and nameCredit
     * when those settings are not empty. The replacements also hit the words inside longer text.
     */
    public static String repairWordArb(String val) {
        if (ArbDbSetting.isUseCustClient) {
            if (val.contains("الزبون"))
                val = val.replace("الزبون", "العميل");
            if (val.contains("الزبائن"))
                val = val.replace("الزبائن", "العملاء");
        }
        if (!ArbDbSetting.nameDebit.equals("") && val.contains("مدين"))
            val = val.replace("مدين", ArbDbSetting.nameDebit);
        if (!ArbDbSetting.nameCredit.equals("") && val.contains("دائن"))
            val = val.replace("دائن", ArbDbSetting.nameCredit);
        return val;
    }
    /**
     * In partial mode, every entry is applied in Number order as a substring replacement. In exact
     * mode, a whole-string match replaces the result, and later entries compare against that new
     * result. For example, entries A→B then B→C turn input A into C. An error returns the input
     * unchanged.
     */
    public static String repairTranslation(String val) {
        if (translation == null)
            return val;
        try {
            String result = val;
            if (ArbDbSetting.isUsePartialTranslations) {
                for (int i = 0; i < translation.length; i++) {
                    String orginal = translation[i].Name;
                    if (result.contains(orginal)) {
                        result = result.replace(orginal, translation[i].Value);
                    }
                }
            } else {
                for (int i = 0; i < translation.length; i++) {
                    if (result.equals(translation[i].Name)) {
                        result = translation[i].Value;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            addError("DB240", e);
        }
        return val;
    }

    public static void reloadTranslation() {
        ArbDbCursor dt = null;
        try {
            // Translations are read through conSync(), so they follow the same online/sync routing
            // as other synced data.
            dt = ArbDbGlobal.conSync().rawQuery("select Name, Value from Translation order by Number");
            dt.moveToFirst();
            // An empty table resets translation to null rather than leaving an empty array, which
            // makes repairTranslation skip work.
            if (dt.getCountRow() == 0) {
                translation = null;
                return;
            }
            translation = new ArbDbClass.Translation[dt.getCountRow()];
            // k starts at -1 and is raised before each use, so the first row lands at index 0 and
            // the array size from getCountRow matches the rows walked.
            int k = -1;
            while (!dt.isAfterLast()) {
                k++;
                translation[k] = new ArbDbClass.Translation();
                translation[k].Name = dt.getStr("Name");
                translation[k].Value = dt.getStr("Value");
                dt.moveToNext();
            }


        } catch (Exception e) {
            addError("DB240", e);
        } finally {
            try {
                if (dt != null)
                    dt.close();
            } catch (Exception e) {
                addError("DB240", e);
            }
        }
    }

    // تعيين الألوان الرئيسية
    public static void setColorLayout(ArbStyleActivity activity, int layoutMainId) {
        // Short forms default to isFullColor true and to an activity rather than a dialog.
        setColorLayout(activity, layoutMainId, true);
    }
    public static void setColorLayout(ArbStyleActivity activity, int layoutMainId, boolean isFullColor) {
        setColorLayout(activity, null, layoutMainId, isFullColor);
    }
    public static void gravityTextView(Dialog dialog, int layoutMainId) {
        activity.gravityTextView(dialog, layoutMainId);
    }

    public static void setColorLayout(ArbStyleActivity activity, Dialog dialog, int layoutMainId, boolean isFullColor) {
        // Sizing is applied first and always; recolouring then maps resources from the previous
        // style (styleIndexOld) to the current one (styleIndex). Index 0 is the default palette, 1
        // the blue one and 2 the green one.
        try {
            if (activity != null)
                ArbDbGlobal.activity.setSizeLayout(activity, layoutMainId, ArbDbSetting.typeSize);
            else
                ArbDbGlobal.activity.setSizeLayout(dialog, layoutMainId, ArbDbSetting.typeSize);
            // Switching back to the default palette happens only from blue or green, and
            // isFullColor has no effect here.
            if (ArbDbSetting.styleIndex == 0) {

                if (ArbDbSetting.styleIndexOld == 1) {
                    // Slot 0 carries drawable ids for the button background, set after
                    // construction with zeros; slots 1 to 5 are colour resource pairs for title,
                    // border, background, main title and part background.
                    ArbDbClass.ColorLayout[] colorLayout = new ArbDbClass.ColorLayout[6];
                    colorLayout[0] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button_blue;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button;
                    colorLayout[1] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_blue, R.color.arb_db_back_title);
                    colorLayout[2] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_blue, R.color.arb_db_border);
                    colorLayout[3] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_blue, R.color.arb_db_background);
                    colorLayout[4] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_blue, R.color.arb_db_back_title_main);
                    colorLayout[5] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_blue, R.color.arb_db_back_part);
                    if (activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutMainId, colorLayout);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutMainId, colorLayout);
                    }
                } else if (ArbDbSetting.styleIndexOld == 2) {
                    ArbDbClass.ColorLayout[] colorLayout = new ArbDbClass.ColorLayout[6];
                    colorLayout[0] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button_green;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button;
                    colorLayout[1] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_green, R.color.arb_db_back_title);
                    colorLayout[2] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_green, R.color.arb_db_border);
                    colorLayout[3] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_green, R.color.arb_db_background);
                    colorLayout[4] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_green, R.color.arb_db_back_title_main);
                    colorLayout[5] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_green, R.color.arb_db_back_part);
                    if (activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutMainId, colorLayout);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutMainId, colorLayout);
                    }
                }
            } else if (ArbDbSetting.styleIndex == 1) {

                // With isFullColor true, the mapping always starts from the default palette, even
                // when the old style was green. For example, styleIndex 1 with styleIndexOld 2 and
                // isFullColor false maps green to blue, while the same with isFullColor true maps
                // default to blue. Old 1 with isFullColor false changes nothing.
                if (ArbDbSetting.styleIndexOld == 0 || isFullColor) {
                    ArbDbClass.ColorLayout[] colorLayout = new ArbDbClass.ColorLayout[6];
                    colorLayout[0] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button_blue;
                    colorLayout[1] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title, R.color.arb_db_back_title_blue);
                    colorLayout[2] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border, R.color.arb_db_border_blue);
                    colorLayout[3] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background, R.color.arb_db_background_blue);
                    colorLayout[4] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main, R.color.arb_db_back_title_main_blue);
                    colorLayout[5] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part, R.color.arb_db_back_part_blue);
                    if (activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutMainId, colorLayout);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutMainId, colorLayout);
                    }
                } else if (ArbDbSetting.styleIndexOld == 2) {
                    ArbDbClass.ColorLayout[] colorLayout = new ArbDbClass.ColorLayout[6];
                    colorLayout[0] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button_green;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button_blue;
                    colorLayout[1] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_green, R.color.arb_db_back_title_blue);
                    colorLayout[2] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_green, R.color.arb_db_border_blue);
                    colorLayout[3] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_green, R.color.arb_db_background_blue);
                    colorLayout[4] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_green, R.color.arb_db_back_title_main_blue);
                    colorLayout[5] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_green, R.color.arb_db_back_part_blue);
                    if (activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutMainId, colorLayout);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutMainId, colorLayout);
                    }
                }
            } else if (ArbDbSetting.styleIndex == 2) {

                // Mirrors the blue branch: default to green when the old style is 0 or isFullColor
                // is set, otherwise blue to green only when the old style is 1.
                if (ArbDbSetting.styleIndexOld == 0 || isFullColor) {
                    ArbDbClass.ColorLayout[] colorLayout = new ArbDbClass.ColorLayout[6];
                    colorLayout[0] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button_green;
                    colorLayout[1] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title, R.color.arb_db_back_title_green);
                    colorLayout[2] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border, R.color.arb_db_border_green);
                    colorLayout[3] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background, R.color.arb_db_background_green);
                    colorLayout[4] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main, R.color.arb_db_back_title_main_green);
                    colorLayout[5] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part, R.color.arb_db_back_part_green);
                    if (activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutMainId, colorLayout);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutMainId, colorLayout);
                    }
                } else if (ArbDbSetting.styleIndexOld == 1) {
                    ArbDbClass.ColorLayout[] colorLayout = new ArbDbClass.ColorLayout[6];
                    colorLayout[0] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button_blue;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button_green;
                    colorLayout[1] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_blue, R.color.arb_db_back_title_green);
                    colorLayout[2] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_blue, R.color.arb_db_border_green);
                    colorLayout[3] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_blue, R.color.arb_db_background_green);
                    colorLayout[4] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_blue, R.color.arb_db_back_title_main_green);
                    colorLayout[5] = new ArbDbClass.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_blue, R.color.arb_db_back_part_green);
                    if (activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutMainId, colorLayout);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutMainId, colorLayout);
                    }
                }
            }
        } catch (Exception e) {
            addError("DB158", e);
        }
    }
    /**
     * تعيين اللغة
     */
    public static void reloadLang(ArbDbStyleActivity activityLang, int indexLang1) {
        // A previous language object is reset to its default and applied to layout_main before
        // being replaced, so the main layout is refreshed through the old object first.
        try {
            if (lang != null) {
                lang.setDefault();
                setLayoutLang(activityLang, R.id.layout_main);
            }
            lang = new ArbLang(activityLang);
            int indexEng = ArbFile.getRawID(activityLang, "lang_en");
            int indexArb = ArbFile.getRawID(activityLang, "lang_ar");
            int indexLatine = ArbInfo.getFileLang(activityLang, indexLang1);
            // Index 2 or more loads the latin file from ArbInfo.getFileLang with EngToLat. Index 1
            // uses EngToArb, and 0 or a negative index uses no conversion.
            if (indexLang1 >= 2)
                lang.load(indexEng, indexArb, indexLatine, ArbLang.TConvertType.EngToLat);
            else if (indexLang1 == 1)
                lang.load(indexEng, indexArb, indexLatine, ArbLang.TConvertType.EngToArb);
            else
                lang.load(indexEng, indexArb, indexLatine, ArbLang.TConvertType.None);


        } catch (Exception e) {
            addError("DB067", e);
        }
    }
    public static void reloadLangPrinter(Context context, int indexLang1) {
        try {
            // Uses the same index rules as reloadLang but touches no layouts, so it can run from
            // any Context.
            langPrinter = new ArbLang(context);
            int indexEng = ArbFile.getRawID(context, "lang_en");
            int indexArb = ArbFile.getRawID(context, "lang_ar");
            int indexLatine = ArbInfo.getFileLang(context, indexLang1);
            if (indexLang1 >= 2)
                langPrinter.load(indexEng, indexArb, indexLatine, ArbLang.TConvertType.EngToLat);
            else if (indexLang1 == 1)
                langPrinter.load(indexEng, indexArb, indexLatine, ArbLang.TConvertType.EngToArb);
            else
                langPrinter.load(indexEng, indexArb, indexLatine, ArbLang.TConvertType.None);
        } catch (Exception e) {
            addError("DB067", e);
        }
    }
    public static boolean isApplication1() {
        // These seven modes get a per-database data folder in openConnection.
        return (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp ==  ArbDbTypeApp.ModeApp.Business1 || ArbDbTypeApp.modeApp ==  ArbDbTypeApp.ModeApp.Simplified
                || ArbDbTypeApp.modeApp ==  ArbDbTypeApp.ModeApp.POS || ArbDbTypeApp.modeApp ==  ArbDbTypeApp.ModeApp.SmartPos
                || ArbDbTypeApp.modeApp ==  ArbDbTypeApp.ModeApp.Distribution || ArbDbTypeApp.modeApp ==  ArbDbTypeApp.ModeApp.Pocket);
    }
    // check if the POS part is shown
    public static boolean isShowPos() {
        // True only when the POS part setting is on and the mode is Account, POS or Distribution.
        if (ArbDbSetting.isPartPos && (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp ==  ArbDbTypeApp.ModeApp.POS
                || ArbDbTypeApp.modeApp ==  ArbDbTypeApp.ModeApp.Distribution))
            return true;
        return false;
    }
    public static boolean isAppSync() {
        // These seven modes store connection type 4 in loadDatabase and are refused a local
        // SQLite2 main database in openConnection.
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer
                || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display
                || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1
                || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery
                || ArbDbTypeApp.modeApp ==  ArbDbTypeApp.ModeApp.Part
                || ArbDbTypeApp.modeApp ==  ArbDbTypeApp.ModeApp.Catalogue
                || ArbDbTypeApp.modeApp ==  ArbDbTypeApp.ModeApp.Admin1)
            return true;
        else
            return false;
    }
    // تعيين الخريطة
    public static void setLayoutLang(Dialog dialog, int layoutID) {
        LinearLayout layout = null;
        try {
            // The dialog's layout is translated through the static activity, so activity must be
            // set even when a dialog is passed.
            layout = (LinearLayout) dialog.findViewById(layoutID);
            activity.setLayoutLang(layout);
        } catch (Exception e) {
            addError("DB129", e);
        }
    }
    // قراءة السنة
    public static String getYearNow() {
        try {
            Date dt = new Date();
            // Locale.US keeps the digits ASCII whatever the device locale is.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.US);
            return format.format(dt);
        } catch (Exception e) {
            addError("DB128", e);
        }
        return "";
    }
    // قراءة التاريخ
    public static String getDateNow() {
        try {
            Date dt = new Date();
            // The time part is the literal text 00:00:00, so every value falls on midnight of the
            // current day.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
            return format.format(dt);
        } catch (Exception e) {
            addError("DB128", e);
        }
        return "";
    }
    public static String getDayName(String dateText) {
        try {
            // Expects the yyyy-MM-dd layout at fixed positions 0-3, 5-6 and 8-9. Shorter text
            // throws, and the method then returns "".
            int year = ArbConvert.StrToInt(dateText.substring(0, 4).trim());
            int month = ArbConvert.StrToInt(dateText.substring(5, 7).trim());
            int day = ArbConvert.StrToInt(dateText.substring(8, 10).trim());
            Calendar calendar = Calendar.getInstance();
            //to set date, pass day, month and year to the calendar object
            calendar.set(year, month - 1, day);
            Date date = calendar.getTime();
            // No Locale is passed, so the day name comes out in the device's default language,
            // unlike the other formats here.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            return sdf.format(date);
        } catch (Exception e) {
            addError("DB128", e);
        }
        return "";
    }
    // قراءة التاريخ و الوقت
    public static String getDateTimeNow() {
        try {
            Date dt = new Date();
            // Uses the same layout as getDateNow but with the real time of day, and ModifiedDate
            // stamps use it.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return format.format(dt);
        } catch (Exception e) {
            addError("DB130", e);
        }
        return "";
    }
    // قراءة الوقت
    public static String getTimeNow() {
        try {
            Date dt = new Date();
            final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
            return format.format(dt);
        } catch (Exception e) {
            addError("DB131", e);
        }
        return "";
    }
    public static String getDateNowText() {
        try {
            Date dt = new Date();
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return format.format(dt);
        } catch (Exception e) {
            addError("DB131", e);
        }
        return "";
    }
    public static String getTimeNowShort() {
        try {
            Date dt = new Date();
            final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
            return format.format(dt);
        } catch (Exception e) {
            addError("DB131", e);
        }
        return "";
    }

    //إظهار رسالة
    public static void showMesSupportedDemo() {
        // Both demo messages go through showMes, so they are translated and posted to the UI
        // thread.
        showMes(R.string.meg_service_not_supported_limited);
    }
    public static void showMesLargerDemo() {
        showMes(R.string.meg_number_larger_limited);
    }
    public static void showMes(final String mes) {
        try {
            // Posting to the UI thread lets background code call this; the text is translated when
            // a language is loaded.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (lang == null)
                            toastMakeText(mes);
                        else
                            toastMakeText(ArbDbGlobal.getLang(mes));
                    } catch (Exception e) {
                        ArbGlobal.addError("DB132", e);
                    }
                }
            });

        } catch (Exception e) {
            addError("DB132", e);
        }
    }

    public static void showMes(final int meg) {
        try {
            // Resource form: the plain string resource is shown without a language, otherwise the
            // translated text.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (lang == null)
                            toastMakeText(activity.getString(meg));
                        else
                            toastMakeText(ArbDbGlobal.getLang(meg));
                    } catch (Exception e) {
                        ArbGlobal.addError("DB135", e);
                    }
                }
            });

        } catch (Exception e) {
            addError("DB185", e);
        }
    }

    /**
     * Collects messages shown close together, so each new toast shows all recent lines joined by
     * newlines.
     */
    public static String makeTextHold = "";
    public static void toastMakeText(String makeTextParam) {
        try {
            // For example, two calls one second apart show "first" and then "first\nsecond". Each
            // call schedules its own reset 3000 ms later, so the first reset can clear the text
            // while a later call's window is still open.
            if (makeTextHold.equals(""))
                makeTextHold = makeTextParam;
            else
                makeTextHold += "\n" + makeTextParam;
            Toast.makeText(activity, makeTextHold, Toast.LENGTH_SHORT).show();
            // A Handler built with no arguments binds to the calling thread's Looper, which is why
            // showMes calls this from the UI thread.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            makeTextHold = "";
                        }
                    },
                    3000);
        } catch (Exception e) {
            addError("DB185", e);
        }
    }

    public static String getFieldName() {
        // Picks LatinName when isUseLatinName is on; getFieldLatinName returns the other column,
        // so the two methods always differ.
        if (ArbDbSetting.isUseLatinName)
            return "LatinName";
        else
            return "Name";
    }
    public static String getFieldLatinName() {
        if (!ArbDbSetting.isUseLatinName)
            return "LatinName";
        else
            return "Name";
    }
    public static void setSizeTextView(TextView view) {
        setSizeTextView(activity, view);
    }

    public static void setSizeTextView(ArbDbStyleActivity activityThis, TextView view) {
        try {
            // The passed activity is preferred, with the static one as fallback; with both null
            // nothing happens.
            if (activityThis != null)
                activityThis.setSizeTextView(view, ArbDbSetting.typeSize);
            else if (activity != null)
                activity.setSizeTextView(view, ArbDbSetting.typeSize);
        } catch (Exception e) {
            addError("DB196", e);
        }
    }
    public static int getRowDefaultColor() {
        try {
            // The grid row colour follows the current style: 2 gives green, 1 gives blue and
            // anything else the default. An error returns 0.
            if (ArbDbSetting.styleIndex == 2)
                return activity.getResources().getColor(R.color.arb_db_back_grid_green);
            else if (ArbDbSetting.styleIndex == 1)
                return activity.getResources().getColor(R.color.arb_db_back_grid_blue);
            else
                return activity.getResources().getColor(R.color.arb_db_back_grid);
        } catch (Exception e) {
            addError("DB247", e);
        }
        return 0;
    }

    public static int getRowSelectColor() {
        // Unlike getRowDefaultColor, this has no error handling, so a null activity throws to the
        // caller.
        return activity.getResources().getColor(R.color.arb_db_select_row);
    }

    /**
     *  قراءة الرقم الأخير في النص
     */
    private static int strToIntLast(String text) {
        // Scans from the end for the last run of digits. For example, "AB123" gives 123; "12AB"
        // skips the trailing letters and gives 12; "INV-12A7" gives 7 because the 'A' closes the
        // run; "ABC" gives 0. An exception returns 1.
        try {
            String textNumber = "";
            int posNumberStart = -1;
            int posNumberEnd = -1;
            for (int i = text.length() - 1; i >= 0 ; i--) {
                String val = text.substring(i, i + 1);
                if (val.equals("0") || val.equals("1") || val.equals("2") || val.equals("3") || val.equals("4") || val.equals("5") || val.equals("6") || val.equals("7") || val.equals("8") || val.equals("9")) {
                    if (posNumberStart == -1)
                        posNumberStart = i;
                    if (posNumberStart >= 0 && posNumberEnd == -1)
                        textNumber = val + textNumber;
                } else if (posNumberStart > i && posNumberEnd == -1) {
                    posNumberEnd = i;
                }
            }
            int val = 0;
            if (!textNumber.equals(""))
                val = ArbConvert.StrToInt(textNumber, 0);
            return val;
        } catch (Exception e) {
            addError("DB017", e);
        }
        return 1;
    }

    /**
     *  الكود التالي
     */
    private static String getCodeNext(String valMax) {
        // Empty or blank text gives "1"; otherwise the last number plus one is returned as plain
        // digits, dropping any prefix. For example, "AB123" gives "124" and "ABC" gives "1".
        try {
            valMax = valMax.trim();
            if (valMax.equals(""))
                return "1";
            else if (!valMax.equals(""))
                return Integer.toString(strToIntLast(valMax) + 1);
        } catch (Exception e) {
            addError("DB015", e);
        }
        return "1";
    }

    /**
     *  قراءة الكود من الحقل والجدول
     */
    public static String getCode(String tableName) {
        // Short form using the Code column and no filter.
        return getCode(tableName, "Code", "");
    }

    public static String checkCodeRepeter(String tableName, String fieldCode, String code, String where) {
        try {
            // Returns the code as given when free; otherwise it counts up from its numeric value
            // plus one until a free code is found. For example, with 5 and 6 taken, a request for
            // "5" returns "7". Errors return the input code.
            String cond = "";
            if (!where.equals(""))
                cond += where + " and ";
            cond += fieldCode + " = '" + code + "'";
            if (ArbDbGlobal.con().getCount(tableName, cond) == 0)
                return code;
            // بعد فحص الكود مرة أولى
            int codeInt = ArbConvert.StrToInt(code) + 1;
            cond = "";
            if (!where.equals(""))
                cond += where + " and ";
            cond += fieldCode + " = '" + Integer.toString(codeInt) + "'";
            while (ArbDbGlobal.con().getCount(tableName, cond) > 0) {
                codeInt++;
                cond = "";
                if (!where.equals(""))
                    cond += where + " and ";
                cond += fieldCode + " = '" + Integer.toString(codeInt) + "'";
            }
            return Integer.toString(codeInt);
        } catch (Exception e) {
            addError("DB089", e);
        }
        return code;
    }

    /**
     * Finds the row whose code is numerically highest, generates the next code from it, and then
     * skips past any code that is already used. An error returns "".
     */
    public static String getCode(String tableName, String fieldCode, String where) {
        String val1 = "";
        String codeNext = "";
        try {
            String sql = " select " + fieldCode + " as Code from " + tableName + " where ";
            // The dialect picks the integer cast: CONVERT to INTEGER on MSSQL, CONVERT to UNSIGNED
            // INTEGER on MySQL and Web, and CAST to bigint otherwise. Comparing as numbers makes
            // "12" beat "9", which text ordering would not.
            if (getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
                sql += " (CONVERT(INTEGER, " + fieldCode + ") = (SELECT Max(COALESCE(CONVERT(INTEGER, " + fieldCode + "), 0)) ";
            else if (getTypeCon() == ArbSQLClass.TypeSQL.MySQL || getTypeCon() == ArbSQLClass.TypeSQL.Web)
                sql += " (CONVERT(" + fieldCode + ", UNSIGNED INTEGER) = (SELECT Max(COALESCE(CONVERT(" + fieldCode + ", UNSIGNED INTEGER), 0)) ";
            else
                sql += " (CAST([" + fieldCode + "] as bigint) = (SELECT Max(COALESCE(CAST([" + fieldCode + "] as bigint), 0)) ";
            sql += " from " + tableName + " ";

            // The filter is applied both in the max subquery and on the outer rows, so the maximum
            // and the row read come from the same subset.
            if (!where.equals(""))
                sql += " where " + where;
            sql += " )) ";

            if (!where.equals(""))
                sql += " and " + where;

            // قراءة الكود
            val1 = ArbDbGlobal.con().getValueSQL(sql, "Code", "");
            // get next code
            if (!val1.equals("")) {
                codeNext = ArbDbGlobal.getCodeNext(val1);
            } else {
                // With no numeric code found, numbering continues from the highest Number column
                // instead. For example, a max Number of 40 gives "41".
                codeNext = ArbDbGlobal.getMaxNumber(tableName, where) + "";
                codeNext = ArbDbGlobal.getCodeNext(codeNext);
            }
            // A final uniqueness pass covers a gap between the computed value and what is stored,
            // such as "13" already existing, which then gives "14".
            codeNext = checkCodeRepeter(tableName, fieldCode, codeNext, where);
            return codeNext;
        } catch (Exception e) {
            addError("DB227", e);
        }
        return "";
    }
    // تحديث رصيد المواد
    public static void setMaterialQty(String materialGUID, double qty) throws Exception {
        // التحقق من الإعدادات
        if (!ArbDbSetting.isMatWarehouseAuto) {
            return;
        }
        // Adds qty to Qty, so a negative value subtracts, and stamps ModifiedDate. Nothing runs
        // when automatic warehouse quantities are off.
        String sql = " update Materials set " +
                " Qty = Qty + " + Double.toString(qty) + ", " +
                "ModifiedDate = '" + ArbDbGlobal.getDateTimeNow() + "' " +
                " where GUID = '" + materialGUID + "'";
        // Store users write through conSync(), an MSSQL con() gets no update here, and all other
        // cases use con().
        if (isStoreUser)
            ArbDbGlobal.conSync().execSQL(sql);
            // MSSQL
        else if (getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
            ;
            // تعديل رصيد المواد
        else
            ArbDbGlobal.con().execSQL(sql);
    }
    // تحديث رصيد المواد
    public static void setMaterialQtyPos(String materialGUID, double qty, double qtyBonus) throws Exception {
        // التحقق من الإعدادات
        if (!ArbDbSetting.isMatWarehouseAuto) {
            return;
        }
        // Bonus quantity is added together with qty into QtyPos. For example, qty 3 with bonus 1
        // adds 4.
        String sql = " update Materials set " +
                " QtyPos = QtyPos + " + Double.toString(qty + qtyBonus) + ", " +
                "ModifiedDate = '" + ArbDbGlobal.getDateTimeNow() + "' " +
                " where GUID = '" + materialGUID + "'";
        if (isStoreUser)
            ArbDbGlobal.conSync().execSQL(sql);
            // MSSQL
        else if (getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
            ;
            // تعديل رصيد المواد
        else
            ArbDbGlobal.con().execSQL(sql);
    }
    // حذف تعديلات الرصيد للمواد
    public static void deleteMaterialQty(String tableName, String parentGUID, boolean isReverse, boolean isOragePos) throws Exception {
        // Reapplies each detail line of the parent document to material stock, negated when
        // isReverse is set so a saved document's effect can be undone. Query exceptions propagate,
        // but the cursor is still closed in finally.
        ArbDbCursor dt = null;
        // التحقق من الإعدادات
        if (!ArbDbSetting.isMatWarehouseAuto)
            return;
        // MSSQL connections are skipped entirely, matching the quantity setters that do nothing
        // there.
        if (getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
            return;
        double matQty = 0;
        double matQtyBonus = 0;
        String sql = " select MaterialGUID, Qty, BonusQty from " + tableName + " where ParentGUID = '" + parentGUID + "' ";
        try {
            dt = ArbDbGlobal.con().rawQuery(sql);
            dt.moveToFirst();
            while (!dt.isAfterLast()) {
                String materialGUID = dt.getGuid("MaterialGUID");
                matQty = dt.getDouble("Qty");
                matQtyBonus = dt.getDouble("BonusQty");
                // For example, a line with Qty 5 and BonusQty 2 reversed changes QtyPos by -7 on
                // the POS path, but Qty by only -5 on the other path, which ignores the bonus.
                if (isReverse) {
                    matQty = matQty * -1;
                    matQtyBonus = matQtyBonus * -1;
                }
                if (isOragePos)
                    setMaterialQtyPos(materialGUID, matQty, matQtyBonus);
                else
                    setMaterialQty(materialGUID, matQty);
                dt.moveToNext();
            }
        } finally {
            if (dt != null) {
                dt.close();
            }
        }
    }
    // حذف الصورة
    public static void freeBitmap(Bitmap bm) {
        try {
            // Already-recycled or null bitmaps are left alone, so calling this twice is harmless.
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        } catch (Exception e) {
            addError("DB260", e);
        }
    }
    /**
     * Gives the tax amount for a tax percentage, or 0 when the rate is 0. Type 0 treats withTax as
     * tax-inclusive and returns the included tax negated: 115 at 15 gives 115/1.15 = 100, so -15.
     * Other types return withTax × tax / 100, so 100 at 15 gives 15.
     */
    public static double getTax1(double withTax, double tax, int taxTypeId) {
        if (tax == 0)
            return 0;
        double taxValue;
        // Incl
        if (taxTypeId == 0) {
            taxValue = -1 * (withTax - (withTax / (1 + (tax / 100))));
        } else {
            taxValue = withTax * tax / 100;
        }
        try {
            // The result is rounded by formatting it as a price and parsing it back, so its
            // precision follows the price format.
            return ArbConvert.StrToDouble(ArbDbFormat.price(taxValue));
        } catch (Exception e) {
            addError("DB261", e);
        }
        return 0;
    }
    // عرض التاريخ
    public static String getDateBackup() {
        // Underscores keep the text usable in backup file names.
        Date dt = new Date();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        return format.format(dt);
    }
    // عرض التاريخ
    public static String getTimeBackup() {
        Date dt = new Date();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US);
        return format.format(dt);
    }
    // Open Barcode
    public static void openBarcode(ArbDbStyleActivity activityThis) {
        // Request code 6 by default; the scanned result arrives in the caller's onActivityResult
        // under that code.
        openBarcode(activityThis, 6);
    }
    public static void openBarcode(ArbDbStyleActivity activityThis, int index) {
        try {
            Intent intent = new Intent(activityThis, ArbBarcodeActivity.class);
            activityThis.startActivityForResult(intent, index);
        } catch (Exception e) {
            addError("DB269", e);
        }
    }
    // Open File Manger
    public static void openFileManger(ArbDbStyleActivity activityThis) {
        // Defaults to images with request code 5; the default folder is created after the picker
        // is launched.
        openFileManger(activityThis, "image/*", 5);
        ArbDbSdcard.createPathDef();
    }
    public static void openFileManger(ArbDbStyleActivity activityThis, int index) {
        openFileManger(activityThis, "image/*", index);
        ArbDbSdcard.createPathDef();
    }

    /**
     * Opens the system chooser for ACTION_GET_CONTENT limited to the given MIME type.
     */
    private static void openFileMangerOut(ArbDbStyleActivity activity, String extension, int index) {
        try {
            addMes("openFileMangerOut type: " + extension);
            Intent intent = new Intent();
            intent.setType(extension);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(Intent.createChooser(intent, "Select File"), index);
        } catch (Exception e) {
            addError("DB262", e);
        }
    }

    public static void openFileManger(final ArbDbStyleActivity activity, final String extension, final int index) {
        try {
            // When the setting asks for the system picker, it is used directly. Otherwise a
            // specific external file manager is launched with its own action and a type extra, and
            // if it is missing or fails to start, the install prompt is shown.
            if (ArbDbSetting.isFileMangerOut1) {
                openFileMangerOut(activity, extension, index);
                return;
            }
            boolean isFind = false;
            try {
                if (ArbSystem.isPackageExisted(activity, "com.goldensoft.filemanager")) {
                    Intent intent = new Intent("com.goldensoft.filemanager.get");
                    intent.putExtra("type", extension);
                    activity.startActivityForResult(intent, index);
                } else {
                    isFind = true;
                }
            } catch (Exception e) {
                isFind = true;
            }
            if (isFind) {
                openAppDialogFile(activity, extension, index, "com.goldensoft.filemanager");
            }
        } catch (Exception e) {
            addError("DB263", e);
        }
    }

    /**
     * OK hands the identifier to ArbInternet.openApp without picking a file in this call; Cancel
     * falls back to the system chooser.
     */
    public static void openAppDialogFile(final ArbDbStyleActivity activity, final String extension, final int index, final String appIdentifier) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getLang(R.string.mes_best_installation_file_manager));
        builder.setNeutralButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ArbInternet.openApp(activity, appIdentifier);
            }
        });
        builder.setNegativeButton(getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openFileMangerOut(activity, extension, index);
            }
        });
        builder.show();
    }
    public static int getColorHex(int colorDB) {
        // Stored colours are RGB without alpha. A negative value already has its top bit set and
        // is returned as is. Otherwise the hex text is padded to six digits and then prefixed with
        // F to eight, making it opaque. For example, 6699 becomes "1a2b", then "001a2b", then
        // "FF001a2b".
        if (colorDB < 0)
            return colorDB;
        long colorInt = 0;
        try {
            String color = Integer.toHexString(colorDB);
            while (color.length() < 6)
                color = "0" + color;
            while (color.length() < 8)
                color = "F" + color;
            // The value is parsed as a long because eight hex digits can exceed Integer.MAX_VALUE;
            // the cast back keeps the ARGB bits.
            colorInt = Long.parseLong(color, 16);
        } catch (Exception e) {
            addError("DB270", e);
            return colorDB;
        }
        return (int) colorInt;
    }
    public static int getColorHexTrans(int colorDB) {
        if (colorDB < 0)
            return colorDB;
        long colorInt = 0;
        try {
            String color = Integer.toHexString(colorDB);
            while (color.length() < 6)
                color = "0" + color;
            while (color.length() < 8)
                color = "F" + color;
            // Same as getColorHex, but the first alpha digit becomes C, giving alpha 0xCF (about
            // 81% opacity). For example, "FF001a2b" becomes "CF001a2b".
            color = "C" + color.substring(1);
            colorInt = Long.parseLong(color, 16);
        } catch (Exception e) {
            addError("DB270", e);
            return colorDB;
        }
        return (int) colorInt;
    }
    public static int getColorDB(int colorHex) {
        // This is the reverse of getColorHex. Positive values are already stored form, and zero
        // hex-formats to one digit and comes back unchanged. An eight-digit negative value drops
        // its two alpha digits: 0xFF001A2B gives "001a2b", which is 6699.
        if (colorHex > 0)
            return colorHex;
        try {
            String color = Integer.toHexString(colorHex);
            if (color.length() == 8) {
                return (int) Long.parseLong(color.substring(2, 8), 16);
            }
        } catch (Exception e) {
            addError("DB266", e);
        }
        return colorHex;
    }
    public static void addMesCon(String mes) {
        try {
            // Without a connection the message goes to the general log; otherwise it goes to the
            // connection's SQL log.
            if (con() == null) {
                addMes(mes);
                return;
            }
            con().addMesSQL(mes);
        } catch (Exception e) {
            addError("DB271", e);
        }
    }

    public static void showAbout() {
        new ArbDbAbout(activity);
    }
    public static String getStartDateMigrate(String dateStr) {
        // قراءة الوقت من الإعدادات
        if (ArbDbSetting.mergeTime1.equals(""))
            ArbDbSetting.mergeTime1 = "00:00";
        // Keeps the first 11 characters, the yyyy-MM-dd date and its trailing space, and appends
        // the merge time plus seconds. For example, merge time "06:30" gives the date followed by
        // " 06:30:00". An empty setting is written back as "00:00". Input shorter than 11
        // characters throws.
        return dateStr.substring(0, 11) + ArbDbSetting.mergeTime1 + ":00";
    }

    /**
     * Counts consecutive failed connection checks; any success resets it.
     */
    private static int indexConnectOffline = 0;
    /**
     * Only shown when offline work is enabled. Accepting sets isConOffline1 without reopening
     * anything, so later con() calls route to conSync, and the dialog cannot be dismissed without
     * choosing.
     */
    private static void checkMesOffline(final ArbDbStyleActivity activity) {
        if (!ArbDbSetting.isAppOffline)
            return;
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(getLang(R.string.meg_want_work_offline));
            alert.setCancelable(false);
            alert.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isConOffline1 = true;
                }
            });
            alert.setNeutralButton(getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.create().show();
        } catch (Exception e) {
            addError("DB161", e);
        }
    }

    public static boolean isCheckConnect(final ArbDbStyleActivity activity) {
        // A single failure is tolerated. The offline prompt appears on the third consecutive
        // failure (counter above 2) and the counter resets, so, for example, fail, fail, fail
        // shows it once and three more failures are needed to show it again.
        boolean isCon = con().checkConnect();
        if (isCon)
            indexConnectOffline = 0;
        else
            indexConnectOffline++;
        if (indexConnectOffline > 2) {
            final ArbDbStyleActivity activityCheck = activity;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    checkMesOffline(activityCheck);
                }
            });
            indexConnectOffline = 0;
        }
        return isCon;
    }
    public static boolean isSubscriptionMonth() {
        // Returns the subscription setting unchanged.
        if (ArbDbSetting.isSubscription)
            return true;
        return false;
    }
    public static ArbDbClass.CountryRegister getCountryRegister() {
        try {
            // An exact display-agent match takes priority, and it is the only route to Kurdistan
            // and Iraq1.
            String agent = ArbDbSetting.displayAgent.trim();
            if (agent.equals("Agent Alpha"))
                return ArbDbClass.CountryRegister.Turkey;
            else if (agent.equals("Agent Bravo"))
                return ArbDbClass.CountryRegister.Saudi;
            else if (agent.equals("Agent Charlie"))
                return ArbDbClass.CountryRegister.Jordan;
            else if (agent.equals("Agent Delta"))
                return ArbDbClass.CountryRegister.Kurdistan;
            else if (agent.equals("Agent Echo"))
                return ArbDbClass.CountryRegister.Iraq1;
            else if (agent.equals("Agent Foxtrot"))
                return ArbDbClass.CountryRegister.UAE;
            else if (agent.equals("Agent Golf"))
                return ArbDbClass.CountryRegister.Malaysia;
            else if (agent.equals("Agent Hotel"))
                return ArbDbClass.CountryRegister.Lebanon;

            // Without a country setting, the device locale's country code is used. Matching
            // accepts the two-letter code or a country name fragment after upper-casing; anything
            // else, or an error, gives None.
            String displayCountry = ArbDbSetting.displayCountry;
            if (displayCountry.equals(""))
                displayCountry = activity.getResources().getConfiguration().locale.getCountry();
            displayCountry = displayCountry.toUpperCase();
            addMes("displayCountry: " + displayCountry);
            if (displayCountry.equals("TR") || displayCountry.contains("TURKEY"))
                return ArbDbClass.CountryRegister.Turkey;
            else if (displayCountry.equals("SA") || displayCountry.contains("SAUDI"))
                return ArbDbClass.CountryRegister.Saudi;
            else if (displayCountry.equals("JO") || displayCountry.contains("JORDAN"))
                return ArbDbClass.CountryRegister.Jordan;
            else if (displayCountry.equals("AE") || displayCountry.contains("EMIRATES"))
                return ArbDbClass.CountryRegister.UAE;
            else if (displayCountry.equals("MY") || displayCountry.contains("MALAYSIA"))
                return ArbDbClass.CountryRegister.Malaysia;
            else if (displayCountry.equals("LB") || displayCountry.contains("LEBANON"))
                return ArbDbClass.CountryRegister.Lebanon;
        } catch (Exception e) {
            addError("DB065", e);
        }
        return ArbDbClass.CountryRegister.None;
    }

    public static boolean isBalanceZero(double number) {
        boolean isZero = true;
        // A number counts as unbalanced only when all four tests fail to show zero. Because the
        // integer part must also be non-zero, 0.75 or -0.9 still count as zero, while 3.2 counts
        // as non-zero if the price format gives a non-zero text.
        String strNumber = ArbDbFormat.priceFormat(number, true, 0, false);
        int intNumber = Integer.parseInt(String.valueOf((int) number));
        if (!strNumber.equals("0") && !strNumber.equals("") && number != 0 && intNumber != 0) {
            isZero = false;
            addMes("-----------Indus unbalanced: " + Double.toString(number));
            addMes(strNumber);
            addMes(Integer.toString(intNumber));
        }
        return isZero;
    }

    /**
     * إضافة الأخطاء مع فحص الاتصال
     */
    public static void addErrorCheck(String number, Exception e, String text) {
        try {
            // Two specific closed-connection messages trigger a connection check and pass false to
            // addError; every other exception passes true. A null message simply fails both
            // comparisons, and any error inside is swallowed.
            if ("Invalid state, the Connection object is closed.".equals(e.getMessage()) || "I/O Error: Software caused connection abort".equals(e.getMessage())) {
                con().checkConnect();
                addError(number, e, false, text);
            } else {
                addError(number, e, true, text);
            }
        } catch (Exception ex) {
        }
    }

    public static String correctFileTitle(String title) {
        // For example, "a/b 10:30" becomes "a_b 10=30", removing the two characters that cannot
        // appear in file names.
        title = title.replace(":", "=");
        title = title.replace("/", "_");
        return title;
    }

    public static Bitmap encodeQR(int width, String can) {
        try {
            // Empty text gives null instead of an empty code.
            if (can.equals(""))
                return null;
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // The UTF-8 hint lets non-ASCII text, such as Arabic, be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix result = new MultiFormatWriter().encode(can, BarcodeFormat.QR_CODE, width, width, hints);
            // The matrix size is read back from the result instead of assumed from width, and each
            // module is painted black or white into an ARGB_8888 bitmap.
            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mBitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            return mBitmap;

        } catch (Exception e) {
            addError("DB065", e);
        }
        return null;
    }

    public static String getDecodeSearchSpace(String fieldName, String decode) {
        // Text without a space gives "", so the caller keeps its single-term search. Otherwise
        // every word must appear somewhere in the field, joined with AND. For example, "red big
        // box" gives three LIKE terms for red, big and box, the last added after the loop.
        if (!decode.contains(" "))
            return "";
        try {
            int pos = decode.indexOf(" ");
            String cond = "";
            // pos starts above 0 only when the first character is not a space. A leading space
            // therefore skips the loop and, with no condition built, the method returns "".
            while (pos > 0) {
                String val = decode.substring(0, pos).trim();
                decode = decode.substring(pos).trim();
                pos = decode.indexOf(" ");
                if (val.equals(""))
                    continue;
                if (!cond.equals(""))
                    cond += " and ";
                cond += fieldName + " LIKE '%" + ArbDbGlobal.restoreCurrectSQL(val) + "%'";
            }
            if (!cond.equals("") && !decode.equals(""))
                cond += " and " + fieldName + " LIKE '%" + ArbDbGlobal.restoreCurrectSQL(decode) + "%'";
            return cond;
        } catch (Exception e) {
            addError("DB065", e);
        }
        return "";
    }

    public static int getDeviceSave() {
        // Maps the app mode to a device number from 2 to 13; Customer, Pocket and any mode not
        // listed give 0.
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
            return 2;
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)
            return 3;
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
            return 4;
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1)
            return 5;
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
            return 6;
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery)
            return 7;
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue)
            return 8;
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
            return 9;
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1)
            return 10;
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display)
            return 11;
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part)
            return 12;
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            return 13;
        return 0;
    }
}
