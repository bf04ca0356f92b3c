/*
 * Post-processes the customer-balance rows that ReportPreview loads into the adapter, where Row is
 * indexed by column first and row second. In report-window mode it only formats the amount columns
 * and colours each row by the sign of previous debit minus previous credit. Otherwise setSql2
 * loads previous and period debit and credit per account from sql2 and sql3. Rows are then dropped
 * when both nets are zero, unless isEmptyAccounts is set, and every amount column is rebuilt,
 * offsetting an old balance against period movement in the opposite direction. sql3 and
 * isEmptyAccounts come from reloadExtras; until it runs they stay empty and false.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class BalancesCustomersPreview extends ReportPreview
{
    /**
     * Column indexes into adapter.Row, which is addressed as Row[column][row].
     */
    private final int nameID = 0;
    private final int financialArrearsID = 1;// المديونية المالية ( صافي )
    private final int financialDebitID = 2;// المديونية المالية
    private final int currentBalanceID = 3;// الرصيد خلال الفترة
    private final int previousDebitID = 4;// مدين سابق
    private final int previousCreditID = 5;// دائن سابق
    private final int periodDebitID = 6;// مدين في الفترة
    private final int periodCreditID = 7;// دائن في الفترة
    private final int lastDebitID = 8;// مدين آخر الفترة
    private final int lastCreditID = 9;// دائن آخر الفترة
    private final int phoneID = 10;// الهاتف 1
    private final int mobileID = 11;// الهاتف 2
    private final int addressID = 12;// العنوان
    private final int accGuidID = 13;
    private final int custGuidID = 14;
    /**
     * Query text for period movement, read from the "sql3" intent extra.
     */
    private String sql3 = "";
    /**
     * Filled by setSql2. Null means the query returned no rows, and the getters then return 0.
     */
    private ArbDbClass.BondItems[] previous = null;
    private ArbDbClass.BondItems[] periods = null;
    /**
     * When true, accounts whose previous and period nets are both zero still keep a row.
     */
    private boolean isEmptyAccounts = false;

    @Override
    public void reloadExtras()
    {
        super.reloadExtras();
        try
        {
            // If the extras bundle is missing, this throws and the error is logged as Acc493,
            // leaving both fields at their earlier values.
            isEmptyAccounts = getIntent().getExtras().getBoolean("isEmptyAccounts");
            sql3 = getIntent().getExtras().getString("sql3");
        }
        catch (Exception ex)
        {
            Global.addError("Acc493", ex);
        }
    }//ReloadExtras

    /**
     * Loads previous-balance rows from sql2 and period rows from sql3. Each row needs a GUID
     * column plus its debit and credit columns. An empty result leaves that array null, and
     * the lookups then return 0 when it is null.
     */
    private void setSql2()
    {
        try
        {
            // Reset first so that a query with no rows leaves the array null rather than holding
            // data from an earlier load.
            previous = null;
            periods = null;
            ArbDbCursor cur = null;
            try
            {
                cur = Global.con().rawQuery(sql2);
                if (cur.getCountRow() > 0)
                {
                    previous = new ArbDbClass.BondItems[cur.getCountRow()];
                    int pointer = -1;
                    cur.moveToFirst();
                    while (cur.isAfterLast() == false)
                    {
                        pointer++;
                        previous[pointer] = new ArbDbClass.BondItems();
                        previous[pointer].accGUID = cur.getGuid("GUID");
                        previous[pointer].debit = cur.getDouble("PreviousDebit");
                        previous[pointer].credit = cur.getDouble("PreviousCredit");
                        cur.moveToNext();
                    }//while
                }
            }
            finally
            {
                if (cur != null) cur.close();
            }

            ArbDbCursor curPeriods = null;
            try
            {
                curPeriods = Global.con().rawQuery(sql3);
                if (curPeriods.getCountRow() > 0)
                {
                    periods = new ArbDbClass.BondItems[curPeriods.getCountRow()];
                    int pointer = -1;
                    curPeriods.moveToFirst();
                    while (curPeriods.isAfterLast() == false)
                    {
                        pointer++;
                        periods[pointer] = new ArbDbClass.BondItems();
                        periods[pointer].accGUID = curPeriods.getGuid("GUID");
                        periods[pointer].debit = curPeriods.getDouble("PeriodDebit");
                        periods[pointer].credit = curPeriods.getDouble("PeriodCredit");
                        curPeriods.moveToNext();
                    }//while
                }
            }
            finally
            {
                if (curPeriods != null) curPeriods.close();
            }
        }
        catch (Exception ex)
        {
            // A failure in either query is logged as Acc027. Whatever was filled before the
            // failure stays, so previous may be set while periods is still null.
            Global.addError("Acc027", ex);
        }
    }//SetSql2

    @Override
    public void endReloadAdapter(PreviewAdapter adapter)
    {
        super.endReloadAdapter(adapter);
        try
        {
            int negativeColor = Global.getRowDefaultColor();
            // The report-window branch keeps the loaded rows and only reformats and colours them.
            if (isUseReportWin)
            {
                // Row[0].length is the row count, because the first index selects the column.
                for (int x = 0; x < adapter.Row[0].length; x++)
                {
                    adapter.Row[financialArrearsID][x] = ArbDbFormat.price(adapter.Row[financialArrearsID][x]);
                    adapter.Row[financialDebitID][x] = ArbDbFormat.price(adapter.Row[financialDebitID][x]);
                    adapter.Row[currentBalanceID][x] = ArbDbFormat.price(adapter.Row[currentBalanceID][x]);
                    adapter.Row[previousDebitID][x] = ArbDbFormat.price(adapter.Row[previousDebitID][x]);
                    adapter.Row[previousCreditID][x] = ArbDbFormat.price(adapter.Row[previousCreditID][x]);
                    adapter.Row[periodDebitID][x] = ArbDbFormat.price(adapter.Row[periodDebitID][x]);
                    adapter.Row[periodCreditID][x] = ArbDbFormat.price(adapter.Row[periodCreditID][x]);
                    adapter.Row[lastDebitID][x] = ArbDbFormat.price(adapter.Row[lastDebitID][x]);
                    adapter.Row[lastCreditID][x] = ArbDbFormat.price(adapter.Row[lastCreditID][x]);
                    adapter.sourcePreview[x].accountGUID = adapter.Row[accGuidID][x];
                    adapter.sourcePreview[x].customerGUID = adapter.Row[custGuidID][x];
                    // This default colour stays, with the background unchanged, for rows whose
                    // previous net is exactly 0.
                    adapter.color[x] = -1;
                    // The net is parsed back from the formatted strings. For example, previous
                    // debit 100 and credit 40 give 60, so the red-text branch runs; 40 and 100
                    // give -60, so the row gets the negative colour.
                    double net = ArbConvert.StrToDouble(adapter.Row[previousDebitID][x]) - ArbConvert.StrToDouble(adapter.Row[previousCreditID][x]);
                    if (net < 0)
                    {
                        adapter.background[x] = negativeColor;
                        adapter.color[x] = -16744447;
                    }
                    else if (net > 0)
                    {
                        adapter.background[x] = -2;
                        adapter.color[x] = Color.RED;
                    }
                }
            }
            else
            {
                // Rebuild path: load the lookups, count the rows to keep so Row can be reallocated
                // to exact size, then fill it.
                setSql2();
                int oldRowCount = adapter.Row[financialArrearsID].length;
                // Identity columns are copied out first, because the reallocation below throws the
                // old contents away.
                String[] rowAccountGUID = new String[oldRowCount];
                String[] rowCustomerGUID = new String[adapter.Row[financialArrearsID].length];
                String[] rowCustomerName = new String[adapter.Row[financialArrearsID].length];
                String[] rowCustomerPhone1 = new String[adapter.Row[financialArrearsID].length];
                String[] rowCustomerPhone2 = new String[adapter.Row[financialArrearsID].length];
                String[] rowCustomerAddress = new String[adapter.Row[financialArrearsID].length];
                int newRowCount = 0;
                for (int x = 0; x < adapter.Row[financialArrearsID].length; x++)
                {
                    rowAccountGUID[x] = adapter.Row[accGuidID][x];
                    rowCustomerGUID[x] = adapter.Row[custGuidID][x];
                    rowCustomerName[x] = adapter.Row[nameID][x];
                    rowCustomerPhone1[x] = adapter.Row[phoneID][x];
                    rowCustomerPhone2[x] = adapter.Row[mobileID][x];
                    rowCustomerAddress[x] = adapter.Row[addressID][x];
                    double previousDebit = 0;
                    double previousCredit = 0;
                    double periodsDebit = 0;
                    double periodsCredit = 0;
                    previousDebit = getPreviousDebit(adapter.Row[accGuidID][x]);
                    previousCredit = getPreviousCredit(adapter.Row[accGuidID][x]);
                    periodsDebit = getPeriodsDebit(adapter.Row[accGuidID][x]);
                    periodsCredit = getPeriodsCredit(adapter.Row[accGuidID][x]);
                    double net = previousDebit - previousCredit;
                    // This keep test must match the one before y++ below. Otherwise y would
                    // overrun the new arrays or leave trailing rows empty.
                    if (net != 0 || (periodsDebit - periodsCredit) != 0 || isEmptyAccounts) newRowCount++;
                }//for
                // Every column is reallocated with newRowCount empty slots, and the adapter row
                // count is updated to match.
                adapter.Row = new String[adapter.Row.length][newRowCount];
                adapter.setRowCount(adapter.Row[financialArrearsID].length);
                int y = -1;
                for (int x = 0; x < oldRowCount; x++)
                {
                    double previousDebit = 0;
                    double previousCredit = 0;
                    double periodsDebit = 0;
                    double periodsCredit = 0;
                    double previousDebit2 = 0;
                    double previousCredit2 = 0;

                    previousDebit2 = previousDebit = getPreviousDebit(rowAccountGUID[x]);
                    previousCredit2 = previousCredit = getPreviousCredit(rowAccountGUID[x]);
                    periodsDebit = getPeriodsDebit(rowAccountGUID[x]);
                    periodsCredit = getPeriodsCredit(rowAccountGUID[x]);
                    double periodsDebit2 = periodsDebit;
                    double periodsCredit2 = periodsCredit;

                    //زواج الأرصدة و تسديد المديوينة الساقة
                    double net = previousDebit - previousCredit;
                    // A previous debit balance is paid down by period credits, moving that amount
                    // from period credit to previous credit. Example: previous 100 debit and 30
                    // credit give net 70; with period credit 50, net exceeds it, so
                    // previousCredit2 becomes 80 and periodsCredit2 becomes 0.
                    if (net > 0 && periodsCredit > 0)
                    {
                        if (net <= periodsCredit)
                        {
                            previousCredit2 += net;
                            periodsCredit2 -= net;
                        }
                        else
                        {
                            previousCredit2 += periodsCredit;
                            periodsCredit2 = 0;
                        }
                    }
                    else
                    {
                        // Mirror case: a previous credit balance is absorbed by period debits,
                        // capped at the period debit.
                        double reverseNet = previousCredit - previousDebit;
                        if (reverseNet > 0 && periodsDebit > 0)
                        {
                            if (reverseNet <= periodsDebit)
                            {
                                previousDebit2 += reverseNet;
                                periodsDebit2 -= reverseNet;
                            }
                            else
                            {
                                previousDebit2 += periodsDebit;
                                periodsDebit2 = 0;
                            }
                        }
                    }

                    // Each offset pair is split into non-negative debit and credit parts. debit3
                    // and debit7 then recombine them, so they equal previousDebit2 minus
                    // previousCredit2 and periodsDebit2 minus periodsCredit2, with sign kept. In
                    // the example above, debit3 is 20.
                    double debit5 = previousDebit2 - previousCredit2;
                    double credit5 = 0;
                    if (debit5 < 0)
                    {
                        credit5 = debit5;
                        credit5 *= -1;
                        debit5 = 0;
                    }
                    double debit6 = periodsDebit2 - periodsCredit2;
                    double credit6 = 0;
                    if (debit6 < 0)
                    {
                        credit6 = debit6;
                        credit6 *= -1;
                        debit6 = 0;
                    }

                    double debit3 = debit5 - credit5;// مدين سابق بعد المقابلة
                    double debit7 = debit6 - credit6;// مدين الفترة بعد المقابلة

                    //الآن يتم التأكد من نوع رصيد البداية
                    double debit = 0;
                    double credit = 0;
                    // The previous and period columns use the unadjusted nets; only the two
                    // financial-debt columns use the offset values.
                    if (net < 0)
                    {
                        credit = net * -1;
                        debit = 0;
                    }
                    else
                    {
                        credit = 0;
                        debit = net;
                    }

                    //الآن يتم التأكد من نوع رصيد الفترة
                    double debit0 = 0;
                    double credit0 = 0;
                    double periodsNet = periodsDebit - periodsCredit;
                    if (periodsNet < 0)
                    {
                        credit0 = periodsNet * -1;
                        debit0 = 0;
                    }
                    else
                    {
                        credit0 = 0;
                        debit0 = periodsNet;
                    }

                    // y is the next slot in the reallocated arrays, advanced only for kept rows.
                    if (net != 0 || periodsNet != 0 || isEmptyAccounts)
                    {
                        // The last-period columns add the previous and period values back from
                        // their formatted strings. The current-balance column equals net plus
                        // periodsNet. For example, net 70 and period credit 50 give previous debit
                        // 70, period credit 50 and current balance 20.
                        y++;
                        //رقم الحساب
                        adapter.Row[accGuidID][y] = rowAccountGUID[x];
                        //رقم الزبون
                        adapter.Row[custGuidID][y] = rowCustomerGUID[x];
                        //اسم الزبون
                        adapter.Row[nameID][y] = rowCustomerName[x];
                        //الهاتف 1
                        adapter.Row[phoneID][y] = rowCustomerPhone1[x];
                        //الهاتف 2
                        adapter.Row[mobileID][y] = rowCustomerPhone2[x];
                        //العنوان
                        adapter.Row[addressID][y] = rowCustomerAddress[x];
                        //مدين سابق
                        adapter.Row[previousDebitID][y] = ArbDbFormat.price(debit);
                        //دائن سابق
                        adapter.Row[previousCreditID][y] = ArbDbFormat.price(credit);
                        //مدين في الفترة
                        adapter.Row[periodDebitID][y] = ArbDbFormat.price(debit0);
                        //دائن في الفترة
                        adapter.Row[periodCreditID][y] = ArbDbFormat.price(credit0);
                        //مدين آخر الفترة
                        adapter.Row[lastDebitID][y] = ArbDbFormat.price(ArbConvert.StrToDouble(adapter.Row[previousDebitID][y]) + ArbConvert.StrToDouble(adapter.Row[periodDebitID][y]));
                        //دائن آخرة الفترة
                        adapter.Row[lastCreditID][y] = ArbDbFormat.price(ArbConvert.StrToDouble(adapter.Row[previousCreditID][y]) + ArbConvert.StrToDouble(adapter.Row[periodCreditID][y]));
                        //المديونية المالية
                        adapter.Row[financialDebitID][y] = ArbDbFormat.price(debit7);
                        //المديونية المالية (صافي)
                        adapter.Row[financialArrearsID][y] = ArbDbFormat.price(debit3);
                        //الرصيد خلال الفترة
                        adapter.Row[currentBalanceID][y] = ArbDbFormat.price(debit - credit + debit0 - credit0);
                    }//if
                }//for
            }
        }
        catch (Exception ex)
        {
            // The error is logged as Acc367. Row may be left partly rebuilt if the failure happens
            // after reallocation.
            Global.addError("Acc367", ex);
        }
    }//EndReloadAdapter

    /**
     * Matching ignores case and scans linearly. The first matching account wins, and an unknown
     * account returns 0.
     */
    private double getPreviousDebit(String accGUID)
    {
        if (previous == null) return 0;
        accGUID = accGUID.toUpperCase();
        for (int x = 0; x < previous.length; x++)
        {
            if (previous[x].accGUID.toUpperCase().equals(accGUID)) return previous[x].debit;
        }//for x
        return 0;
    }//getPreviousDebit

    /**
     * Same lookup as getPreviousDebit, returning the credit side.
     */
    private double getPreviousCredit(String accGUID)
    {
        if (previous == null) return 0;
        accGUID = accGUID.toUpperCase();
        for (int x = 0; x < previous.length; x++)
        {
            if (previous[x].accGUID.toUpperCase().equals(accGUID)) return previous[x].credit;
        }//for x
        return 0;
    }//getPreviousCredit

    /**
     * Looks up period debit in the sql3 results, with the same case-insensitive first-match rule.
     */
    private double getPeriodsDebit(String accGUID)
    {
        if (periods == null) return 0;
        accGUID = accGUID.toUpperCase();
        for (int x = 0; x < periods.length; x++)
        {
            if (periods[x].accGUID.toUpperCase().equals(accGUID)) return periods[x].debit;
        }//for x
        return 0;
    }//getPeriodsDebit

    /**
     * Period credit lookup; it returns 0 when periods is null or the account has no row.
     */
    private double getPeriodsCredit(String accGUID)
    {
        if (periods == null) return 0;
        accGUID = accGUID.toUpperCase();
        for (int x = 0; x < periods.length; x++)
        {
            if (periods[x].accGUID.toUpperCase().equals(accGUID)) return periods[x].credit;
        }//for x
        return 0;
    }//getPeriodsCredit
}
