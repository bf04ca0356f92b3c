/*
 * Builds a VAT report over point-of-sale bills. startReport binds the filter widgets, reloadColumn
 * defines the result columns, and clickOK turns the filter values into two SQL strings that it
 * hands to TaxPosPreview through an Intent. The first query returns bills, or per-date sums when
 * daily mode is checked. The second sums PosItems.VAT per bill GUID or per date. Both queries use
 * the same where clause, so their rows line up. startReport must run before clickOK, because it
 * assigns every widget field that clickOK reads.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class TaxPosReport extends GeneralReport {

	
	private ArbDbBarcodeEdit editBillNum;
	private CustomersEdit editCustomers;
	private UsersEdit editUsersFirst;
	private PosPatternsEdit editPatterns;
	private StateBillSpinner spinnerState;
	private TypeBillSpinner spinnerTypeBill;
	private TimeEdit editStartTime;
	private TimeEdit editEndTime;
	private CheckBox checkShowDaily;
	private CheckBox checkShowIntegratedBills;
	private CheckBox checkShowIntegratedBillsOnly;
	private CheckBox checkNotShowDeleted;

	@Override
	public int getTitleID() {
		return R.string.vat_report;
	}
	@Override
	public int getLayoutID() {
		// optionSaveGUID is set as a side effect of asking for the layout, so it holds
		// "tax_pos_report" before any code that reads it runs after layout lookup.
		optionSaveGUID = "tax_pos_report";
		return R.layout.tax_pos_report;
	}
	@Override
	public void startReport(View view) {
		super.startReport(view);
		editStartTime = (TimeEdit) view.findViewById(R.id.editStartTime);
		editStartTime.execute(this);
		editStartTime.setTime(0, 0);
		editEndTime = (TimeEdit) view.findViewById(R.id.editEndTime);
		editEndTime.execute(this);
		editEndTime.setTime(23, 59);
		editBillNum = (ArbDbBarcodeEdit) view.findViewById(R.id.editBillNum);
		editBillNum.execute(this);

		editUsersFirst = (UsersEdit) view.findViewById(R.id.editUsersFirst);
		editUsersFirst.execute(this);
		editCustomers = (CustomersEdit) view.findViewById(R.id.editCustomers);
		editCustomers.execute(this);
		editCustomers.addWherePos();
		spinnerState = (StateBillSpinner) view.findViewById(R.id.spinnerState);
		spinnerState.execute(this, true);
		spinnerTypeBill = (TypeBillSpinner) view
				.findViewById(R.id.spinnerTypeBill);
		spinnerTypeBill.execute(this, true);

		editPatterns = (PosPatternsEdit) view.findViewById(R.id.editPatterns);
		editPatterns.execute(this);
		editPatterns.setDefaultReport();

		checkShowDaily = (CheckBox) view.findViewById(R.id.checkShowDaily);
		checkShowIntegratedBills = (CheckBox) view.findViewById(R.id.checkShowIntegratedBills);
		checkShowIntegratedBillsOnly = (CheckBox) view.findViewById(R.id.checkShowIntegratedBillsOnly);
		checkNotShowDeleted = (CheckBox) view.findViewById(R.id.checkNotShowDeleted);

	}
	@Override
	public void reloadColumn() {
		super.reloadColumn();
		// The aliases passed below must match the column aliases produced by both SQL variants in
		// clickOK. Columns marked isView = false are still filled but start hidden.
		startColumn(25);
		addColumnStr(1, "Number", R.string.number);
		addColumnStr(1, "NumberDay", R.string.no_daily);
		addColumnDate(1.5, "Date", R.string.acc_date);
		addColumnTime(1, "DateTime", R.string.time).isView = false;
		addColumnStr(1.5, "CustomerName", R.string.customer);
		addColumnPrice(1, "BeforeVAT", R.string.total_before_tax);
		addColumnPrice(1, "TotalVAT", R.string.total_tax);
		addColumnPrice(1, "AfterVAT", R.string.total_after_tax);
		addColumnPrice(1, "Total", R.string.total).isView = false;
		addColumnPrice(1, "Disc", R.string.discount).isView = false;
		addColumnPrice(1, "Extra", Global.getNameExtra()).isView = false;
		addColumnPrice(1, "Tax", R.string.tax).isView = false;
		addColumnPrice(1, "VAT", R.string.vat).isView = false;
		addColumnPrice(1, "Payment", R.string.first_payment).isView = false;
		addColumnPrice(1, "TotalNet", R.string.net).isView = false;
		addColumnStr(1, "Notes", R.string.notes).isView = false;
		addColumnStr(1, "StateBill", R.string.state).isView = false;
		addColumnStr(1, "PayType", R.string.payment).isView = false;
		addColumnStr(1.5, "TypeBill", R.string.type_bill).isView = false;
		addColumnStr(1.5, "TypePos", R.string.type_pos).isView = false;
		addColumnStr(1, "CloseType", R.string.closing_bill).isView = false;
		addColumnStr(1, "UserName", R.string.user).isView = false;
		addColumnStr(1, "EditorName", R.string.distributor).isView = false;
		addColumnStr(1, "UserCreateName", R.string.user_first).isView = false;
		addColumnGuid("PosGUID");
	}
	@Override
	public void searchBarcode(String barcode) {

	}
	@Override
	public void clickOK(boolean useLatinName, String posGUID) {
		super.clickOK(useLatinName, posGUID);
		try {
			boolean isShowDaily = checkShowDaily.isChecked();
			boolean isShowIntegratedBills = checkShowIntegratedBills.isChecked();
			boolean isShowIntegratedBillsOnly = checkShowIntegratedBillsOnly.isChecked();
			boolean isNotShowDeleted = checkNotShowDeleted.isChecked();
			// Daily mode hides the per-bill columns because the grouped query returns them as
			// empty strings. ReportPreview then receives the changed column set.
			if (isShowDaily) {
				getColumn("Number").isView = false;
				getColumn("NumberDay").isView = false;
				getColumn("DateTime").isView = false;
				getColumn("CustomerName").isView = false;
				getColumn("Notes").isView = false;
				getColumn("StateBill").isView = false;
				getColumn("PayType").isView = false;
				getColumn("TypeBill").isView = false;
				getColumn("TypePos").isView = false;
				getColumn("CloseType").isView = false;
				getColumn("UserName").isView = false;
				getColumn("EditorName").isView = false;
				getColumn("UserCreateName").isView = false;
				ReportPreview.setColumn(colReport);
			}
			// Names from Customers, Users and PosPatterns are read from the Latin-name field
			// instead when useLatinName is true.
			String fieldName = Global.getFieldName();
			if (useLatinName)
				fieldName = Global.getFieldLatinName();
			int billNum = editBillNum.getInt();
			String dateTimeStart = editStartTime
					.getDateTimeStart(editStartDate.getDate());
			String dateTimeEnd = editEndTime.getDateTimeEnd(editEndDate
					.getDateEnd());
			String customersGUID = editCustomers.getGUID();
			String userGUID = editUsers.getGUID();
			String userFirstGUID = editUsersFirst.getGUID();
			String patternsGUID = editPatterns.getGUID();
			// The customer name is only used in the preview title. A selected name X becomes ":
			// X", and it stays empty when the picker returns the all-zero GUID.
			String customerName = (!customersGUID.equals("00000000-0000-0000-0000-000000000000") ? editCustomers
					.getName() : "");
			if (!customerName.equals(""))
				customerName = ": " + customerName;
			// Spinner index 0 adds no filter. Index n filters on stored value n - 1, so index 2
			// gives "Pos.StateBill = 1". TypeBill follows the same mapping.
			int stateIndex = spinnerState.getIndex();
			int typeBillIndex = spinnerTypeBill.getIndex();
			String sql;
			// Daily mode sums money fields per date and fills every non-aggregated column with a
			// constant, so rows group cleanly on Pos.Date. BeforeVAT, TotalVAT and AfterVAT are 0
			// in both branches. The VAT totals come from the second query instead.
			if (isShowDaily)
				sql = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName , 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, sum(Coalesce(Pos.Total, 0)) as Total, sum(Coalesce(Pos.Disc, 0)) as Disc , sum(Coalesce(Pos.Extra, 0)) as Extra , sum(Coalesce(Pos.Tax, 0)) as Tax , sum(Coalesce(Pos.Payment, 0)) as Payment , sum(Coalesce(Pos.TotalNet, 0)) as TotalNet , '' as Notes , '' as StateBill , '' as PayType , '' as TypeBill , '' as TypePos , '' as CloseType , '' as UserName , '' as EditorName , '' as UserCreateName , '00000000-0000-0000-0000-000000000000' as PosGUID ";
			else
				sql = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Customers." + fieldName
						+ ", '') as CustomerName , 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, Coalesce(Pos.Total, 0) as Total, Coalesce(Pos.Disc, 0) as Disc , Coalesce(Pos.Extra, 0) as Extra , Coalesce(Pos.Tax, 0) as Tax , Coalesce(Pos.Payment, 0) as Payment , Coalesce(Pos.TotalNet, 0) as TotalNet , Pos.Notes "
						+ ", Case Pos.StateBill     When 1 then '" + Global.getLang(Const.itemsState[1])
						+ "'    When 2 then '" + Global.getLang(Const.itemsState[2])
						+ "'    When 3 then '" + Global.getLang(Const.itemsState[3])
						+ "'    else '" + Global.getLang(Const.itemsState[0])
						+ "'  end as StateBill "
						+ ", Case Pos.PayType     When 1 then '" + Global.getLang(Const.itemsPayment[1])
						+ "'    When 2 then '" + Global.getLang(Const.itemsPayment[2])
						+ "'    When 3 then '" + Global.getLang(Const.itemsPayment[3])
						+ "'    else '" + Global.getLang(Const.itemsPayment[0])
						+ "'  end as PayType "
						+ ", Case Pos.TypeBill     When 1 then '" + Global.getLang(Const.itemsTypeBill[1])
						+ "'    When 2 then '" + Global.getLang(Const.itemsTypeBill[2])
						+ "'    When 3 then '" + Global.getLang(Const.itemsTypeBill[3])
						+ "'    else '" + Global.getLang(Const.itemsTypeBill[0])
						+ "'  end as TypeBill "
						+ ", PosPatterns." + fieldName
						+ " as TypePos , Pos.CloseType , Coalesce(Users." + fieldName
						+ ", '') as UserName , Coalesce(Editor." + fieldName
						+ ", '') as EditorName , Coalesce(Users2." + fieldName
						+ ", '') as UserCreateName , Pos.GUID as PosGUID ";
			// The VAT column is appended after either select list, so both variants end with a VAT
			// column.
			sql += ", 0 as VAT ";
			sql += " from Pos ";
			// The joins are only needed for the per-bill names. The inner join on PosPatterns
			// drops bills with no matching pattern row, while the left joins keep bills without a
			// customer or user.
			if (!isShowDaily)
				sql += " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID "
						+ " left join Customers on Customers.Guid = Pos.CustomerGUID "
						+ " left join Users on Users.Guid = Pos.UserGUID "
						+ " left join Users as Editor on Editor.Guid = Pos.EditorGUID "
						+ " left join Users as Users2 on Users2.Guid = Pos.UserCreateGUID ";
			// The where clause is kept in its own string so that mSql2 can reuse it unchanged.
			// Both time bounds are inclusive.
			String where = " where Pos.DateTime >= '" + dateTimeStart + "' ";
			where += " and Pos.DateTime <= '" + dateTimeEnd + "'";
			if (!customersGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Pos.CustomerGUID = '" + customersGUID + "' ";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and (Pos.UserGUID = '" + userGUID + "' or Pos.EditorGUID = '"
						+ userGUID + "')";
			if (!userFirstGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Pos.UserCreateGUID = '" + userFirstGUID + "' ";
			if (!patternsGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Pos.PosPatternsGUID = '" + patternsGUID + "' ";
			where += editPatterns.getReportGUID("Pos");
			if (stateIndex > 0)
				where += " and Pos.StateBill = " + Integer.toString(stateIndex - 1);
			if (typeBillIndex > 0)
				where += " and Pos.TypeBill = " + Integer.toString(typeBillIndex - 1);
			if (billNum != 0)
				where += " and Pos.Number = " + Integer.toString(billNum);
			// Unchecked keeps only IsExport = 0. Checked together with "only" keeps only IsExport
			// = 1. Checked alone adds no filter, so the "only" box has no effect unless the main
			// box is checked.
			if (!isShowIntegratedBills) {
				where += " and Pos.IsExport = 0 ";
			} else {
				if (isShowIntegratedBillsOnly) {
					where += " and Pos.IsExport = 1 ";
				}
			}
			// For example, state spinner index 4 gives stateIndex - 1 = 3, so no exclusion is
			// added. Any other index adds "Pos.StateBill <> 3".
			if (isNotShowDeleted) {
				// state 3 is the deleted state; skip when the state filter already selects it
				if (stateIndex - 1 != 3) {
					where += " and (Pos.StateBill <> "
							+ Integer.toString(3) + ") ";
				}
			}
			// In Distribution mode, results are also limited to bills owned or edited by the
			// logged-in user, on top of any chosen user filter.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
				where += " and (Pos.UserGUID = '" + Global.userGUID + "' or Pos.EditorGUID = '" + Global.userGUID + "') ";
			// A non-empty posGUID replaces every filter built above with a single-bill match. The
			// same substitution is made in mSql2 so that both queries agree.
			if (!posGUID.equals(""))
				sql += " where Pos.GUID = '" + posGUID + "'";
			else
				sql += where;
			// Grouping and date ordering apply only to the daily query. The per-bill query is
			// ordered by number, then daily number, date and time.
			if (isShowDaily)
				sql += " group by Pos.Date ";
			if (isShowDaily)
				sql += " order by Pos.Date ";
			else
				sql += " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";

			String mSql2;
			// The second query's key follows the mode: Pos.Date in daily mode, matching the
			// grouped rows of sql, and Pos.GUID otherwise, matching the PosGUID column. The inner
			// join on PosItems means a bill with no items produces no VAT row.
			if (isShowDaily) {
				mSql2 = " select Pos.Date, sum(PosItems.VAT) as VAT from Pos";
				mSql2 += " inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
				if (!posGUID.equals(""))
					mSql2 += " where Pos.GUID = '" + posGUID + "'";
				else
					mSql2 += where;
				mSql2 += " group by Pos.Date ";
			} else {
				mSql2 = " select Pos.GUID, sum(PosItems.VAT) as VAT from Pos ";
				mSql2 += " inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
				if (!posGUID.equals(""))
					mSql2 += " where Pos.GUID = '" + posGUID + "'";
				else
					mSql2 += where;
				mSql2 += " group by Pos.GUID ";
			}
			// The preview receives both SQL strings, the title with the customer suffix, a date
			// label built from the time bounds, an empty currency and the daily flag.
			Intent mIntent = new Intent(this, TaxPosPreview.class);
			mIntent.putExtra("title", Global.getLang(R.string.vat_preview) + customerName);
			mIntent.putExtra("date", Global.getDateReport(dateTimeStart, dateTimeEnd));
			mIntent.putExtra("currency", "");
			mIntent.putExtra("sql", sql);
			mIntent.putExtra("sql2", mSql2);
			mIntent.putExtra("isShowDaily", isShowDaily);
			this.startActivity(mIntent);
		} catch (Exception e) {
			// Any failure while building the queries is logged under code "Acc307", and no preview
			// is started.
			Global.addError("Acc307", e);
		}
	}
}
