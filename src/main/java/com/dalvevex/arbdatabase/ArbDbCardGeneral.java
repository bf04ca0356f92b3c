package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

import java.util.ArrayList;

/**
 * A card: one row of tableName with the common fields (code, name, Latin name, notes, order,
 * colour, image as the flags say) plus the columns a subclass registers with addField in
 * setStartFields. The subclass binds those columns in addField order: each *RowFiled hook gets
 * the index of the last bound "?" and returns the last index it bound.
 */
public class ArbDbCardGeneral extends ArbDbStateActivity {

    public enum TTypeField {
        Boolean, DateTime, Guid, Int, Price, String, Time
    }

    private class TField {
        String name;
        TTypeField type;
    }

    private final ArrayList<TField> fields = new ArrayList<>();

    public ArbDBEditText editCode;
    public ArbDBEditText editName;
    public ArbDBEditText editLatinName;
    private ArbDBEditText editOrder;

    public boolean isOrderCard = false;
    public boolean isEnableRefreshData = false;
    // A row was written, so the offline copy of the table is refreshed on closing.
    private boolean isRefreshData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            loadCreate();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB440", e);
        }
    }

    /**
     * Sets the layout of the card and starts it. The default layout holds the common fields only.
     */
    public void loadCreate() {
        setContentView(R.layout.arb_db_card_general);
        startSetting();
    }

    /**
     * The add, modify and delete rights of the card come from the user's options for key.
     */
    public void setAllowUser(String key) {
        isAdd = ArbDbUser.isAdd(key);
        isModified = ArbDbUser.isModified(key);
        isDelete = ArbDbUser.isDelete(key);
    }

    /**
     * Registers the extra columns of the card (addField), in the order they are bound.
     */
    public void setStartFields() {
    }

    public void addField(String name, TTypeField type) {
        TField field = new TField();
        field.name = name;
        field.type = type;
        fields.add(field);
    }

    private boolean isCodeField() {
        return !codeField.equals("") && !codeField.equalsIgnoreCase(numberField);
    }

    private boolean isLatinField() {
        return !latinNameField.equals("") && !latinNameField.equalsIgnoreCase(nameField);
    }

    private ArbDBEditText getEdit(int id) {
        View view = findViewById(id);
        if (view instanceof ArbDBEditText)
            return (ArbDBEditText) view;
        return null;
    }

    private void setVisible(int id, boolean isVisible) {
        View view = findViewById(id);
        if (view != null)
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startSetting() {
        try {
            editCode = getEdit(R.id.editCode);
            editName = getEdit(R.id.editName);
            editLatinName = getEdit(R.id.editLatinName);
            editOrder = getEdit(R.id.editOrder);

            setVisible(R.id.layoutCode, isShowCodeCard && ArbDbSetting.isShowCodeCard && isCodeField());
            setVisible(R.id.layoutLatinName, isLatinCard && isLatinField());
            setVisible(R.id.layoutOrder, isOrderCard);

            fields.clear();
            setStartFields();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB441", e);
        }
        super.startSetting();
        openExtras();
    }

    /**
     * A card opened with the "GUID" extra shows that record; with "Name" it starts a new record of
     * that name.
     */
    private void openExtras() {
        try {
            Bundle extras = getIntent() == null ? null : getIntent().getExtras();
            if (extras == null)
                return;
            String guid = extras.getString("GUID");
            if (guid != null && !guid.equals("") && !guid.equals(zeroGuid)) {
                getRecord(guid);
                return;
            }
            String name = extras.getString("Name");
            if (name != null && editName != null)
                editName.setText(name);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB442", e);
        }
    }

    private String getCodeNew() {
        if (!isCodeField() || tableName.equals(""))
            return "";
        return ArbDbGlobal.getCode(tableName, codeField, whereField);
    }

    @Override
    public void clearRow(boolean isClear) {
        super.clearRow(isClear);
        try {
            if (editCode != null)
                editCode.setText(getCodeNew());
            if (editName != null)
                editName.setText("");
            if (editLatinName != null)
                editLatinName.setText("");
            if (editOrder != null)
                editOrder.setText("");
        } catch (Exception e) {
            ArbDbGlobal.addError("DB443", e);
        }
    }

    // ====================== load ======================

    // The guid goes as the parameter of the ?
    private String getSqlRecord() {
        String sql = " select " + guidField + ", " + numberField;
        if (isCodeField())
            sql += ", " + codeField;
        sql += ", " + nameField;
        if (isLatinField())
            sql += ", " + latinNameField;
        sql += ", Notes";
        if (isOrderCard)
            sql += ", Ord";
        if (isColorCard)
            sql += ", Color";
        for (TField field : fields)
            sql += ", " + field.name;
        sql += " from " + tableName + " where " + guidField + " = ?";
        if (!whereField.equals(""))
            sql += " and (" + whereField + ")";
        return sql;
    }

    @Override
    public void getRecord(String guid) {
        super.getRecord(guid);
        try {
            final ArbDbCursor cursor = ArbDbGlobal.con().rawQuery(getSqlRecord(), guid);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (editCode != null && isCodeField())
                            editCode.setText(cursor.getStr(codeField));
                        if (editName != null)
                            editName.setText(cursor.getStr(nameField));
                        if (editLatinName != null && isLatinField())
                            editLatinName.setText(cursor.getStr(latinNameField));
                        if (editNotes != null)
                            editNotes.setText(cursor.getStr("Notes"));
                        if (isOrderCard && editOrder != null)
                            editOrder.setText(Integer.toString(cursor.getInt("Ord")));
                        if (isColorCard)
                            setColor(cursor.getColor("Color"));
                        getRecordFiled(cursor);
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB444", e);
                    } finally {
                        cursor.close();
                    }
                    stateButton();
                    startChangeCard();
                }
            });
        } catch (Exception e) {
            ArbDbGlobal.addError("DB445", e);
        }
    }

    /**
     * Reads the columns registered with addField from the record's row.
     */
    public void getRecordFiled(ArbDbCursor cursor) {
    }

    // ====================== save ======================

    /**
     * Runs before a new record is written; false stops the add.
     */
    public boolean isCheckBeforeAdd() {
        return true;
    }

    /**
     * Binds the addField columns of a new record after index (the last bound "?").
     */
    public void addRowFiled(ArbDbStatement statement, int index) {
        addAndModifiedRowFiled(statement, index);
    }

    /**
     * The "set" part of the update for the addField columns, each as ", Column = ?".
     */
    public String modifiedRowSql() {
        String sql = "";
        for (TField field : fields)
            sql += ", " + field.name + " = ? ";
        return sql;
    }

    /**
     * Binds the columns of modifiedRowSql after index and returns the last index bound.
     */
    public int modifiedRowFiled(ArbDbStatement statement, int index) {
        return addAndModifiedRowFiled(statement, index);
    }

    /**
     * Binds the addField columns, in addField order, from index + 1 on and returns the last index
     * bound; the same binds serve the insert and the update.
     */
    public int addAndModifiedRowFiled(ArbDbStatement statement, int index) {
        return index;
    }

    /**
     * Writes the rows that belong to the record guid (after the record itself).
     */
    public void saveDetails(String guid) {
    }

    private String getCodeSave() {
        String code = editCode == null ? "" : editCode.getStr().trim();
        if (code.equals(""))
            code = getCodeNew();
        return code;
    }

    private String getNameSave() {
        return editName == null ? "" : editName.getStr().trim();
    }

    private String getLatinNameSave() {
        String latinName = editLatinName == null ? "" : editLatinName.getStr().trim();
        if (latinName.equals(""))
            latinName = getNameSave();
        return latinName;
    }

    private int getOrderSave(int number) {
        int order = editOrder == null ? 0 : editOrder.getInt();
        if (order == 0)
            order = number;
        return order;
    }

    /**
     * A card needs a name, and its code may not be used by another row of the table.
     */
    private boolean isCheckCard(String guid) {
        if (getNameSave().equals("")) {
            ArbDbGlobal.showMes(R.string.meg_check_name);
            return false;
        }
        if (isCodeField()) {
            String code = editCode == null ? "" : editCode.getStr().trim();
            if (!code.equals("") && !ArbDbGlobal.checkField(tableName, codeField, code, guid, whereField)) {
                ArbDbGlobal.showMes(R.string.meg_check_code);
                return false;
            }
        }
        return true;
    }

    /**
     * A search field resolves typed text when it is read: its fields are read here, on the UI
     * thread, so their change handlers (a parent's code) run before the save thread reads the card.
     */
    @Override
    public void deforeSave() {
        super.deforeSave();
        settleSearch(getWindow().getDecorView());
    }

    private void settleSearch(View view) {
        if (view instanceof ArbDbSearchEdit)
            ((ArbDbSearchEdit) view).getGUID();
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                settleSearch(((ViewGroup) view).getChildAt(i));
    }

    @Override
    public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
        super.addRow(isClear, isRefresh);
        if (!isCheckBeforeAdd())
            return false;
        if (!isCheckCard(zeroGuid))
            return false;

        String guid = ArbDbGlobal.newGuid();
        int number = ArbDbGlobal.getMaxNumber(tableName) + 1;

        ArrayList<String> columns = new ArrayList<>();
        columns.add(numberField);
        columns.add(guidField);
        if (isCodeField())
            columns.add(codeField);
        columns.add(nameField);
        if (isLatinField())
            columns.add(latinNameField);
        columns.add("Notes");
        columns.add("IsView");
        if (isOrderCard)
            columns.add("Ord");
        if (isColorCard)
            columns.add("Color");
        columns.add("ModifiedDate");
        columns.add("UserGUID");
        for (TField field : fields)
            columns.add(field.name);
        String names = "";
        String values = "";
        for (String column : columns) {
            names += (names.equals("") ? "" : ", ") + column;
            values += (values.equals("") ? "?" : ", ?");
        }

        ArbDbStatement statement = ArbDbGlobal.con().compileStatement(
                " insert into " + tableName + " (" + names + ") values (" + values + ") ");
        int i = 0;
        statement.bindInt(++i, number);
        statement.bindGuid(++i, guid);
        if (isCodeField())
            statement.bindStr(++i, getCodeSave());
        statement.bindStr(++i, getNameSave());
        if (isLatinField())
            statement.bindStr(++i, getLatinNameSave());
        statement.bindStr(++i, editNotes == null ? "" : editNotes.getStr());
        statement.bindBool(++i, true);
        if (isOrderCard)
            statement.bindInt(++i, getOrderSave(number));
        if (isColorCard)
            statement.bindInt(++i, colorCard);
        statement.bindDateTime(++i, ArbDbGlobal.getDateTimeNow());
        statement.bindGuid(++i, ArbDbGlobal.userGUID);
        addRowFiled(statement, i);
        statement.executeInsert();

        currentGuid = guid;
        currentNumber = number;
        lastSaveGuid = guid;
        saveDetails(guid);
        saveImage(guid);
        addStateRow(number, guid, 0, 0, 0);
        isRefreshData = true;
        ArbDbGlobal.showMes(R.string.meg_added_successfully);
        return true;
    }

    @Override
    public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
        super.modifiedRow(isClear, isRefresh);
        if (!isCheckCard(currentGuid))
            return false;

        String sql = " update " + tableName + " set ";
        if (isCodeField())
            sql += codeField + " = ?, ";
        sql += nameField + " = ?, ";
        if (isLatinField())
            sql += latinNameField + " = ?, ";
        sql += "Notes = ?, ";
        if (isOrderCard)
            sql += "Ord = ?, ";
        if (isColorCard)
            sql += "Color = ?, ";
        sql += "ModifiedDate = ?, UserGUID = ? ";
        sql += modifiedRowSql();
        sql += " where " + guidField + " = ? ";

        ArbDbStatement statement = ArbDbGlobal.con().compileStatement(sql);
        int i = 0;
        if (isCodeField())
            statement.bindStr(++i, getCodeSave());
        statement.bindStr(++i, getNameSave());
        if (isLatinField())
            statement.bindStr(++i, getLatinNameSave());
        statement.bindStr(++i, editNotes == null ? "" : editNotes.getStr());
        if (isOrderCard)
            statement.bindInt(++i, getOrderSave(currentNumber));
        if (isColorCard)
            statement.bindInt(++i, colorCard);
        statement.bindDateTime(++i, ArbDbGlobal.getDateTimeNow());
        statement.bindGuid(++i, ArbDbGlobal.userGUID);
        i = modifiedRowFiled(statement, i);
        statement.bindGuid(++i, currentGuid);
        statement.executeUpdate();

        lastSaveGuid = currentGuid;
        saveDetails(currentGuid);
        saveImage(currentGuid);
        addStateRow(currentNumber, currentGuid, 1, 0, 0);
        isRefreshData = true;
        ArbDbGlobal.showMes(R.string.meg_update_successfully);
        return true;
    }

    @Override
    public void afterAdd(boolean isClear, boolean isRefresh) {
        super.afterAdd(isClear, isRefresh);
        showAfterSave(isClear && ArbDbSetting.isNewAfterAdd);
    }

    @Override
    public void afterModified(boolean isClear, boolean isRefresh) {
        super.afterModified(isClear, isRefresh);
        showAfterSave(isClear && ArbDbSetting.isNewAfterModified);
    }

    // After a save: a new empty card, or the saved one again
    private void showAfterSave(final boolean isNew) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isNew)
                        clearRow();
                    else
                        getRecord(currentGuid);
                    startChangeCard();
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB446", e);
                }
            }
        });
    }

    @Override
    public void afterDelete() {
        isRefreshData = true;
        super.afterDelete();
    }

    /**
     * After a change, a card of a cached table refreshes the offline copy before it closes.
     */
    @Override
    public boolean quit() {
        if (isEnableRefreshData && isRefreshData && ArbDbGlobal.isSyncStartup
                && ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.SQLite2) {
            isRefreshData = false;
            ArbDbSyncOffline.showSyncOffline2(this, tableName, "");
            return true;
        }
        return super.quit();
    }
}
