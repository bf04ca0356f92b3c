/*
 * Runs a manufacturing-operation screen where each record joins an input bill and an output bill
 * under one header row in the ManufactureOperation table. Setup runs from onCreate through
 * reloadSettingBill and startSetting. Saving goes from addRow(boolean, boolean) or
 * modifiedRow(boolean, boolean) into saveBill, which checks the header and then inserts or updates
 * the header row before saveManufacture hands the valid grid rows to AppBills.setManufacture.
 * billInGUID and billOutGUID are shared state: clearRow replaces them, getRecord loads them, and
 * saving and deleteRow read them, so any save or delete uses whichever pair was set last.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * شاشة عمليات التصنيع
 */
public class ManufactureOperation extends BillsBase {

    // ==============================
    // 0) شريحة الكروت (أزرار المصدر)
    private ArbDbButton butSourceIn;
    /**
     * The two buttons show "pattern name: bill number" text written by getPatternsBill. Note the
     * crossed binding: butSourceIn is bound to butSource01 and butSourceOut to butSource00.
     */
    private ArbDbButton butSourceOut;

    // ==============================
    // 1) شريحة الهيدر (حسابات/مستودعات/تاريخ)
    private AccountsEdit editAccountsIn;
    /**
     * clearRow resets both account pickers to Setting.accBox, and saveBill refuses to save unless
     * each one holds a GUID other than the fields' initial value.
     */
    private AccountsEdit editAccountsOut;
    /**
     * getPatternsBill can fill these store pickers from the source bill's store, but only while a
     * picker still holds its initial GUID. The record's own store therefore takes precedence.
     */
    private StoresEdit   editStoresIn;
    private StoresEdit   editStoresOut;

    // ==============================
    // 2) البيانات "غير الظاهرة" الخاصة بالفواتير
    private String patternsGUID00 = "00000000-0000-0000-0000-000000000000"; // نمط فاتورة الإدخال
    /**
     * getPatternsBill fills this field and patternsGUID00 in getRecord; they are not reset in
     * clearRow. patternsGUID00 belongs to the input bill and patternsGUID01 to the output bill.
     * setStateSource shows layoutSource00 from patternsGUID00 and layoutSource01 from
     * patternsGUID01, and the click handlers pass them to the Bills screen.
     */
    private String patternsGUID01 = "00000000-0000-0000-0000-000000000000"; // نمط فاتورة الإخراج
    /**
     * getDetailsGUID returns billInGUID, and the header row stores it. saveManufacture passes it
     * to AppBills.setManufacture, and deleteRow uses it to find the bill rows to remove.
     */
    private String billInGUID  = "00000000-0000-0000-0000-000000000000";
    private String billOutGUID = "00000000-0000-0000-0000-000000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before reloadSettingBill runs, because startSetting looks up
        // every header view by ID in whichever layout was chosen.
        super.onCreate(savedInstanceState);
        try {
            if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
                setContentView(R.layout.manufacture_operation_landscape);
            } else {
                setContentView(R.layout.manufacture_operation_portrait);
            }
            // (1) تحميل الإعدادات الخاصة بهذه الشاشة
            reloadSettingBill();

