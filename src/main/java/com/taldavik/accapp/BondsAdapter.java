/*
 * Drives the editable list of lines of a bond entry: it loads the lines from EntryBondsItems
 * (joined to Accounts, Currency and Cost) or rebuilds them from the rows already held, appends
 * rows handed in by the caller, and draws each line in a ListView row. State is shared through
 * fields of DetailsBondsAdapter: the row array with rowCount, sqlCount for the part loaded from
 * the database, selectRow, and an array of GUIDs marked for deletion that the totals,
 * checkDetails, getView and saveDetails all consult. The constructor copies the pattern flags and
 * colours and calls excute, which chooses between fillSQL and fillHOLD. A tap selects a row, a
 * second tap on the same row edits it, and the remove views toggle a row's delete mark.
 * saveDetails writes the rows back by deleting every item of the entry and passing freshly built
 * items to ArbPluginEntryBonds.createItems, and deleteDetails removes both the items and the entry
 * header.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbAccountNew;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbPluginEntryBonds;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Works on fields held by DetailsBondsAdapter (row, rowCount, sqlCount, selectRow, the delete-mark
 * array and the colours), so every method here reads or rewrites that shared state rather than
 * state of its own.
 */
public class BondsAdapter extends DetailsBondsAdapter {
    /**
     * Holds the same activity as act1, typed as BondsGeneral so that reloadTotal can call its
     * reloadTotal and getView can take its LayoutInflater.
     */
    private BondsGeneral    act;

    /**
     * Table that fillSQL reads and that saveDetails and deleteDetails clear; its rows belong to an
     * entry through their ParentGUID column.
     */
    private String tableName = "EntryBondsItems";

