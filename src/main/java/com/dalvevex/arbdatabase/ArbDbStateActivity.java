/*
 * Base screen for one table's records. It tracks the record shown by GUID and number, enables the
 * new, add, modify, save and delete buttons from the rights flags, browses by number, and logs
 * changes in UserStatus. startSetting wires the buttons and then clears the screen; getRecord,
 * getRecordMaster and the browse methods load a record and refresh the buttons. saveMaster runs
 * its checks on the calling thread, then calls addRow or modifiedRow inside one transaction on a
 * worker thread, and restores the prior GUID and number when nothing was kept. zeroGuid in
 * currentGuid means no record is shown.
 */
package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbColorPickerDialog;
import com.dalvevex.arbstandard.ArbImage;

/**
 * The record state of a screen (bills, bonds, POS, cards): the record shown (currentGuid), its
 * rights, and the new / add / modify / save / delete / browse actions. Subclasses write their rows
 * in addRow and modifiedRow; the base runs them in one transaction on a worker thread.
 */
public class ArbDbStateActivity extends ArbDbSearchActivity {

    /**
     * Marks "no record": clearRow puts it in currentGuid, and stateButton, addOrModified,
     * saveMaster, prior, next and clickDeleteRow compare against it to choose between adding and
     * modifying.
     */
    public static final String zeroGuid = "00000000-0000-0000-0000-000000000000";

    // Request code of the image picked for the record
    private final int requestImage = 5;

    /**
     * GUID of the record on screen: set by getRecord, reset by clearRow, expected to be set by a
     * subclass's addRow after an insert, and restored by saveMaster when a save fails.
     */
    public String currentGuid = zeroGuid;
    /**
     * Number column of the record shown, read in getRecord; prior and next browse relative to it,
     * and deleteRow logs it.
     */
    public int currentNumber = 0;
    public String lastSaveGuid = zeroGuid;

    /**
     * Rights for this screen. stateButton combines them with isAdd and isModifiedHold to enable
     * buttons, and clickNewRow, modifiedRowCheck and clickDeleteRow check them again before
     * acting.
     */
    public boolean isNew = true;
    public boolean isModified = true;
    public boolean isDelete = true;
    public boolean isDeleteHold = true;

    /**
     * Written into textTitle by startSetting only when not empty; otherwise the layout's own title
     * stays.
     */
    public String titleText = "";
    public boolean isShowCodeCard = true;
    public boolean isLatinCard = true;
    /**
     * When true, startSetting shows the colour row; when false it is hidden.
     */
    public boolean isColorCard = false;
    /**
     * Enables the record image: startSetting shows the image row, loadImage and saveImage act only
     * when it is set, and deleteRow then also removes the stored image.
     */
    public boolean isImageCard = false;
    // Colour of the record as stored (ArbDbGlobal.getColorDB)
    public int colorCard = 16777215;

    public ArbDBEditText editNotes;

    private ImageView imageCard;
    /**
     * Image picked but not yet stored; saveImage writes it under the record GUID. isDeleteImage
     * asks saveImage to remove the stored image instead; the pick, delete and load handlers each
     * set one of them and clear the other.
     */
    private Bitmap bmpCard = null;
    private boolean isDeleteImage = false;

