/*
 * Builds one AdminUsers record per visible user, holding point-of-sale totals and cash-box and
 * bank account balances. It first reads the user list, which is cut to the signed-in user in some
 * modes. Three further passes fill that array in place: unexported Pos bills grouped by user and
 * pay type, PosBonds debit minus credit per user, and then one entry-ledger query each for the box
 * and the bank account. Any exception in any pass is logged and null is returned instead of a
 * partly filled array.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class BalanceAll
{
    public ArbDbClass.AdminUsers[] getBalanceAll()
    {
        try
        {
            ArbDbCursor cur = null;
            String sql = " select GUID, " + Global.getFieldName() + " as Name from Users " +
                    " where IsView = 1 ";
            // Outside Admin1 mode, the list is limited to the signed-in user when that user lacks
            // the "merger_and_send_user_billing" view right, or whenever the app runs in
            // Distribution mode.
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1 && (User.isView("merger_and_send_user_billing") == false || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) sql += " and GUID = '" + Global.userGUID + "'";
            ArbDbClass.AdminUsers[] data;
            try
            {
                cur = Global.con().rawQuery(sql);
                // The array is sized from the row count so that index walks from 0 to count-1 as
                // the cursor advances.
                data = new ArbDbClass.AdminUsers[cur.getCountRow()];
                int index = -1;
                cur.moveToFirst();
                while (cur.isAfterLast() == false)
                {
                    index++;
                    data[index] = new ArbDbClass.AdminUsers();
                    data[index].guid = cur.getGuid("GUID");
                    data[index].name = cur.getStr("Name");
                    // The POS and balance fields start at 0, so a user with no matching rows in
                    // the later passes reports zeros; bondPOS is not set here.
                    data[index].boxPOS = 0;
                    data[index].bankPOS = 0;
                    data[index].futuresPOS = 0;
                    data[index].paymentPOS = 0;
                    data[index].box = 0;
                    data[index].bank = 0;
                    cur.moveToNext();
                }
            }
            finally
            {
                if (cur != null) cur.close();
            }
            // Grouping by user and pay type gives one row per pair. The total of each pay type
            // replaces its own field, while Payment adds up across types 0, 1 and 2. For example,
            // payments of 50 on type 0 and 20 on type 2 give paymentPOS 70. Rows with any other
            // PayType are ignored.
            sql = " select UserGUID, sum(TotalNet) as Total, sum(Payment) as Payment, PayType from Pos " +
                    " where (StateBill = " + Integer.toString(2) + ") and (IsExport = 0) " +
                    " group by UserGUID, PayType ";
            try
            {
                cur = Global.con().rawQuery(sql);
                cur.moveToFirst();
                while (cur.isAfterLast() == false)
                {
                    // Each cursor row is matched against every user by GUID; a row whose user is
                    // not in data changes nothing.
                    for (int x = 0; x < data.length; x++)
                    {
                        if (data[x].guid.equals(cur.getGuid("UserGUID")))
                        {
                            int payType = cur.getInt("PayType");
                            if (payType == 0)
                            {
                                data[x].boxPOS  = cur.getDouble("Total");
                                data[x].paymentPOS += cur.getDouble("Payment");
                            }
                            else if (1 == payType)
                            {
                                data[x].futuresPOS = cur.getDouble("Total");
                                data[x].paymentPOS += cur.getDouble("Payment");
                            }
                            else if (2 == payType)
                            {
                                data[x].bankPOS = cur.getDouble("Total");
                                data[x].paymentPOS += cur.getDouble("Payment");
                            }
                        }
                    }
                    cur.moveToNext();
                }
            }
            finally
            {
                if (cur != null) cur.close();
            }
            ArbDbCursor curBonds = null;
            sql = " select sum(Debit-Credit) as Total, UserGUID from PosBonds " +
                    " where (IsExport = 0) " +
                    " group by UserGUID ";
            try
            {
                curBonds = Global.con().rawQuery(sql);
                curBonds.moveToFirst();
                while (curBonds.isAfterLast() == false)
                {
                    for (int x = 0; x < data.length; x++)
                    {
                        if (data[x].guid.equals(curBonds.getGuid("UserGUID")))
                        {
                            // bondPOS is written only for users that have PosBonds rows.
                            data[x].bondPOS = curBonds.getDouble("Total");
                        }
                    }
                    curBonds.moveToNext();
                }
            }
            finally
            {
                if (curBonds != null) curBonds.close();
            }
            for (int x = 0; x < data.length; x++)
            {
                // The user's accountBox option is read, with the given GUID as the default. If it
                // resolves to the all-zeros GUID, the query is skipped and box stays 0.
                String box = Global.con().getValueStr("Options", "Name", " KeyName = 'accountBox' and UserGUID = '" + data[x].guid + "' ", "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C");
                if (!box.equals("00000000-0000-0000-0000-000000000000"))
                {
                    // Sums debit minus credit over all entry lines whose account is in the list
                    // that Global.getParentAcccount builds for the box account. getValueSQL falls
                    // back to "0", which converts to 0.0.
                    sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds " +
                            " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                            " where EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(box) + ") ";
                    data[x].box = ArbConvert.StrToDouble(Global.con().getValueSQL(sql, "Total","0"));
                }
                // Same lookup and skip rule as the box account, using the accountBank option and
                // its own default GUID.
                String bank = Global.con().getValueStr("Options", "Name", " KeyName = 'accountBank' and UserGUID = '" + data[x].guid + "' ", "35FEBB40-3C8C-4128-B25F-57DA55DB125A");
                if (!bank.equals("00000000-0000-0000-0000-000000000000"))
                {
                    sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds " +
                            " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                            " where EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(bank) + ") ";
                    data[x].bank = ArbConvert.StrToDouble(Global.con().getValueSQL(sql, "Total","0"));
                }
            }
            return data;
        }
        catch (Exception ex)
        {
            // The error is logged under Acc333, and null is returned so callers never receive a
            // partly filled array.
            Global.addError("Acc333", ex);
            return null;
        }
    }
}
