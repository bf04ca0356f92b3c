/*
 * Checks whether a point-of-sale record's stored total agrees with the sum of its item lines.
 * checkPos runs one aggregate query over the Pos header joined to its items and their materials,
 * reads the single grouped row, derives a balance and leaves the zero test to
 * Global.isBalanceZero. The cursor is closed on every exit path.
 */
package com.taldavik.accapp;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class AppCheck {

    public boolean checkPos(String posGUID) throws Exception {
        ArbDbCursor cur = null;
        try {
            // Each item adds Price * Qty divided by the factor of its chosen unit (Unity 1 to 4
            // picks Unit2Fact to Unit5Fact, any other value divides by 1), then adds Extra and
            // subtracts Disc. Example: Price 10, Qty 6, Unity 1 with Unit2Fact 3, Extra 0, Disc 2
            // gives 10*6/3 + 0 - 2 = 18. Single quotes in the GUID are doubled before it is placed
            // in the SQL text.
            String _sql = " select sum(" +
                    "   PosItems.Price * " +
                    "   PosItems.Qty  /" +
                    "   case PosItems.Unity " +
                    "       When 1 then Materials.Unit2Fact " +
                    "       When 2 then Materials.Unit3Fact " +
                    "       When 3 then Materials.Unit4Fact " +
                    "       When 4 then Materials.Unit5Fact " +
                    "       else 1 " +
                    "    end " +
                    "   + PosItems.Extra - PosItems.Disc) as res , " +
                    "  sum(PosItems.VAT) as vat, " +
                    "  Pos.Total" +
                    "  from Pos " +
                    "  left join PosItems on PosItems.ParentGUID = Pos.GUID" +
                    "  left join Materials on Materials.GUID = PosItems.MaterialGUID " +
                    "   where Pos.GUID = '" + String.valueOf(posGUID).replace("'", "''") + "'" +
                    "  group by Pos.Total ";

            cur = Global.con().rawQuery(_sql);
            cur.moveToFirst();
            // With the left joins grouped by Pos.Total, an existing Pos always yields a row, so no
            // row means no such Pos, and that case is reported as balanced.
            if (cur.isAfterLast()) return true;
            double res = cur.getDouble("res");
            double vat = cur.getDouble("vat");
            // VAT is counted only when it has the same sign as the items total
            double balance = cur.getDouble("Total") - ((vat > 0 && res > 0) || (vat < 0 && res < 0) ? res + vat : res);
            Global.addMes("checkPos: " + balance);
            return Global.isBalanceZero(balance);
        } finally {
            if (cur != null)
                cur.close();
        }
    }
}
