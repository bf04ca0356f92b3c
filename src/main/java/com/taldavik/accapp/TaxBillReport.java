/*
 * Builds a VAT report over bills and opens TaxBillPreview with it. startReport wires the filter
 * widgets and the bill-pattern option list, reloadColumn declares the 22 result columns, and
 * clickOK reads the filters into two SQL strings passed as intent extras. The main query gives one
 * row per bill, or one row per date and bill pattern when the daily checkbox is ticked; its VAT
 * figures are zero literals. The second query sums BillItems.VAT per bill GUID, or per date and
 * pattern, under the same filters.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;

public class TaxBillReport extends GeneralReport {
	private ArbDbBarcodeEdit editBillNum;
	private CostEdit editCost;
	private CustomersEdit editCustomers;
	private StoresEdit editStores;
	private CheckBox checkShowDaily;
	
	@Override
	public int getTitleID() {
		return R.string.vat_report;
	}

	@Override
	public int getLayoutID() {
		// optionSaveGUID is set here as a side effect, so it is assigned whenever the layout id is
		// requested.
		optionSaveGUID = "tax_bill_report";
		return R.layout.tax_bill_report;
	}
	
	@Override
	public void startReport(View v) {
		// The superclass runs first; clickOK also reads editStartDate, editEndDate and editUsers,
		// which this class inherits and does not set.
		super.startReport(v);
		
		editBillNum = (ArbDbBarcodeEdit)v.findViewById(R.id.editBillNum);
		// Each filter widget is found in the inflated view, then has execute called with this
		// activity.
		editBillNum.execute(this);
		
		editCustomers = (CustomersEdit)v.findViewById(R.id.editCustomers);
		editCustomers.execute(this);
		
		editCost = (CostEdit)v.findViewById(R.id.editCost);
		editCost.execute(this);
		
		editStores = (StoresEdit)v.findViewById(R.id.editStores);
		editStores.execute(this);
		
		checkShowDaily = (CheckBox)v.findViewById(R.id.checkShowDaily);
		
		// When cost parts are off, the cost layout is left as laid out and editCost's tag is
		// cleared instead.
		if (Setting.isPartCost())
			v.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		else
			editCost.setTag(null);
		
		// Fills the option list from the bill patterns; getOption later returns the chosen ones as
		// the body of an SQL IN list.
		startOption(
			Global.conSync(),
			Global.getBillPatternsList(""),
			R.string.bills_patterns
		);
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void reloadColumn() {
		super.reloadColumn();
		
		// The count passed here matches the columns added below, 22, because CostName is added in
		// either branch.
		startColumn(22);
		
		addColumnStr(1.0, "Number", R.string.number);
		addColumnDate(1.5, "Date", R.string.acc_date);
		addColumnStr(1.5, "TypeBill", R.string.type_bill);
		addColumnStr(1.5, "CustomerName", R.string.customer);
		addColumnPrice(1, "BeforeVAT", R.string.total_before_tax);
		addColumnPrice(1, "TotalVAT", R.string.total_tax);
		addColumnPrice(1, "AfterVAT", R.string.total_after_tax);
		// The columns from here on are registered with isView false, except PayType and the ones
		// added by addColumnGuid.
		addColumnPrice(1, "Total", R.string.total).isView = false;
		addColumnPrice(1, "Disc", R.string.discount).isView = false;
		addColumnPrice(1, "Extra", Global.getNameExtra()).isView = false;
		addColumnPrice(1, "Tax", R.string.tax).isView = false;
		addColumnPrice(1, "VAT", R.string.vat).isView = false;
		addColumnPrice(1, "Payment", R.string.first_payment).isView = false;
		addColumnPrice(1, "TotalNet", R.string.net).isView = false;
		addColumnStr(1, "Notes", R.string.notes).isView = false;
		addColumnStr(1, "PayType", R.string.payment);
		addColumnGuid("IsInput");
		addColumnStr(1, "StoreName", R.string.store).isView = false;
		// CostName must exist in both cases because clickOK calls getColumn("CostName") in daily
		// mode.
		if (Setting.isPartCost())
			addColumnStr(1, "CostName", R.string.cost_center).isView = false;
		else
			addColumnGuid("CostName");		
		addColumnStr(1, "UserName", R.string.user).isView = false;
		addColumnGuid("BillGUID");
		addColumnGuid("PatternsGUID");
	}
	
	@Override
	public void clickOK(boolean latin, String guid) {
		super.clickOK(latin, guid);
		
		try {
			boolean ckIsShowDaily = checkShowDaily.isChecked();
			
			// Daily rows are totals per date and pattern, so the per-bill columns are hidden and
			// the updated column set is handed to ReportPreview before the preview starts.
			if (ckIsShowDaily) {
				getColumn("Number").isView = false;
				getColumn("CustomerName").isView = false;
				getColumn("Notes").isView = false;
				getColumn("PayType").isView = false;
				getColumn("CostName").isView = false;
				getColumn("UserName").isView = false;
				ReportPreview.setColumn(colReport);
			}
			
			String lang = Global.getFieldName();
			// The latin flag switches every lang-based column name used in the SQL below.
			if (latin)
				lang = Global.getFieldLatinName();
			
			String sql = "";
			int billNum = editBillNum.getInt();
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String custGUID = editCustomers.getGUID();
			String costGUID = editCost.getReportGUID();
			String userGUID = editUsers.getGUID();
			String storeGUID = editStores.getReportGUID();
			String cust = "";
			// The customer name goes into the title only when a customer GUID other than the
			// all-zero one is chosen, prefixed with ": ".
			if (!custGUID.equals("00000000-0000-0000-0000-000000000000"))
				cust = editCustomers.getName();
			if (!cust.equals(""))
				cust = ": " + cust;
			
			//Building SQL String
			if (ckIsShowDaily) {
				// Daily mode sums the money columns and puts empty literals in the per-bill text
				// columns. BeforeVAT, TotalVAT and AfterVAT are 0 placeholders.
				sql = " select '' as Number, Bills.Date, '' as CustomerName" +
					" , BillsPatterns." + lang + " as TypeBill" +
					" , 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT" +
					", sum(Coalesce(Bills.Total, 0)) as Total" +
				    ", sum(Coalesce(Bills.Disc, 0)) as Disc " +
					", sum(Coalesce(Bills.Extra, 0)) as Extra " +
					", sum(Coalesce(Bills.Tax, 0)) as Tax " +
					", sum(Coalesce(Bills.Payment, 0)) as Payment " + 
					", sum(Coalesce(Bills.TotalNet, 0)) as TotalNet " +
					", '' as Notes " +
					", '' as PayType " +
					", BillsPatterns.IsInput as IsInput " +
					", '' as StoreName " +
					", '' as CostName " +
					", '' as UserName " +
					", '00000000-0000-0000-0000-000000000000' as BillGUID ";
				
				// VAT is a 0 placeholder here; the per-item VAT sums come from sql2.
				sql += ", 0 as VAT ";
				sql += ", BillsPatterns.Guid as PatternsGUID ";
				
				sql += " from Bills " +
					" inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " +
					" inner join Stores on Stores.Guid = Bills.StoreGUID " +
					" left join Customers on Customers.Guid = Bills.CustGUID " + 
					" left join Users on Users.Guid = Bills.UserGUID ";
			} else {
				
				// PayType codes 1, 2 and 3 map to itemsPayment labels 1 to 3; any other value,
				// including null, falls to the else branch and gets label 0.
				sql = " select Bills.Number, Bills.Date" +
					", Coalesce(Customers." + lang + ", '') as CustomerName " +
					", BillsPatterns." + lang + " as TypeBill " +
					", 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT" +
					", Coalesce(Bills.Total, 0) as Total" +
				    ", Coalesce(Bills.Disc, 0) as Disc " +
					", Coalesce(Bills.Extra, 0) as Extra " +
					", Coalesce(Bills.Tax, 0) as Tax " +
					", Coalesce(Bills.Payment, 0) as Payment " + 
					", Coalesce(Bills.TotalNet, 0) as TotalNet " +
					", Bills.Notes " +
					", Case Bills.PayType " +
					"    When 1 then '" + Global.getLang(Const.itemsPayment[1]) + "'" +
					"    When 2 then '" + Global.getLang(Const.itemsPayment[2]) + "'" +
					"    When 3 then '" + Global.getLang(Const.itemsPayment[3]) + "'" +
					"    else '" + Global.getLang(Const.itemsPayment[0]) + "'" +
					"  end as PayType " +
					", BillsPatterns.IsInput as IsInput " +
					", Stores." + lang + " as StoreName " +
					", Coalesce(Cost." + lang + " ,'') as CostName " +
					", Coalesce(Users." + lang + ", '') as UserName " +
					", Bills.GUID as BillGUID ";
				
				sql += ", 0 as VAT ";
				sql += ", BillsPatterns.Guid as PatternsGUID ";
				
				// Only this per-bill query joins Cost, because the daily query selects CostName as
				// an empty literal.
				sql += " from Bills " +
					" inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " +
					" inner join Stores on Stores.Guid = Bills.StoreGUID " +
					" left join Customers on Customers.Guid = Bills.CustGUID " + 
					" left join Users on Users.Guid = Bills.UserGUID " + 
					" left join Cost on Cost.GUID = Bills.CostGUID ";
			}
			
			// The where string is built once and reused by sql2. Each GUID filter is added only
			// when its GUID differs from the all-zero GUID, and the bill-number filter only when
			// the number is not 0.
			String where = " where Bills.Date >= '" + startDate + "' ";
			where += " and Bills.Date <= '" + endDate + "'";
			where += " and BillsPatterns.IsAutoWarehouses = 1 ";
			if (!custGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Bills.CustGUID = '" + custGUID + "' ";
			if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and (Bills.CostGUID in (" + Global.getParentCost(costGUID) + ")) ";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Bills.UserGUID = '" + userGUID + "' ";
			if (billNum != 0)
				where += " and Bills.Number = " + Integer.toString(billNum);
			if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and (Bills.StoreGUID in (" + Global.getParentStore(storeGUID) + ")) ";
			// A non-empty guid replaces every filter, the option filter included, with a match on
			// that one bill.
			if (!guid.equals("")) {
				sql += " where Bills.GUID = '" + guid + "'";
			} else {
				sql += where;
				String opt = getOption();
				if (!opt.equals(""))
					sql += " and BillsPatternsGUID in (" + opt + ")"; 
			}
			
			if (ckIsShowDaily) {
				// The group by is required because the daily select mixes sums with the date and
				// pattern columns.
				sql += " group by Bills.Date " +
					", BillsPatterns.IsInput" +
					", BillsPatterns.GUID" +
					", BillsPatterns." + lang;
				sql += " order by Bills.Date " +
					", BillsPatterns." + lang;
			} else {
				sql += " order by Bills.Number, Bills.Date" +
					", BillsPatterns." + lang;
			}
			
			String sql2 = "";
			if (ckIsShowDaily) {
				// The inner join with BillItems leaves out bills that have no items. Daily VAT is
				// grouped by date and pattern GUID, the same grouping as the main daily query.
				sql2 = " select Bills.Date, sum(BillItems.VAT) as VAT" + 
				", BillsPatterns.GUID as PatternsGUID from Bills " + 
				" inner join BillItems on BillItems.ParentGUID = Bills.GUID " +
				" inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
				
				if (!guid.equals(""))
					sql2 += " where Bills.GUID = '" + guid + "'";
				else {
					sql2 += where;
					
					String opt = getOption();
					if (!opt.equals(""))
						sql2 += " and BillsPatternsGUID in (" + opt + ")"; 
				}//else
				
				// The store condition is appended after either branch. With a guid it gives, for
				// example, "where Bills.GUID = 'g' and (Bills.StoreGUID in (...))".
				if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql2 += " and (Bills.StoreGUID in (" + Global.getParentStore(storeGUID) + ")) ";
				sql2 += " group by Bills.Date, BillsPatterns.GUID ";
				
			}//if
			else {
				// The per-bill VAT query returns the bill GUID and its summed item VAT.
				sql2 = " select Bills.GUID, sum(BillItems.VAT) as VAT" +
				", BillsPatterns.GUID as PatternsGUID from Bills " + 
				" inner join BillItems on BillItems.ParentGUID = Bills.GUID " +
				" inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
				
				if (!guid.equals(""))
					sql2 += " where Bills.GUID = '" + guid + "'";
				else {
					sql2 += where;
				
					String opt = getOption();
					if (!opt.equals(""))
						sql2 += " and BillsPatternsGUID in (" + opt + ")"; 
				}//else
				
				if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql2 += " and (Bills.StoreGUID in (" + Global.getParentStore(storeGUID) + ")) ";
				sql2 += " group by Bills.GUID, BillsPatterns.GUID ";
			}//!ckIsShowDaily
			
			// Both queries, the title, the date range and the daily flag reach the preview only
			// through these intent extras.
			Intent intent = new Intent(this, TaxBillPreview.class);
			
			intent.putExtra("title", Global.getLang(R.string.vat_preview) + cust);
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("currency", "");
			intent.putExtra("sql", sql);
			intent.putExtra("sql2", sql2);
			intent.putExtra("isShowDaily", ckIsShowDaily);
			
			startActivity(intent);
			
		} catch (Exception e) {
			// Any exception is logged under code Acc307, and no preview is started.
			Global.addError("Acc307", e);
		}
	}
	
}
