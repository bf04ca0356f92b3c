/*
 * Inserts the lines of an entry bond into EntryBondsItems, one row per line, or one per line and
 * side when sides are split. When cost splitting applies, createItems first hands the lines to
 * setCostCreateItems, which fans each line out over the member cost centers returned by
 * getCostDistributive and scales its amounts by their ratios. setCostCreateItems reports the last
 * used index of the array it returns through indexItemsHold, which createItems reads straight
 * after the call, so that field carries state between the two methods of one instance.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import java.util.Arrays;

public class ArbPluginEntryBonds {
    /**
     * Inclusive last index of the array most recently returned by setCostCreateItems.
     */
    private int indexItemsHold = 0;

    /**
     * index is the inclusive last position to write, not a count. Lines are split over cost
     * centers only when both isCost and ArbDbSetting.isPartCostCenter are true.
     */
    public void createItems(ArbDbClass.EntryItems[] oldItems, int index, String parentGUID, String userGUID, boolean isSplitSide, boolean isCost) throws Exception {
        int number = 0;
        ArbDbClass.EntryItems items[] = oldItems;
        if (isCost && ArbDbSetting.isPartCostCenter) {
            items = setCostCreateItems(oldItems, index);
            index = indexItemsHold;
        }

        // When split, debit lines are written in the first pass and credit lines in the second
        for (int m = 0; m <= (isSplitSide ? 1 : 0); m++) {
            // index may by now be the split array's last index rather than the caller's.
            for (int i = 0; i <= index; i++) {
                // Lines whose account GUID is the all-zero GUID are never written.
                if (items[i].accGUID.equals("00000000-0000-0000-0000-000000000000")) continue;
                // With split sides a line passes in pass 0 only if its debit is positive and in
                // pass 1 only if its credit is positive: debit 50 and credit 0 is written once in
                // pass 0, a line with both positive twice, a line with neither never.
                if (isSplitSide && !(items[i].debit > 0 && m == 0) && !(items[i].credit > 0 && m == 1))
                    continue;

                // The generated GUID is stored back into the line; without cost splitting items is
                // the caller's array, so the caller sees it.
                if (items[i].guid.equals("00000000-0000-0000-0000-000000000000"))
                    items[i].guid = ArbDbGlobal.newGuid();

                // Number runs from 1 across both passes, in insertion order.
                number++;
                String sql = " insert into EntryBondsItems "
                        + " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, Notes, ParentVatGUID, ParentGUID, ModifiedDate, UserGUID) "
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                ArbDbStatement stmt = ArbDbGlobal.con().compileStatement(sql);
                stmt.bindInt(1, number);
                stmt.bindGuid(2, items[i].guid);
                stmt.bindGuid(3, items[i].accGUID);
                stmt.bindGuid(4, items[i].contraGUID);
                stmt.bindDouble(5, items[i].debit);
                stmt.bindDouble(6, items[i].credit);
                stmt.bindGuid(7, items[i].costGUID);
                stmt.bindGuid(8, items[i].currencyGUID);
                stmt.bindDouble(9, items[i].currencyVal);
                stmt.bindStr(10, items[i].notes);
                stmt.bindGuid(11, items[i].parentVatGUID);
                stmt.bindGuid(12, parentGUID);
                stmt.bindDateTime(13, ArbDbGlobal.getDateTimeNow());
                stmt.bindGuid(14, userGUID);
                stmt.executeInsert();
            }
        }
    }

    // Splits items over distributive cost centers (Type = 2); VAT lines follow the split of their parent line
    private ArbDbClass.EntryItems[] setCostCreateItems(ArbDbClass.EntryItems[] oldItems, int index) throws Exception {
        String guid = "";
        // Collects the quoted cost GUIDs that are not all-zero for the in condition below.
        for (int i = 0; i <= index; i++) {
            if (!oldItems[i].costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                if (!guid.equals("")) guid += ", ";
                guid += "'" + oldItems[i].costGUID + "'";
            }
        }

        // No cost center is named, so the lines go back unchanged with the same last index.
        if (guid.equals("")) {
            indexItemsHold = index;
            return oldItems;
        }

        String condition = "Type = 2 and GUID in (" + guid + ")";
        // None of the named cost centers has Type 2, so nothing is split.
        if (ArbDbGlobal.conSync().getCount("Cost", condition) == 0) {
            indexItemsHold = index;
            return oldItems;
        }

        // The new array starts with room for ten output rows per input line and grows when needed.
        ArbDbClass.EntryItems[] newItems = new ArbDbClass.EntryItems[(index + 1) * 10];
        ArbDbClass.CostItems[] costList;
        int newIndex = -1;
        for (int i = 0; i <= index; i++) {
            // A VAT line gets one row for each already emitted row whose orginalGUID matches its
            // parentVatGUID, compared without case, scaled by that row's ratio and pointing its
            // parentVatGUID at that row's GUID; it keeps its own costGUID. Its parent must come
            // earlier in oldItems, or nothing matches and the VAT line yields no rows. For
            // example, a debit 100 parent split at 0.6 and 0.4 gives rows of 60 and 40, and its
            // VAT line of 15 gives 9 and 6.
            if (!oldItems[i].parentVatGUID.equals("00000000-0000-0000-0000-000000000000")) {
                int copies = 0;
                for (int i2 = 0; i2 <= newIndex; i2++) {
                    if (newItems[i2].orginalGUID.toUpperCase().equals(oldItems[i].parentVatGUID.toUpperCase())) {
                        newIndex++;
                        // Capacity doubles before a write would pass the end.
                        if (newIndex >= newItems.length) newItems = Arrays.copyOf(newItems, newItems.length * 2);
                        newItems[newIndex] = new ArbDbClass.EntryItems();
                        // The first copy keeps the original GUID and later copies get new ones, so
                        // no GUID is used twice.
                        if (copies++ == 0)
                            newItems[newIndex].guid = oldItems[i].guid;
                        else
                            newItems[newIndex].guid = ArbDbGlobal.newGuid();
                        newItems[newIndex].accGUID = oldItems[i].accGUID;
                        newItems[newIndex].contraGUID = oldItems[i].contraGUID;
                        newItems[newIndex].debit = oldItems[i].debit * newItems[i2].ratio;
                        newItems[newIndex].credit = oldItems[i].credit * newItems[i2].ratio;
                        newItems[newIndex].costGUID = oldItems[i].costGUID;
                        newItems[newIndex].currencyGUID = oldItems[i].currencyGUID;
                        newItems[newIndex].currencyVal = oldItems[i].currencyVal;
                        newItems[newIndex].notes = oldItems[i].notes;
                        newItems[newIndex].parentVatGUID = newItems[i2].guid;
                        newItems[newIndex].orginalGUID = oldItems[i].guid;
                        newItems[newIndex].ratio = newItems[i2].ratio;
                    }
                }
            } else {
                // Other lines, including those with the all-zero cost GUID or a cost that is not
                // Type 2, get their distribution list; those cases come back as one entry of ratio
                // 1, which copies the line once.
                costList = getCostDistributive(oldItems[i].costGUID);
                for (int i2 = 0; i2 < costList.length; i2++) {
                    newIndex++;
                    if (newIndex >= newItems.length) newItems = Arrays.copyOf(newItems, newItems.length * 2);
                    newItems[newIndex] = new ArbDbClass.EntryItems();
                    if (i2 == 0)
                        newItems[newIndex].guid = oldItems[i].guid;
                    else
                        newItems[newIndex].guid = ArbDbGlobal.newGuid();
                    newItems[newIndex].accGUID = oldItems[i].accGUID;
                    newItems[newIndex].contraGUID = oldItems[i].contraGUID;
                    newItems[newIndex].debit = oldItems[i].debit * costList[i2].ratio;
                    newItems[newIndex].credit = oldItems[i].credit * costList[i2].ratio;
                    // The row takes the member cost center, not the distributive one.
                    newItems[newIndex].costGUID = costList[i2].guid;
                    newItems[newIndex].currencyGUID = oldItems[i].currencyGUID;
                    newItems[newIndex].currencyVal = oldItems[i].currencyVal;
                    newItems[newIndex].notes = oldItems[i].notes;
                    newItems[newIndex].parentVatGUID = oldItems[i].parentVatGUID;
                    // orginalGUID records the source line so that later VAT lines can find these
                    // rows.
                    newItems[newIndex].orginalGUID = oldItems[i].guid;
                    newItems[newIndex].ratio = costList[i2].ratio;
                }
            }
        }

        // Read by createItems as the new inclusive last index.
        indexItemsHold = newIndex;
        return newItems;
    }

    /**
     * Returns the cost items of a Type 2 cost center in CostItems.Number order, or a single entry
     * with the given GUID and ratio 1 when there is nothing to distribute.
     */
    private ArbDbClass.CostItems[] getCostDistributive(String costGUID) throws Exception {
        if (costGUID.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbClass.CostItems[] list = new ArbDbClass.CostItems[1];
            list[0] = new ArbDbClass.CostItems();
            list[0].guid = costGUID;
            list[0].ratio = 1;
            return list;
        }

        String sql = "select CostItems.CostGUID, CostItems.Rate" +
                " from Cost " +
                " inner join CostItems on CostItems.ParentGUID = Cost.GUID " +
                " where Type = 2 and Cost.GUID = '" + costGUID + "'" +
                " order by CostItems.Number ";
        ArbDbCursor c = ArbDbGlobal.conSync().rawQuery(sql);
        try {
            c.moveToFirst();
            // Covers a cost center that is not Type 2 or has no items.
            if (c.getCountRow() == 0) {
                ArbDbClass.CostItems[] list = new ArbDbClass.CostItems[1];
                list[0] = new ArbDbClass.CostItems();
                list[0].guid = costGUID;
                list[0].ratio = 1;
                return list;
            }

            ArbDbClass.CostItems[] list = new ArbDbClass.CostItems[c.getCountRow()];
            int i = -1;
            while (!c.isAfterLast()) {
                i++;
                list[i] = new ArbDbClass.CostItems();
                list[i].guid = c.getGuid("CostGUID");
                // Rate is a percentage: rates 60 and 40 give ratios 0.6 and 0.4. Ratios are used
                // as stored, so a line's parts add up to its amount only when the rates total 100.
                list[i].ratio = c.getDouble("Rate") / 100;
                c.moveToNext();
            }

            return list;
        } finally {
            // Runs on both return paths, so the cursor is closed however the method leaves.
            c.close();
        }
    }
}
