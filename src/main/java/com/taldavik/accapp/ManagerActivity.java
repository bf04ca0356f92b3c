/*
 * Drives an administrator screen that looks up, activates, blocks, deletes and annotates rows of a
 * remote activates table through the web SQL connection held in conExport. onCreate wires the
 * views, fills the bill-type and agent spinners, and opens the connection on a background thread
 * only when the device identifier matches one of two fixed values; otherwise it shows the key
 * layout and leaves the main layout hidden. Most button handlers validate the ID field through
 * checkID, which may first reload the record through getDetails, then run SQL built with
 * sqlText-escaped values. Activation codes come from ArbDbSecurity, chosen by bill type, and a
 * barcode scan result flows through onActivityResult into clickPasswordRecovery, with all feedback
 * appended to textMessage by addMes.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GeneralSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbMainBaseActivity;
import com.dalvevex.arbdatabase.ArbDbRecovery;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInternet;

public class ManagerActivity extends ArbDbMainBaseActivity {

    // UI
    private TextView textMessage;
    /**
     * Holds either a short numeric record ID or a device IMEI; getDetails overwrites it with the
     * stored IMEI, and later SQL statements are keyed on its text.
     */
    private ArbDBEditText editID;
    private GeneralSpinner spinnerAgent;
    private ArbDBEditText editCode;
    private ArbDBEditText editKey;
    private ArbDbBarcodeEdit editCustomer;
    /**
     * Read by clickInfo as the subscription flag; getDetails writes "1" only when the stored flag
     * is set, so otherwise the field keeps its previous text.
     */
    private ArbDBEditTotal editSubscription;
    private GeneralSpinner spinnerBills;
    private ArbDBEditText editReference;
    private ArbDBEditText editNotes;
    private CalendarEdit editDate;
    /**
     * Number of days added to today to produce editDate; see editorChange.
     */
    private ArbDBEditTotal editDay;

    // Final
    private final String demoID = "demo";
    /**
     * These identifiers are the bill-type spinner GUIDs, the values stored in the Bills column and
     * the second argument passed to getKeyBill; dayID is the exception, because a dated activation
     * stores the expiry date instead of its own name.
     */
    private final String dayID = "day";
    private final String fullID = "full";
    private final String posID = "pos";
    private final String serverID = "server";
    private final String accID = "acc";
    private final String accposID = "accpos";

    /**
     * Recomputes the expiry whenever editDay changes. For example, typing 90 sets editDate to 90
     * days from today and selects the day bill type.
     */
    private final TextWatcher editorChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence input, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence input, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable input) {
            // Resetting to today first makes the increment relative to today; without it, each
            // keystroke would add onto the previously computed date.
            editDate.dateNow();
            editDate.incDay(editDay.getInt());
            // A typed day count only makes sense for a dated activation, so the spinner is forced
            // to the day type.
            spinnerBills.setGUID(dayID);
        }
    };

    // Database
    public ArbDbSQL conExport = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_main);

        try {
            // Settings
            ArbDbSetting.reloadRegister(this);
            isDoubleClose = true;

            // ArbDbStyle
            if (ArbGlobal.isTab(this))
                Setting.typeSize = ArbDbClass.TypeSize.Medium;
            else
                Setting.typeSize = ArbDbClass.TypeSize.Small;

            textMessage = (TextView) findViewById(R.id.textMessage);
            editID = (ArbDBEditText) findViewById(R.id.editID);
            spinnerAgent = (GeneralSpinner) findViewById(R.id.spinnerAgent);
            editCode = (ArbDBEditText) findViewById(R.id.editCode);
            editKey = (ArbDBEditText) findViewById(R.id.editKey);
            editCustomer = (ArbDbBarcodeEdit) findViewById(R.id.editCustomer);
            // 56 is the request code that onActivityResult checks, so scan results from this field
            // come back there.
            editCustomer.execute(this, 56);
            editSubscription = (ArbDBEditTotal) findViewById(R.id.editSubscription);
            spinnerBills = (GeneralSpinner) findViewById(R.id.spinnerBills);
            editReference = (ArbDBEditText) findViewById(R.id.editReference);
            editNotes = (ArbDBEditText) findViewById(R.id.editNotes);
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDay = (ArbDBEditTotal) findViewById(R.id.editDay);
            editDay.addTextChangedListener(editorChange);
            editDate.execute(this);

            editID.setText("");
            editCode.setText("");
            editReference.setText("");

            // spinnerBills
            String[] arrayItems = {demoID, dayID, fullID, posID, serverID, accID, accposID};
            spinnerBills.execute(this, arrayItems);

            // The day type is the default selection, matching the 30-day expiry set below.
            spinnerBills.setGUID(dayID);

            // spinnerAgent
            spinnerAgent.execute(this, ActivationOptions.itemsAgent);

            // Permissions
            permissionREAD_PHONE_STATE();

            // The main layout stays hidden until openConnectionWeb's thread finishes its open
            // attempt and reveals it.
            findViewById(R.id.layoutMain).setVisibility(View.GONE);

            // Starts empty so the comparisons below still work when getIMEI throws
            // SecurityException because the permission is missing.
            String imei = "";
            try {
                imei = ArbDbSecurity.getIMEI(this);
            } catch (SecurityException e) {
            }

            // Only the known manager devices connect to the activation server
            if (imei.equals("A00000000AA_Info#samsung#SM-N985F#00000000_Manually") || imei.equals("A00000000BB_NotFound")) {
                // On success, the handlers' uses of conExport depend on this call; on the other
                // branch the connection is never opened.
                openConnectionWeb();
            } else {
                findViewById(R.id.layoutKey).setVisibility(View.VISIBLE);
            }

            // Default expiry: 30 days from today
            editDate.incDay(30);

            ArbDbButton buttonWeb = (ArbDbButton) findViewById(R.id.buttonWeb);
            buttonWeb.setOnClickListener(new button_web());
            buttonWeb.setOnLongClickListener(new button_web_long());
            ArbDbButton buttonPasswordRecovery = (ArbDbButton) findViewById(R.id.buttonPasswordRecovery);
            buttonPasswordRecovery.setOnLongClickListener(new button_password_recovery());

            // The code field is filled only by createCodeActive, so manual edits are blocked.
            editCode.setReadOnly();
            // mes
            textMessage.setOnLongClickListener(new ArbDbStyleActivity.processor_click());

        } catch (Exception e) {
            addMes(e.getMessage());
        }
    }

    /**
     * Picks the key generator by bill type. Full uses getKey on the ID alone; pos, acc, accpos and
     * server call getKeyBill with the type name; day passes the expiry date string, so the key is
     * tied to that date. Demo, or any other GUID, leaves editCode unchanged.
     */
    private void createCodeActive() {
        if (spinnerBills.getGUID().equals(fullID)) {
            editCode.setText(ArbDbSecurity.getKey(editID.getStr().trim()));
            addMes(fullID);

        } else if (spinnerBills.getGUID().equals(posID)) {
            editCode.setText(ArbDbSecurity.getKeyBill(editID.getStr().trim(), posID));
            addMes(posID);

        } else if (spinnerBills.getGUID().equals(accID)) {
            editCode.setText(ArbDbSecurity.getKeyBill(editID.getStr().trim(), accID));
            addMes(accID);

        } else if (spinnerBills.getGUID().equals(accposID)) {
            editCode.setText(ArbDbSecurity.getKeyBill(editID.getStr().trim(), accposID));
            addMes(accposID);

        } else if (spinnerBills.getGUID().equals(serverID)) {
            editCode.setText(ArbDbSecurity.getKeyBill(editID.getStr().trim(), serverID));
            addMes(serverID);

        } else if (spinnerBills.getGUID().equals(dayID)) {
            editCode.setText(ArbDbSecurity.getKeyBill(editID.getStr().trim(), editDate.getDateNotTime()));
            addMes(editDate.getDateNotTime());
        }
    }

    /**
     * Accepts an IMEI-length ID (more than 10 characters) directly. Treats an ID of 6 characters
     * or fewer as a record ID and loads it through getDetails, which replaces editID with the
     * stored IMEI. Rejects lengths 7 to 10. For example, "1234" loads record 1234, and "12345678"
     * fails. Callers read editID after this call, so they see the IMEI.
     */
    public boolean checkID() {
        String strID = editID.getStr().trim();

        if (strID.equals("")) {
            addMes("ID: Error");
            return false;
        }

        if (strID.length() <= 6) {
            return getDetails();
        } else if (strID.length() > 10) {
            return true;
        } else {
            addMes("checkID: Error");
            return false;
        }
    }

    @Override
    public void addMes(String mes) {
        // Appends rather than replaces, so the message view builds a running log with each entry
        // on its own line.
        textMessage.setText(textMessage.getText().toString() + "\n" + mes);
    }

    // Escapes a value for use inside a quoted SQL string literal
    private static String sqlText(String value) {
        // Doubles single quotes so the value can sit inside '...' in SQL; for example, O'Neil
        // becomes O''Neil. Null is returned unchanged.
        if (value == null)
            return null;
        return value.replace("'", "''");
    }

    public void openConnectionWeb() {
        // Opening the web connection runs off the UI thread; only the layout change is posted back
        // with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Global
                    ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
                    connection.type = ArbSQLClass.TypeSQL.Web;
                    connection.server = "activation.example/activates";

                    // Open Global DB
                    conExport = new ArbDbSQL(ManagerActivity.this, connection, false);
                    if (conExport.open()) {
                        addMes("Connection: True");
                    } else {
                        addMes("Connection: False");
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The main layout is revealed whether open() returned true or false;
                            // only an exception skips this step.
                            findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
                        }
                    });

                } catch (Exception e) {
                    Global.addError("Acc646", e);
                }
            }
        }.start();
    }

    public void clickGetDetails(View view) {
        getDetails();
    }

    /**
     * Parses the ID as an integer and rejects a result of 0. It then selects that record by ID and
     * copies its fields into the form. Only the first row is used, because the loop returns true
     * inside its first pass. It returns false on no rows or an error.
     */
    public boolean getDetails() {
        String sql = "";
        try {
            int imeiID = ArbConvert.StrToInt(editID.getStr().trim());
            if (imeiID == 0) {
                addMes("ID: Error");
                return false;
            }

            sql = " select ID, IMEI, Name, Customer, AppID, Bills, Reference, Agent, Country, Version, IsBlock, IsBlockFull, IMEI2, IsSubscription from activates ";
            sql += " where (ID = " + Integer.toString(imeiID) + ") ";

            ArbDbCursor dbCursor = conExport.rawQuery(sql);
            for (; !dbCursor.isAfterLast(); dbCursor.moveToNext()) {
                // From here on editID holds the IMEI, which the update and delete handlers use as
                // their key.
                editID.setText(dbCursor.getStr("IMEI"));

                // Falls back to the Name column when no customer has been stored.
                if (!dbCursor.getStr("Customer").equals(""))
                    editCustomer.setText(dbCursor.getStr("Customer"));
                else
                    editCustomer.setText(dbCursor.getStr("Name"));

                editReference.setText(dbCursor.getStr("Reference"));
                spinnerAgent.setGUID(dbCursor.getStr("Agent"));

                addMes("------------------------------ID: " + dbCursor.getStr("ID"));
                addMes("IMEI: " + dbCursor.getStr("IMEI2"));
                addMes(dbCursor.getStr("AppID"));
                // Saved for the password-recovery long-press, which extracts the device part
                // before "_Info".
                holdIMEI2 = dbCursor.getStr("IMEI2");
                // A Bills value matching a known type selects it. Any other value is treated as
                // the expiry date written by clickActive for the day type, so the spinner is set
                // to day and the date is loaded. For example, "full" selects full, while a date
                // string selects day and fills editDate.
                if (!spinnerBills.setGUID(dbCursor.getStr("Bills"))) {
                    spinnerBills.setGUID(dayID);
                    editDate.setDate(dbCursor.getStr("Bills"));
                }

                if (!dbCursor.getStr("Country").equals(""))
                    addMes("Country: " + dbCursor.getStr("Country"));
                if (!dbCursor.getStr("Agent").equals(""))
                    addMes("Agent: " + dbCursor.getStr("Agent"));
                if (!dbCursor.getStr("Reference").equals(""))
                    addMes("Reference: " + dbCursor.getStr("Reference"));
                addMes("Bills: " + dbCursor.getStr("Bills"));
                addMes("Version: " + dbCursor.getStr("Version"));

                if (dbCursor.getBool("IsBlock"))
                    addMes("IsBlock: true");

                if (dbCursor.getBool("IsBlockFull"))
                    addMes("IsBlockFull: true");

                if (dbCursor.getBool("IsSubscription"))
                    editSubscription.setText("1");

                return true;
            }
            // Reached only when the query returned no rows.
            addMes("Not Found");
        } catch (Exception e) {
            Global.addError("Acc646", e);
        }
        return false;
    }

    /**
     * After checkID, editID holds an IMEI, and every row with that IMEI is deleted.
     */
    public void clickDelete(View view) {
        String sql = "";
        if (!checkID())
            return;

        try {
            sql = " delete from activates ";
            sql += " where (IMEI = '" + sqlText(editID.getStr().trim()) + "') ";
            if (conExport.execute(sql))
                addMes("Delete: OK");

        } catch (Exception e) {
            Global.addError("Acc646", e);
        }
    }

    /**
     * Fills in Country for up to 50 of the newest rows whose country is empty or "Not Found" and
     * whose Address is set. It looks up each address over HTTP with a 30000 ms timeout and updates
     * the row by ID. An empty reply leaves the row unchanged.
     */
    public void clickUpdate(View view) {
        try {
            ArbDbCursor dbCursor = null;
            try {
                // Select
                String sql = " SELECT ID, Address FROM activates ";
                sql += " WHERE (Country = '' or Country = 'Not Found') and Address <> ''  order by ID DESC  LIMIT 50 ";
                dbCursor = conExport.rawQuery(sql);
                for (dbCursor.moveToFirst(); !dbCursor.isAfterLast(); dbCursor.moveToNext()) {
                    int id = dbCursor.getInt("ID");

                    String country = ArbInternet.getURL("http://geo.example/activates/get_country.php?ip=" + dbCursor.getStr("Address"), "", 30000, false);
                    if (!country.trim().equals("")) {
                        country = country.trim();

                        sql = " update activates set ";
                        sql += " Country = '" + sqlText(country) + "' ";
                        sql += " where (ID = " + id + ") ";
                        if (conExport.execute(sql))
                            addMes(id + ": " + country);
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even when a lookup or update
                // throws partway through.
                if (dbCursor != null)
                    dbCursor.close();
            }
        } catch (Exception e) {
            Global.addError("Acc646", e);
        }
    }

    /**
     * Marks every row with this IMEI as blocked; clickActive clears the flag again.
     */
    public void clickBlock(View view) {
        String sql = "";
        if (!checkID())
            return;

        try {
            sql = " update activates set ";
            sql += " IsBlock = 1 ";
            sql += " where (IMEI = '" + sqlText(editID.getStr().trim()) + "') ";
            if (conExport.execute(sql))
                addMes("Block: OK");

        } catch (Exception e) {
            Global.addError("Acc646", e);
        }
    }

    /**
     * Expects editCustomer to hold AES-encrypted text. After decryption, the first ';'-separated
     * segment is a second-layer encrypted password and the second segment is the username. For
     * example, a decrypted "X;bob;rest" yields the username bob and the password
     * Global.decrypt("X").
     */
    public void clickPasswordRecovery(View view) {
        try {
            String data = editCustomer.getStr();

            String key = "AES_KEY_PLACEHOLDER";
            ArbAES aes = new ArbAES();
            data = aes.decrypt(data, key);

            // Password
            int countChars = data.indexOf(";");
            // A missing separator, or one at position 0, means the data has the wrong shape, so
            // the method stops silently.
            if (countChars <= 0)
                return;

            String pass = Global.decrypt(data.substring(0, countChars));
            // User
            data = data.substring(countChars + 1);
            countChars = data.indexOf(";");
            if (countChars <= 0)
                return;
            data = data.substring(0, countChars);
            String username = data;

            // The log is cleared so that only these two lines are shared below.
            textMessage.setText("");
            addMes("Username: " + username);
            addMes("Password: " + pass);

            String textAll = textMessage.getText().toString();
            ArbInternet.shareText(this, "", textAll);

        } catch (Exception e) {
            Global.addError("Acc042", e);
        }
    }

    /**
     * Two fixed ID values trigger bulk table operations and return early. Any other ID falls
     * through to per-record updates of reference, customer and subscription.
     */
    public void clickInfo(View view) {
        String sql = "";
        try {
            String selectID = editID.getStr().trim();

            // Bulk subscription for qualifying activations
            if (selectID.equals("1983717")) {
                sql = " update activates set ";
                sql += " IsSubscription  = 1 ";
                sql += " where (Key1 = '') and (IsBlock = 0) and (IsSubscription = 0) and (BillCount > 25) ";
                // AppID
                sql += " and (AppID = 'com.taldavik.simplifiedacc' or AppID = 'com.taldavik.account' or AppID = 'com.taldavik.pos') ";
                // Country
                sql += " and (Country <> 'Turkey' and Country <> 'Iraq' and Country <> 'Saudi Arabia' and Country <> 'Malaysia' ";
                sql += " and Country <> 'Hashemite Kingdom of Jordan' and Country <> 'Syria' and Country <> 'Yemen' and Country <> 'Lebanon') ";

                if (conExport.execute(sql))
                    addMes("Subscription All: OK");

                return;
            }
            // Regenerate keys for records flagged after an IMEI update
            if (selectID.equals("201534")) {
                // Regenerates keys for rows flagged after an IMEI change, using the same type
                // mapping as createCodeActive. Day, demo or unknown Bills values yield no code, so
                // those rows keep their flag.
                sql = " select ID, Bills, IMEI, IMEI2 from activates where imei_old = 'Update Imei New' ";
                ArbDbCursor dbCursor = conExport.rawQuery(sql);
                for (; !dbCursor.isAfterLast(); dbCursor.moveToNext()) {
                    String code = "";
                    int selectIDIn = dbCursor.getInt("ID");
                    String selectIMEI = dbCursor.getStr("IMEI").trim();
                    String selectIMEI2 = dbCursor.getStr("IMEI2").trim();
                    String selectBills = dbCursor.getStr("Bills");

                    if (selectBills.equals(fullID)) {
                        code = ArbDbSecurity.getKey(selectIMEI);
                        addMes(fullID);

                    } else if (selectBills.equals(posID)) {
                        code = ArbDbSecurity.getKeyBill(selectIMEI, posID);
                        addMes(posID);

                    } else if (selectBills.equals(accID)) {
                        code = ArbDbSecurity.getKeyBill(selectIMEI, accID);
                        addMes(accID);

                    } else if (selectBills.equals(accposID)) {
                        code = ArbDbSecurity.getKeyBill(selectIMEI, accposID);
                        addMes(accposID);

                    } else if (selectBills.equals(serverID)) {
                        code = ArbDbSecurity.getKeyBill(selectIMEI, serverID);
                        addMes(serverID);
                    }

                    if (!code.equals("")) {
                        sql = " update activates set ";
                        // Clearing imei_old removes the flag, so a second run does not pick the
                        // row up again.
                        sql += " Key1 = '" + sqlText(code) + "' , imei_old = ''  where (ID = " + selectIDIn + ") ";

                        if (conExport.execute(sql)) {
                            addMes("Active: " + selectIDIn);
                            addMes(selectIMEI2);
                        }
                    }
                }

                return;
            }

        } catch (Exception e) {
            // An exception in either bulk branch skips its return and continues into the
            // per-record path below.
            Global.addError("Acc646", e);
        }

        if (!checkID()) return;

        try {
            String reference = editReference.getStr().trim();
            String customer = editCustomer.getStr().trim();
            String subscription = editSubscription.getStr().trim();
            String imei = editID.getStr().trim();

            // Reference
            if (!reference.equals("")) {
                sql = " update activates set ";
                sql += " Reference = '" + sqlText(reference) + "' ";
                sql += " where (IMEI = '" + sqlText(imei) + "') ";
                if (conExport.execute(sql))
                    addMes("Reference: OK");
            }

            // Customer
            if (!customer.equals("")) {
                sql = " update activates set ";
                sql += " Customer  = '" + sqlText(customer) + "' ";
                sql += " where (IMEI = '" + sqlText(imei) + "') ";
                if (conExport.execute(sql))
                    addMes("Customer: OK");
            }

            // IsSubscription
            if (!subscription.equals("")) {
                // Anything other than 0 or 1 becomes 0. For example, "5" and non-numeric text both
                // store 0.
                int intSub = ArbConvert.StrToInt(subscription, 0);
                if (intSub != 0 && intSub != 1)
                    intSub = 0;

                sql = " update activates set ";
                sql += " IsSubscription  = " + Integer.toString(intSub);
                sql += " where (IMEI = '" + sqlText(imei) + "') ";
                if (conExport.execute(sql))
                    addMes("Subscription: OK");
            }
        } catch (Exception e) {
            Global.addError("Acc646", e);
        }
    }

    /**
     * The code is generated from the ID text as it stands before checkID runs; a short record ID
     * is swapped for the stored IMEI only afterwards.
     */
    public void clickActive(View view) {
        String sql = "";
        createCodeActive();
        if (!checkID())
            return;

        try {
            String imei = editID.getStr().trim();
            String code = editCode.getStr().trim();
            String agent = spinnerAgent.getGUID();
            String bills = spinnerBills.getGUID();
            // For the day type, Bills stores the expiry date itself, which getDetails later reads
            // back into editDate.
            if (bills.equals(dayID)) {
                bills = editDate.getDateNotTime();
            }
            String customer = editCustomer.getStr().trim();
            String notes = editNotes.getStr().trim();
            String reference = editReference.getStr().trim();

            // Code
            if (code.equals("")) {
                addMes("Code: Error");
                return;
            }

            // Update activate
            sql = " update activates set ";
            sql += " Key1 = '" + sqlText(code) + "' , ";
            sql += " Bills = '" + sqlText(bills) + "' , ";
            sql += " Customer = '" + sqlText(customer) + "' , ";
            sql += " Agent = '" + sqlText(agent) + "' , ";
            sql += " Reference = '" + sqlText(reference) + "' , ";
            sql += " Notes = '" + sqlText(notes) + "' , ";
            sql += " IsBlock = 0, ";
            sql += " IsBlockFull = 0 , ";
            sql += " imei_old = '', ";
            sql += " DateKey = '" + ArbSQLGlobal.getDateNow() + "' ";
            sql += " where (IMEI = '" + sqlText(imei) + "') ";
            if (conExport.execute(sql))
                addMes("Active: OK");

        } catch (Exception e) {
            Global.addError("Acc646", e);
        }
    }

    /**
     * Removes duplicate IMEIs among the 100 most frequent ones by deleting count minus one rows
     * per IMEI, leaving one. For example, a count of 3 gives LIMIT 2, so two IDs are deleted and
     * one row survives.
     */
    public void refreshAll() {
        try {
            // Select
            String sql = " select IMEI, count(*) as Qry from activates ";
            sql += " group by IMEI order by count(*) DESC LIMIT 100 ";

            ArbDbCursor whCursor = conExport.rawQuery(sql);
            for (; !whCursor.isAfterLast(); whCursor.moveToNext()) {
                int qty = whCursor.getInt("Qry");
                String imei = whCursor.getStr("IMEI");

                if (qty > 1) {
                    addMes("imei: " + imei);
                    addMes("qty: " + Integer.toString(qty));

                    qty--;

                    String sql_C = " select ID from activates where IMEI = '" + sqlText(imei) + "' LIMIT " + Integer.toString(qty);
                    ArbDbCursor whCursorC = conExport.rawQuery(sql_C);
                    for (; !whCursorC.isAfterLast(); whCursorC.moveToNext()) {

                        int id = whCursorC.getInt("ID");

                        // execute
                        sql = " delete from activates where ID = " + Integer.toString(id);
                        if (conExport.execute(sql))
                            addMes("Delete: " + Integer.toString(id));
                    }
                }
            }
        } catch (Exception e) {
            addMes("Acc646");
            addMes(e.getMessage());
        }
    }

    /**
     * Filled only by getDetails; while empty, the password-recovery long-press finds no "_Info"
     * and does nothing.
     */
    private String holdIMEI2 = "";

    /**
     * Clears the message log when attached as a click listener.
     */
    public class mes_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            textMessage.setText("");
        }
    }

    /**
     * Opens the web admin page for the activation table in the browser.
     */
    private class button_web implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String url = "http://activation.example/activates/?ty=admin&password=PASSWORD_PLACEHOLDER";
            ArbInternet.openURL(ManagerActivity.this, url);
        }
    }

    /**
     * The delete controls stay hidden until the web button is long-pressed.
     */
    private class button_web_long implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            findViewById(R.id.layoutDelete).setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Runs checkID so that getDetails can load holdIMEI2. It takes the part before "_Info" (for
     * example, "ABC_Info..." gives "ABC"), encrypts it behind a "recovery:" prefix and passes it
     * to ArbDbRecovery.
     */
    private class button_password_recovery implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            try {
                checkID();

                if (holdIMEI2.contains("_Info")) {
                    int iChars = holdIMEI2.indexOf("_Info");
                    String imei = holdIMEI2.substring(0, iChars);
                    addMes(imei);

                    String code = "recovery:" + ArbDbGlobal.encrypt(imei);
                    addMes(code);

                    new ArbDbRecovery().execute(ManagerActivity.this, code);
                }

            } catch (Exception e) {
                addMes(e.getMessage());
            }
            return true;
        }
    }

    /**
     * Handles request code 56 from editCustomer's scanner. The scanned text is placed in
     * editCustomer and decoded immediately by clickPasswordRecovery; a cancelled scan only shows a
     * message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 56) {
            try {
                if (resultCode == RESULT_OK) {
                    String bodyCode = intent.getStringExtra("SCAN_RESULT").trim();

                    // Set
                    editCustomer.setText(bodyCode.trim());
                    clickPasswordRecovery(null);
                } else if (resultCode == RESULT_CANCELED) {
                    Global.showMes(R.string.cancel_barcode);
                }
            } catch (Exception e) {
                Global.addError("Acc347", e);
            }
        }
    }

    public void clickSave(View view) {
    }
}