            // ضبط اتجاه عناصر العناوين
            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleMain2);
            gravityLayoutView(R.id.layoutTitleItems);
        } catch (Exception e) {
            // The exception is only logged under this code and not rethrown. A failed setup leaves
            // the activity open with whatever views were bound before the failure.
            Global.addError("Acc286", e);
        }
    }

    // ---------------------------------------------------------------------
    // (A) GUID التفاصيل: نعرض جدول تفاصيل كرت الإدخال (billInGUID)
    // ---------------------------------------------------------------------
    @Override
    public String getDetailsGUID() {
        // The parent loads the details grid from the input bill's GUID, so the grid shows the
        // input bill's items. The value changes each time clearRow or getRecord replaces
        // billInGUID.
        return billInGUID;
    }

    // ---------------------------------------------------------------------
    // (B) تحميل إعدادات الشاشة من BillsPatterns عبر Setting.patternsReadyProductIn
    // ---------------------------------------------------------------------
    private void reloadSettingBill() {
        // Only the first row of the result is read, after ordering by Ord. If no pattern matches
        // Setting.patternsReadyProductIn, the isInput and isFieldUnity flags keep their previous
        // values.
        String sql = " select IsInput, IsUnity from BillsPatterns "
                + " where GUID = '"+Setting.patternsReadyProductIn+"' "
                + " order by Ord ";
        ArbDbCursor cur = null;
        try {
            try {
                cur = Global.conSync().rawQuery(sql);
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    // IsInput: كرت الإدخال أو الإخراج ؟ IsUnity: تعدد وحدات
                    billsPatterns.isInput      = cur.getBool("IsInput");
                    billsPatterns.isFieldUnity = cur.getBool("IsUnity");
                }
            } finally {
                // The cursor is closed in the inner finally, so it is released even when a getBool
                // call throws. The outer catch then logs the error.
                if (cur != null) cur.close();
            }
            // startSetting runs only after the pattern flags are read, so the parent setup it
            // calls sees the updated isInput and isFieldUnity values.
            startSetting();

            // (2) ضبط اتجاه الكروت (الأعلى/الأسفل)
            gravityTextView(R.id.layoutCards1);
            gravityTextView(R.id.layoutCards2);
        } catch (Exception e) {
            Global.addError("Acc286", e);
        }
    }

    // ---------------------------------------------------------------------
    // (C) إعداد الشاشة الأساسي (هيدر/زر حفظ/صلاحيات/التبديل بين الكروت)
    // ---------------------------------------------------------------------
    @Override
    public void startSetting() {
        // 1) إعدادات الجدول/السلوك العامة
        tableName        = "ManufactureOperation";
        codeField        = "Number";       // رقم العملية
        nameField        = "Date";         // عرض افتراضي لليست
        latinNameField   = "Date";
        // An empty whereField means getMaxNumber in addRow numbers operations across the whole
        // table, with no filter.
        whereField       = "";             // لا قيد إضافي
        // These flags and fields are set before super.startSetting() is called further down, so
        // the parent setup sees this screen's values.
        billsPatterns.isAutoEntry     = true;   // ترحيل قيد تلقائي
        billsPatterns.isFieldPrice    = false;  // خفي: سعر
        billsPatterns.isFieldNotes    = false;  // خفي: ملاحظات
        isShowCodeCard   = false;
        isLatinCard      = false;

        // 2) عنوان الشريط + الصلاحيات
        titleText  = getLang(R.string.manufacture_operation);
        // All three rights are checked under the same key "manufacture_operation".
        isAdd      = User.isAdd("manufacture_operation");
        isModified = User.isModified("manufacture_operation");
        isDelete   = User.isDelete("manufacture_operation");

        // 3) قفل السنة المالية لو مُفعّلة
        if (ArbDbSetting.isLockFiscalYear) {
            // A locked fiscal year overrides all three permissions. With isAdd and isModified both
            // false, the save layout is also hidden at the end of this method.
            isAdd = false; isModified = false; isDelete = false;
        }

        // 4) تهيئة الأزرار
        startButton(false);

        // ---- ربط حقول الهيدر ----
        editDate          = findViewById(R.id.editDate);
        editDate.execute(this);

        editAccountsIn    = findViewById(R.id.editAccountsIn);
        // Each picker gets its label view assigned before execute(this) is called on it.
        editAccountsIn.textViewID = findViewById(R.id.textAccountsIn);
        editAccountsIn.execute(this);

        editAccountsOut   = findViewById(R.id.editAccountsOut);
        editAccountsOut.textViewID = findViewById(R.id.textAccountsOut);
        editAccountsOut.execute(this);

        editStoresIn      = findViewById(R.id.editStoresIn);
        editStoresIn.textViewID = findViewById(R.id.textStoresIn);
        editStoresIn.execute(this);

        editStoresOut     = findViewById(R.id.editStoresOut);
        editStoresOut.textViewID = findViewById(R.id.textStoresOut);
        editStoresOut.execute(this);

        // أزرار المصدر (الكروت الصغيرة الظاهرة/المخفية تبعًا للمصادر)
        butSourceIn       = findViewById(R.id.butSource01); // زرّ يخص كرت billInGUID
        // The output button is bound to the "00" view and the input button to the "01" view.
        butSourceOut      = findViewById(R.id.butSource00); // زرّ يخص كرت billOutGUID

        // ---- استدعاء الأب لإكمال إعداد الشاشة ----
        super.startSetting();

        // شروط المواد المعروضة في "البحث عن مادة":
        // - المواد الظاهرة التي لها صفّ في جدول ManufactureForm
        editMaterialsItems.whereField = "(IsView=1) and GUID in (select MaterialGUID from ManufactureForm)";

        // إظهار العمليات
        isShowProcesses = true;

        // إخفاء زر الحفظ لو لا يوجد صلاحية إضافة/تعديل
        if (!isAdd && !isModified) {
            // With the fiscal year locked, both flags are false, so the save area is hidden there
            // as well.
            findViewById(R.id.layoutSave).setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------------
    // (D) مسح سجلات الشاشة (ظهر سجل جديد) + تصفير الشارات والإجماليات
    // ---------------------------------------------------------------------
    @Override
    public void clearRow() {
        // توليد GUIDs جديدة للفواتير
        billInGUID  = Global.newGuid();
        // New GUIDs are assigned before super.clearRow(), so any getDetailsGUID call made during
        // the parent clear already returns the new input bill GUID.
        billOutGUID = Global.newGuid();

        super.clearRow();

        try {
            // إخفاء شارات المصدر إلى أن يُحمَّل السجل
            findViewById(R.id.layoutSource00).setVisibility(View.GONE);
            // Both badges stay hidden until getRecord loads a record and calls setStateSource.
            findViewById(R.id.layoutSource01).setVisibility(View.GONE);

            // إرجاع الحسابات إلى حساب الصندوق
            editAccountsIn.setGUID(Setting.accBox);
            // A new record starts with both accounts set to the same default, Setting.accBox.
            editAccountsOut.setGUID(Setting.accBox);

            reloadTotal();          // تحديث الإجماليات
            // These two trailing calls match the end of getRecord's load path, so totals and card
            // state are refreshed the same way after a clear and after a load.
            startChangeCard();
        } catch (Exception e) {
            Global.addError("Acc499", e);
        }
    }

    // ---------------------------------------------------------------------
    // (E) إظهار/إخفاء شارات المصدر (أعلى وأسفل) حسب GUIDs
    // ---------------------------------------------------------------------
    public void setStateSource() {
        // A badge is shown only when getPatternsBill found a bill and changed the pattern field
        // from its initial GUID. If no bill matched, the field keeps that GUID and the badge is
        // set to GONE.
        if (!patternsGUID00.equals("00000000-0000-0000-0000-000000000000"))
            findViewById(R.id.layoutSource00).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.layoutSource00).setVisibility(View.GONE);

        if (!patternsGUID01.equals("00000000-0000-0000-0000-000000000000"))
            findViewById(R.id.layoutSource01).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.layoutSource01).setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------------
    // (F) جلب معلومات الفاتورة المصدر (الاسم/الرقم/نوع الكرت/المستودع)
    // ---------------------------------------------------------------------
    private String getPatternsBill(String billGUID, Button but, StoresEdit editStores) {
        // The method returns this initial value when no Bills row matches billGUID or when the
        // query throws.
        String patternsGUID = "00000000-0000-0000-0000-000000000000";
        ArbDbCursor cur = null;
        try {
            try {
                // The pattern name column is chosen by Global.getFieldName(). The inner join means
                // a bill whose pattern row is missing also gives no result.
                String sql = "select Bills.Number, Bills.StoreGUID, BillsPatternsGUID, BillsPatterns." + Global.getFieldName() + " as Name "+
                        " from Bills " +
                        " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                        " where Bills.GUID = '" + billGUID + "' ";
                cur = Global.con().rawQuery(sql);
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    // Values are copied into final locals because the cursor is closed in the
                    // finally below, before the posted Runnable runs.
                    final String  storeGUID = cur.getGuid("StoreGUID");
                    patternsGUID = cur.getGuid("BillsPatternsGUID");
                    // For example, a pattern named "Production" and bill number 7 produce the
                    // button text "Production: 7".
                    final String name = cur.getStr("Name") + ": " + cur.getStr("Number"); // "اسم الكرت: رقم"
                    // The UI work is posted to the UI thread. The pattern GUID, however, is
                    // returned at once from the synchronous read and does not wait for the
                    // Runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                but.setText(name);
                                // لا نكتب فوق المستودع إلا إن كان غير محدد
                                if (editStores.getGUID().equals("00000000-0000-0000-0000-000000000000"))
                                    editStores.setGUID(storeGUID);
                            } catch (Exception e) {
                                Global.addError("Acc790", e);
                            }
                        }
                    });
                }
            } finally {
                if (cur != null) cur.close();
            }
        } catch (Exception e) {
            Global.addError("Acc791", e);
        }
        return patternsGUID;
    }

    // ---------------------------------------------------------------------
    // (G) فتح كرت المصدر عند الضغط على شارة المصدر
    // ---------------------------------------------------------------------
    @Override
    public void clickSource01(View view) { // شارة ترتبط بكرت In
        // Opens the input bill with its pattern. Nothing happens while billInGUID still holds its
        // initial GUID.
        try {
            if (!billInGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Intent intent = new Intent(this, Bills.class);
                intent.putExtra("PatternsGUID", patternsGUID00);
                intent.putExtra("GUID", billInGUID);
                startActivity(intent);
            }
        } catch (Exception e) {
            Global.addError("Acc792", e);
        }
    }

    @Override
    public void clickSource00(View view) { // شارة ترتبط بكرت Out
        try {
            // This mirrors clickSource01 for the output bill, passing patternsGUID01 along with
            // it.
            if (!billOutGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Intent intent = new Intent(this, Bills.class);
                intent.putExtra("PatternsGUID", patternsGUID01);
                intent.putExtra("GUID", billOutGUID);
                startActivity(intent);
            }
        } catch (Exception e) {
            Global.addError("Acc793", e);
        }
    }

    // ---------------------------------------------------------------------
    // (H) تحميل سجل + تفاصيله من ManufactureOperation ومن الفواتير
    // ---------------------------------------------------------------------
    @Override
    public void getRecord(String newGUID) {
        // The parent load runs first. If the header row is missing, the cursor is closed and the
        // method returns without changing any field of this screen.
        super.getRecord(newGUID);
        try {
            // 1) قراءة السجل الرئيسي
            String where = " where GUID = '" + newGUID + "'";
            String sql = " select Number, Date, Notes, AccountInGUID, AccountOutGUID, StoreInGUID, StoreOutGUID, BillInGUID, BillOutGUID from " + tableName;
            sql += where;

            ArbDbCursor recordCursor = Global.con().rawQuery(sql);
            recordCursor.moveToFirst();
            if (recordCursor.isAfterLast()) { recordCursor.close(); return; } // سجل غير موجود — اخرج بهدوء

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // تعبئة الهيدر
                        String date = recordCursor.getDate("Date");
                        editDate.setDate(date);
                        editNotes.setText(recordCursor.getStr("Notes"));

                        editAccountsIn.setGUID(recordCursor.getGuid("AccountInGUID"));
                        editAccountsOut.setGUID(recordCursor.getGuid("AccountOutGUID"));
                        editStoresIn.setGUID(recordCursor.getGuid("StoreInGUID"));
                        editStoresOut.setGUID(recordCursor.getGuid("StoreOutGUID"));

                        // الفواتير المرتبطة
                        billInGUID  = recordCursor.getGuid("BillInGUID");
                        billOutGUID = recordCursor.getGuid("BillOutGUID");

                        // إظهار شارات المصدر + أسماء الكروت
                        patternsGUID00 = getPatternsBill(billInGUID,  butSourceIn,  editStoresIn);
                        patternsGUID01 = getPatternsBill(billOutGUID, butSourceOut, editStoresOut);
                        setStateSource();

                        // 2) مسح شبكة التفاصيل ثم تحميل التفاصيل
                        clearItems();

                        // The grid is emptied by clearItems before the details are reloaded, so
                        // rows from the previous record do not carry over.
                        reloadDetails(true);
                        reloadTotal();                // تحديث الإجماليات
                        startChangeCard();
                    } catch (Exception e) {
                        Global.addError("Acc794", e);
                    } finally {
                        // The cursor is read inside the posted Runnable, so it is closed here,
                        // when the Runnable ends.
                        recordCursor.close();
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("Acc795", e);
        }
    }

    // ---------------------------------------------------------------------
    // (I) أحداث حفظ السجل الرئيسي (إضافة/تعديل/حفظ عام)
    // ---------------------------------------------------------------------
    @Override
    public void addRowMaster(View view, boolean isAutoSave, boolean isCloseAfterSave) {
        // خزّن التفاصيل من الواجهة إلى الصفوف الداخلية قبل الإضافة
        addItems(false);
        // addItems(false) copies the grid's edits into billsAdapter.row before the parent save,
        // because saveManufacture builds its bill items from those rows.
        super.addRowMaster(view, isAutoSave, isCloseAfterSave);
    }

    @Override
    public void modifiedRowMaster(View view, boolean isAutoSave, boolean isCloseAfterSave) {
        addItems(false);
        // This step is needed for the same reason as in addRowMaster: without it, saveManufacture
        // would read stale adapter rows.
        super.modifiedRowMaster(view, isAutoSave, isCloseAfterSave);
    }

    @Override
    public void clickSave(View view) {
        addItems(false);
        // The grid is copied into the adapter on this save path as well, before the parent's
        // clickSave logic runs.
        super.clickSave(view);
    }

    // ---------------------------------------------------------------------
    // (J) إدراج/تحديث السجل الرئيسي + ربط الفواتير + ترحيل التصنيع
    // ---------------------------------------------------------------------
    // إضافة سجلّ جديد (داخل ManufactureOperation + قيد التصنيع)
    public boolean addRow(boolean isAutoAdd, boolean isCloseAfterAdd, String date, String notes,
                          String accountInGUID, String accountOutGUID, String storeInGUID, String storeOutGUID) {
        try {
            // الرقم الجديد = أكبر رقم حالي + 1 ضمن whereField
            int codeNo = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
            // The header row gets its own GUID, separate from the two bill GUIDs it links to.
            String guid = Global.newGuid();

            // 1) إدخال الرأس في ManufactureOperation
            String sql = " insert into " + tableName +
                    "  (Number, GUID, Date, Notes, AccountInGUID, AccountOutGUID, StoreInGUID, StoreOutGUID, BillInGUID, BillOutGUID, ModifiedDate, UserGUID) ";
            sql += " values ";
            sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            ArbDbStatement statement = Global.con().compileStatement(sql);

            statement.bindInt(1,   codeNo);
            statement.bindGuid(2,  guid);
            statement.bindDate(3,  date);
            statement.bindStr(4,   notes);
            statement.bindGuid(5,  accountInGUID);
            statement.bindGuid(6,  accountOutGUID);
            statement.bindGuid(7,  storeInGUID);
            statement.bindGuid(8,  storeOutGUID);
            // These are the bill GUIDs held at the moment of saving, either new ones from clearRow
            // or loaded ones from getRecord.
            statement.bindGuid(9,  billInGUID);    // ربط الكرتين بهذا السجل
            statement.bindGuid(10, billOutGUID);
            statement.bindDateTime(11, Global.getDateTimeNow());
            statement.bindGuid(12, Global.userGUID);

            statement.executeInsert();

            // 2) ترحيل التصنيع
            saveManufacture(accountInGUID, accountOutGUID, storeInGUID, storeOutGUID, date);
            // clearRow is posted only after saveManufacture has read billInGUID and billOutGUID.
            // Clearing earlier would replace them with fresh GUIDs before posting.
            currentGuid = guid;

            // 3) تفريغ الواجهة (جاهزة لإدخال سجل جديد)
            runOnUiThread(new Runnable() {
                @Override
                public void run() { clearRow(); }
            });

            Global.showMes(R.string.meg_added_successfully);
            return true;
        } catch (Exception e) {
            Global.addError("Acc649", e);
            // Any exception from the insert or from saveManufacture is logged and turned into a
            // false return.
            return false;
        }
    }

    // تعديل سجلّ حالي + إعادة ترحيل التصنيع
    public boolean modifiedRow(boolean isAutoModified, boolean isCloseAfterModified, String date, String notes,
                               String accountInGUID, String accountOutGUID, String storeInGUID, String storeOutGUID) {
        try {
            // Number is not in the SET list, so an edited operation keeps its original number. The
            // row to update is chosen by currentGuid.
            String sql = " update " + tableName +
                    " set  Date = ?, Notes = ?, AccountInGUID = ?, AccountOutGUID = ?, "+
                    " StoreInGUID = ?, StoreOutGUID = ?, BillInGUID = ?, BillOutGUID = ?, "+
                    " ModifiedDate = ?, UserGUID = ? ";
            sql += " where GUID = ? ";

            ArbDbStatement statement = Global.con().compileStatement(sql);

            statement.bindDate(1,  date);
            statement.bindStr(2,   notes);
            statement.bindGuid(3,  accountInGUID);
            statement.bindGuid(4,  accountOutGUID);
            statement.bindGuid(5,  storeInGUID);
            statement.bindGuid(6,  storeOutGUID);
            statement.bindGuid(7,  billInGUID);
            statement.bindGuid(8,  billOutGUID);
            statement.bindDateTime(9, Global.getDateTimeNow());
            statement.bindGuid(10, Global.userGUID);
            statement.bindGuid(11, currentGuid);

            statement.executeUpdate();

            // إعادة ترحيل القيد بعد التعديل
            saveManufacture(accountInGUID, accountOutGUID, storeInGUID, storeOutGUID, date);

            // The UI is cleared after posting, for the same reason as in addRow.
            runOnUiThread(new Runnable() {
                @Override
                public void run() { clearRow(); }
            });

            Global.showMes(R.string.meg_update_successfully);
            return true;
        } catch (Exception e) {
            Global.addError("Acc650", e);
            return false;
        }
    }

    // ---------------------------------------------------------------------
    // (K) ترحيل التصنيع: يمرّر صفوف التفاصيل الصالحة إلى AppBills.setManufacture
    // ---------------------------------------------------------------------
    private void saveManufacture(String accountInGUID, String accountOutGUID,
                                 String storeInGUID, String storeOutGUID, String date) throws Exception {

        // تجهيز مصفوفة
        ArbDbClass.BillItems[] billItems = new ArbDbClass.BillItems[billsAdapter.rowCount];
        int count = -1;
        for (int row = 0; row < billsAdapter.rowCount; row++) {
            // متجاهل المحذوف + الكمية صفر
            if ((billsAdapter.isDeleteDetails(billsAdapter.row[row].guid) == -1)
                    && (billsAdapter.row[row].qty != 0)
                    && (billsAdapter.row[row].qty != 0)) {

                double fact = billsAdapter.row[row].fact;
                // A factor of 0 is treated as 1 so the converted quantity is not wiped out. For
                // example, qty 3 with fact 12 gives 36, and qty 3 with fact 0 gives 3.
                if (fact == 0) fact = 1;

                count++;
                billItems[count] = new ArbDbClass.BillItems();

                // نرسل بنية BillItems
                billItems[count].matGUID = billsAdapter.row[row].matGUID;
                // The price is copied unchanged, while the quantity is converted using the factor.
                billItems[count].price   = billsAdapter.row[row].price;

                // الكمية بالوحدة الأساسية = qty * fact
                billItems[count].qty     = billsAdapter.row[row].qty * fact;

                billItems[count].unity   = billsAdapter.row[row].unityID;
                billItems[count].fact    = fact;
            }
        }

        // إن وُجدت صفوف صالحة — رحّل عمليات التصنيع
        if (count != -1) {
            AppBills.setManufacture(false, accountInGUID, accountOutGUID, storeInGUID, storeOutGUID,
                    this.billInGUID, this.billOutGUID,
                    date, billItems);
        }
    }

    // ---------------------------------------------------------------------
    // (L) حفظ الفاتورتين والربط بالعملية الحالية (ManufactureOperation row)
    // ---------------------------------------------------------------------
    public boolean saveBill(boolean isAutoSave, boolean isCloseAfterSave, boolean isAdd) {
        try {
            // تحقق من وجود تفاصيل في الشبكة
            if (getTotalRows() == 0) {
                Global.showMes(R.string.meg_no_details);
                return false;
            }

            // قراءة حقول الهيدر
            String accountInGUID  = editAccountsIn.getGUID();
            String accountOutGUID = editAccountsOut.getGUID();
            String storeInGUID    = editStoresIn.getGUID();
            String storeOutGUID   = editStoresOut.getGUID();

            // Both accounts must be set, but the stores are not checked here.
            if (accountInGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_account);
                return false;
            }
            if (accountOutGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_account);
                return false;
            }

            String date  = editDate.getDate();
            String notes = editNotes.getStr();

            // The isAdd flag chooses between inserting a new header (which gets a new number) and
            // updating the header found by currentGuid.
            if (isAdd) return addRow(isAutoSave, isCloseAfterSave, date, notes, accountInGUID, accountOutGUID, storeInGUID, storeOutGUID);
            else       return modifiedRow(isAutoSave, isCloseAfterSave, date, notes, accountInGUID, accountOutGUID, storeInGUID, storeOutGUID);

        } catch (Exception e) {
            Global.addError("Acc402", e);
            return false;
        }
    }

    // ---------------------------------------------------------------------
    // (M) تنفيذ الحفظ اعتمادًا على وضع الإضافة/التعديل
    // ---------------------------------------------------------------------
    @Override
    public boolean addRow(boolean isAutoAdd, boolean isCloseAfterAdd) throws Exception {
        // The parent addRow runs first. This screen's result comes only from saveBill, so the
        // parent's return value is not used.
        super.addRow(isAutoAdd, isCloseAfterAdd);
        return saveBill(isAutoAdd, isCloseAfterAdd, true);
    }

    @Override
    public boolean modifiedRow(boolean isAutoModified, boolean isCloseAfterModified) throws Exception {
        // As with addRow, the parent runs first and saveBill decides the result, here in update
        // mode.
        super.modifiedRow(isAutoModified, isCloseAfterModified);
        return saveBill(isAutoModified, isCloseAfterModified, false);
    }

    // ---------------------------------------------------------------------
    // (N) حذف السجل + عكس الأثر المحاسبي والمخزني لكل فاتورة وحذف تفاصيلها
    // ---------------------------------------------------------------------
    @Override
    public void deleteRow() throws Exception {
        // كرت الإدخال
        String entryBondGuid = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + billInGUID + "'");
        deleteEntryBond(entryBondGuid);

        // كرت الإخراج
        entryBondGuid = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + billOutGUID + "'");
        deleteEntryBond(entryBondGuid);

        // عكس الحركات المخزنية (إدخال/إخراج)
        Global.deleteMaterialQty("BillItems", billInGUID, true,  false);
        // Quantity reversal is given the BillItems table and each bill GUID, so it runs before
        // those item rows are deleted. The third argument is true for the input bill and false for
        // the output bill.
        Global.deleteMaterialQty("BillItems", billOutGUID, false, false);

        // حذف تفاصيل الفواتير ثم الفواتير نفسها
        // ملاحظة: BillItems.parentGUID يشير إلى Bills.GUID
        Global.con().execSQL("delete from BillItems where parentGUID = '" + billInGUID + "' " +
                "or parentGUID = '" + billOutGUID + "'");
        Global.con().execSQL("delete from Bills where GUID = '"+ billInGUID + "' " +
                "or GUID = '" + billOutGUID + "'");

        // The parent deletion runs last, after both bills and their entries have been removed.
        super.deleteRow();
    }

    // ---------------------------------------------------------------------
    // (O) الطباعة
    // ---------------------------------------------------------------------
    @Override
    public void clickPrint(View view) {
        // Printing from the toolbar always passes shared as false.
        clickPrintBill(false);
    }

    public void clickPrintBill(boolean shared) {
        try {
            // خزّن التفاصيل للذاكرة قبل التوليد
            addItems(false);

            // The dialog is shown as indeterminate, and the background thread started below only
            // cancels it.
            final ProgressDialog dialog = ProgressDialog.show(
                    this, "", getLang(com.dalvevex.arbdatabase.R.string.print_please_wait), true);
            new Thread() {
                @Override
                public void run() {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        Global.addError("Acc479", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("Acc904", e);
        }
    }

    // ---------------------------------------------------------------------
    // (P) استعلام بحث الشاشة (العرض الملخّص في الليست)
    // ---------------------------------------------------------------------
    @Override
    public String getSqlAdapter(String search) {
        String sql = "";
        // The parent query is built first, then this method builds and returns its own SQL string.
        super.getSqlAdapter(search);
        try {
            String whereList = getwhereAdapter();

            // شرط البحث بالرقم (مع تهريب علامات الاقتباس)
            String whereNum = "";
            if (!search.equals("")) {
                // Single quotes are doubled before the search text is embedded in the SQL. For
                // example, 12'3 becomes 12''3.
                String safeSearch = search.replace("'", "''");
                // On MSSQL the number is converted to varchar before it is compared with the
                // quoted search text.
                if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
                    whereNum = " (CONVERT(varchar, ManufactureOperation.Number) = '" + safeSearch + "') ";
                else
                    whereNum = " (ManufactureOperation.Number = '" + safeSearch + "') ";
            }

            // بناء SELECT حسب النوع (MSSQL/أخرى)
            sql = " select ";
            // The row cap is placed differently per dialect. With showMaxSearch set to 50, MSSQL
            // gets "select top 50" at the front and other databases get "LIMIT 50" at the end.
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
                sql = " select  top " + Integer.toString(Setting.showMaxSearch);

            sql += " ManufactureOperation.Number as Number, ManufactureOperation.GUID as GUID, ManufactureOperation.Number as Code,  ";
            // The list shows Notes as Name and Number as both Number and Code.
            sql += " ManufactureOperation.Notes as Name, ";
            sql += " ManufactureOperation.Date as Date ";

            sql += " from ManufactureOperation ";

            // The WHERE clause covers four cases. The number filter comes first, joined with "and"
            // to the list filter when both exist; the list filter stands alone when no number is
            // searched; and no WHERE clause is added when both are empty.
            if (!whereNum.equals("")) {
                sql += " where " + whereNum;
                if (!whereList.equals(""))
                    sql += " and " + whereList;
            } else if (!whereList.equals(""))
                sql += " where " + whereList;

            // Newest dates come first, and operations on the same date are ordered by number,
            // highest first.
            sql += " order by ManufactureOperation.Date DESC, ManufactureOperation.Number DESC ";

            if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
                sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);

        } catch (Exception e) {
            Global.addError("Acc259", e);
        }
        return sql;
    }

    // ---------------------------------------------------------------------
    // (Q) تجاوزات دوال الأب
    // ---------------------------------------------------------------------
    @Override
    public double getCurrencyVal() {
        // This screen always uses a currency value of 1.0.
        return 1.0;
    }

    @Override
    public void saveDetails(String newGUID, boolean isAutoAdd, boolean isCloseAfterAdd) throws Exception {
        // لا نُخزّن تفاصيل مباشرة هنا — التفاصيل تُحفظ عبر saveManufacture
    }
}
