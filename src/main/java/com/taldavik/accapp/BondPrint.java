/*
 * Renders a printable bitmap for a bond or a journal entry. Excute first calls startSetting to
 * decide which kind the GUID names, then builds a white canvas and draws each section from top to
 * bottom. Each draw method takes the current vertical offset and returns the offset below what it
 * drew. startSetting sets isEntryBond, entryGUID and accountBondGUID, which the later queries
 * read, and drawBond or drawBondSmart sets the inherited currencyVal that divides every later
 * amount. For that reason startSetting must run first and the bond header must be drawn before the
 * details and total.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Every field starts with entry-journal defaults, and startSetting overwrites them when the GUID
 * matches a Bonds row.
 */
public class BondPrint extends PaperBillPrint {
    /**
     * True when the printed GUID names a journal entry directly, and false when it names a Bonds
     * row whose entry is printed.
     */
    private boolean isEntryBond = true;
    /**
     * Used as the ParentGUID of the EntryBondsItems rows shown in the details, total and smart
     * layouts.
     */
    private String entryGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * The bond's own account, which is filtered out of the item queries so that only the
     * counterpart lines are shown.
     */
    private String accountBondGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Returns null, after logging "Acc562", if any step throws, so callers must check for null
     * before using the bitmap.
     */
    public Bitmap Excute(String ParentGUID, int pPageHeight, boolean isBold, boolean isLatinName, int bigSize, int footerPrint) {
        try {
            this.setBigSize(bigSize);
            this.isBold = isBold;
            this.previewSize = pPageHeight;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;
            // Must run before setPageHeightTable and all drawing, because it picks entryGUID and
            // isEntryBond.
            this.startSetting(ParentGUID);
            this.setPageHeightTable("EntryBondsItems", ParentGUID);
            Bitmap image = Bitmap.createBitmap(this.pageWidth, this.pageHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(image);
            c.drawColor(Color.WHITE);
            int top = 0;
            top = this.drawHeading(c, top);
            top = this.drawTaxNumber(c, top);
            int topTmp = 0;
            // The compact layout is used only for a bond whose entry has exactly two items. Once
            // the bond's own account line is excluded, one counterpart line is left, and it is
            // drawn as a single summary instead of a table.
            if (isEntryBond == false && Global.con().getCount("EntryBondsItems", "ParentGUID = '" + entryGUID + "'") == 2) {
                top = this.drawBondSmart(ParentGUID, c, top);
                // topTmp records the offset after the bond body. In the table branch it is taken
                // before the total is drawn, and it is passed to getPrintFinal together with the
                // final offset.
                topTmp = top;
            } else {
                top = this.drawBond(ParentGUID, c, top);
                top = this.drawDetails(c, top);
                topTmp = top;
                top = this.drawTotal(c, top);
            }
            top = this.drawBalanceAccount(c, top);
            top = this.drawUser(c, top);
            top = this.drawInformationBottom(c, top);
            int spaceTop = this.drawSpace(c, top, bigSize);
            Bitmap result = this.getPrintFinal(image, spaceTop, top, topTmp);
            // The working bitmap is released only after getPrintFinal has built the result from
            // it.
            Global.freeBitmap(image);
            return result;
        } catch (Exception ex) {
            Global.addError("Acc562", ex);
            return null;
        }
    }

    /**
     * If the query finds no Bonds row, the GUID is treated as the entry itself. If the query
     * throws, all three fields keep their prior values.
     */
    public void startSetting(String pEntryBendGUID) {
        String sql = " select AccountGUID, EntryGUID from Bonds where GUID = '" + pEntryBendGUID + "' ";
        ArbDbCursor cur = null;
        try {
            cur = Global.con().rawQuery(sql);
            // Only the first matching row is read.
            cur.moveToFirst();
            if (cur.isAfterLast() == false) {
                isEntryBond = false;
                entryGUID = cur.getGuid("EntryGUID");
                accountBondGUID = cur.getGuid("AccountGUID");
            } else {
                entryGUID = pEntryBendGUID;
                isEntryBond = true;
            }

        } catch (Exception ex) {
            Global.addError("Acc047", ex);
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Draws a bond as one line from two queries: the header from Bonds, then the single
     * counterpart item. If the header query fails, it returns top unchanged and draws nothing.
     */
    public int drawBondSmart(String ParentGUID, Canvas c, int top) {
        try {
            //Get Information About Bond			
            ArbDbCursor curMaster = null;
            String bondName = "";
            String number = "";
            String date = "";
            String accountName = "";
            String notes = "";
            String currencyName = "";
            try {
                String sql =
                        " select Bonds.Number, " +
                                "BondsPatterns." + this.getFieldName() + " as BondName, " +
                                "Bonds.Date, " +
                                "coalesce(Currency." + this.getFieldName() + ", '') as CurrencyName, " +
                                "Bonds.CurrencyVal, Bonds.Notes from Bonds " +
                                " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID " +
                                " inner join Currency on Currency.GUID = Bonds.CurrencyGUID ";
                sql +=
                        " where Bonds.GUID = '" + ParentGUID + "' ";
                curMaster = Global.con().rawQuery(sql);
                curMaster.moveToFirst();
                if (curMaster.isAfterLast() == false) {
                    bondName = curMaster.getStr("BondName");
                    number = curMaster.getStr("Number");
                    date = ArbDbFormat.date(curMaster.getDate("Date"));
                    notes = curMaster.getStr("Notes");
                    // currencyVal is an inherited field, so setting it here also changes the
                    // divisor used by later drawing methods.
                    currencyVal = curMaster.getDouble("CurrencyVal");
                    // A rate of zero is replaced by 1 so that the divisions below never divide by
                    // zero.
                    if (currencyVal == 0) currencyVal = 1;
                    // The currency name is shown only for a foreign rate; at rate 1 it stays
                    // empty.
                    if (currencyVal != 1) currencyName = curMaster.getStr("CurrencyName");
                }
            } catch (Exception ex) {
                Global.addError("Acc049", ex);
                return top;
            } finally {
                if (curMaster != null) {
                    try {
                        curMaster.close();
                    } catch (Exception e) {
                    }
                }
            }
            ArbDbCursor cur = null;
            try {
                String sql =
                        " select EntryBondsItems.Debit as Debit, " +
                                "EntryBondsItems.Credit as Credit, " +
                                "Accounts." + this.getFieldName() + " as AccountName, " +
                                "AccountGUID, EntryBondsItems.Notes from EntryBondsItems " +
                                " inner join Accounts on Accounts.GUID = AccountGUID ";
                sql +=
                        " where EntryBondsItems.ParentGUID = '" + entryGUID + "' ";
                if (isEntryBond == false) {
                    // Excludes the bond's own account, which leaves the counterpart line; only the
                    // first returned row is used.
                    sql += " and AccountGUID <> '" + accountBondGUID + "'";
                }
                cur = Global.con().rawQuery(sql);
                cur.moveToFirst();
                double debit = 0;
                double credit = 0;
                if (cur.isAfterLast() == false) {
                    // Stored amounts are converted by the rate, for example 500 at rate 2.5 prints
                    // as 200.
                    debit = cur.getDouble("Debit") / currencyVal;
                    credit = cur.getDouble("Credit") / currencyVal;
                    accountName = cur.getStr("AccountName");
                    accountGUID = cur.getGuid("AccountGUID");
                    String notesTmp = cur.getStr("Notes");
                    // Item notes are merged with the header notes unless they are empty or
                    // identical. For example, header "rent" and item "March" give "rent/March",
                    // and an empty header simply takes "March".
                    if (notesTmp.equals("") == false && notesTmp.equals(notes) == false) {
                        if (notes.equals("")) {
                            notes = notesTmp;
                        } else {
                            notes += "/" + notesTmp;
                        }
                    }
                }
                // The number gets an "F" prefix when Global.isConOffline1 is set.
                return this.drawBondSmart(ParentGUID, c, top, bondName, (Global.isConOffline1 ? "F" : "") + number, date, accountName, notes, debit, credit, currencyName);
            } catch (Exception ex) {
                Global.addError("Acc049", ex);
                return top;
            } finally {
                if (cur != null) {
                    try {
                        cur.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc049", ex);
            return top;
        }
    }

    /**
     * Draws the title and the date, account, currency and notes rows. Unlike drawBondSmart, it
     * still returns the offset reached if the query fails, after logging "Acc049".
     */
    public int drawBond(String ParentGUID, Canvas c, int top) {
        try {
            ArbDbCursor cur = null;
            try {
                //Get Information About Bond			
                String bondName = "";
                String number = "";
                String date = "";
                String accountName = "";
                String notes = "";
                String currencyName = "";
                String sql = "";
                // A plain entry has no pattern or account, so the title is the localized
                // entry-bonds label and AccountName is empty, which later skips the account cell.
                // An entry is looked up by entryGUID, and a bond by ParentGUID.
                if (isEntryBond) {
                    sql =
                            " select EntryBonds.Number, " +
                                    "'" + this.getLangName(R.string.entry_bonds) + "' as BondName, " +
                                    "'' as AccountName, " +
                                    "EntryBonds.Date, " +
                                    "coalesce(Currency." + this.getFieldName() + ", '') as CurrencyName, " +
                                    "EntryBonds.CurrencyVal, EntryBonds.Notes from EntryBonds ";
                    sql +=
                            " inner join Currency on Currency.GUID = EntryBonds.CurrencyGUID ";
                    sql +=
                            " where EntryBonds.GUID = '" + entryGUID + "'";
                } else {
                    sql =
                            " select Bonds.Number, " +
                                    "BondsPatterns." + this.getFieldName() + " as BondName, " +
                                    "Accounts." + this.getFieldName() + " as AccountName, " +
                                    "Bonds.Date, " +
                                    "coalesce(Currency." + this.getFieldName() + ", '') as CurrencyName, " +
                                    "Bonds.CurrencyVal, " +
                                    "Bonds.Notes from Bonds " +
                                    " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID " +
                                    " inner join Currency on Currency.GUID = Bonds.CurrencyGUID " +
                                    " inner join Accounts on Accounts.GUID = Bonds.AccountGUID ";
                    sql +=
                            " where Bonds.GUID = '" + ParentGUID + "' ";
                }
                cur = Global.con().rawQuery(sql);
                cur.moveToFirst();
                if (cur.isAfterLast() == false) {
                    bondName = cur.getStr("BondName");
                    number = cur.getStr("Number");
                    date = ArbDbFormat.date(cur.getDate("Date"));
                    accountName = cur.getStr("AccountName");
                    notes = cur.getStr("Notes");
                    currencyVal = cur.getDouble("CurrencyVal");
                    // Same zero-rate guard as in drawBondSmart. If no row is found, currencyVal
                    // keeps its earlier value.
                    if (currencyVal == 0) currencyVal = 1;
                    if (currencyVal != 1) currencyName = cur.getStr("CurrencyName");
                }
                number = (Global.isConOffline1 ? "F" : "") + number;
                // In right-to-left layout the account goes in the left half and the date in the
                // right half. The other layout swaps them, so the date always sits on the
                // reading-start side.
                if (isUseRightLang()) {
                    // The title height comes from drawTypeBill's return value rather than from a
                    // fixed row height.
                    top += drawTypeBill(c, new Rect(0, top, c.getWidth(), top + this.getPageRowHeightBig()), bondName);
                    if (accountName.equals("") == false)
                        rectTextRight(c, new Rect(0, top, c.getWidth() / 2, top + this.pageRowHeight), this.getLangName(R.string.account) + ": " + accountName, false);
                    rectTextRight(c, new Rect(c.getWidth() / 2, top, c.getWidth(), top + this.pageRowHeight), this.getLangName(R.string.acc_date) + ": " + date, false);
                    top += this.pageRowHeight;
                    // The currency and notes rows appear only when they have text, so each one
                    // adds a pageRowHeight only when present.
                    if (currencyName.equals("") == false) {
                        rectTextRight(c, new Rect(0, top, c.getWidth(), top + this.pageRowHeight), this.getLangName(R.string.currency) + ": " + currencyName, false);
                        top += this.pageRowHeight;
                    }
                    if (notes.equals("") == false) {
                        rectTextRight(c, new Rect(0, top, c.getWidth(), top + this.pageRowHeight), this.getLangName(R.string.notes) + ": " + notes, false);
                        top += this.pageRowHeight;
                    }
                } else {
                    top += drawTypeBill(c, new Rect(0, top, c.getWidth(), top + this.getPageRowHeightBig()), bondName);
                    rectTextLeft(c, new Rect(0, top, c.getWidth() / 2, top + this.pageRowHeight), this.getLangName(R.string.acc_date) + ": " + date, false);
                    if (accountName.equals("") == false)
                        rectTextLeft(c, new Rect(c.getWidth() / 2, top, c.getWidth(), top + this.pageRowHeight), this.getLangName(R.string.account) + ": " + accountName, false);
                    top += this.pageRowHeight;
                    if (currencyName.equals("") == false) {
                        rectTextLeft(c, new Rect(0, top, c.getWidth(), top + this.pageRowHeight), this.getLangName(R.string.currency) + ": " + currencyName, false);
                        top += this.pageRowHeight;
                    }
                    if (notes.equals("") == false) {
                        rectTextLeft(c, new Rect(0, top, c.getWidth(), top + this.pageRowHeight), this.getLangName(R.string.notes) + ": " + notes, false);
                        top += this.pageRowHeight;
                    }
                }
            } catch (Exception ex) {
                Global.addError("Acc049", ex);
            } finally {
                if (cur != null) {
                    try {
                        cur.close();
                    } catch (Exception e) {
                    }
                }
            }
            return top;
        } catch (Exception ex) {
            Global.addError("Acc049", ex);
            return top;
        }
    }

    /**
     * Prints the summed item amounts divided by currencyVal, which drawBond or drawBondSmart must
     * already have set.
     */
    public int drawTotal(Canvas c, int top) {
        ArbDbCursor cur = null;
        try {
            //Get Total for EntryBond
            String sql =
                    " select sum(Debit) as Debit, sum(Credit) as Credit from EntryBondsItems " +
                            " where ParentGUID = '" + entryGUID + "' ";
            if (isEntryBond == false) {
                // For a bond, the bond account's own line is left out of the sums, the same way as
                // in the details table.
                sql += " and AccountGUID <> '" + accountBondGUID + "'";
            }
            cur = Global.con().rawQuery(sql);
            double debit = 0;
            double credit = 0;
            cur.moveToFirst();
            if (cur.isAfterLast() == false) {
                debit = cur.getDouble("Debit") / currencyVal;
                credit = cur.getDouble("Credit") / currencyVal;
            }
            // An entry shows the debit and credit totals side by side, each in half of the width.
            if (isEntryBond) {
                rectTextCenter(c, new Rect(0, top, c.getWidth() / 2, top + this.getPageRowHeightBig()), this.getLangName(R.string.debit) + ": " + ArbDbFormat.price(debit), true, 1.5f, false, false);
                rectTextCenter(c, new Rect(c.getWidth() / 2, top, c.getWidth(), top + this.getPageRowHeightBig()), this.getLangName(R.string.credit) + ": " + ArbDbFormat.price(credit), true, 1.5f, false, false);
                // The text rect is one big row tall, but top advances by pageRowHeight here and
                // again after the branch, so the total takes two normal rows.
                top += pageRowHeight;
            }
            else {
                Rect r=new Rect(0, top, c.getWidth(), top + this.getPageRowHeightBig());
                // A bond shows only the net side. For example, debit 150 and credit 100 print
                // "Debit: 50", and equal sums print a debit of zero.
                if(debit >= credit) {
                    rectTextCenter(c, r, this.getLangName(R.string.debit) + ": " + ArbDbFormat.price(debit - credit), true, 1.5f, false, false);
                }else {
                    rectTextCenter(c, r, this.getLangName(R.string.credit) + ": " + ArbDbFormat.price(credit - debit), true, 1.5f, false, false);
                }
                top += pageRowHeight;
            }
            top += pageRowHeight;
        } catch (Exception ex) {
            Global.addError("Acc410", ex);
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                }
            }
        }
        return top;
    }

    /**
     * Draws a table with a header row and one row per item, and it needs currencyVal to be set
     * first. The trailing spacing row is added even when the query fails.
     */
    public int drawDetails(Canvas c, int top) {
        ArbDbCursor cur = null;
        try {
            //Get Details			
            String sql =
                    " select Accounts." + this.getFieldName() + " as AccountName, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes " +
                            " from EntryBondsItems " +
                            " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
            String where = " where EntryBondsItems.ParentGUID = '" + entryGUID + "'";
            if (isEntryBond == false) {
                where += " and EntryBondsItems.AccountGUID <> '" + accountBondGUID + "'";
            }
            sql = sql + where;

            boolean isNotes = false;
            cur = Global.con().rawQuery(sql);
            cur.moveToFirst();
            // The first pass only checks whether any item has notes, so the header and every row
            // agree on whether to draw the notes column.
            while (cur.isAfterLast() == false) {
                if (cur.getStr("Notes").equals("") == false) isNotes = true;
                cur.moveToNext();
            }
            // The header row uses the same overload flag, true, and the same isNotes value as the
            // item rows.
            drawDetails(c, top, true, this.getLangName(R.string.acc_name), this.getLangName(R.string.debit), this.getLangName(R.string.credit), this.getLangName(R.string.notes), isNotes);
            top += this.pageRowHeight;
            // The cursor is rewound for the second pass, which draws the rows.
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                String accountName = cur.getStr("AccountName");
                double debit = cur.getDouble("Debit") / currencyVal;
                double credit = cur.getDouble("Credit") / currencyVal;
                String notes = cur.getStr("Notes");
                drawDetails(c, top, true, accountName, debit, credit, notes, isNotes);
                top += this.pageRowHeight;
                cur.moveToNext();
            }
        } catch (Exception ex) {
            Global.addError("Acc412", ex);
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                }
            }
        }
        // This line is outside the try, so one blank row of spacing follows the table even when no
        // rows were drawn or an error was logged.
        top += pageRowHeight;
        return top;
    }
}
