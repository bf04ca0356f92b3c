/*
 * Post-processes a loaded bills report to add cost, profit and profit ratio per bill, then fills
 * the footer totals. Pricing options come from intent extras. In window-report mode the cost and
 * profit columns are already filled and are only formatted. Otherwise getCostBill prices each
 * bill's items, and profit is net plus payment, less tax when isTaxProfits is set, less cost. The
 * sums built while walking the rows feed the footers.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbMaterials;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class BillsProfitsPreview  extends ReportPreview
{
    private String fieldPrice;
    private int indexPricePolicy;
    private String startDate,endDate;
    private boolean  isTaxProfits;
    /**
     * Column indexes into adapter.Row, which is indexed as Row[column][row].
     */
    private final int dateID = 2, totalID = 4, discID = 5, extraID = 6, taxID = 7
                        , paymentID = 8, netID = 9, cashID =  10, costID = 11, profitID = 12
                        , profitRatioID = 13;
    private final int isInputID = 16, billGUIDID = 18;

    @Override
    public void endReloadAdapter(PreviewAdapter adapter)
    {
        super.endReloadAdapter(adapter);
        try
        {
            fieldPrice = getIntent().getExtras().getString("fieldPrice");
            indexPricePolicy =  getIntent().getExtras().getInt("indexPricePolicy");
            startDate = getIntent().getExtras().getString("StartDate");
            endDate = getIntent().getExtras().getString("EndDate");
            isTaxProfits = getIntent().getExtras().getBoolean("isTaxProfits");

            double cost = 0, profit = 0, profitRatio = 0,
                    totals =0,discs=0,extras=0, taxs=0,nets=0, tempNet, tempPayment, tempProfit, tempProfitRatio, tempTax,tempCost;

            // Row[0].length is the row count, because the first index selects the column.
            for (int i = 0 ; i < adapter.Row[0].length ; i++)
            {
                if (isUseReportWin)
                {
                    adapter.Row[costID][i] = ArbDbFormat.price(adapter.Row[costID][i]);
                    adapter.Row[profitRatioID][i] = ArbDbFormat.price(adapter.Row[profitRatioID][i]);
                    adapter.Row[profitID][i] = ArbDbFormat.price(adapter.Row[profitID][i]);
                }
                else
                {
                    String billGUID = adapter.Row[billGUIDID][i];
                    tempCost = getCostBill(billGUID, adapter.Row[dateID][i]);
                    tempNet = ArbConvert.StrToDouble(adapter.Row[netID][i]);
                    tempPayment = ArbConvert.StrToDouble(adapter.Row[paymentID][i]);
                    tempTax = ArbConvert.StrToDouble(adapter.Row[taxID][i]);

                    // Example with isTaxProfits set: net 100, payment 20, tax 15 and cost 60 give
                    // profit (100+20-15)-60 = 45 and a ratio of 45*100/60 = 75%.
                    if (isTaxProfits)
                        tempProfit = (tempNet + tempPayment) - tempTax;
                    else
                        tempProfit = (tempNet + tempPayment);

                    tempProfit -= tempCost;
                    tempProfitRatio = 0;
                    if (tempCost != 0)
                        tempProfitRatio = (tempProfit * 100)/tempCost;

                    adapter.Row[costID][i] = ArbDbFormat.price(tempCost);
                    adapter.Row[profitRatioID][i] = ArbDbFormat.price(tempProfitRatio) + "%";
                    adapter.Row[profitID][i] = ArbDbFormat.price(tempProfit);
                }

                // The sums read the raw column text, because the totals, discount, extra, tax and
                // net columns are only formatted after this point.
                totals += ArbConvert.StrToDouble(adapter.Row[totalID][i]);
                discs += ArbConvert.StrToDouble(adapter.Row[discID][i]);
                extras += ArbConvert.StrToDouble(adapter.Row[extraID][i]);
                taxs += ArbConvert.StrToDouble(adapter.Row[taxID][i]);
                nets += ArbConvert.StrToDouble(adapter.Row[netID][i]);
                cost += ArbConvert.StrToDouble(adapter.Row[costID][i]);
                profit += ArbConvert.StrToDouble(adapter.Row[profitID][i]);

                adapter.Row[totalID][i] = ArbDbFormat.price(adapter.Row[totalID][i]);
                adapter.Row[discID][i] = ArbDbFormat.price(adapter.Row[discID][i]);
                adapter.Row[extraID][i] = ArbDbFormat.price(adapter.Row[extraID][i]);
                adapter.Row[taxID][i] = ArbDbFormat.price(adapter.Row[taxID][i]);
                adapter.Row[paymentID][i] = ArbDbFormat.price(adapter.Row[paymentID][i]);
                adapter.Row[netID][i] = ArbDbFormat.price(adapter.Row[netID][i]);

                // The bill GUID is handed to the adapter for each row, keyed by row index.
                adapter.setBillGUID(i,adapter.Row[billGUIDID][i]);

            }

            // The overall ratio comes from the summed profit and cost, not from an average of row
            // ratios. Rows with cost 100 and profit 50 plus cost 300 and profit 30 give 80*100/400
            // = 20%, not 30%.
            if (cost != 0)
                profitRatio = (profit * 100) / cost;

            // The gross total footer appears only when there is some discount, extra or tax.
            // Otherwise it would equal the net shown in slot 5.
            if (discs != 0 || extras != 0 || taxs != 0) {
                setFooter(0, Global.getLang(R.string.total) + ": " + ArbDbFormat.price(totals));
            }

            if (discs != 0) {
                setFooter(1, Global.getLang(R.string.discount) + ": " + ArbDbFormat.price(discs));
            }

            if (extras != 0) {
                setFooter(2, Global.getNameExtra() + ": " + ArbDbFormat.price(extras));
            }

            if (taxs != 0) {
                setFooter(3, Global.getLang(R.string.tax) + ": " + ArbDbFormat.price(taxs));
            }

            setFooter(5, Global.getLang(R.string.net) + ": " + ArbDbFormat.price(nets,true));
            setFooter(6, Global.getLang(R.string.cost) + ": " + ArbDbFormat.price(cost,true));
            setFooter(7, Global.getLang(R.string.profit) + ": " + ArbDbFormat.price(profit,true));
            setFooter(8, Global.getLang(R.string.profit_ratio) + ": " +  ArbDbFormat.price(profitRatio,true) + "%");
        }
        catch (Exception ex)
        {
            Global.addError("Acc025",ex);
        }
    }
    /**
     * Sums price times Qty over the bill's BillItems rows. With "PriceNull" the price comes from
     * ArbDbMaterials.getCost using the pricing policy, over a range ending at the bill date.
     * Otherwise the Materials column named by fieldPrice is read, defaulting to 0.0. Errors are
     * logged, and the sum built so far is returned.
     */
    private double getCostBill(String billGUID, String billDate)
    {
        double cost =0, tempPrice = 0;

        try
        {
            boolean isCostNull = (fieldPrice.equals("PriceNull"));

            // A 10-character date gets 23:59:59 appended, so the range passed to getCost ends at
            // the last second of that day.
            if (billDate.length() == 10)
                billDate +=  " 23:59:59";

            String whereQuery = " select * from BillItems where ParentGUID = '" +  escapeSqlText(billGUID) + "'";

            ArbDbCursor cur = null;
            try
            {
                cur = Global.con().rawQuery(whereQuery);
                cur.moveToFirst();
                while (!cur.isAfterLast())
                {
                    String materialGUID = cur.getGuid("MaterialGUID");

                    if (isCostNull)
                        tempPrice = ArbDbMaterials.getCost(materialGUID, indexPricePolicy, isTaxProfits, "2000-01-01", billDate);
                    else
                        tempPrice = Global.conSync().getValueDouble("Materials", fieldPrice, "GUID = '" + escapeSqlText(materialGUID) + "'", 0.0);

                    cost += (tempPrice * cur.getDouble("Qty"));
                    cur.moveToNext();
                }
            }
            finally
            {
                if (cur != null)
                    cur.close();
            }

        }
        catch (Exception ex)
        {
            Global.addError("Acc863",ex);
        }

        return cost;
    }
    /**
     * Doubles single quotes so that GUIDs placed inside quoted SQL literals cannot end them early;
     * null is passed through unchanged.
     */
    private static String escapeSqlText(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
}