    /**
     * excute is called with 0 as its count, so no entry of row_ is appended here and the list
     * holds only what fillSQL or fillHOLD produced.
     */
    public BondsAdapter(BondsGeneral act_, ListView list_, TListBonds[] row_, int rowCount_, String guid_, String guidItem_, String date_, String currencyGUID_, double currencyVal_, ArbDbClass.BondsPatterns patterns, boolean isSQL) {
        try {
            // Selection and delete marks are reset only for a database reload; in hold mode the
            // marks are kept, because fillHOLD keeps the same leading rows they refer to.
            if (isSQL) {
                selectRow = -1;
                clearDeleteDetails();
            }

            isFieldDebit = patterns.isFieldDebit;
            isFieldCredit = patterns.isFieldCredit;
            isFieldCurrency = patterns.isFieldCurrency;
            isFieldCost = patterns.isCostCenter;
            isCostAccBoth = patterns.isCostAccBoth;
            list = list_;
            currencyValMain = currencyVal_;
            currencyGUIDMain = currencyGUID_;
            act = act_;
            act1 = act_;
            // Resource colours are the defaults; rowColor2 is set only when the patterns override,
            // and then both stripe colours are taken from the patterns even if just one of them
            // differs from -1.
            rowColor1 = act_.getResources().getColor(R.color.arb_db_back_grid);
            selectColor = act_.getResources().getColor(R.color.arb_db_select_row);

            if (patterns.color1 != -1 || patterns.color2 != -1) {
                rowColor1 = patterns.color1;
                rowColor2 = patterns.color2;
            }

            dateHold = date_;

            // Hiding the debit and credit headers here must agree with getView, which hides the
            // matching cells in each inflated row.
            if (!isFieldDebit)
                act.findViewById(R.id.layoutDebit).setVisibility(View.GONE);

            if (!isFieldCredit)
                act.findViewById(R.id.layoutCredit).setVisibility(View.GONE);

            excute(row_, 0, guid_, guidItem_, currencyGUID_, currencyVal_, isSQL);
        } catch (Exception err) {
            // The error is logged and construction goes on, so the click listener below is
            // attached even when loading fails.
            Global.addError("Acc912", err);
        }

        // The first tap on a row only selects and redraws it; a tap on the row that is already
        // selected opens it through editRow.
        list_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
                if (selectRow != index) {
                    selectRow = index;
                    refresh();
                } else
                    editRow(index);
            }
        });
    }

    /**
     * Sets row and rowCount, then appends row_. When both GUIDs are all-zero a new array of
     * exactly rowCount_ slots is made and indexData stays -1, so the passed rows fill it from slot
     * 0.
     */
    public void excute(TListBonds[] row_, int rowCount_, String guid_, String guidItem_, String currencyGUID_, double currencyVal_, boolean isSQL) {
        try {
            int indexData = -1;

            if (guid_.equals("00000000-0000-0000-0000-000000000000") && guidItem_.equals("00000000-0000-0000-0000-000000000000")) {
                rowCount = rowCount_;
                row = new TListBonds[rowCount];
            } else {
                // Either fill returns the index of the last row it kept and leaves rowCount_ empty
                // slots after it. Example: fillHOLD with sqlCount 3 and rowCount_ 2 returns 2, so
                // the passed rows land in slots 3 and 4.
                if (isSQL)
                    indexData = fillSQL(guid_, guidItem_, rowCount_, currencyGUID_, currencyVal_);
                else
                    indexData = fillHOLD(rowCount_);
            }

            // the passed rows are appended after the loaded ones
            for (int index = 0; index < rowCount_; index++) {
                indexData++;
                // Stores the caller's objects themselves, so the Number and isNew writes below
                // also change the elements of row_.
                row[indexData] = row_[index];
                // Number is the 1-based position shown in the grid, and isNew makes getView format
                // the amounts with priceNone instead of price.
                row[indexData].Number = indexData + 1;
                row[indexData].isNew = true;
            }
        } catch (Exception err) {
            Global.addError("Acc041", err);
        }
    }

    /**
     * Loads the lines of one entry into a new row array with count_ spare slots and returns the
     * index of the last loaded line, or -1 when the query yields none. When guidItem_ is set, the
     * entry and the account to leave out are first read from the matching Bonds row.
     */
    public int fillSQL(String guid_, String guidItem_, int count_, String currencyGUID_, double currencyVal_) throws Exception {
        int indexData = -1;

        String guid = guid_, accountGUID = "00000000-0000-0000-0000-000000000000";

        if (!guidItem_.equals("00000000-0000-0000-0000-000000000000")) {
            // Finds the entry linked to the bond and the bond's own account; without a matching
            // row both stay all-zero.
            String strTemp = " select EntryGUID, AccountGUID from Bonds where GUID = '" + guidItem_ + "'";

            ArbDbCursor mainCursor = Global.con().rawQuery(strTemp);

            try {
                mainCursor.moveToFirst();
                if (!mainCursor.isAfterLast()) {
                    guid = mainCursor.getGuid("EntryGUID");
                    accountGUID = mainCursor.getGuid("AccountGUID");
                } else {
                    guid = "00000000-0000-0000-0000-000000000000";
                    accountGUID = "00000000-0000-0000-0000-000000000000";
                }
            } finally {
                mainCursor.close();
            }
        }

        // When no entry could be resolved, it returns at once, leaving row and rowCount as they
        // were.
        if (guid.equals("00000000-0000-0000-0000-000000000000"))
            return 0;

        try {
            ArbDbCursor mainCursor = null;

            // The inner joins leave out items whose account or currency row cannot be found; the
            // left join with Coalesce turns a missing cost into empty code and name. Lines on the
            // bond's own account are filtered out, and the order by Number fixes the order of the
            // array.
            String strTemp = " select it.Number as Number, it.GUID as GUID, it.AccountGUID as AccountGUID" +
                    ", Accounts.Code as AccountCode, Accounts." + Global.getFieldName()
                    + " as AccountName, Currency.Code as CurrencyCode, Currency." + Global.getFieldName() + " as CurrencyName"
                    + ", Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost." + Global.getFieldName() + ", '') as CostName"
                    + ", it.Debit as Debit, it.Credit as Credit, it.CostGUID, it.CurrencyGUID, it.CurrencyVal, it.Notes as Notes"
                    + " from " + tableName + " as it "
                    + " inner join Accounts on Accounts.GUID = AccountGUID "
                    + " inner join Currency on Currency.GUID = it.CurrencyGUID "
                    + " left join Cost on Cost.GUID = it.CostGUID "
                    + " where it.ParentGUID = '" + guid + "' and it.AccountGUID <> '" + accountGUID + "'"
                    + " order by it.Number ";

            try {
                mainCursor = Global.con().rawQuery(strTemp);
                // sqlCount is kept in the base so that fillHOLD later knows how many leading rows
                // came from the database; rowCount adds count_ empty slots after them.
                sqlCount = mainCursor.getCountRow();

                rowCount = sqlCount + count_;
                row = new TListBonds[rowCount];

                mainCursor.moveToFirst();
                while (!mainCursor.isAfterLast()) {
                    indexData++;

                    row[indexData] = new TListBonds();
                    // Lines are renumbered by position, so gaps in the stored Number do not appear
                    // on screen.
                    row[indexData].Number = indexData + 1;

                    row[indexData].guid = mainCursor.getGuid("GUID");
                    row[indexData].accGUID = mainCursor.getGuid("AccountGUID");

                    if (Setting.isShowCode)
                        row[indexData].accName = mainCursor.getStr("AccountCode") + "- " + mainCursor.getStr("AccountName");
                    else
                        row[indexData].accName = mainCursor.getStr("AccountName");

                    // Stored amounts are divided by the line's own rate, so a row holds the amount
                    // in its line currency; saveDetails multiplies it back. Example: Debit 150
                    // with CurrencyVal 1.5 gives 100.
                    row[indexData].debit = mainCursor.getDouble("Debit") / mainCursor.getDouble("CurrencyVal");
                    row[indexData].credit = mainCursor.getDouble("Credit") / mainCursor.getDouble("CurrencyVal");
                    row[indexData].notes = mainCursor.getStr("Notes");

                    row[indexData].costCode = mainCursor.getStr("CostCode");
                    row[indexData].costGUID = mainCursor.getGuid("CostGUID");
                    row[indexData].costName = mainCursor.getStr("CostName");

                    // A line in the header currency at exactly the header rate (a plain == on
                    // doubles) is shown like a line with the all-zero currency: empty code,
                    // all-zero GUID and tie 1, so saveDetails uses the header currency and rate
                    // for it.
                    if (currencyGUID_.equals(mainCursor.getGuid("CurrencyGUID"))
                            && mainCursor.getDouble("CurrencyVal") == currencyVal_) {

                        row[indexData].currencyCode = "";
                        row[indexData].currencyGUID = "00000000-0000-0000-0000-000000000000";
                        row[indexData].currencyTie = 1;
                    } else {

                        if (mainCursor.getGuid("CurrencyGUID").equals("00000000-0000-0000-0000-000000000000")) {
                            row[indexData].currencyCode = "";
                            row[indexData].currencyGUID = "00000000-0000-0000-0000-000000000000";
                            row[indexData].currencyTie = 1;
                        } else {
                            // Only here does a row keep its own currency name, GUID and rate as
                            // currencyTie.
                            row[indexData].currencyCode = mainCursor.getStr("CurrencyName");
                            row[indexData].currencyGUID = mainCursor.getGuid("CurrencyGUID");
                            row[indexData].currencyTie = mainCursor.getDouble("CurrencyVal");
                        }
                    }

                    mainCursor.moveToNext();
                }
            } finally {
                // The null check covers rawQuery throwing before mainCursor is assigned.
                if (mainCursor != null)
                    mainCursor.close();
            }
        } catch (Exception err) {
            Global.addError("Acc264", err);
        }

        return indexData;
    }

    /**
     * Rebuilds row with its first sqlCount rows and count_ empty slots after them, returning
     * sqlCount - 1. Rows beyond sqlCount in the old array are dropped, and isNew is not among the
     * copied fields. It expects row to hold at least sqlCount non-null rows.
     */
    public int fillHOLD(int count_) {
        int indexData = -1;
        int f = 0, b = 0;

        try {
            // The held rows go through a temporary array because row is replaced by the new array
            // before the second loop reads them.
            TListBonds[] rowT = new TListBonds[sqlCount];

            while (f < sqlCount) {
                rowT[f] = new TListBonds();

                rowT[f].guid = row[f].guid;
                rowT[f].itemGUID = row[f].itemGUID;
                rowT[f].entryGUID = row[f].entryGUID;
                rowT[f].Number = row[f].Number;
                rowT[f].accName = row[f].accName;
                rowT[f].accGUID = row[f].accGUID;
                rowT[f].debit = row[f].debit;
                rowT[f].credit = row[f].credit;

                rowT[f].currencyCode = row[f].currencyCode;
                rowT[f].currencyGUID = row[f].currencyGUID;
                rowT[f].currencyTie = row[f].currencyTie;

                rowT[f].costCode = row[f].costCode;
                rowT[f].costGUID = row[f].costGUID;
                rowT[f].costName = row[f].costName;

                rowT[f].notes = row[f].notes;

                f++;
            }

            rowCount = sqlCount + count_;
            row = new TListBonds[rowCount];

            while (b < sqlCount) {
                indexData++;
                row[indexData] = new TListBonds();

                row[indexData].guid = rowT[b].guid;
                row[indexData].itemGUID = rowT[b].itemGUID;
                row[indexData].entryGUID = rowT[b].entryGUID;
                // Number is taken over from the held row, unlike fillSQL, which renumbers by
                // position.
                row[indexData].Number = rowT[b].Number;
                row[indexData].accName = rowT[b].accName;
                row[indexData].accGUID = rowT[b].accGUID;
                row[indexData].debit = rowT[b].debit;
                row[indexData].credit = rowT[b].credit;

                row[indexData].currencyCode = rowT[b].currencyCode;
                row[indexData].currencyGUID = rowT[b].currencyGUID;
                row[indexData].currencyTie = rowT[b].currencyTie;

                row[indexData].costCode = rowT[b].costCode;
                row[indexData].costGUID = rowT[b].costGUID;
                row[indexData].costName = rowT[b].costName;

                row[indexData].notes = rowT[b].notes;

                b++;
            }
        } catch (Exception err) {
            Global.addError("Acc265", err);
        }

        return indexData;
    }

    /**
     * Selects and scrolls to the first row whose guid matches; with no match, the selection stays
     * as it was. Every slot checked must be non-null for the comparison to run.
     */
    public void setSelect(String guid) {
        for (int index = 0; index < rowCount; index++) {
            if (row[index].guid.equals(guid)) {
                selectRow = index;
                list.setSelection(index);
                break;
            }
        }
    }

    /**
     * Writes the rows back for an entry. When guidItem_ is set, the entry and the account are
     * resolved from the bond, and the header is inserted or updated. All items of the entry are
     * then deleted and rebuilt from the unmarked rows. When guidItem_ is all-zero, guid_ is used
     * as the entry and no header is written.
     */
    public void saveDetails(String guid_, String guidItem_, String date_, String currencyGUID_, double currencyVal_) throws Exception {

        String guid = guid_, accountGUID = "00000000-0000-0000-0000-000000000000";
        String strTemp;

        if (!guidItem_.equals("00000000-0000-0000-0000-000000000000")) {
            strTemp = " select EntryGUID, AccountGUID from Bonds where GUID = '" + guidItem_ + "'";

            ArbDbCursor mainCursor = Global.con().rawQuery(strTemp);

            try {
                mainCursor.moveToFirst();
                if (!mainCursor.isAfterLast()) {
                    guid = mainCursor.getGuid("EntryGUID");
                    accountGUID = mainCursor.getGuid("AccountGUID");
                } else {
                    guid = "00000000-0000-0000-0000-000000000000";
                    accountGUID = "00000000-0000-0000-0000-000000000000";
                }
            } finally {
                mainCursor.close();
            }

            Global.addMes("EntryBonds GUID = '" + guid + "'");

            // A missing header gets the next Number among the non-start entries (a maximum of 41
            // gives 42) and a new GUID, which replaces whatever the lookup gave.
            if (Global.con().getCount("EntryBonds", "GUID = '" + guid + "'") == 0) {
                int number = ArbDbGlobal.getMaxNumber("EntryBonds", "IsEntryStart = 0") + 1;
                guid = Global.newGuid();

                ArbDbStatement mainCompile;

                strTemp = new StringBuilder()
                        .append(" insert into EntryBonds ")
                        .append(" (Number, GUID, Date, Notes, CurrencyGUID, CurrencyVal, IsEntryStart, ModifiedDate, UserGUID) ")
                        .append(" values ")
                        .toString() +
                        new StringBuilder()
                                .append(" (?, ?, ?, ?, ?, ?, ?, ?, ?) ")
                                        .toString();

                mainCompile = Global.con().compileStatement(strTemp);

                // The bind positions follow the column list: Notes is empty, IsEntryStart is false
                // and ModifiedDate is the current time.
                mainCompile.bindInt(1, number);
                mainCompile.bindGuid(2, guid);
                mainCompile.bindDate(3, date_);
                mainCompile.bindStr(4, "");
                mainCompile.bindGuid(5, currencyGUID_);
                mainCompile.bindDouble(6, currencyVal_);
                mainCompile.bindBool(7, false);
                mainCompile.bindDateTime(8, Global.getDateTimeNow());
                mainCompile.bindGuid(9, Global.userGUID);

                mainCompile.executeInsert();

                // Links the bond to the new header, so later calls to fillSQL and deleteDetails
                // find it through Bonds.EntryGUID.
                strTemp = new StringBuilder()
                        .append(" update Bonds set ")
                        .append(" EntryGUID = ? ")
                        .toString() +
                        new StringBuilder()
                                .append(" where GUID = ?")
                                .toString();

                mainCompile = Global.con().compileStatement(strTemp);
                mainCompile.bindGuid(1, guid);
                mainCompile.bindGuid(2, guidItem_);
                mainCompile.executeUpdate();
            } else {
                // An existing header keeps its Number and IsEntryStart, and only its date,
                // currency, rate, time and user change.
                ArbDbStatement mainCompile = Global.con().compileStatement(
                        " update EntryBonds set "
                                + " Date = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?,"
                                + " ModifiedDate = ?, UserGUID = ? "
                                + " where GUID = ? ");
                mainCompile.bindDate(1, date_);
                mainCompile.bindStr(2, "");
                mainCompile.bindGuid(3, currencyGUID_);
                mainCompile.bindDouble(4, currencyVal_);
                mainCompile.bindDateTime(5, Global.getDateTimeNow());
                mainCompile.bindGuid(6, Global.userGUID);
                mainCompile.bindGuid(7, guid);
                mainCompile.executeUpdate();
            }
        }

        // Items are replaced as a whole and get new GUIDs on every save, so item GUIDs are not
        // stable across saves.
        strTemp = "delete from " + tableName + " where ParentGUID = '" + guid + "'";
        Global.con().execSQL(strTemp);

        // Each row adds at most two items, so rowCount * 3 slots are always enough.
        ArbDbClass.EntryItems nt[] = new ArbDbClass.EntryItems[rowCount * 3];
        // The value returned for the bond's account is used as the cost of the mirror items when
        // isCostAccBoth is false; it is separate from each row's accGUID.
        String accGUID = ArbDbAccountNew.getCostAccount(accountGUID);

        // Holds the last filled index, -1 when nothing is written, and is passed to createItems in
        // that form.
        int counter = -1;

        for (int index = 0; index < rowCount; index++) {
            // Rows marked for deletion are skipped, though they still count in rowCount.
            if (isDeleteDetails(row[index].guid) == -1) {
                counter++;

                nt[counter] = new ArbDbClass.EntryItems();
                nt[counter].guid = Global.newGuid();

                nt[counter].accGUID = row[index].accGUID;

                // With no bond and exactly two rows, each row's contra is the other row's account
                // (rows A and B give A against B and B against A); in every other case it is the
                // bond's account.
                if (guidItem_.equals("00000000-0000-0000-0000-000000000000") && rowCount == 2) {
                    if (index == 0)
                        nt[counter].contraGUID = row[1].accGUID;
                    else
                        nt[counter].contraGUID = row[0].accGUID;
                } else
                    nt[counter].contraGUID = accountGUID;

                // The inverse of the division in fillSQL: a row tied to the header is multiplied
                // by the header rate and saved in the header currency; any other row uses its own
                // tie and currency. Example: debit 100 at header rate 1.5 is saved as 150.
                if (row[index].currencyGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    nt[counter].debit = row[index].debit * currencyVal_;
                    nt[counter].credit = row[index].credit * currencyVal_;
                    nt[counter].currencyGUID = currencyGUID_;
                    nt[counter].currencyVal = currencyVal_;
                } else {
                    nt[counter].debit = row[index].debit * row[index].currencyTie;
                    nt[counter].credit = row[index].credit * row[index].currencyTie;
                    nt[counter].currencyGUID = row[index].currencyGUID;
                    nt[counter].currencyVal = row[index].currencyTie;
                }

                nt[counter].notes = row[index].notes;
                nt[counter].costGUID = row[index].costGUID;

                // counter entry on the bond's own account
                if (!guidItem_.equals("00000000-0000-0000-0000-000000000000")
                        && !accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // The mirror item swaps debit and credit, so each line is balanced on the
                    // bond's account.
                    counter++;

                    nt[counter] = new ArbDbClass.EntryItems();
                    nt[counter].guid = Global.newGuid();

                    nt[counter].accGUID = accountGUID;
                    nt[counter].contraGUID = row[index].accGUID;

                    // A row in the header currency, or tied to it, keeps the same rate logic as
                    // the line item; a row in another currency is converted into the header
                    // currency. Example: credit 10, tie 3 and header rate 1.5 give a debit of 10 *
                    // 3 / 1.5 = 20 at rate 1.5.
                    if (currencyGUID_.equals(row[index].currencyGUID)
                            || row[index].currencyGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        if (row[index].currencyGUID.equals("00000000-0000-0000-0000-000000000000")) {
                            nt[counter].debit = row[index].credit * currencyVal_;
                            nt[counter].credit = row[index].debit * currencyVal_;
                            nt[counter].currencyGUID = currencyGUID_;
                            nt[counter].currencyVal = currencyVal_;
                        } else {
                            nt[counter].debit = row[index].credit * row[index].currencyTie;
                            nt[counter].credit = row[index].debit * row[index].currencyTie;
                            nt[counter].currencyGUID = row[index].currencyGUID;
                            nt[counter].currencyVal = row[index].currencyTie;
                        }
                    } else {
                        nt[counter].debit = row[index].credit * row[index].currencyTie / currencyVal_;
                        nt[counter].credit = row[index].debit * row[index].currencyTie / currencyVal_;
                        nt[counter].currencyGUID = currencyGUID_;
                        nt[counter].currencyVal = currencyVal_;
                    }

                    nt[counter].notes = row[index].notes;

                    // The mirror item takes the row's cost only when isCostAccBoth is set;
                    // otherwise it takes the cost value looked up for the bond's account.
                    if (isCostAccBoth)
                        nt[counter].costGUID = row[index].costGUID;
                    else
                        nt[counter].costGUID = accGUID;
                }
            }
        }

        // Hands over the built items with the last index, the entry GUID and the user, so the
        // items are created under the header resolved above.
        new ArbPluginEntryBonds().createItems(nt, counter, guid, Global.userGUID, false, true);
    }

    /**
     * guid is a Bonds GUID: its EntryGUID is looked up, and that entry's items and then its header
     * are deleted, while the Bonds row itself is left in place.
     */
    public void deleteDetails(String guid) throws Exception {
        String strTemp, guidItem_ = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + guid + "'");
        strTemp = "delete from " + tableName + " where ParentGUID = '" + guidItem_ + "'";
        Global.con().execSQL(strTemp);
        strTemp = "delete from EntryBonds where GUID = '" + guidItem_ + "'";
        Global.con().execSQL(strTemp);
    }

    /**
     * Returns false when any unmarked row already uses account guid_, so the caller can refuse a
     * duplicate; it returns true otherwise, and also after a logged error.
     */
    public boolean checkDetails(String guid_) {
        try {
            for (int index = 0; index < rowCount; index++) {
                if (isDeleteDetails(row[index].guid) == -1) {
                    if (row[index].accGUID.equals(guid_))
                        return false;
                }
            }
        } catch (Exception err) {
            Global.addError("Acc013", err);
        }

        return true;
    }

    public int getCountRow() {
        return rowCount;
    }

    /**
     * Sums the debit of the unmarked rows, each scaled by currencyTie(index) / currencyValMain.
     * Example: debit 100 with currencyTie 3 and currencyValMain 1.5 adds 200.
     */
    public double getTotalDebit() {
        int index = 0;
        double result = 0;

        try {
            for (index = 0; index < rowCount; index++) {
                if (isDeleteDetails(row[index].guid) == -1)
                    result += row[index].debit * currencyTie(index) / currencyValMain;
            }
        } catch (Exception err) {
            Global.addError("Acc006", err);
        }

        return result;
    }

    /**
     * Same as getTotalDebit, but summed over the credit column.
     */
    public double getTotalCredit() {
        int index = 0;
        double result = 0;

        try {
            for (index = 0; index < rowCount; index++) {
                if (isDeleteDetails(row[index].guid) == -1)
                    result += row[index].credit * currencyTie(index) / currencyValMain;
            }
        } catch (Exception err) {
            Global.addError("Acc012", err);
        }

        return result;
    }

    /**
     * Counts only unmarked rows, while getCount and getCountRow return rowCount, which also counts
     * marked rows and empty slots.
     */
    public int getTotalRows() {
        int index = 0, counter = 0;

        try {
            for (index = 0; index < rowCount; index++) {
                if (isDeleteDetails(row[index].guid) == -1)
                    counter++;
            }
        } catch (Exception err) {
            Global.addError("Acc687", err);
        }

        return counter;
    }

    /**
     * The ListView draws rowCount rows: empty slots come out blank and marked rows red.
     */
    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the position itself rather than the row object.
     */
    public Object getItem(int arg0) {
        return arg0;
    }

    public long getItemId(int index) {
        return index;
    }

    /**
     * index is not used; the click listener has already set selectRow to this position before the
     * no-argument editRow is called.
     */
    private void editRow(int index) {
        try {
            editRow();

        } catch (Exception err) {
            Global.addError("Acc535", err);
        }
    }

    /**
     * Reads the position from the view's tag, set in getView, and toggles that row's delete mark,
     * then redraws the list and refreshes the activity totals. Null rows and rows with an empty
     * guid are ignored.
     */
    private class remove_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                int index = (Integer) view.getTag();

                if (index >= 0 && row[index] != null) {
                    if (!row[index].guid.equals("")) {
                        try {
                            addDeleteDetails(row[index].guid);
                            refresh();

                            reloadTotal();
                        } catch (Exception err) {
                            Global.addError("Acc008", err);
                        }
                    }
                }
            } catch (Exception err) {
                Global.addError("Acc532", err);
            }
        }
    }

    /**
     * View holder kept as the tag of each inflated row, so recycled views skip the findViewById
     * lookups.
     */
    private class LayoutView {
        LinearLayout linearRemove;

        TextView textNumber;
        TextView textAccount;
        TextView textDebit;
        TextView textCredit;
        TextView textNotes;
        TextView textCurrency;
        TextView textCost;
        ImageView imageRemove;

        /**
         * imageRemove keeps its background, and setTextColor skips the two views that hold no
         * text.
         */
        public void setBackgroundColor(int color) {
            linearRemove.setBackgroundColor(color);
            textNumber.setBackgroundColor(color);
            textAccount.setBackgroundColor(color);
            textDebit.setBackgroundColor(color);
            textCredit.setBackgroundColor(color);
            textNotes.setBackgroundColor(color);
            textCurrency.setBackgroundColor(color);
            textCost.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textNumber.setTextColor(color);
            textAccount.setTextColor(color);
            textDebit.setTextColor(color);
            textCredit.setTextColor(color);
            textNotes.setTextColor(color);
            textCurrency.setTextColor(color);
            textCost.setTextColor(color);
        }
    }

    /**
     * Inflates a row only when no view is recycled, hiding the columns the pattern turns off once,
     * at that point. Texts, tags and listeners are set again on every call, because a recycled
     * view may now show another position.
     */
    public View getView(int index, View v, ViewGroup arg2) {

        LayoutView holder;
        final LayoutInflater inflater;

        try {
            inflater = act.getLayoutInflater();

            if (v == null) {
                holder = new LayoutView();

                v = inflater.inflate(R.layout.box_details_entry_bonds, null);

                holder.textNumber = (TextView) v.findViewById(R.id.textNumber);
                Global.setSizeTextView(holder.textNumber);
                holder.textAccount = (TextView) v.findViewById(R.id.textAccount);
                Global.setSizeTextView(holder.textAccount);
                holder.textDebit = (TextView) v.findViewById(R.id.textDebit);
                Global.setSizeTextView(holder.textDebit);
                holder.textCredit = (TextView) v.findViewById(R.id.textCredit);
                Global.setSizeTextView(holder.textCredit);
                holder.textNotes = (TextView) v.findViewById(R.id.textNotes);
                Global.setSizeTextView(holder.textNotes);
                holder.textCurrency = (TextView) v.findViewById(R.id.textCurrency);
                Global.setSizeTextView(holder.textCurrency);
                holder.textCost = (TextView) v.findViewById(R.id.textCost);
                Global.setSizeTextView(holder.textCost);

                holder.imageRemove = (ImageView) v.findViewById(R.id.imageRemove);
                holder.linearRemove = (LinearLayout) v.findViewById(R.id.linearRemove);

                holder.imageRemove.setVisibility(View.VISIBLE);

                if (!isFieldDebit)
                    v.findViewById(R.id.layoutDebit).setVisibility(View.GONE);

                if (!isFieldCredit)
                    v.findViewById(R.id.layoutCredit).setVisibility(View.GONE);

                if (!isFieldCurrency)
                    v.findViewById(R.id.linearCurrency).setVisibility(View.GONE);
                if (!isFieldCost)
                    v.findViewById(R.id.linearCost).setVisibility(View.GONE);

                v.setTag(holder);
            } else {
                holder = (LayoutView) v.getTag();
            }

            // An empty slot (an appended row not yet filled) is drawn blank but still gets the
            // remove listeners, which ignore it.
            if (row[index] != null) {

                holder.textNumber.setText(Integer.toString(row[index].Number));
                holder.textAccount.setText(row[index].accName);

                // Rows appended in excute are formatted with priceNone, and rows loaded from
                // storage with price.
                if (row[index].isNew) {
                    holder.textDebit.setText(ArbDbFormat.priceNone(row[index].debit));
                    holder.textCredit.setText(ArbDbFormat.priceNone(row[index].credit));
                } else {
                    holder.textDebit.setText(ArbDbFormat.price(row[index].debit));
                    holder.textCredit.setText(ArbDbFormat.price(row[index].credit));
                }

                holder.textNotes.setText(row[index].notes);
                holder.textCurrency.setText(row[index].currencyCode);
                holder.textCost.setText(row[index].costName);

                holder.linearRemove.setTag(index);
                holder.linearRemove.setOnClickListener(new remove_click());
                holder.imageRemove.setTag(index);
                holder.imageRemove.setOnClickListener(new remove_click());
            } else {
                holder.textNumber.setText("");
                holder.textAccount.setText("");
                holder.textDebit.setText("");
                holder.textCredit.setText("");
                holder.textCurrency.setText("");
                holder.textCost.setText("");
                holder.textNotes.setText("");

                holder.linearRemove.setTag(index);
                holder.linearRemove.setOnClickListener(new remove_click());
                holder.imageRemove.setTag(index);
                holder.imageRemove.setOnClickListener(new remove_click());
            }

            // A delete mark wins over the selection, which wins over the stripes: even positions
            // use rowColor2 and odd ones rowColor1, so position 0 gets rowColor2.
            if (row[index] != null && isDeleteDetails(row[index].guid) != -1) {
                holder.setBackgroundColor(Color.RED);
            } else if (selectRow == index) {
                holder.setBackgroundColor(selectColor);
            } else
                holder.setBackgroundColor(index % 2 == 0 ? rowColor2 : rowColor1);

            // The text colour is set back to black on every bind, whatever the background.
            holder.setTextColor(Color.BLACK);
        } catch (Exception err) {
            Global.addError("Acc531", err);
        }

        return v;
    }

    /**
     * Setting the counter to -1 empties the marks; the old strings stay in the array but fall
     * outside the range that isDeleteDetails scans.
     */
    public void clearDeleteDetails() {
        indexDeleteDetails = -1;
    }

    /**
     * Scans slots 0 to indexDeleteDetails and returns the slot holding guid, or -1; callers use -1
     * as the test for an unmarked row, and -1 is also returned after a logged error.
     */
    public int isDeleteDetails(String guid) {
        int index = 0, indexBig = 0;

        try {
            indexBig = indexDeleteDetails;

            for (index = 0; index <= indexBig; index++) {
                if (deleteDetailsRow[index].equals(guid))
                    return index;
            }
        } catch (Exception err) {
            Global.addError("Acc533", err);
        }

        return -1;
    }

    /**
     * Toggles the delete mark. A marked GUID is unmarked by moving the last used slot into its
     * slot and freeing the last slot.
     */
    public void addDeleteDetails(String guid) {
        int indexT = -1;

        try {
            indexT = isDeleteDetails(guid);

            // Example: with marks [A, B, C] and the counter at 2, removing A copies C into slot 0
            // and lowers the counter to 1, leaving [C, B]; the order of marks is not kept.
            if (indexT != -1)
                deleteDetailsRow[indexT] = deleteDetailsRow[indexDeleteDetails--];
            else {
                // A new mark goes into the next free slot, right after the last used one.
                indexDeleteDetails++;

                indexT = indexDeleteDetails;

                deleteDetailsRow[indexT] = guid;
            }
        } catch (Exception err) {
            Global.addError("Acc534", err);
        }
    }

    /**
     * Hands the refresh to the activity, so its totals follow the marks that remove_click changes.
     */
    public void reloadTotal() {
        act.reloadTotal();
    }
}
