/*
 * Opens the entry screen for one kind of entry and hooks it to the bond base class. onCreate reads
 * the "type" and "GUID" extras, picks the layout for the orientation, and sets the pattern flags
 * and the user's rights from the key for that kind. It then calls startSetting before
 * startChangeCard and loads the record last, after the table and filter are set. typeEntryBonds1
 * is shared by onCreate, startSetting and the search, so it is read before any of them use it.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Journal entries ("type" extra 0) and opening entries (1) of EntryBonds / EntryBondsItems, on
 * the bond screen: any number of lines on any accounts, saved only when debit and credit balance.
 * The "GUID" extra opens that entry (the entry of a bill or a bond, for one).
 */
public class EntryBonds extends BondsGeneral {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE)
				setContentView(R.layout.bonds_landscape);
			else
				setContentView(R.layout.bonds_portrait);

			Bundle bundle = getIntent().getExtras();
			String guid = "00000000-0000-0000-0000-000000000000";
			if (bundle != null) {
				// The type falls back to 0 (journal entry) when the extra is missing, and it picks
				// both the rights key and the screen name below.
				typeEntryBonds1 = bundle.getInt("type", 0);
				String guidExtra = bundle.getString("GUID");
				if (guidExtra != null && !guidExtra.equals(""))
					guid = guidExtra;
			}

			String key = typeEntryBonds1 == 1 ? Const.entryOpenBondID : Const.entryBondsID;
			bondsPatterns.bondName = getLang(typeEntryBonds1 == 1 ? R.string.open_entry_bond : R.string.entry_bonds);
			bondsPatterns.isFieldCurrency = Setting.isPartCurrency();
			bondsPatterns.isFieldTie = Setting.isPartCurrency();
			bondsPatterns.isCostCenter = Setting.isPartCost();

			isAdd = User.isAdd(key);
			isModified = User.isModified(key);
			isDelete = User.isDelete(key);
			// A locked fiscal year overrides every right the user has, whatever User returns.
			if (ArbDbSetting.isLockFiscalYear) {
				isAdd = false;
				isModified = false;
				isDelete = false;
			}

			titleText = bondsPatterns.bondName;

			startSetting();
			startChangeCard();

			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleItems);

			findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
			if (!isAdd && !isModified)
				findViewById(R.id.layoutSave).setVisibility(View.GONE);

			// A record is loaded only when a GUID extra was given and is not empty.
			if (!guid.equals("00000000-0000-0000-0000-000000000000"))
				getRecord(guid);
		} catch (Exception e) {
			Global.addError("Acc1691", e);
		}
	}

	@Override
	public void startSetting() {
		tableName = "EntryBonds";
		// Lists and searches see only entries of this kind: IsEntryStart = 1 for opening entries
		// and 0 for journal entries.
		whereField = "IsEntryStart = " + (typeEntryBonds1 == 1 ? "1" : "0");
		isEntryBonds = true;
		// The entry of a bill or a bond is deleted with its bill or bond.
		deleteTable = new ArbDbSearchActivity.DeleteTables[2];
		addDeleteTable(0, "Bills", "EntryGUID");
		addDeleteTable(1, "Bonds", "EntryGUID");
		super.startSetting();
	}

	@Override
	public void deleteRow() throws Exception {
		// The lines are deleted first, while currentGuid still names the entry; super.deleteRow
		// then removes the header.
		ArbDbStatement statement = Global.con().compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
		statement.bindGuid(1, currentGuid);
		statement.executeUpdate();
		super.deleteRow();
	}

	/**
	 * The entries of the screen's kind, newest first, found by their notes or number.
	 */
	@Override
	public String getSqlAdapter(String search) {
		String sql = "";
		try {
			String where = whereField;
			if (!search.equals("")) {
				// Single quotes are doubled because the text is put straight into the SQL. On SQL
				// Server, a search for "12" gives ((Notes LIKE '%12%') or (CONVERT(varchar,
				// Number) = '12')) and IsEntryStart = 0.
				search = search.replace("'", "''");
				String columnSearch = " ((Notes LIKE '%" + search + "%') ";
				if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
					columnSearch += " or (CONVERT(varchar, Number) = '" + search + "') ";
				else
					columnSearch += " or (Number = '" + search + "') ";
				columnSearch += ") ";
				where = columnSearch + " and " + where;
			}
			sql = " select ";
			// SQL Server caps the rows with TOP; other dialects add LIMIT at the end. Both use
			// Setting.showMaxSearch.
			if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
				sql = " select top " + Integer.toString(Setting.showMaxSearch);
			sql += " Number, GUID, '' as Code, Number as Name, Date as Date, Notes as Notes from EntryBonds ";
			sql += " where " + where;
			sql += " order by Date DESC, Number DESC";
			if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
				sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
		} catch (Exception e) {
			Global.addError("Acc1692", e);
		}
		return sql;
	}
}
