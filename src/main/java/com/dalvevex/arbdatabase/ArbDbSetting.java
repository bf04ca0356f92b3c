/*
 * Holds application settings as static fields and persists them in two places: device-level values
 * go to a SharedPreferences file named by getAppName (reloadRegister reads them, writeRegister
 * writes them), and keyed values go to rows of the database Options table, read and written by
 * getStr and setStr and their typed wrappers. An in-memory table, settingHold, caches Options
 * rows: reloadMemorySetting fills it, getStr checks it before querying, the setters keep it in
 * step, and clearMemorySetting drops it. Because reloadMemorySetting builds its query from
 * lastLoginUserGUID, that field must be set first. Many is... methods combine a static flag with
 * the app mode and demo state.
 */
package com.dalvevex.arbdatabase;

import android.content.SharedPreferences;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInfo;

/*options*/
public class ArbDbSetting extends ArbDbStyleActivity{ 
    /**
     * Starts false, but reloadRegister first sets it to true for the Distribution mode and then
     * lets a stored preference override it.
     */
    public static boolean isAppOffline = false;
    /**
     * reloadRegister first makes this false for Account and Business1 and true for other modes,
     * then a stored preference can override it.
     */
    public static boolean isAutoRotate=true;
    public static boolean isMatWarehouseAuto = false, isMatWarehouseHide = false, isMatWarehouseWarning = false, isMatWarehouseAllow = false, isShowQty = false, isCheckBeforeSavingBill = true, isUsePartialTranslations = true;
    public static int styleIndex=1, styleIndexOld=0 ;
    /**
     * reloadRegister starts from Medium on a tablet and Small otherwise, then replaces it with the
     * stored index through setTypeSize.
     */
    public static ArbDbClass.TypeSize typeSize= ArbDbClass.TypeSize.Small ;
    public static boolean isFileMangerOut1=false, isReportCenter=true, isDriveBackup=false; 
    public static boolean  isUseRightLang=false, isUseRightAutoLang=false ;  
    public static String keyRegister = "", database1="Data;";
    public static int indexSelectDB = -1 ;
    public static String  companyName = "", companyInformation ="";
    public static String branchInformation ="" ,branchDef = "00000000-0000-0000-0000-000000000000";
    public static String customerMes ="", taxNumber = "";
    public static String  customerRegister =  "";
    public static String  phoneRegister =  "" , emailRegister =  "";
    public static String  lastLoginUserGUID =  "00000000-0000-0000-0000-000000000000";
    public static String parentCustomerDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
    public static int numberMaxBox = 16;
    public static int versionLow = 0;
    public static int indexRunActivity = -1;
    public static int beginYear=2019 ;
    /**
     * Cache of Options rows, each held as {KeyName, Name, UserGUID}. It is null until
     * reloadMemorySetting runs and becomes null again after clearMemorySetting; while it is null,
     * every lookup goes to the database. A row whose key is "" counts as a free slot, which
     * setMemorySetting reuses.
     */
    private static String[][] settingHold =null;
    public static boolean isDeveloperChangeFact = false;
    public static boolean isLockFiscalYear = false;
    public static boolean isSubscription = false;
    public static String mergeTime1="00:00";
    public static boolean isKeepScreen = true;
    public static boolean isStartHelp=true;
    public static boolean isVerticalMain = false;
    public static boolean isLogoBig = false;
    
    public static String screenLogoGUID = "00000000-0000-0000-0000-000000000000";
    public static String companyGUID = "8A17E273-2DB1-44A6-BEB7-66318D4F9A39";