    @Override
    public void startSetting() {
        try {
            ArbDbGlobal.setLayoutLang(this, R.id.layout_main);

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            if (textTitle != null) {
                // An empty titleText leaves the layout's own text in place.
                if (!titleText.equals(""))
                    textTitle.setText(titleText);
                textTitle.setOnLongClickListener(new processor_click());
            }

            // editNotes stays null when the layout lacks this id or uses another view type;
            // clearRow checks for null before clearing it.
            View notes = findViewById(R.id.editNotes);
            if (notes instanceof ArbDBEditText)
                editNotes = (ArbDBEditText) notes;

            // setClick skips ids missing from the layout, so a screen can leave out any of these
            // buttons without a failure.
            setClick(R.id.layoutNew, new new_clicker());
            setClick(R.id.layoutAdd, new add_clicker());
            setClick(R.id.layoutModified, new modified_clicker());
            setClick(R.id.layoutSave, new save_state_clicker());
            setClick(R.id.layoutDelete, new delete_clicker());
            setClick(R.id.layoutPrint, new print_clicker());
            setClick(R.id.layoutNumber, new search_clicker());
            setClick(R.id.layoutFirst, new move_clicker(0));
            setClick(R.id.layoutPrior, new move_clicker(1));
            setClick(R.id.layoutNext, new move_clicker(2));
            setClick(R.id.layoutLast, new move_clicker(3));

            View layoutColor = findViewById(R.id.layoutColor);
            if (layoutColor != null)
                layoutColor.setVisibility(isColorCard ? View.VISIBLE : View.GONE);
            setClick(R.id.butColor, new color_clicker());

            View layoutImage = findViewById(R.id.layoutImage);
            // The image row is only made visible here and is not hidden, so with isImageCard false
            // its visibility is whatever the layout gives it.
            if (layoutImage != null && isImageCard)
                layoutImage.setVisibility(View.VISIBLE);
            View image = findViewById(R.id.imageCard);
            if (image instanceof ImageView) {
                imageCard = (ImageView) image;
                imageCard.setOnClickListener(new image_clicker());
            }
            setClick(R.id.imageDeleteImage, new image_delete_clicker());

            if (findViewById(R.id.layout_main) instanceof LinearLayout) {
                ArbDbGlobal.setColorLayout(this, R.id.layout_main);
                setChangeLayout(this, R.id.layout_main);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB410", e);
        }
        // Outside the try, so the screen starts empty with the buttons set for a new record even
        // when the wiring above failed.
        clearRow();
    }

    private void setClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null)
            view.setOnClickListener(listener);
    }

    // ====================== state ======================

    /**
     * Enables the actions the rights allow for the record shown.
     */
    public void stateButton() {
        // Posted to the UI thread because getRecord, moveNumber and the save thread's afterAdd and
        // afterModified call it from worker threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: with no record shown, Modified and Delete are disabled and Save
                    // follows isAdd; with a record shown, Save needs both isModified and
                    // isModifiedHold.
                    boolean isRecord = !currentGuid.equals(zeroGuid);
                    setEnabled(R.id.layoutNew, isNew);
                    setEnabled(R.id.layoutAdd, isAdd);
                    setEnabled(R.id.layoutModified, isRecord && isModified && isModifiedHold);
                    setEnabled(R.id.layoutSave, isRecord ? (isModified && isModifiedHold) : isAdd);
                    setEnabled(R.id.layoutDelete, isRecord && isDelete && isDeleteHold);
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB411", e);
                }
            }
        });
    }

    private void setEnabled(int id, boolean isEnabled) {
        View view = findViewById(id);
        if (view != null)
            view.setEnabled(isEnabled);
    }

    /**
     * Empties the screen for a new record.
     */
    public void clearRow() {
        clearRow(false);
    }

    public void clearRow(boolean isClear) {
        try {
            // Back to zeroGuid so the next save adds; any pending image pick or delete is dropped
            // and the colour returns to the same default that colorCard starts with.
            currentGuid = zeroGuid;
            currentNumber = 0;
            if (editNotes != null)
                editNotes.setText("");
            setColor(16777215);
            bmpCard = null;
            isDeleteImage = false;
            if (imageCard != null)
                imageCard.setImageResource(R.drawable.arb_db_image_card);
            setVisible(R.id.linearDeleteImage, false);
            stateButton();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB412", e);
        }
    }

    /**
     * Lets worker threads, such as afterDelete on the deleting thread, clear the screen, since
     * clearRow and startChangeCard touch views.
     */
    public void clearRowOnThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    clearRow();
                    startChangeCard();
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB413", e);
                }
            }
        });
    }

    public boolean newRow() {
        // Returns false only when stateButton or startChangeCard throws, since clearRow catches
        // its own errors.
        try {
            clearRow();
            stateButton();
            startChangeCard();
            return true;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB414", e);
        }
        return false;
    }

    public void clickNewRow() {
        // Without the isNew right the click does nothing and shows no message.
        if (!isNew)
            return;
        newRow();
    }

    /**
     * Shows the record guid: its number, image and the actions allowed on it. Subclasses read
     * their own columns after calling this. May be called on a worker thread.
     */
    public void getRecord(String guid) {
        try {
            // currentGuid is set before the query, so it keeps the new GUID even when reading the
            // number fails.
            currentGuid = guid;
            // Table and column names are concatenated from the screen's fields; only the guid is
            // bound as a parameter.
            ArbDbCursor cur = ArbDbGlobal.con().rawQuery(" select " + numberField + " as Number from " + tableName + " where " + guidField + " = ?", guid);
            currentNumber = cur.getInt("Number");
            cur.close();
            // Image and buttons touch views, so they are posted to the UI thread; loadImage there
            // reads currentGuid as it is when the post runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadImage();
                        stateButton();
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB415", e);
                    }
                }
            });
        } catch (Exception e) {
            ArbDbGlobal.addError("DB416", e);
        }
    }

    @Override
    public void getRecord(int number, String guid) {
        // The number is ignored; the record is looked up by guid alone.
        getRecord(guid);
    }

    /**
     * Opens the record guid; with no record, a new one is started when isNewIfEmpty is set and
     * "no details" is shown when isShowMes is set.
     */
    public void getRecordMaster(String guid, boolean isNewIfEmpty, boolean isShowMes) {
        try {
            // A null, zero, empty or unknown guid counts as no record; the count query runs only
            // after the first three tests pass, thanks to the short-circuit ||.
            if (guid == null || guid.equals(zeroGuid) || guid.equals("")
                    || getCountGuid(tableName, guidField, guid) == 0) {
                if (isShowMes)
                    ArbDbGlobal.showMes(R.string.meg_no_details);
                if (isNewIfEmpty)
                    newRow();
                return;
            }
            getRecord(guid);
            stateButton();
            startChangeCard();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB417", e);
        }
    }

    // ====================== browse ======================

    private String getWhereMove(String cond) {
        // Joins the condition and the screen's whereField filter with "and". Example: cond "Number
        // < ?" with whereField "Type = 1" gives " where Number < ? and (Type = 1)"; both empty
        // give an empty string.
        String where = cond;
        if (!whereField.equals("")) {
            if (!where.equals(""))
                where += " and ";
            where += "(" + whereField + ")";
        }
        if (where.equals(""))
            return "";
        return " where " + where;
    }

    // args: the values of the ? marks of cond
    private boolean moveNumber(String function, String cond, Object... args) {
        // First query: min or max of numberField under cond and the filter. The second query then
        // finds the GUID with that number, again under whereField, so a record outside the filter
        // is not opened.
        String sql = " select " + function + "(" + numberField + ") as Number from " + tableName + getWhereMove(cond);
        ArbDbCursor cur = ArbDbGlobal.con().rawQuery(sql, args);
        int number = cur.getInt("Number");
        cur.close();
        // A number of 0 is taken as no matching record; false is returned and the screen stays as
        // it was.
        if (number == 0)
            return false;
        // The number found is bound as the single ? of the condition built by getWhereMove.
        cur = ArbDbGlobal.con().rawQuery(" select " + guidField + " as GUID from " + tableName + getWhereMove(numberField + " = ?"), number);
        String guid = cur.getGuid("GUID");
        cur.close();
        // A zeroGuid result is treated as not found, like a number of 0.
        if (guid.equals(zeroGuid))
            return false;
        getRecord(guid);
        stateButton();
        startChangeCard();
        return true;
    }

    /**
     * Opens the record with the lowest number; with none, the screen is cleared when isClear is
     * set.
     */
    public void first(boolean isClear) {
        try {
            // moveNumber returns false when no record matches; only then, and only with isClear,
            // is a new record started. The First button passes false, so it leaves the screen as
            // it is.
            if (!moveNumber("min", "") && isClear)
                newRow();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB418", e);
        }
    }

    public void last() {
        try {
            // With no records last leaves the screen unchanged.
            moveNumber("max", "");
        } catch (Exception e) {
            ArbDbGlobal.addError("DB419", e);
        }
    }

    public void prior() {
        try {
            // With no record shown Prior jumps to the last record; otherwise it takes the highest
            // number below currentNumber, e.g. at 7 with 3, 5 and 9 present it opens 5, and at 3
            // nothing changes.
            if (currentGuid.equals(zeroGuid))
                moveNumber("max", "");
            else
                moveNumber("max", numberField + " < ?", currentNumber);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB420", e);
        }
    }

    public void next() {
        try {
            // Mirrors prior: from no record it opens the first, otherwise the lowest number above
            // currentNumber; at the last record nothing changes.
            if (currentGuid.equals(zeroGuid))
                moveNumber("min", "");
            else
                moveNumber("min", numberField + " > ?", currentNumber);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB421", e);
        }
    }

    // ====================== save ======================

    /**
     * Runs just before the checks of a save, on the UI thread.
     */
    public void deforeSave() {
    }

    /**
     * Subclasses override this to validate the screen; false stops saveMaster before the wait
     * dialog and the worker thread start. It runs right after deforeSave on the thread that called
     * saveMaster.
     */
    public boolean isCheckBeforeAddModified() {
        return true;
    }

    /**
     * Writes the new record. Subclasses insert their rows and set currentGuid.
     */
    public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
        // The base writes nothing and returns false, so saveMaster rolls back unless a subclass
        // overrides this and returns true.
        return false;
    }

    public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
        // Same contract as addRow for the record in currentGuid: return true only when the rows
        // were written, so the transaction commits.
        return false;
    }

    /**
     * After a saved add, on the worker thread that saved it.
     */
    public void afterAdd(boolean isClear, boolean isRefresh) {
        // stateButton posts its view updates to the UI thread, which is why it can run here on the
        // saving thread.
        stateButton();
    }

    public void afterModified(boolean isClear, boolean isRefresh) {
        // Runs on the saving thread like afterAdd; an override that touches views must post that
        // work to the UI thread.
        stateButton();
    }

    /**
     * Adds the screen as a new record or modifies the record shown, as the rights allow. The
     * caller holds the transaction.
     */
    public boolean addOrModified(boolean isClear, boolean isRefresh) throws Exception {
        // Chooses like typeSave 0 in saveMaster, but runs on the caller's thread and inside the
        // caller's transaction.
        if (currentGuid.equals(zeroGuid))
            return addRowCheck(isClear, isRefresh);
        return modifiedRowCheck(isClear, isRefresh);
    }

    private boolean addRowCheck(boolean isClear, boolean isRefresh) throws Exception {
        if (!isAdd) {
            ArbDbGlobal.showMes(R.string.meg_you_not_permission_add);
            return false;
        }
        // ArbDbDemo.isAllowAdd can refuse the add for this table; then false is returned with no
        // message from this method.
        if (!ArbDbDemo.isAllowAdd(tableName))
            return false;
        return addRow(isClear, isRefresh);
    }

    private boolean modifiedRowCheck(boolean isClear, boolean isRefresh) throws Exception {
        // Guards direct calls as well as typeSave 2: modifying needs a record shown.
        if (currentGuid.equals(zeroGuid))
            return false;
        if (!isModified || !isModifiedHold) {
            ArbDbGlobal.showMes(R.string.meg_you_not_permission_modified);
            return false;
        }
        return modifiedRow(isClear, isRefresh);
    }

    public void clickSave(View v) {
        // typeSave 0: adds when no record is shown, otherwise modifies.
        saveMaster(v, true, true, 0);
    }

    public void addRowMaster(View v, boolean isClear, boolean isRefresh) {
        saveMaster(v, isClear, isRefresh, 1);
    }

    public void modifiedRowMaster(View v, boolean isClear, boolean isRefresh) {
        saveMaster(v, isClear, isRefresh, 2);
    }

    /**
     * typeSave: 0 add or modify by the record shown, 1 add, 2 modify. The checks run on the UI
     * thread; the rows are written in one transaction on a worker thread, rolled back when the
     * write fails, and afterAdd / afterModified follow a saved write.
     */
    private void saveMaster(final View v, final boolean isClear, final boolean isRefresh, final int typeSave) {
        try {
            // A modify request with no record shown returns silently, before deforeSave and the
            // checks run.
            if (typeSave == 2 && currentGuid.equals(zeroGuid))
                return;
            deforeSave();
            if (!isCheckBeforeAddModified())
                return;
            // The wait dialog is closed in the thread's finally block, which also runs on the
            // early return when the connection check fails.
            showDialogWait(v, R.string.meg_save_please_wait);
            new Thread() {
                public void run() {
                    // Captured on the worker thread at its start; addRow may overwrite
                    // currentGuid, and the finally block puts both back when the save is not kept.
                    final String holdGuid = currentGuid;
                    final int holdNumber = currentNumber;
                    // Decided once from the captured GUID: typeSave 1 always adds, 0 adds only
                    // when no record was shown, 2 modifies.
                    final boolean isAddRow = (typeSave == 1) || (typeSave == 0 && holdGuid.equals(zeroGuid));
                    boolean isSave = false;
                    try {
                        // With no connection nothing has begun, so there is nothing to roll back;
                        // isSave stays false and finally restores the record and closes the
                        // dialog.
                        if (!ArbDbGlobal.isCheckConnect(ArbDbStateActivity.this)) {
                            ArbDbGlobal.showMes(R.string.meg_error_saving);
                            return;
                        }
                        ArbDbGlobal.con().transactionBegin();
                        // The rights checks and the subclass writes all run inside this
                        // transaction; an exception from them is logged as DB422 and leads to a
                        // rollback.
                        try {
                            if (isAddRow)
                                isSave = addRowCheck(isClear, isRefresh);
                            else
                                isSave = modifiedRowCheck(isClear, isRefresh);
                        } catch (Exception e) {
                            isSave = false;
                            ArbDbGlobal.addError("DB422", e);
                        }
                        // Commits only when the write returned true, so a refused check (no
                        // rights, demo limit) also rolls back.
                        if (isSave)
                            ArbDbGlobal.con().transactionSuccess();
                        else
                            ArbDbGlobal.con().transactionRollback();
                    } catch (Exception e) {
                        // Reached when beginning, committing or the first rollback throws; a
                        // rollback is tried once more, and a failure of that call is not caught
                        // here.
                        isSave = false;
                        ArbDbGlobal.addError("DB423", e);
                        ArbDbGlobal.con().transactionRollback();
                    } finally {
                        if (!isSave) {
                            // Nothing was kept, so the screen stays on the record it showed.
                            currentGuid = holdGuid;
                            currentNumber = holdNumber;
                        }
                        closeDialogWait(v);
                    }
                    // The after hooks run once the dialog is closed and outside the transaction,
                    // so their failures, logged as DB424, cannot undo a committed save.
                    try {
                        if (isSave) {
                            if (isAddRow)
                                afterAdd(isClear, isRefresh);
                            else
                                afterModified(isClear, isRefresh);
                        }
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB424", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB425", e);
        }
    }

    /**
     * The "save changes?" prompt saves the screen.
     */
    @Override
    public void saveChange() {
        clickSave(null);
    }

    // ====================== delete ======================

    public void deleteRow() throws Exception {
        // Hard delete by GUID inside the caller's transaction; the stored image is removed too
        // when isImageCard is set, and the delete is logged as type 2.
        ArbDbStatement statement = ArbDbGlobal.con().compileStatement(" delete from " + tableName + " where " + guidField + " = ? ");
        statement.bindGuid(1, currentGuid);
        statement.executeUpdate();
        if (isImageCard)
            ArbDbSdcard.deleteImageSystem(currentGuid);
        // Total and row count are logged as 0 for a delete.
        addStateRow(currentNumber, currentGuid, 2, 0, 0);
    }

    /**
     * Deletes the record shown with the given statement (a soft delete, for example).
     */
    public void deleteRow(String sql) throws Exception {
        // The statement must itself target the record shown; only the log entry uses currentGuid
        // and currentNumber.
        ArbDbGlobal.con().execSQL(sql);
        addStateRow(currentNumber, currentGuid, 2, 0, 0);
    }

    /**
     * True when a table registered with addDeleteTable still refers to the record shown. A table
     * given without a column is searched by the singular of tableName + "GUID" (Stores ->
     * StoreGUID).
     */
    public boolean isUsedRecord() {
        if (deleteTable == null)
            return false;
        // A name without a trailing s is kept whole, e.g. Box gives BoxGUID.
        String fieldDef = tableName;
        if (fieldDef.endsWith("s"))
            fieldDef = fieldDef.substring(0, fieldDef.length() - 1);
        fieldDef += "GUID";
        for (int i = 0; i < deleteTable.length; i++) {
            // Null entries are skipped; the first table still holding a reference ends the search
            // with true.
            if (deleteTable[i] == null)
                continue;
            String field = deleteTable[i].fieldName.equals("") ? fieldDef : deleteTable[i].fieldName;
            if (getCountGuid(deleteTable[i].tableName, field, currentGuid) > 0)
                return true;
        }
        return false;
    }

    /**
     * Counts rows whose column equals guid; the table and column are concatenated into the SQL,
     * and only guid is bound.
     */
    private static int getCountGuid(String table, String field, String guid) {
        ArbDbCursor cur = ArbDbGlobal.con().rawQuery(" select count(*) as CountRow from " + table + " where " + field + " = ?", guid);
        int count = cur.getInt("CountRow");
        cur.close();
        return count;
    }

    public void clickDeleteRow() {
        try {
            // With no record shown the click does nothing.
            if (currentGuid.equals(zeroGuid))
                return;
            if (!isDelete || !isDeleteHold) {
                ArbDbGlobal.showMes(R.string.meg_you_not_permission_delete);
                return;
            }
            // A record still referenced elsewhere is refused before the confirm prompt, so no
            // delete transaction starts.
            if (isUsedRecord()) {
                ArbDbGlobal.showMes(R.string.meg_record_cannot_deleted);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getLang(R.string.meg_delete_record));
            // Not cancelable: the prompt closes only through OK or Cancel, and Cancel does
            // nothing.
            builder.setCancelable(false);
            builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deleteRowThread();
                }
            });
            builder.setNeutralButton(getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create().show();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB426", e);
        }
    }

    /**
     * The delete runs on its own thread in one transaction. After a commit afterDelete clears the
     * screen and the success message shows; on failure the error is logged as DB427, the
     * transaction rolls back and the screen keeps the record.
     */
    private void deleteRowThread() {
        new Thread() {
            public void run() {
                boolean isDeleted = false;
                try {
                    ArbDbGlobal.con().transactionBegin();
                    deleteRow();
                    ArbDbGlobal.con().transactionSuccess();
                    isDeleted = true;
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB427", e);
                    ArbDbGlobal.con().transactionRollback();
                }
                if (isDeleted) {
                    afterDelete();
                    ArbDbGlobal.showMes(R.string.meg_deleted_successfully);
                }
            }
        }.start();
    }

    /**
     * After a deleted record, on the worker thread that deleted it.
     */
    public void afterDelete() {
        // Uses clearRowOnThread because this runs on the deleting thread.
        clearRowOnThread();
    }

    // ====================== checks ======================

    /**
     * The discount of a bill (its own and the table discount) may not exceed the user's
     * maximum discount rate.
     */
    public boolean checkUserDisc(double total, double disc, double discCelsius, double discTable, double discCelsiusTable) {
        try {
            // Each rate is the given percentage or, when that is 0, the amount as a percentage of
            // total. Example: total 200, disc 10, discCelsius 0 gives 5; with a table rate of 3
            // the sum 8 passes only when maxDiscRate is at least 8.
            double rate = discCelsius;
            // A total of 0 leaves the rate at 0, so there is no division by zero.
            if (rate == 0 && total != 0)
                rate = (disc * 100) / total;
            double rateTable = discCelsiusTable;
            if (rateTable == 0 && total != 0)
                rateTable = (discTable * 100) / total;
            // Absolute values make a negative discount count the same as a positive one.
            if (Math.abs(rate) + Math.abs(rateTable) > ArbDbUser.customize.maxDiscRate) {
                ArbDbGlobal.showMes(R.string.meg_check_disc);
                return false;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB428", e);
        }
        // After an exception while checking, the error is logged and true is still returned.
        return true;
    }

    /**
     * Logs a saved (type 0), modified (1) or deleted (2) record in UserStatus when the usage
     * record is on.
     */
    public void addStateRow(int number, String guid, int type, double total, int rowCount) {
        try {
            if (!ArbDbSetting.isUserStatus())
                return;
            ArbDbStatement statement = ArbDbGlobal.con().compileStatement(
                    " insert into UserStatus (Number, GUID, TableName, RecordGUID, RecordNumber, Type, Total, RowCount, ModifiedDate, UserGUID) "
                            + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            int i = 1;
            // Number is the current maximum Number in UserStatus plus one.
            statement.bindInt(i++, ArbDbGlobal.getMaxNumber("UserStatus") + 1);
            statement.bindGuid(i++, ArbDbGlobal.newGuid());
            statement.bindStr(i++, tableName);
            statement.bindGuid(i++, guid);
            statement.bindInt(i++, number);
            statement.bindInt(i++, type);
            statement.bindDouble(i++, total);
            statement.bindInt(i++, rowCount);
            statement.bindDateTime(i++, ArbDbGlobal.getDateTimeNow());
            statement.bindGuid(i++, ArbDbGlobal.userGUID);
            statement.executeInsert();
        } catch (Exception e) {
            // Failures are logged as DB429 and not thrown, so a logging error does not roll back
            // the delete or save that called this.
            ArbDbGlobal.addError("DB429", e);
        }
    }

    // ====================== close ======================

    /**
     * The settings of the screen (its pattern) are wrong: tell and close.
     */
    public void errorSettingClose() {
        ArbDbGlobal.showMes(R.string.meg_error_setting_close);
        quitFinish();
    }

    /**
     * The screen does not support this pattern: tell and close.
     */
    public void supportedSettingClose() {
        ArbDbGlobal.showMes(R.string.meg_pattern_not_supported);
        quitFinish();
    }

    // ====================== colour and image ======================

    public void setColor(int color) {
        try {
            // colorCard keeps the database form from getColorDB while the button shows getColorHex
            // of the same input; the colour picker later starts from colorCard.
            colorCard = ArbDbGlobal.getColorDB(color);
            View butColor = findViewById(R.id.butColor);
            if (butColor != null)
                butColor.setBackgroundColor(ArbDbGlobal.getColorHex(color));
        } catch (Exception e) {
            ArbDbGlobal.addError("DB430", e);
        }
    }

    private void loadImage() {
        // Does nothing unless image cards are on and the view exists; bmpCard and isDeleteImage
        // then keep their values.
        if (!isImageCard || imageCard == null)
            return;
        // Loading a record discards any pick or delete that was not saved.
        bmpCard = null;
        isDeleteImage = false;
        Bitmap bmp = ArbDbSdcard.loadImageSystem(currentGuid, false);
        if (bmp != null)
            imageCard.setImageBitmap(bmp);
        else
            imageCard.setImageResource(R.drawable.arb_db_image_card);
        // The delete-image button shows only when a stored image was found.
        setVisible(R.id.linearDeleteImage, bmp != null);
    }

    /**
     * Stores the image picked for the record under its GUID, or removes the one deleted.
     */
    public void saveImage(String guid) {
        try {
            if (!isImageCard)
                return;
            // A pending pick wins over a delete; with neither pending nothing is stored or
            // removed.
            if (bmpCard != null)
                ArbDbSdcard.saveImageSystem(bmpCard, guid);
            else if (isDeleteImage)
                ArbDbSdcard.deleteImageSystem(guid);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB431", e);
        }
    }

    private void setVisible(int id, boolean isVisible) {
        View view = findViewById(id);
        if (view != null)
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestImage results are handled here; others are left to the parent call above.
        if (requestCode != requestImage)
            return;
        try {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled pick or a null bitmap leaves the current image and both flags
                // unchanged.
                Bitmap bmp = ArbImage.getBitmapSdcard(this, data);
                if (bmp != null) {
                    bmpCard = bmp;
                    isDeleteImage = false;
                    if (imageCard != null)
                        imageCard.setImageBitmap(bmp);
                    setVisible(R.id.linearDeleteImage, true);
                    setChangeCard(true);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB432", e);
        }
    }

    // ====================== print ======================

    public void clickPrint(View v) {
    }

    // ====================== events ======================

    public class print_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPrint(v);
        }
    }

    private class save_state_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSave(v);
        }
    }

    private class add_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            addRowMaster(v, true, true);
        }
    }

    private class modified_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            modifiedRowMaster(v, true, true);
        }
    }

    private class new_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickNewRow();
        }
    }

    private class delete_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickDeleteRow();
        }
    }

    private class search_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dialogSearch("");
        }
    }

    private class move_clicker implements View.OnClickListener {
        private final int move;

        move_clicker(int move) {
            this.move = move;
        }

        @Override
        public void onClick(View v) {
            // 0 is first without clearing, 1 prior, 2 next, and any other value last.
            if (move == 0)
                first(false);
            else if (move == 1)
                prior();
            else if (move == 2)
                next();
            else
                last();
        }
    }

    private class color_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The picker starts from colorCard; a choice updates the colour and marks the
                // screen changed, but nothing is saved until a save.
                ArbColorPickerDialog dialog = new ArbColorPickerDialog(ArbDbStateActivity.this, colorCard,
                        new ArbColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void colorSelected(Integer color) {
                                setColor(color);
                                setChangeCard(true);
                            }
                        });
                dialog.setTitle(getLang(R.string.pick_color));
                dialog.show();
            } catch (Exception e) {
                ArbDbGlobal.addError("DB433", e);
            }
        }
    }

    private class image_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The picked file comes back to onActivityResult under requestImage.
            ArbDbGlobal.openFileManger(ArbDbStateActivity.this, requestImage);
        }
    }

    private class image_delete_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Marks the stored image for removal by saveImage and drops any pick; the default
            // image shows until the record is saved.
            bmpCard = null;
            isDeleteImage = true;
            if (imageCard != null)
                imageCard.setImageResource(R.drawable.arb_db_image_card);
            setVisible(R.id.linearDeleteImage, false);
            setChangeCard(true);
        }
    }
}
