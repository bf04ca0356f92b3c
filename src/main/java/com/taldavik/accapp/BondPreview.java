/*
 * Adjusts a bond account preview after its adapter is loaded. The adapter's Row array is indexed
 * field first and record second: fields 2 and 3 hold debit and credit, field 4 receives a running
 * balance, and fields 7 and 8 carry the bond and account GUIDs. When a previous balance is
 * requested and not zero, an extra record holding it is put first; then every record is formatted
 * and summed, and footers show total debit, total credit and the final balance.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class BondPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);

        try {
            boolean isPreviousBalance = getIntent().getExtras().getBoolean("isPreviousBalance");

            double Balance1 = 0;
            // The previous balance comes from sql2 only when the intent asks for it; otherwise
            // Balance1 stays 0 and no extra record is added.
            if (isPreviousBalance)
                Balance1 = Global.con().getDoubleSQL(sql2, "Balance", 0);
            if (Balance1 != 0) {
                // The copy has one more record; index 0 is filled with empty strings except the
                // label in field 1 and the amount in field 2 or 3.
                String[][] nRow = new String[adapter.Row.length][adapter.Row[0].length + 1];
                for (int Y = 0; Y < adapter.Row.length; Y++)
                    nRow[Y][0] = "";

                nRow[1][0] = Global.getLang(R.string.previous_balance);

                // A positive previous balance goes to the debit field; a negative one goes to
                // credit as a positive amount, e.g. -50 becomes 50 in credit.
                if (Balance1 > 0)
                    nRow[2][0] = ArbDbFormat.price(Balance1);
                else
                    nRow[3][0] = ArbDbFormat.price(Balance1 * -1.0);

                for (int X = 0; X < adapter.Row[0].length; X++)
                    for (int Y = 0; Y < adapter.Row.length; Y++)
                        nRow[Y][X + 1] = adapter.Row[Y][X];

                adapter.Row = new String[nRow.length][nRow[0].length];
                for (int X = 0; X < adapter.Row[0].length; X++)
                    for (int Y = 0; Y < adapter.Row.length; Y++)
                        adapter.Row[Y][X] = nRow[Y][X];
                // The adapter's row count is updated to the new record count.
                adapter.setRowCount(nRow[0].length);
            }

            double totalDebtor = 0;
            double totalCreditor = 0;
            double Balance = 0;
            for (int X = 0; X < adapter.Row[0].length; X++) {
                // The running balance adds debit and subtracts credit before the cells are
                // reformatted, e.g. a previous credit of 50 then a debit of 80 gives -50 and then
                // 30.
                Balance = Balance + ArbConvert.StrToDouble(adapter.Row[2][X]) - ArbConvert.StrToDouble(adapter.Row[3][X]);

                adapter.Row[2][X] = ArbDbFormat.price(adapter.Row[2][X]);
                adapter.Row[3][X] = ArbDbFormat.price(adapter.Row[3][X]);
                adapter.Row[4][X] = ArbDbFormat.price(Balance);

                // The totals are summed from the values after formatting with ArbDbFormat.price.
                totalDebtor += ArbConvert.StrToDouble(adapter.Row[2][X]);
                totalCreditor += ArbConvert.StrToDouble(adapter.Row[3][X]);

                if (adapter.Row[2][X].equals(""))
                    adapter.background[X] = -1644826;
                if (adapter.Row[3][X].equals(""))
                    adapter.background[X] = -2;
                if (adapter.Row[4][X].equals(""))
                    adapter.background[X] = -3153765;

                // Each record's preview source takes the bond and account GUIDs from fields 7 and
                // 8.
                adapter.sourcePreview[X].posBondGUID = adapter.Row[7][X]; // posBondGUID
                adapter.sourcePreview[X].accountGUID = adapter.Row[8][X]; // accountGUID
            }

            setFooter(0, getLang(R.string.total_debtor) + ": " + ArbDbFormat.price(totalDebtor));
            setFooter(1, getLang(R.string.total_creditor) + ": " + ArbDbFormat.price(totalCreditor));
            // Footer slot 2 is not set here; the balance footer shows the running balance after
            // the last record.
            setFooter(3, getLang(R.string.balance) + ": " + ArbDbFormat.price(Balance));

        } catch (Exception e) {
            Global.addError("Acc472", e);
        }
    }
}
