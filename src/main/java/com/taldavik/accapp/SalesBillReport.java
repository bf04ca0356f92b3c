/*
 * Builds the bills report screen and, on confirm, builds one SQL query from its filter widgets and
 * passes it to SalesBillPreview. startReport binds the filter widgets and fills the bill-pattern
 * option list. reloadColumn declares the preview columns. clickOK reads the widgets, chooses
 * either a per-bill query or a per-day grouped one, appends the filters, and starts the preview
 * activity with the SQL and display extras. startReport must run before clickOK, because clickOK
 * reads the fields that startReport assigns.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class SalesBillReport extends GeneralReport {
	private ArbDbBarcodeEdit editBillNum;
	private CustomersEdit editCustomers;
	private CostEdit editCost;
	private PaymentSpinner spinnerPayment;
	private CheckBox checkShowDaily;
	private StoresEdit editStores;

	@Override
	public int getTitleID() {
		return R.string.bills_report;
	}

	@Override
	public int getLayoutID() {
		// The option-save key is assigned as a side effect of asking for the layout, not in
		// startReport.
		optionSaveGUID = "sales_bill_report";
		return R.layout.sales_bill_report;
	}

	@Override
	public void startReport(View myView) {
		super.startReport(myView);

		editBillNum = (ArbDbBarcodeEdit) myView.findViewById(R.id.editBillNum);
		editBillNum.execute(this);

		editCustomers = (CustomersEdit) myView.findViewById(R.id.editCustomers);
		editCustomers.execute(this);

		editCost = (CostEdit) myView.findViewById(R.id.editCost);
		editCost.execute(this);

		spinnerPayment = (PaymentSpinner) myView
				.findViewById(R.id.spinnerPayment);
		spinnerPayment.execute(this, true, true);

		editStores = (StoresEdit) myView.findViewById(R.id.editStores);
		editStores.execute(this);

		checkShowDaily = (CheckBox) myView.findViewById(R.id.checkShowDaily);

		// The cost filter row is made visible only when Setting.isPartCost() is true; otherwise it
		// keeps whatever visibility the layout gives it.
		if (Setting.isPartCost()) {
			myView.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		}

		// Only patterns with IsView = 1 and IsAutoWarehouses = 1 are offered. clickOK repeats the
		// IsAutoWarehouses condition in its where clause, so bills of other patterns never appear.
		String sql = " select GUID, " + Global.getFieldName()
				+ " as Name from BillsPatterns where IsView = 1 and "
				+ "IsAutoWarehouses = 1 ";

		// In Simplified mode the list narrows to Type 1 patterns, plus Type 2 patterns numbered 3
		// or 4.
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			sql += " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";
		}

		sql += " order by Type, Ord, " + Global.getFieldName();

		startOption(Global.conSync(), sql, R.string.bills_patterns);
	}

	@Override
	public void reloadColumn() {
		super.reloadColumn();

		startColumn(20);

		// Each column name here matches an alias produced by both queries in clickOK. clickOK also
		// looks columns up by these names through getColumn, so renaming one here breaks that
		// lookup.
		addColumnStr(1, "Number", R.string.number);
		addColumnStr(1, "NumRegester", R.string.reference_number).isView = false;
		addColumnDate(2, "Date", R.string.acc_date);
		addColumnTime(2, "ModifiedDate", R.string.time).isView = false;
		addColumnStr(1.5F, "TypeBill", R.string.type_bill);
		addColumnStr(2, "CustomerName", R.string.customer);

		addColumnPrice(1, "Total", R.string.total).isView = false;
		addColumnPrice(1, "Disc", R.string.discount).isView = false;
		addColumnPrice(1, "Extra", Global.getNameExtra()).isView = false;
		addColumnPrice(1, "Tax", R.string.tax).isView = false;
		addColumnPrice(1, "VAT", R.string.vat).isView = false;
		addColumnPrice(1, "Payment", R.string.first_payment).isView = false;
		addColumnPrice(1, "TotalNet", R.string.net);

		addColumnStr(1, "Notes", R.string.notes).isView = false;
		addColumnStr(1, "PayType", R.string.payment);

		addColumnGuid("IsInput");
		addColumnStr(1, "StoreName", R.string.store).isView = false;

		// With cost parts on, CostName is a string column hidden by default. Otherwise it goes
		// through addColumnGuid, as IsInput and BillGUID do. clickOK still refers to CostName by
		// name when hiding columns in daily mode.
		if (Setting.isPartCost()) {
			addColumnStr(1, "CostName", R.string.cost_center).isView = false;
		} else {
			addColumnGuid("CostName");
		}

		addColumnStr(1, "UserName", R.string.user).isView = false;

		addColumnGuid("BillGUID");
	}

	@Override
	public void clickOK(boolean useLatinName, String billGUID) {
		super.clickOK(useLatinName, billGUID);

		try {
			boolean isDaily = checkShowDaily.isChecked();
			int nPayType = spinnerPayment.getIndex();
			String storeGUID = editStores.getReportGUID();
			// The VAT switch comes from the VAT column's current isView flag, not from a widget;
			// reloadColumn starts it as false.
			boolean isShowVAT = getColumn("VAT").isView;

			// daily totals cannot show the per-bill VAT
			if (isShowVAT) {
				isDaily = false;
			}

			// Daily mode hides the per-bill columns, which the grouped query fills with blanks. It
			// then pushes the changed column set to ReportPreview before the preview opens.
			if (isDaily) {
				getColumn("Number").isView = false;
				getColumn("CustomerName").isView = false;
				getColumn("ModifiedDate").isView = false;
				getColumn("Notes").isView = false;
				getColumn("PayType").isView = false;
				getColumn("CostName").isView = false;
				getColumn("UserName").isView = false;

				ReportPreview.setColumn(colReport);
			}

			String groupName = Global.getFieldName();

			// groupName picks the name field that every joined name column is read from;
			// useLatinName switches them all to the Latin field.
			if (useLatinName) {
				groupName = Global.getFieldLatinName();
			}

			int billNum = editBillNum.getInt();
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String custGUID = editCustomers.getGUID();
			String costGUID = editCost.getReportGUID();
			String userGUID = editUsers.getGUID();
			String custName = (!custGUID
					.equals("00000000-0000-0000-0000-000000000000") ? editCustomers
					.getName() : "");

			// A non-blank customer name is prefixed with ": " so it can be appended directly to
			// the preview title.
			if (!custName.equals("")) {
				custName = ": " + custName;
			}

			String sql = "";

			// The daily query sums the money fields per group and emits the same aliases as the
			// per-bill query, filling per-bill fields with '' and VAT with 0, so the preview gets
			// one column set in both modes. Cost is not joined here because the cost filter uses
			// Bills.CostGUID directly.
			if (isDaily) {
				sql = " select '' as Number, '' as NumRegester, Bills.Date, "
						+ "'' as ModifiedDate, '' as CustomerName , "
						+ "BillsPatterns."
						+ groupName
						+ " as TypeBill , sum(Coalesce(Bills.Total, 0)) "
						+ "as Total, sum(Coalesce(Bills.Disc, 0)) "
						+ "as Disc , sum(Coalesce(Bills.Extra, 0)) "
						+ "as Extra , sum(Coalesce(Bills.Tax, 0)) "
						+ "as Tax , sum(Coalesce(Bills.Payment, 0)) "
						+ "as Payment , sum(Coalesce(Bills.TotalNet, 0)) "
						+ "as TotalNet , '' as Notes , '' as PayType , "
						+ "BillsPatterns.IsInput as IsInput , '' as StoreName , "
						+ "'' as CostName , '' as UserName , "
						+ "'00000000-0000-0000-0000-000000000000' "
						+ "as BillGUID , 0 as VAT  from Bills  inner join "
						+ "BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID  "
						+ "inner join Stores on Stores.Guid = Bills.StoreGUID  "
						+ "left join Customers on Customers.Guid = Bills.CustGUID  "
						+ "left join Users on Users.Guid = Bills.UserGUID ";

			} else {
				// PayType becomes text in SQL: stored values 1, 2 and 3 map to Global.getLang of
				// itemsPayment[1], [2] and [3], and any other value maps to itemsPayment[0]. Left
				// joins keep bills that have no customer, user or cost, and Coalesce turns their
				// missing names into ''.
				sql = " select Bills.Number, Bills.NumberRegester as NumRegester, "
						+ "Bills.Date, Bills.ModifiedDate, Coalesce(Customers."
						+ groupName
						+ ", '') as CustomerName , BillsPatterns."
						+ groupName
						+ " as TypeBill , Coalesce(Bills.Total, 0) as Total, "
						+ "Coalesce(Bills.Disc, 0) as Disc , Coalesce(Bills.Extra, 0) "
						+ "as Extra , Coalesce(Bills.Tax, 0) as Tax , "
						+ "Coalesce(Bills.Payment, 0) as Payment , "
						+ "Coalesce(Bills.TotalNet, 0) as TotalNet , Bills.Notes , "
						+ "Case Bills.PayType     When 1 then '"
						+ Global.getLang(Const.itemsPayment[1])
						+ "'    When 2 then '"
						+ Global.getLang(Const.itemsPayment[2])
						+ "'    When 3 then '"
						+ Global.getLang(Const.itemsPayment[3])
						+ "'    else '"
						+ Global.getLang(Const.itemsPayment[0])
						+ "'  end as PayType , BillsPatterns.IsInput as IsInput , "
						+ "Stores."
						+ groupName
						+ " as StoreName , Coalesce(Cost."
						+ groupName
						+ " ,'') as CostName , "
						+ "Coalesce(Users."
						+ groupName
						+ ", '') as UserName , Bills.GUID as BillGUID ";

				// VAT is summed from the bill's BillItems rows by ParentGUID only when the VAT
				// column is shown. Otherwise a constant 0 keeps the alias in place.
				if (isShowVAT) {
					sql += ", (select sum(VAT) from BillItems where ParentGUID "
							+ "= Bills.GUID) as VAT ";
				} else {
					sql += ", 0 as VAT ";
				}

				sql += " from Bills  inner join BillsPatterns on "
						+ "BillsPatterns.Guid = Bills.BillsPatternsGUID  "
						+ "inner join Stores on Stores.Guid = Bills.StoreGUID  "
						+ "left join Customers on Customers.Guid = Bills.CustGUID  "
						+ "left join Users on Users.Guid = Bills.UserGUID  "
						+ "left join Cost on Cost.GUID = Bills.CostGUID ";
			}

			// Dates are compared as strings, so the text from editStartDate and editEndDate must
			// use the same format as Bills.Date; getDateEnd supplies the upper bound.
			String sqlWhere = " where Bills.Date >= '" + startDate + "' ";

			sqlWhere += " and Bills.Date <= '" + endDate + "'";

			sqlWhere += " and BillsPatterns.IsAutoWarehouses = 1 ";

			if (!custGUID.equals("00000000-0000-0000-0000-000000000000")) {
				sqlWhere += " and Bills.CustGUID = '" + custGUID + "' ";
			}

			if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
				// The chosen cost, and likewise the store below, is expanded by
				// Global.getParentCost or getParentStore into an IN list, so bills with any GUID
				// in that list match.
				sqlWhere += " and (Bills.CostGUID in ("
						+ Global.getParentCost(costGUID) + ")) ";
			}

			// Spinner index 0 adds no pay-type filter. Index k filters on stored PayType k - 1;
			// for example, index 2 keeps bills with PayType = 1.
			if (nPayType > 0) {
				sqlWhere += " and Bills.PayType = "
						+ Integer.toString(nPayType - 1);
			}

			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
				sqlWhere += " and Bills.UserGUID = '" + userGUID + "' ";
			}

			// The number matches either the numeric Number or the text NumberRegester; for
			// example, 15 gives Number = 15 or NumberRegester = '15'. A value of 0 adds no
			// condition.
			if (billNum != 0) {
				sqlWhere += " and (Bills.Number = "
						+ Integer.toString(billNum)
						+ " or Bills.NumberRegester = '"
						+ Integer.toString(billNum) + "')";
			}

			if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
				sqlWhere += " and (Bills.StoreGUID in ("
						+ Global.getParentStore(storeGUID) + ")) ";
			}

			// A passed billGUID replaces every other filter, including dates and the pattern
			// option, with a match on that single bill.
			if (!billGUID.equals("")) {
				sql += " where Bills.GUID = '" + billGUID + "'";
			} else {
				sql += sqlWhere;

				String option = getOption();

				// The patterns chosen in the option list come back from getOption already joined
				// into an IN list.
				if (!option.equals("")) {
					sql += " and BillsPatternsGUID in (" + option + ")";
				}
			}

			// The group-by covers every non-aggregated selected field that varies (date, IsInput
			// and pattern name), giving one row per combination of the three.
			if (isDaily) {
				sql += " group by Bills.Date , BillsPatterns.IsInput, BillsPatterns."
						+ groupName;

				sql += " order by Bills.Date , BillsPatterns." + groupName;
			} else {
				sql += " order by Bills.Number, Bills.Date, BillsPatterns."
						+ groupName;

			}

			// SalesBillPreview receives the finished SQL plus display extras; isShowVAT tells it
			// whether the VAT column carries real values.
			Intent intent = new Intent(this, SalesBillPreview.class);

			intent.putExtra("title", Global.getLang(R.string.sales_preview)
					+ custName);
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("currency", "");
			intent.putExtra("isShowVAT", isShowVAT);
			intent.putExtra("sql", sql);

			startActivity(intent);
		} catch (Exception e) {
			// Any failure while reading the widgets or building the query is logged under this
			// code, and no preview is started.
			Global.addError("Acc307", e);
		}
	}
}
