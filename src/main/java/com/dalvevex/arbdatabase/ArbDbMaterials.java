/*
 * Computes material cost figures and selling prices by building SQL text, running it through
 * ArbDbGlobal connections and reading the first row or an aggregate. getCost dispatches on a
 * method code. getCostMiddle and getCostMiddleAll fall back to getCostLastPurchase when their
 * result is zero, and getPrice uses the same last-purchase cost for its LAST price field. Cost
 * queries go through con(), while unit prices, branch prices and barcode lookups go through
 * conSync(). Failures are logged with a code through addError and become 0, the caller's default
 * or an empty string.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Holds only static methods and no fields, so no state is shared between calls and they can run in
 * any order.
 */
public class ArbDbMaterials {

    // 0 -> Maximum
    // 1 -> Middle All
    // 3 -> Last purchase after bill deductions
    // 4 -> Maximum
    // 5 -> Middle
    // other -> Last purchase
    public static double getCost(String materialGUID, int unity, boolean withVat, String fromSQLDate, String toSQLDate) {
        // Codes 0 and 4 both reach getCostMaximum, and 2 or any unlisted value ends in
        // getCostLastPurchase.
        try {
            if (unity == 5)
                return getCostMiddle(materialGUID, withVat, fromSQLDate, toSQLDate);
            else if (unity == 1)
                return getCostMiddleAll(materialGUID, withVat, fromSQLDate, toSQLDate);
            else if (unity == 0)
                return getCostMaximum(materialGUID, withVat, fromSQLDate, toSQLDate);
            else if (unity == 3)
                return getCostLastPurchaseDeductions(materialGUID, withVat, fromSQLDate, toSQLDate);
            else if (unity == 4)
                return getCostMaximum(materialGUID, withVat, fromSQLDate, toSQLDate);
            else
                return getCostLastPurchase(materialGUID, withVat, fromSQLDate, toSQLDate);
        }
        catch (Exception ex) {
            // Anything the chosen method lets escape is logged under DB288 and reported as a zero
            // cost.
            ArbDbGlobal.addError("DB288", ex);
            return 0;
        }
    }

