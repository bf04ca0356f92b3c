/*
 * Reads a bond by its GUID, then the items of its entry, into the TListBonds rows inherited from
 * DetailsBondsAdapter. The constructor fills the header fields, row and rowCount in one pass, and
 * the two totals methods sum the filled rows.
 */
package com.taldavik.accapp;

import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * The lines of a cash movement (a bond with its entry) as they are printed: account, debit,
 * credit, cost centre and notes of each entry item, in the order they were written.
 */
public class MovementFundAdapter extends DetailsBondsAdapter {

	/**
	 * Header values of the bond. They keep these defaults when no bond matches.
	 */
	public int number = 0;
	public String date = "";
	public String notes = "";

	public MovementFundAdapter(String fundGUID) {
		ArbDbCursor cursor = null;
		try {
			cursor = Global.con().rawQuery(" select Number, Date, Notes, EntryGUID from Bonds where GUID = ? ", fundGUID);
			cursor.moveToFirst();
			// With no bond, rowCount and row stay as the base class left them. The finally block
			// still closes the cursor.
			if (cursor.isAfterLast())
				return;
			number = cursor.getInt("Number");
			date = cursor.getDate("Date");
			notes = cursor.getStr("Notes");
			String entryGUID = cursor.getGuid("EntryGUID");
			cursor.close();
			// Setting the cursor to null stops finally from closing the first cursor a second
			// time.
			cursor = null;

			cursor = Global.con().rawQuery(" select it.GUID, it.AccountGUID, Accounts." + Global.getFieldName() + " as AccountName"
					+ ", Coalesce(Cost." + Global.getFieldName() + ", '') as CostName, it.CostGUID, it.Debit, it.Credit, it.Notes "
					+ " from EntryBondsItems as it "
					+ " inner join Accounts on Accounts.GUID = it.AccountGUID "
					+ " left join Cost on Cost.GUID = it.CostGUID "
					+ " where it.ParentGUID = ? "
					+ " order by it.Number ", entryGUID);
			// The array is sized from the row count before the loop, and the loop fills index 0 to
			// rowCount-1.
			rowCount = cursor.getCountRow();
			sqlCount = rowCount;
			row = new TListBonds[rowCount];
			int index = -1;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				index++;
				row[index] = new TListBonds();
				// Number is the 1-based position in the list, not the item's stored Number.
				row[index].Number = index + 1;
				row[index].guid = cursor.getGuid("GUID");
				row[index].entryGUID = entryGUID;
				// itemGUID holds the bond's GUID, and entryGUID holds the entry the items belong
				// to.
				row[index].itemGUID = fundGUID;
				row[index].accGUID = cursor.getGuid("AccountGUID");
				row[index].accName = cursor.getStr("AccountName");
				row[index].costGUID = cursor.getGuid("CostGUID");
				row[index].costName = cursor.getStr("CostName");
				row[index].debit = cursor.getDouble("Debit");
				row[index].credit = cursor.getDouble("Credit");
				row[index].notes = cursor.getStr("Notes");
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Global.addError("Acc1611", ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Sums the debit of the first rowCount rows, so it matches the lines drawn by
	 * MovementFundPrint.
	 */
	public double getTotalDebit() {
		double total = 0;
		for (int i = 0; i < rowCount; i++)
			total += row[i].debit;
		return total;
	}

	public double getTotalCredit() {
		double total = 0;
		for (int i = 0; i < rowCount; i++)
			total += row[i].credit;
		return total;
	}
}