    /**
     * The returned name is also the SharedPreferences file name used by reloadRegister and
     * writeRegister, so each mode reads and writes its own preference file. Business1 yields three
     * names, depending on isActivationOptions and then isActivationManager, and any mode not
     * listed here yields "Test".
     */
    public static String getAppName(){
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account){
            return "Account";
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
            return "Distribution";
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1){
            return "Waiter";
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) {
            return "Delivery";
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
            return "Pocket";
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
            return "Catalogue";
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part){
            return "Part";
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS){
            return "Pos";
        }else if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1){
            if (ArbDbTypeApp.isActivationOptions) {
                return "Activation";
            }else if (ArbDbTypeApp.isActivationManager) {
                return "Manager";
            }else {
                return "Business";
            }
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified){
            return "Simplified";
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1){
            return "Admin";
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer){
            return "Customer";
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display){
            return "Display";
        }else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos){
            return "SmartPos";
        }else{
            return "Test" ;
        }
    } 
    
    public static String serialNumber1 = "", deviceGUID1 = "00000000-0000-0000-0000-000000000000", fingerprintGUID = "00000000-0000-0000-0000-000000000000";
    public static int activityID = 0 ;

    /**
     * Order matters in this method. typeSize, isAppOffline and isAutoRotate are given mode- or
     * device-based values first, and those values then act as defaults for the matching preference
     * reads, so they survive only when no key is stored. Most fields fall back to their current
     * value; loginUserName, loginPassName, displayCountry and displayAgent fall back to "". If an
     * exception is thrown partway, the fields already read keep their new values and the error is
     * only logged.
     */
    public static void reloadRegister(ArbCompatActivity activity){
        try{
            if (ArbGlobal.isTab(activity)) {
                typeSize= ArbDbClass.TypeSize.Medium ;
            }else{
                typeSize= ArbDbClass.TypeSize.Small ;
            }
            ArbDbGlobal.addMes("---------------reloadRegister");
            isAppOffline = ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution ;
            isAutoRotate = ! (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) ;
            // Mode 0 is Context.MODE_PRIVATE; the file name depends on the current modeApp, so
            // changing the mode switches to a different set of stored values.
            SharedPreferences sharedPreferences = activity.getSharedPreferences(getAppName(), 0);
            keyRegister=sharedPreferences.getString("keyRegister", keyRegister) ;
            // The key "database" is read into database1 here, but writeRegister does not write it.
            database1=sharedPreferences.getString("database", database1) ;
            isStartHelp=sharedPreferences.getBoolean("isStartHelp", isStartHelp) ;
            
            indexSelectDB = sharedPreferences.getInt("indexSelectDB", indexSelectDB);
            loginUser = sharedPreferences.getString("login_user", loginUser);
            serverDB = sharedPreferences.getString("serverDB", serverDB);
            loginUserName = sharedPreferences.getString("loginUserName", "");
            loginPassName = sharedPreferences.getString("loginPassName", "");
            
            isAutoRotate = sharedPreferences.getBoolean("isAutoRotate",isAutoRotate);
            customerRegister = sharedPreferences.getString("customerRegister",customerRegister);
            phoneRegister = sharedPreferences.getString("phoneRegister",phoneRegister);
            emailRegister = sharedPreferences.getString("emailRegister",emailRegister);
            lastLoginUserGUID = sharedPreferences.getString("lastLoginUserGUID",lastLoginUserGUID);
            versionLow = sharedPreferences.getInt("versionLow",versionLow);
            isAppOffline = sharedPreferences.getBoolean("isAppOffline",isAppOffline);
            displayCountry = sharedPreferences.getString("displayCountry","");
            isBuyingSubscription = sharedPreferences.getBoolean("isBuyingSubscription",isBuyingSubscription);
            isLogAutomaticallyDB = sharedPreferences.getBoolean("isLogAutomaticallyDB",isLogAutomaticallyDB);
            displayAgent = sharedPreferences.getString("displayAgent","");
            isSubscription = sharedPreferences.getBoolean("isSubscription",isSubscription);
            indexRunActivity = sharedPreferences.getInt("indexRunActivity",indexRunActivity );
            documentSDCard = sharedPreferences.getString("documentSDCard",documentSDCard );
            documentExternal = sharedPreferences.getString("documentExternal",documentExternal);
            isTimeoutServerBig = sharedPreferences.getBoolean("isTimeoutServerBig",isTimeoutServerBig);
            isSyncAllUsers = sharedPreferences.getBoolean("isSyncAllUsers",isSyncAllUsers);
            serialNumber1 = sharedPreferences.getString("serialNumber",serialNumber1);
            deviceGUID1 = sharedPreferences.getString("deviceGUID",deviceGUID1);
            fingerprintGUID= sharedPreferences.getString("fingerprintGUID",fingerprintGUID);
            activityID = sharedPreferences.getInt("activityID",activityID);
            // If no index is stored, the default is the index of the typeSize chosen above, so the
            // tablet-based choice is kept.
            setTypeSize(sharedPreferences.getInt("typeSize", getTypeSize()));

            isVerticalMain = sharedPreferences.getBoolean("isVerticalMain",isVerticalMain);
            ArbDbGlobal.indexRunApp = sharedPreferences.getInt("indexRunApp", ArbDbGlobal.indexRunApp);

            // This is computed from the device on every reload rather than read from preferences.
            isUseRightAutoLang = ArbInfo.isAutoArabic(activity) ;
        }catch (Exception ex){
            ArbDbGlobal.addError("DB065",ex);
        }
    }

    /**
     * Uses the activity held in ArbDbGlobal, so it relies on that field having been set before any
     * setter below saves.
     */
    public static boolean writeRegister(){
        return  writeRegister(ArbDbGlobal.activity) ;
    }
    /**
     * Writes every register field in one editor and saves it with commit, which is synchronous.
     * The method returns true even when the write throws; the failure goes only to the error log.
     * Each key here must match the key read in reloadRegister, or the value is lost on the next
     * load.
     */
    public static boolean writeRegister(ArbCompatActivity activity){
        try{
            SharedPreferences sharedPreferences = activity.getSharedPreferences(getAppName(), 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("keyRegister", keyRegister);
            editor.putBoolean("isStartHelp",isStartHelp);
            editor.putInt("indexSelectDB", indexSelectDB);
            editor.putString("login_user", loginUser);
            editor.putString("serverDB", serverDB);
            editor.putString("loginUserName", loginUserName);
            editor.putString("loginPassName", loginPassName);
            editor.putBoolean("isAutoRotate",isAutoRotate);
            editor.putString("customerRegister",customerRegister );
            editor.putString("phoneRegister",phoneRegister );
            editor.putString("emailRegister",emailRegister );
            editor.putString("lastLoginUserGUID",lastLoginUserGUID );
            editor.putInt("versionLow",versionLow);
            editor.putBoolean("isAppOffline",isAppOffline);
            editor.putString("displayCountry", displayCountry);
            editor.putBoolean("isBuyingSubscription", isBuyingSubscription);
            editor.putBoolean("isLogAutomaticallyDB", isLogAutomaticallyDB);
            editor.putString("displayAgent", displayAgent);
            editor.putBoolean("isSubscription", isSubscription);
            editor.putInt("indexRunActivity", indexRunActivity);
            editor.putString("documentSDCard", documentSDCard);
            editor.putString("documentExternal", documentExternal);
            editor.putBoolean("isTimeoutServerBig", isTimeoutServerBig);
            editor.putBoolean("isSyncAllUsers", isSyncAllUsers);
            editor.putString("serialNumber", serialNumber1);
            editor.putString("deviceGUID", deviceGUID1);
            editor.putString("fingerprintGUID", fingerprintGUID);
            editor.putInt("activityID", activityID);
            editor.putInt("typeSize", getTypeSize());

            editor.putBoolean("isVerticalMain", isVerticalMain);
            editor.putInt("indexRunApp", ArbDbGlobal.indexRunApp);

            editor.commit();
        }catch (Exception ex) {
            ArbDbGlobal.addError("DB066", ex);
        }
        return  true;
    }

    /**
     * Maps the enum to the index stored in preferences: Small is 0, Medium is 1, and any other
     * value is 2.
     */
    private static int getTypeSize(){
        if (typeSize == ArbDbClass.TypeSize.Small){
            return 0;
        }else if (typeSize == ArbDbClass.TypeSize.Medium){
            return 1;
        }else{
            return 2;
        }
    }
    /**
     * Reverse of getTypeSize; any index other than 0 or 1 gives Large, so a stored 5 loads as
     * Large.
     */
    private static void setTypeSize(int indexSize){
        if (indexSize == 0){
            typeSize= ArbDbClass.TypeSize.Small ;
        }else  if (indexSize == 1){
            typeSize= ArbDbClass.TypeSize.Medium ;
        }else {
            typeSize= ArbDbClass.TypeSize.Large ;
        }
    }

    public static boolean isLogAutomaticallyDB = false;
    /**
     * Saves only when the value actually changes, which avoids a preference commit on repeated
     * calls with the same value.
     */
    public static void setIsLogAutomaticallyDB(boolean isLogAutomaticallyDB1){
        if (isLogAutomaticallyDB != isLogAutomaticallyDB1){
            isLogAutomaticallyDB = isLogAutomaticallyDB1 ;
            writeRegister();
        }
    }
    public static String loginUser = "" ;
    public static String serverDB = "", loginUserName = "", loginPassName = "";
    /**
     * An empty stored login returns the caller's default; for example, getUser("admin") returns
     * "admin" until setUser has stored a name.
     */
    public static String getUser(String strDef) {
        if (loginUser.equals("")){
            return strDef ;
        }else{
            return loginUser;
        }
    }
    /**
     * Unlike the other setters, this one saves every time, even when the name is unchanged.
     */
    public static void setUser(String loginUser) {
        ArbDbSetting.loginUser = loginUser ;
        ArbDbSetting.writeRegister();
    }
    
    public static void setIndexRunActivity(int indexRunActivity1) {
        if (indexRunActivity == indexRunActivity1)
            return;
        indexRunActivity = indexRunActivity1 ;
        writeRegister();
    }
    
    public static int indexLangDB=0, indexLangUser=0, indexLangPrinter=0;
    public static int indexCustScreen=0;
    public static boolean startLangDB = true;
    /**
     * Both values are saved as Options rows under the zero GUID rather than in preferences, with
     * startLangDB stored as false.
     */
    public static void saveLanguage() { 
        setInt("indexLangDB", indexLangDB, "00000000-0000-0000-0000-000000000000");
        setBool("startLangDB", false, "00000000-0000-0000-0000-000000000000");
    }
    public static int lastCountBills=0;
    /**
     * Updates the static field and the Options row under the zero GUID, so both stay in agreement.
     */
    public static void setLastCountBills(int countBills) {
        lastCountBills = countBills ;
        setInt("lastCountBills",countBills, "00000000-0000-0000-0000-000000000000");
    }
    
    public static boolean isPrintOrdersServer=true;

    public static String documentSDCard="", documentExternal="";

    public static boolean isMemoryBackup=false;
    
    public static boolean isUseLatinName=false;
    public static boolean isOneBackup=false;
    /**
     * Reads for the user or host returned by getUserGUID, so the same key can hold a different
     * value for each user.
     */
    public static String getStr(String keyName, String strInit) {
        return getStr(keyName, strInit, getUserGUID());
    }
    /**
     * On MSSQL the stored text is upper-cased, so two values that differ only in letter case
     * compare equal on that server type.
     */
    public static String getGUID(String keyName, String strInit, String userGUID){
        String str= getStr(keyName, strInit, userGUID);
        if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
            return str.toUpperCase();
        else
            return str ;
    }
    public static String getGUID(String keyName, String strInit){
        String str= getStr(keyName, strInit, getUserGUID());
        if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
            return str.toUpperCase();
        else
            return str ;
    }
        
    /**
     * Dropping settingHold makes every later getStr query the database until reloadMemorySetting
     * rebuilds the cache; lastLoginUserGUID is reset at the same time, so a reload after this
     * caches only rows for the zero GUID.
     */
    public static void clearMemorySetting(){
        try {
            ArbDbGlobal.addMes("clearMemorySetting") ;

            lastLoginUserGUID = "00000000-0000-0000-0000-000000000000";
            settingHold = null ;
            indexLangDB = 0;
            indexLangUser = 0;
            indexLangPrinter = 0;
        }catch (Exception e) {
            ArbDbGlobal.addError("DB075", e);
        }
    }

    /**
     * Loads into the cache every Options row for the zero GUID and for lastLoginUserGUID. Any
     * failure is logged; if the query itself fails, settingHold keeps its previous contents.
     */
    public static void reloadMemorySetting(){
        try {
            ArbDbGlobal.addMes("reloadMemorySetting") ;
            int count=0;
            String sql=" select KeyName, Name, UserGUID from Options where (UserGUID = '00000000-0000-0000-0000-000000000000') or (UserGUID = '"+ lastLoginUserGUID+"')" ;

            ArbDbCursor cursor=null;
            try{
                cursor= ArbDbGlobal.con().rawQuery(sql);

                count=cursor.getCountRow() ;
                ArbDbGlobal.addMes("count Setting: "+ Integer.toString(count)) ;

                // The array has 500 more rows than the query returned. These spare rows are where
                // setMemorySetting stores keys fetched or written later; for example, 40 rows in
                // the database give an array of 540 with slots 40 to 539 free.
                settingHold = new String[count+500][3] ;
                cursor.moveToFirst();
                int i=-1 ;
                while (! cursor.isAfterLast()) {
                    i += 1 ;
                    settingHold[i][0] = cursor.getStr("KeyName") ;
                    settingHold[i][1] = cursor.getStr("Name") ;
                    settingHold[i][2] = cursor.getGuid("UserGUID") ;

                    cursor.moveToNext();
                }

                // i is the index of the last filled row (-1 for an empty result), so filling
                // starts right after it. Free slots get "" rather than null, because the lookups
                // call equals on every row and a null would throw.
                for (int i1=i+1; i1<settingHold.length; i1++){
                    settingHold[i1][0] = "" ;
                    settingHold[i1][1] = "" ;
                    settingHold[i1][2] = "00000000-0000-0000-0000-000000000000" ;
                }

            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
        }catch (Exception e) {
            ArbDbGlobal.addError("DB080", e);
        }
    }
    
    /**
     * Adds an entry to the cache only when none exists for the same key and user; an existing
     * entry is never overwritten here. When the cache is null or has no free slot left, nothing is
     * stored, and later reads of the key go to the database.
     */
    public static void setMemorySetting(String keyName, String name, String userGUID) {
        try {
            if (settingHold == null)
                return;
            for (int i = 0; i < settingHold.length; i++) {
                if (settingHold[i][0].equals(keyName) && settingHold[i][2].equals(userGUID)){
                    return;
                }
            }

            for (int i = 0; i < settingHold.length; i++) {
                if (settingHold[i][0].equals("")) {
                    settingHold[i][0] = keyName ;
                    settingHold[i][1] = name ;
                    settingHold[i][2] = userGUID ;
                    return;
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB080", e);
        }
    }
    
    /**
     * The zero GUID is compared against hostGUID, so any other hostGUID is returned in place of
     * userGUID.
     */
    public static String getUserGUID(){
        /*the host GUID takes precedence over the user GUID when it is set*/
        if(! ArbDbGlobal.hostGUID.equals("00000000-0000-0000-0000-000000000000")){
            return ArbDbGlobal.hostGUID;
        }else {
            return ArbDbGlobal.userGUID;
        }
    }
    public static String getStr(String keyName, String strInit, String userGUID) {  /*get only from userGUID*/
        return getStr(ArbDbGlobal.con(), keyName, strInit, userGUID);
    }
    public static String getStr(ArbDbSQL con, String keyName, String strInit, String userGUID) {  /*get only from userGUID*/
        return getStr(con, keyName, strInit, userGUID, true);
    }
    /**
     * The lookup order is the cache (when isCheckHold is true), then the database. When the
     * database has no row for a user other than the zero GUID, a row holding strInit is inserted
     * and cached, so the default is stored on first read. For the zero GUID nothing is inserted or
     * cached, so each later call queries again. Any query failure returns strInit.
     */
    public static String getStr(ArbDbSQL con, String keyName, String strInit, String userGUID, boolean isCheckHold) {  /*get only from userGUID*/
        try {
            // Passing isCheckHold as false skips the cache and reads straight from the database
            // connection given.
            if (settingHold != null && isCheckHold) {
                for (int i = 0; i < settingHold.length; i++) {
                    if (settingHold[i][0].equals(keyName) && settingHold[i][2].equals(userGUID)) {
                        return settingHold[i][1];
                    }
                }
            }
        }catch (Exception e) {
            ArbDbGlobal.addError("DB144", e);
        }

        ArbDbCursor cursor=null;
        String name;
        try{
            cursor=con.rawQuery(" select Name from Options "+" where KeyName = '"+keyName+"' and UserGUID = '"+userGUID+"' ") ;
            cursor.moveToFirst();
            if (!cursor.isAfterLast()){
                name = cursor.getStr("Name") ;
                // A value read from the database is added to the cache only if that key and user
                // are not cached yet.
                setMemorySetting(keyName, name, userGUID);
            }else{
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000")){
                    ArbDbStatement command=con.compileStatement(" insert into  Options  "+
                            " ( GUID, KeyName, Name, UserGUID) "+
                            " values "+
                            " (?, ?, ?, ?) ") ;
                    command.bindGuid(1, ArbDbGlobal.newGuid());
                    command.bindStr(2, keyName);
                    command.bindStr(3, strInit);
                    command.bindGuid(4, userGUID);
                    command.executeInsert();
                    setMemorySetting(keyName, strInit, userGUID);
                }

                name = strInit ;
            }
        }catch (Exception e) {
            // On failure the cursor is closed if possible and the caller's default is returned, so
            // callers never get an exception from a read.
            if (cursor!=null){
                try{  cursor.close(); }catch (Exception e1){ ArbDbGlobal.addError("DB141",e1); return strInit ; }
            }
            ArbDbGlobal.addError("DB141",e);
            return strInit ;
        }
        try{
            if (cursor!=null){
                cursor.close();
            }
            return name ;
        }catch (Exception e){
            ArbDbGlobal.addError("DB141",e);
            return strInit ;
        }
    }

    public static int getInt(String s, int data0) {
        return getInt(s, data0, getUserGUID());
    }
    public static int getInt(String s, int data0, String UserGUID){
        // The default travels as text and is converted back: getInt("x", 5) reads "5" when no row
        // exists and returns 5. Any parsing of stored text is done by ArbConvert.
        return ArbConvert.StrToInt(getStr(s, Integer.toString(data0), UserGUID)) ;
    }
    public static double getDouble(String s, double data0){
        return getDouble(s, data0, getUserGUID());
    }
    public static double getDouble(String s, double data0, String UserGUID){
        return ArbConvert.StrToDouble(getStr(s, Double.toString(data0), UserGUID)) ;
    }
    
    public static Boolean getBool(String s, Boolean data0){
        return getBool(s, data0, getUserGUID());
    }
    /**
     * The default is stored as "true" or "false" through Boolean.toString; a null default would be
     * stored as "null".
     */
    public static Boolean getBool(String s, Boolean data0, String UserGUID){
        return ArbConvert.StrToBool(getStr(s, Boolean.toString(data0), UserGUID)) ;
    }
    
    
    public static void setStr(String keyName, String name) {
        setStr(keyName, name, getUserGUID());
    }
    /**
     * Upper-cases the value on MSSQL, matching getGUID, so writes and reads use the same case on
     * that server type.
     */
    public static void setGUID(String keyName, String name, String userGUID) { 
        if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
            setStr(keyName, name.toUpperCase(), userGUID);
        else
            setStr(keyName, name, userGUID);
    }
    public static void setGUID(String keyName, String name) {
        if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
            setStr(keyName, name.toUpperCase(), getUserGUID());
        else
            setStr(keyName, name, getUserGUID());
    }
    /**
     * When the cache already holds the same value, the method returns without touching the
     * database. Otherwise the cached copy is updated and the database row is rewritten. If the key
     * is not cached, the write still goes to the database, and the cache gains the entry through
     * setMemorySetting when a slot is free. The loop does not stop at the first match, so every
     * duplicate cached row is updated.
     */
    public static void setStr(String keyName, String name, String userGUID){
        try {
            if (settingHold != null) {
                for (int i = 0; i < settingHold.length; i++) {
                    if (settingHold[i][0].equals(keyName) && settingHold[i][2].equals(userGUID)) {
                        if (settingHold[i][1].equals(name)) {
                            return;
                        } else {
                            settingHold[i][1] = name;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB155",e);
        }
        setStr(ArbDbGlobal.con(), keyName, name, userGUID);
    }
    /**
     * Replaces the row by deleting any existing rows for the key and user, then inserting one new
     * row with a fresh GUID. When called directly, it does not change a value already in the
     * cache, because setMemorySetting only adds new keys.
     */
    public static void setStr(ArbDbSQL con, String keyName, String name, String userGUID){
        try{
            con.execute(" delete from Options where KeyName = '"+keyName+"' and UserGUID = '"+userGUID+"'") ;

            ArbDbStatement command=con.compileStatement(" insert into Options (GUID, KeyName, Name, UserGUID) values  (?, ?, ?, ?)"  );
            command.bindGuid(1, ArbDbGlobal.newGuid());
            command.bindStr(2, keyName);
            command.bindStr(3, name);
            command.bindGuid(4, userGUID);
            command.executeInsert();
            setMemorySetting(keyName, name, userGUID);

        }catch (Exception e) {
            ArbDbGlobal.addError("DB156",e);
        }
    }

    public static void setDelete(String keyName){
        setDelete(ArbDbGlobal.con(), keyName, getUserGUID());
    }
    /**
     * Deletes the database rows, then frees the first matching cache slot by clearing its key; the
     * old value stays in the slot until it is reused.
     */
    public static void setDelete(ArbDbSQL con, String keyName, String userGUID){
        try{
            con.execute(" delete from Options where KeyName = '"+keyName+"' and UserGUID = '"+userGUID+"'") ;
        }catch (Exception e) {
            ArbDbGlobal.addError("DB156",e);
        }
        try {
            if (settingHold != null) {
                for (int i = 0; i < settingHold.length; i++) {
                    if (settingHold[i][0].equals(keyName) && settingHold[i][2].equals(userGUID)) {
                        settingHold[i][0] = "";
                        return;
                    }
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB155",e);
        }
    }
    
    public static void setInt(String keyName, int data0){
        setInt(keyName, data0, getUserGUID()) ;
    }
    public static void setInt(String keyName, int data0, String userGUID){
        setStr(keyName, Integer.toString(data0), userGUID) ;
    }
    public static void setDouble(String keyName, double data0){
        setDouble(keyName, data0, getUserGUID());
    }
    public static void setDouble(String keyName, double data0, String userGUID){
        setStr(keyName, Double.toString(data0), userGUID) ;
    }
    public static void setBool(String keyName, Boolean data0) {
        setBool(keyName, data0, getUserGUID());
    }
    public static void setBool(String keyName, Boolean data0, String UserGUID) {
        setStr(keyName, Boolean.toString(data0), UserGUID);
    }

    public static void setVersion(String s) {
        setStr("Version",s, "00000000-0000-0000-0000-000000000000") ;
    }

    public static void setVersionCode(int i) {
        setInt("VersionCode",i, "00000000-0000-0000-0000-000000000000") ;
    }

    /**
     * Defaults to true: the first read returns true and, because the key is under the zero GUID,
     * nothing is inserted until setStartDemo stores false.
     */
    public static boolean isStartDemo(){
        return getBool("isStartDemo", true, "00000000-0000-0000-0000-000000000000");
    }

    public static void setStartDemo(){
        setBool("isStartDemo", false, "00000000-0000-0000-0000-000000000000") ;
    }

    public static String getBackupAutoDate(){
        return getStr("backupAutoDate", "", "00000000-0000-0000-0000-000000000000")  ;
    }

    public static void setBackupAutoDate(String strDate){
        setStr("backupAutoDate", strDate, "00000000-0000-0000-0000-000000000000")  ;
    }

    /**
     * Counts application starts. Above 1,000,000 the counter wraps to 10, so 1,000,000 becomes
     * 1,000,001 and is then set to 10. The new value is saved to preferences before it is
     * returned.
     */
    public static int setStartApp() {
        ArbDbGlobal.indexRunApp += 1 ;
        if (ArbDbGlobal.indexRunApp > 1000000){
            ArbDbGlobal.indexRunApp = 10;
        }
        ArbDbGlobal.addMes("--indexRunApp"+ ArbDbGlobal.indexRunApp);
        writeRegister() ;
        return ArbDbGlobal.indexRunApp;
    }

    /**
     * Only Account and POS read the stored flag; every other mode returns false without querying.
     */
    public static boolean isDemoDB(){
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account  || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS){
            return getBool("isDemoDB", false, "00000000-0000-0000-0000-000000000000");
        }else {
            return false;
        }
    }
    public static void setDemoDB(boolean isDemoDB){
        setBool("isDemoDB", isDemoDB, "00000000-0000-0000-0000-000000000000") ;
    }

    public static void setStartHelp() {
        ArbDbSetting.isStartHelp = false ;
        writeRegister() ;
    }

    /**
     * Returns true once for each new value: if 3 is stored and 4 is passed, 4 is saved and true is
     * returned, and a second call with 4 returns false.
     */
    public static boolean checkIndexCorrect(int indexCorrect){
        int indexCorrect_Old=getInt("IndexCorrect", 0, "00000000-0000-0000-0000-000000000000") ;
        if (indexCorrect_Old == indexCorrect){
            return false ;
        }else{
            setInt("IndexCorrect", indexCorrect, "00000000-0000-0000-0000-000000000000") ;
            return true ;
        }
    }

    /**
     * Returns {Version, VersionCode} as text. Both are "" when the Options table does not exist or
     * an error occurs; if several rows share a key, the last row read wins.
     */
    public static String[] getVersion(ArbDbSQL con){
        String[] mVersion =  {"", ""};
        try{
            // Checking for the table first lets this run against a database where Options has not
            // been created yet.
            if (! con.checkOptionsExists()){
                 return mVersion;
            }

            ArbDbCursor cursor=null;
            try{
                cursor= con.rawQuery(" select Name, KeyName from Options where (KeyName = 'Version') or (KeyName = 'VersionCode')") ;
                cursor.moveToFirst();
                while (! cursor.isAfterLast()) {
                    String keyName=cursor.getStr("KeyName") ;
                    if (keyName.equals("Version")){
                        mVersion[0] =cursor.getStr("Name") ;
                    }

                    if (keyName.equals("VersionCode")){
                        mVersion[1] =cursor.getStr("Name") ;
                    }
                   cursor.moveToNext();
                }

            }finally {
                if (cursor != null) cursor.close();
            }

            return mVersion;
        }catch (Exception e) {
            ArbDbGlobal.addError("DB108",e);
            return mVersion;
        }
    }

    public static boolean isSyncStartup(){
        // True only when the startup-sync flag is set, the main connection type is not SQLite2,
        // and a sync master connection exists.
        return ArbDbGlobal.isSyncStartup && ArbDbGlobal.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2 && ArbDbGlobal.conSyncMaster() != null  ;
    }
    public static boolean isSyncStartup2() {
        // Adds two more conditions to isSyncStartup: ArbDbGlobal.isApplication1 must be true, and
        // the current connection type must not be SQLite2.
        return isSyncStartup() && ArbDbGlobal.isApplication1() && ArbDbGlobal.isSyncStartup && ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.SQLite2 ;
    }

    public static boolean isSyncFast = true, isSyncStartup2 = true;
    public static int portHosts=2528, portSQL= 3309;
    /**
     * Returns 2528 for the Waiter1, Delivery, Catalogue, Display, Customer and Part modes and 3309
     * for every other mode. These are the same values portHosts and portSQL start with, written
     * here as literals.
     */
    public static int getPortAppDef() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) {
            return 2528;
        }else {
            return 3309;
        }
    }
    
    /**
     * Falls back to the localized "Hello" text when no company information is set.
     */
    public static String companyInformation(){
        if (ArbDbSetting.companyInformation.equals("")) {
            return ArbDbGlobal.getLang("Hello");
        }else {
            return ArbDbSetting.companyInformation;
        }
    }

    /**
     * Picks the first non-empty value from customerMes and then companyInformation; if both are
     * empty, it returns the localized "Hello".
     */
    public static String screenInformation(){
        if (ArbDbSetting.customerMes.equals("")) {
            if (ArbDbSetting.companyInformation.equals("")) {
                return ArbDbGlobal.getLang("Hello");
            }else {
                return ArbDbSetting.companyInformation;
            }
        }else {
            return ArbDbSetting.customerMes;
        }
    }

    public static boolean isShowCodeCard = true, isShowCodeCust = true ;
    public static boolean isUserStatus = false;

    /**
     * Always false on MSSQL; on other connection types it returns the stored flag.
     */
    public static boolean isUserStatus() {
        try {
            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                return false;
            }else{
                return isUserStatus;
            }
        }catch (Exception e) {
            ArbDbGlobal.addError("DB108", e);
            return false;
        }
    }
    
    public static boolean isIconDelete=true, isShowIcon=true, isAutoSizeImage = true, isConsolidateNumberPOS=true, isShowImagePOS=true, isNewAfterAdd = true, isNewAfterModified = true, isNewAfterPrint = true;
    /**
     * The three checks at the top rule out an offline connection, automatic warehouse checking
     * being off, and a store user. After that, any one of the four warehouse or quantity flags
     * makes the result true.
     */
    public static boolean checkMaterialOnline() {
        if (ArbDbGlobal.isConOffline1) {
            return false;
        }
        if (!isMatWarehouseAuto) {
            return false;
        }
        if (ArbDbGlobal.isStoreUser) {
            return false;
        }
        if (isShowQty) {
            return true;
        }
        if (isMatWarehouseHide) {
            return true;
        }
        if (isMatWarehouseWarning) {
            return true;
        }
        if (isMatWarehouseAllow) {
            return true;
        }
        return false;
    }
    /**
     * Unlike checkMaterialOnline, a store user gets true here even when offline, provided
     * isShowQty and isMatWarehouseAuto are both set.
     */
    public static boolean isShowQty() {
        if (!isShowQty) {
            return false;
        }else if (!isMatWarehouseAuto) {
            return false;
        }else if (ArbDbGlobal.isStoreUser) {
            return true;
        }else {
            return !ArbDbGlobal.isConOffline1;
        }
    }

    public static boolean isUseCustClient=false, isUsePriceDistribution=false;
    public static boolean isPrintBillServer=false, isPrintCustBranch=false;
    public static boolean isShowCode = true, isShowBillNumber = true;
    public static String nameCredit = "", nameDebit = "";

    //part
    public static boolean isPartCurrency=false;
    /**
     * Only the Account, Business1 and Admin1 modes can enable this, and never while ArbDbSecurity
     * reports demo state.
     */
    public static boolean isPartCurrency() {
        if (!(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1)) {
            return false;
        }
        return isPartCurrency && !ArbDbSecurity.isDemo();
    }

    public static boolean isPartCostCenter=false;
    public static boolean isPartCost() {
        if (!(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1)) {
            return false;
        }
        return isPartCostCenter && !ArbDbSecurity.isDemo();
    }
    public static boolean isPartPos=true;
    public static boolean isPartManufacture=false;
    /**
     * Limited to the Account and Business1 modes and turned off in demo state; isPartHR, isPartEMR
     * and isPartShopping follow the same pattern.
     */
    public static boolean isPartManufacture() {
        if (!(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)) {
            return false;
        }
        return isPartManufacture && !ArbDbSecurity.isDemo();
    }

    public static boolean isPartHR = false;
    public static boolean isPartHR() {
        if (!(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)) {
            return false;
        }
        return isPartHR && !ArbDbSecurity.isDemo();
    }

    public static boolean isPartEMR = false;
    public static boolean isPartEMR() {
        if (!(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)) {
            return false;
        }
        return isPartEMR && !ArbDbSecurity.isDemo();
    }

    public static boolean isPartShopping = false;
    public static boolean isPartShopping() {
        if (!(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)) {
            return false;
        }
        return isPartShopping && !ArbDbSecurity.isDemo();
    }

    /**
     * Limited to the Account and POS modes, and unlike the other part checks, it ignores demo
     * state.
     */
    public static boolean isPartPos() {
        if (!(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS ) ) {
            return false;
        }
        return isPartPos;
    }
    public static boolean isPartAppointments=false;
    /**
     * Also allows the POS mode besides Account and Business1, and is still turned off in demo
     * state.
     */
    public static boolean isPartAppointments() {
        if (!(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)) {
            return false;
        }
        return isPartAppointments && !ArbDbSecurity.isDemo();
    }
    public static int partPosType=1 ; /*1=restaurant*/
    /**
     * Sets the field and saves it under the zero GUID in one step; isPosRestaurant checks the same
     * field against 1.
     */
    public static void setPartPosType1(int partPosType1){
        partPosType = partPosType1;
        setInt("partPosType", partPosType, "00000000-0000-0000-0000-000000000000");
    }
    public static boolean isPosRestaurant(){
        return partPosType == 1 ;
    }
    public static boolean isAllowNamesRepeat=false, isAllowPhoneRepeat=false;
    public static boolean isShowLatinName=false;
    public static boolean isShowPosPatternsTitle=true, isMatNegativeWarning=false, isMatMaximumWarning=false, isMatMinimumWarning=false, isMatOrderWarning=false;
    public static boolean isFormatNumSystem=true;
    public static boolean isThousandsCommas=false;
    public static boolean isPrintQrInvoice=false;
    public static int decimalNumberPrice=2, decimalNumberQty=3, showUnityCount=3, showMaxSearch=100;
    public static double roundPrint = 0;

    /**
     * The stored path is returned only when isMemoryBackup is on; otherwise the result is "".
     */
    public static String documentSDCard(){
        if (isMemoryBackup){
            return documentSDCard;
        }else {
            return "";
        }
    }

    /**
     * Business1 in demo state is limited to one unit; every other case returns the configured
     * count, which is 3 by default.
     */
    public static int showUnityCount() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 && ArbDbSecurity.isDemo()) {
            return 1;
        }
        return showUnityCount;
    }

    public static boolean isPrintQrInvoiceOffline=true;
    public static boolean isShowProcesses = false;
    public static boolean isShowImageCard = true;
    public static boolean isTimeoutServerBig=false;
    public static boolean isPrintBarcodeInvoice = false;
    public static boolean isBuyingSubscription=false;
    public static String displayCountry = "", displayAgent = "";

    public static int indexManufactureCast=5;

    public static boolean isSyncAllUsers=false;

}