    /**
     * Returns the sale price of one material in the unit chosen by unity. The price column is
     * resolved from priceType, and storeGUID, sizeGUID, colorGUID, qty, cust and doDa are not
     * read.
     */
    public static double getPrice(String materialGUID, String storeGUID, String sizeGUID, String colorGUID, double qty, int priceType, String cust, boolean doDa, int unity) {
        String columnNote = ArbDbGlobal.getPriceField(priceType);

        String strSQL = "";
        // A field name of "0" selects literal zeros, so the result is 0 unless the field is LAST.
        // Any other name N selects N, N2, N3, N4 and N5 as the five unit prices.
        if (columnNote.equals("0"))
            strSQL += " select Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, "
                    + " 0 as Price1, 0 as Price2, 0 as Price3, 0 as Price4, 0 as Price5 ";
        else
            strSQL += " select Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, "
                    + columnNote + " as Price1, " + columnNote + "2 as Price2, " + columnNote + "3 as Price3, " + columnNote + "4 as Price4, " + columnNote + "5 as Price5 ";

        strSQL += " from Materials ";
        strSQL += " where GUID = '" + sqlText(materialGUID) + "' ";

        ArbDbCursor cur = null;

        try {
            cur = ArbDbGlobal.conSync().rawQuery(strSQL);
            cur.moveToFirst();

            // If no Materials row matches the GUID, the method falls through to return 0.
            if (!cur.isAfterLast()) {
                double price = cur.getDouble("Price1");
                double price2 = cur.getDouble("Price2");
                double price3 = cur.getDouble("Price3");
                double price4 = cur.getDouble("Price4");
                double price5 = cur.getDouble("Price5");
                double unit2Fact = cur.getDouble("Unit2Fact");
                double unit3Fact = cur.getDouble("Unit3Fact");
                double unit4Fact = cur.getDouble("Unit4Fact");
                double unit5Fact = cur.getDouble("Unit5Fact");

                ArbDbGlobal.addMes("priceField: " + columnNote);

                // "LAST" takes the last purchase cost and scales it by each unit factor
                if (columnNote.toUpperCase().equals("LAST")) {
                    price = ArbDbMaterials.getCostLastPurchase(materialGUID, false, "", "");
                    price2 = price * unit2Fact;
                    price3 = price * unit3Fact;
                    price4 = price * unit4Fact;
                    price5 = price * unit5Fact;
                }

                // Unity 1 to 4 pick Price2 to Price5. Zero, negative or larger values use the base
                // Price1.
                if (unity == 1)
                    return price2;
                else if (unity == 2)
                    return price3;
                else if (unity == 3)
                    return price4;
                else if (unity == 4)
                    return price5;
                else
                    return price;
            }
        }
        catch (Exception ex) {
            ArbDbGlobal.addError("DB287", ex);
        }
        finally {
            // The cursor is closed on every path, and a failure while closing is ignored so it
            // cannot replace the result.
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception ex) {
                }
            }
        }
        return 0;
    }

    /**
     * Returns a weighted moving average cost per base unit, replaying every line for the material
     * on automatic-warehouse bills in date order. When the average ends at zero, it returns the
     * last purchase cost instead.
     */
    public static double getCostMiddle(String materialGUID, boolean withVat, String fromSQLDate, String toSQLDate) {
        ArbDbCursor cur = null;

        try {
            String strSQL = " select ";
            // Price is the line price divided by its unit factor, with a zero factor treated as 1.
            // Example: price 120 in unity 1 with Unit2Fact 12 gives 10 per base unit.
            strSQL += " "
                    + " (BillItems.Price)           "
                    + " /   case BillItems.Unity      "
                    + " when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end      "
                    + " when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end      "
                    + " when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end      "
                    + " when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end  "
                    + " else 1  end as Price  "

                    + " , "
                    + " case BillItems.Unity      "
                    + " when 1 then (BillItems.Qty) / case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end      "
                    + " when 2 then (BillItems.Qty) / case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end      "
                    + " when 3 then (BillItems.Qty) / case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end      "
                    + " when 4 then (BillItems.Qty) / case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end  "
                    + " else (BillItems.Qty)  end  "
                    + " *  case BillItems.Unity      "
                    + " when 1 then Materials.Unit2Fact      "
                    + " when 2 then Materials.Unit3Fact      "
                    + " when 3 then Materials.Unit4Fact      "
                    + " when 4 then Materials.Unit5Fact  "
                    + " else 1  end as Qty  "

                    + " , BillItems.Extra"
                    + " , BillItems.Disc "
                    + " , BillItems.VAT  "
                    + " , (Bills.Total) as TotalBill "
                    + " , (Bills.Disc) as TotalDisc  "
                    + " , (Bills.Extra) as TotalExtra "
                    + " , IsInput "
                    + " , BillType "
                    + " , IsAffectCostPrice "
                    + " from Bills "
                    + " inner join BillItems on BillItems.ParentGUID = Bills.GUID "
                    + " inner join Materials on BillItems.MaterialGUID = Materials.GUID "
                    + " INNER JOIN BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID "
                    + " where (MaterialGUID = '" + sqlText(materialGUID) + "') "
                    + " and (BillsPatterns.IsAutoWarehouses = 1) ";
            // An empty date string adds no bound. A null date throws when equals is called on it,
            // so the method logs DB287 and returns 0.
            if (!fromSQLDate.equals(""))
                strSQL += " and (Bills.Date >= '" + sqlText(fromSQLDate) + "') ";
            if (!toSQLDate.equals(""))
                strSQL += " and (Bills.Date <= '" + sqlText(toSQLDate) + "') ";
            // Rows must be replayed in date and then number order, because each average step
            // depends on the balance built up by the earlier rows.
            strSQL += " order by Bills.Date, Bills.Number ";

            cur = ArbDbGlobal.con().rawQuery(strSQL);
            cur.moveToFirst();

            // qtyValue is the running average cost. lastRemindQty is the running quantity balance
            // before the current row is applied.
            double qtyValue = 0.0;
            double qtyTotal = 0.0;
            double lastRemindQty = 0.0;

            while (!cur.isAfterLast()) {
                int billType = cur.getInt("BillType");
                double price = cur.getDouble("Price");
                double qty = cur.getDouble("Qty");
                double extra = cur.getDouble("Extra");
                double disc = cur.getDouble("Disc");
                double vat = cur.getDouble("VAT");
                boolean isInput = cur.getBool("IsInput");
                double totalBill = cur.getDouble("TotalBill");
                double totalExtra = cur.getDouble("TotalExtra");
                double totalDisc = cur.getDouble("TotalDisc");
                boolean isAffectCostPrice = cur.getBool("IsAffectCostPrice");

                // Only bill types 0, 4 and 2 are costed, and a zero quantity is skipped to avoid
                // dividing by it below.
                if ((billType == 0 || billType == 4 || billType == 2) && qty != 0) {
                    double itemCostPrice = 0.0;

                    // The cost is built per unit: price, plus line extra, minus line discount,
                    // plus VAT if requested, plus this line's share of the bill-level extra and
                    // discount. Example: price 10, qty 5, extra 5, bill total 100 and bill extra
                    // 10 give 10 + 1 + 1 = 12.
                    if (extra != 0)
                        itemCostPrice += price + (extra / qty);
                    else
                        itemCostPrice += price;

                    if (disc != 0)
                        itemCostPrice += -(disc / qty);

                    // VAT is added only while the partial cost is still positive.
                    if (vat > 0 && itemCostPrice > 0) {
                        if (withVat)
                            itemCostPrice += (vat / qty);
                    }

                    // The bill-level share works out to price times totalExtra divided by
                    // totalBill. The totalBill check avoids a division by zero.
                    if (totalExtra != 0 && totalBill != 0)
                        itemCostPrice += (((price * qty) * totalExtra / totalBill) / qty);

                    if (totalDisc != 0 && totalBill != 0)
                        itemCostPrice += -(((price * qty) * totalDisc / totalBill) / qty);

                    // weighted moving average over the remaining quantity
                    if (isAffectCostPrice) {
                        // Example: 10 units held at 8 and 5 bought at 12 give (80 + 60) / 15 =
                        // 9.33. When the balance is zero or negative, the average restarts at the
                        // new cost.
                        if ((billType == 0 || billType == 4) && qty != 0) {
                            if (lastRemindQty > 0) {
                                qtyTotal = qty + lastRemindQty;
                                qtyValue = (qtyValue * lastRemindQty + itemCostPrice * qty) / qtyTotal;
                            } else {
                                qtyValue = itemCostPrice;
                            }
                        } else if (billType == 2 && lastRemindQty > 0) {
                            qtyTotal = lastRemindQty - qty;
                            if (qtyTotal != 0)
                                qtyValue = (qtyValue * lastRemindQty - itemCostPrice * qty) / qtyTotal;
                        }
                    }
                }

                // The sign is flipped only after the average step, which used the unsigned
                // quantity. Output lines then reduce the balance.
                if (!isInput)
                    qty *= -1;

                lastRemindQty += qty;

                cur.moveToNext();
            }

            // A zero average, including the case of no qualifying rows, is replaced by the last
            // purchase cost over the same dates.
            if (qtyValue != 0)
                return qtyValue;
            else
                return getCostLastPurchase(materialGUID, withVat, fromSQLDate, toSQLDate);

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB287", ex);
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception ex) {
                }
            }
        }

        return 0;
    }

    /**
     * Divides the total value of all input lines that affect cost by the sum of their quantities
     * in one aggregate query. Sales and other output lines are not included.
     */
    public static double getCostMiddleAll(String materialGUID, boolean withVat, String fromSQLDate, String toSQLDate) {
        ArbDbCursor cur = null;

        try {
            String strSQL = "";

            strSQL += " select ";

            // With VAT the line's VAT joins price times qty plus extra minus discount before the
            // sum is taken.
            if (withVat)
                strSQL += " sum( "
                        + " (BillItems.VAT + BillItems.Price * BillItems.Qty + BillItems.Extra - BillItems.Disc) ";
            else
                strSQL += " sum( "
                        + " (BillItems.Price * BillItems.Qty + BillItems.Extra - BillItems.Disc) ";

            // Each line's value is divided by its unit factor before summing. Example: a unity-0
            // line of 4 at 10 adds 40, and a unity-1 line of 1 at 120 with Unit2Fact 12 adds 10.
            // That gives Total 50 and Qty 5, so the result is 10.
            strSQL += " /Case BillItems.Unity  "
                    + "  When 1 then Materials.Unit2Fact  "
                    + "  When 2 then Materials.Unit3Fact  "
                    + "  When 3 then Materials.Unit4Fact  "
                    + "  When 4 then Materials.Unit5Fact  "
                    + "  else 1  end  ) as Total , sum(BillItems.Qty) as Qty ";

            strSQL += " from BillItems ";
            strSQL += " inner join Bills on Bills.GUID = BillItems.ParentGUID ";
            strSQL += " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
            strSQL += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";
            strSQL += " where BillItems.MaterialGUID = '" + sqlText(materialGUID) + "' ";
            strSQL += " and (BillItems.Qty <> 0) ";
            strSQL += " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1) and (BillsPatterns.IsAutoWarehouses = 1) ";
            if (!fromSQLDate.equals(""))
                strSQL += " and (Bills.Date >= '" + sqlText(fromSQLDate) + "') ";
            if (!toSQLDate.equals(""))
                strSQL += " and (Bills.Date <= '" + sqlText(toSQLDate) + "') ";

            cur = ArbDbGlobal.con().rawQuery(strSQL);
            cur.moveToFirst();

            if (!cur.isAfterLast()) {

                // The variable named price holds the summed quantity. A zero sum means there is
                // nothing to average, so the last purchase cost is used instead.
                double price = cur.getDouble("Qty");
                double total = cur.getDouble("Total");

                if (price != 0)
                    return total / price;
                else
                    return getCostLastPurchase(materialGUID, withVat, fromSQLDate, toSQLDate);
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB286", ex);
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception ex) {
                }
            }
        }

        // Reached when the query fails or yields no row.
        return 0.0;
    }

    /**
     * Returns the highest per-base-unit purchase cost among input lines that affect cost, within
     * the optional date range.
     */
    public static double getCostMaximum(String materialGUID, boolean withVat, String fromSQLDate, String toSQLDate) {
        try {
            String strSQL = "";

            strSQL += " select ";
            // The VAT-per-unit term is added inside Max, so the row chosen is the one whose total
            // including VAT is highest.
            if (withVat)
                strSQL += " Max( BillItems.VAT / BillItems.Qty + ";
            else
                strSQL += " Max(";

            // Per-unit cost is price over the unit factor plus (extra minus discount) over qty.
            // Zero quantities are excluded by the where clause.
            strSQL += " BillItems.Price / "
                    + " Case BillItems.Unity "
                    + "   When 1 then Materials.Unit2Fact  "
                    + "   When 2 then Materials.Unit3Fact  "
                    + "   When 3 then Materials.Unit4Fact  "
                    + "   When 4 then Materials.Unit5Fact  "
                    + "   else 1  end + ((BillItems.Extra-BillItems.Disc)/BillItems.Qty)  ) as Price ";

            strSQL += " from BillItems ";
            strSQL += " inner join Bills on Bills.GUID = BillItems.ParentGUID ";
            strSQL += " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
            strSQL += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";
            strSQL += " where BillItems.MaterialGUID = '" + sqlText(materialGUID) + "' ";
            strSQL += " and (BillItems.Qty <> 0) ";
            strSQL += " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1) and (BillsPatterns.IsAutoWarehouses = 1) ";
            if (!fromSQLDate.equals(""))
                strSQL += " and (Bills.Date >= '" + sqlText(fromSQLDate) + "') ";
            if (!toSQLDate.equals(""))
                strSQL += " and (Bills.Date <= '" + sqlText(toSQLDate) + "') ";


            // getDoubleSQL is passed 0.0 as its default for the Price column.
            return ArbDbGlobal.con().getDoubleSQL(strSQL, "Price", 0.0);
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB285", ex);
            return 0;
        }
    }

    /**
     * Returns the per-base-unit cost of the newest input line that affects cost. Only the upper
     * date bound is applied, and fromSQLDate is not used in the query.
     */
    public static double getCostLastPurchase(String materialGUID, boolean withVat, String fromSQLDate, String toSQLDate) {
        try {
            String strSQL = "";
            String stringSelect = " select ";

            // SQL Server limits the result with TOP 1 right after select. Other engines get LIMIT
            // 1 appended after the order by clause.
            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
                stringSelect = " select  top 1 ";

            strSQL += stringSelect;
            if (withVat)
                strSQL += " BillItems.VAT / BillItems.Qty + ";

            // Example: price 120 in unity 1 with Unit2Fact 12, extra 6, discount 0 and qty 2 gives
            // 10 + 3 = 13.
            strSQL += " BillItems.Price /  Case BillItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end + ((BillItems.Extra-BillItems.Disc)/BillItems.Qty)  as Price ";

            strSQL += " from BillItems ";
            strSQL += " inner join Bills on Bills.GUID = BillItems.ParentGUID ";
            strSQL += " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
            strSQL += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";
            strSQL += " where (BillItems.MaterialGUID = '" + sqlText(materialGUID) + "') ";
            strSQL += " and (BillItems.Qty <> 0) ";
            strSQL += " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1) and (BillsPatterns.IsAutoWarehouses = 1) ";
            if (!toSQLDate.equals(""))
                strSQL += " and (Bills.Date <= '" + sqlText(toSQLDate) + "') ";

            // Sorting newest first, with the bill number breaking ties on the same date, makes the
            // single row kept the latest purchase.
            strSQL += " order by Bills.Date DESC, Bills.Number DESC ";

            if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
                strSQL += " LIMIT 1 ";
            return ArbDbGlobal.con().getDoubleSQL(strSQL, "Price", 0.0);

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB284", ex);
            return 0;
        }
    }

    /**
     * Same row choice as getCostLastPurchase, but the cost is scaled by the bill's net-to-gross
     * ratio so bill-level deductions are applied.
     */
    public static double getCostLastPurchaseDeductions(String materialGUID, boolean withVat, String fromSQLDate, String toSQLDate) {
        try {
            String strSQL = "";
            String stringSelect = " select ";

            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
                stringSelect = " select  top 1 ";

            strSQL += stringSelect;
            if (withVat)
                strSQL += " BillItems.VAT / BillItems.Qty + ";

            strSQL += " BillItems.Price /  Case BillItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end + ((BillItems.Extra-BillItems.Disc)/BillItems.Qty)  as Price, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet ";

            strSQL += " from BillItems ";
            strSQL += " inner join Bills on Bills.GUID = BillItems.ParentGUID ";
            strSQL += " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
            strSQL += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";
            strSQL += " where BillItems.MaterialGUID = '" + sqlText(materialGUID) + "' ";
            strSQL += " and (BillItems.Qty <> 0) ";
            strSQL += " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1) and (BillsPatterns.IsAutoWarehouses = 1) ";
            if (!toSQLDate.equals(""))
                strSQL += " and (Bills.Date <= '" + sqlText(toSQLDate) + "') ";

            strSQL += " order by Bills.Date DESC, Bills.Number DESC ";

            if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
                strSQL += " LIMIT 1 ";

            ArbDbCursor cur = null;
            // The inner finally closes the cursor, and the outer catch still logs any failure as
            // DB280 and returns 0. With no matching row, the method also returns 0.
            try {
                cur = ArbDbGlobal.con().rawQuery(strSQL);
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    double lastPurchase = cur.getDouble("Price");
                    double billTotal = cur.getDouble("BillTotal");
                    double billTotalNet = cur.getDouble("BillTotalNet");

                    if (billTotal != 0) {
                        // Example: a cost of 13 on a bill with Total 200 and TotalNet 180 gives a
                        // ratio of 90, so the result is 11.7. A zero Total returns the cost
                        // unscaled, avoiding a division by zero.
                        double ratio = (billTotalNet * 100 / billTotal);
                        return (lastPurchase * ratio) / 100;
                    } else
                        return lastPurchase;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB280", ex);
        }
        return 0;
    }

    /**
     * Returns the raw line price of the most recent output line for this material in exactly this
     * unity, on bills that affect customer prices. The price is not converted to base units.
     */
    public static double getLastCustSales(String materialGUID, int unity, String billCustGUID) {
        try {
            String strSQL = "";
            String selectStatement = " select ";

            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
                selectStatement = " select  top 1 ";

            strSQL += selectStatement;

            strSQL += " BillItems.Price as Price ";

            strSQL += " from BillItems ";
            strSQL += " inner join Bills on Bills.GUID = BillItems.ParentGUID ";
            strSQL += " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
            strSQL += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";
            strSQL += " where BillItems.MaterialGUID = '" + sqlText(materialGUID) + "' ";
            strSQL += " and (IsInput = 0) and (BillsPatterns.IsAffectCustPrice = 1) and (BillsPatterns.IsAutoWarehouses = 1)  and (BillItems.Unity = " + Integer.toString(unity) + ") ";
            // The customer condition is added only when billCustGUID differs from this constant.
            // Otherwise lines for every customer are considered.
            if (!billCustGUID.equals("00000000-0000-0000-0000-000000000000"))
                strSQL += " and (Bills.CustGUID = '" + sqlText(billCustGUID) + "') ";

            // The latest line is chosen by bill number alone, not by date.
            strSQL += " order by Bills.Number DESC ";

            if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
                strSQL += " LIMIT 1 ";

            return ArbDbGlobal.con().getDoubleSQL(strSQL, "Price", 0.0);
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB279", ex);
            return 0.0;
        }
    }

    /**
     * Reads the branch price for the current user's branch, taken from
     * ArbDbUser.customize.branchGUID. The given price ID picks the row and unity picks the column:
     * 1 to 4 map to PriceUnit2 to PriceUnit5, and any other value maps to PriceUnit1.
     */
    public static double getPriceBranch(String materialGUID, int priceTypeIndex, int unity, double defaultValue) {
        try {
            String strSQL;
            String stringSelect = " select ";

            // The SQL dialect is read from the conSync connection that runs the query, not from
            // getTypeCon.
            if (ArbDbGlobal.conSync().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                stringSelect = " select  top 1 ";

            strSQL = stringSelect;
            strSQL += " case " + Integer.toString(unity) + "  "
                    + "  When 1 then PriceUnit2  "
                    + "  When 2 then PriceUnit3  "
                    + "  When 3 then PriceUnit4  "
                    + "  When 4 then PriceUnit5  "
                    + "  else PriceUnit1  end as Price ";
            strSQL += " from PriceBranch ";
            strSQL += " where PriceBranch.PriceID = " + Integer.toString(priceTypeIndex) + " and PriceBranch.BranchGUID = '" + sqlText(ArbDbUser.customize.branchGUID) + "' and PriceBranch.MaterialGUID = '" + sqlText(materialGUID) + "'";

            if (ArbDbGlobal.conSync().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                strSQL += " LIMIT 1 ";

            // defaultValue is handed to getDoubleSQL as its fallback and is also returned when an
            // exception is caught.
            return ArbDbGlobal.conSync().getDoubleSQL(strSQL, "Price", defaultValue);
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB278", ex);
            return defaultValue;
        }

    }

    /**
     * Looks up a scanned barcode in BarcodeMat and returns the material's barcode for the unit
     * stored in DefUnit. DefUnit 0 gives Barcode and 1 to 4 give Barcode2 to Barcode5.
     */
    public static String funGetBarcodeMat(String barcode) {
        try {
            // A null or unrecognized DefUnit maps through -1 to an empty string, which is also
            // returned on failure.
            String strSql = "select "
                    + "   case Coalesce(BarcodeMat.DefUnit, -1)"
                    + "    when 0 then Materials.Barcode"
                    + "    when 1 then Materials.Barcode2"
                    + "    when 2 then Materials.Barcode3"
                    + "    when 3 then Materials.Barcode4"
                    + "    when 4 then Materials.Barcode5"
                    + "    else ''"
                    + "   end as Barcode"
                    + "  from BarcodeMat "
                    + "   inner join Materials on Materials.GUID = BarcodeMat.MaterialGUID"
                    + "  where BarcodeMat.Barcode = '" + sqlText(barcode) + "'";

            return ArbDbGlobal.conSync().getValueSQL(strSql, "Barcode", "");
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB278", ex);
        }
        return "";
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal. A null value is
     * returned as null, which string concatenation then writes as the text null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
