/*
 * Reads the users report form, builds one grouped SQL query of bill totals per editing user, and
 * opens UsersPreview with it. The query can also be split per day. startReport binds the form
 * widgets, which clickOK later reads, so it must run first. reloadColumn declares twelve columns
 * whose names match the SELECT aliases. clickOK reads the filters and the column visibility, hands
 * the columns to ReportPreview, and assembles the query. The same filters are applied to the outer
 * Pos table and to the Pos2 quantity subqueries.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

/**
 * @see UsersPreview
 */
public class UsersReport extends GeneralReport {

	//--------------------------------------------------------------------------------
	private WaitersEdit 				editWaiters;
	private PosPatternsEdit 			editPatterns;
	private StateBillSpinner			spinnerState;
	/**
	 * Each of these check boxes is read once in clickOK, and each one adds or removes an SQL
	 * clause.
	 */
	private CheckBox					checkShowIntegratedBills;
	private CheckBox					checkShowDaily;
	private CheckBox					checkShowGiftMaterial;
	private CheckBox					checkNotShowDeleted;
    //--------------------------------------------------------------------------------
    @Override
    public int getTitleID() {
        return R.string.users_report;
    }
	//--------------------------------------------------------------------------------
	@Override
	public int getLayoutID() {
		// The save key is assigned here, as a side effect of the base class asking for the layout.
		optionSaveGUID = "users_report";
		return R.layout.users_report;
	}
    //---------------------------------------------------------------
	@Override
	public void startReport(View v) {
		// editStartDate, editEndDate and editUsers are read in clickOK but not assigned in this
		// class. The super call comes first.
		super.startReport(v);
		editWaiters = (WaitersEdit) v.findViewById(R.id.editWaiters);
		editWaiters.execute(this);
		spinnerState = (StateBillSpinner) v.findViewById(R.id.spinnerState);
		spinnerState.execute(this, true);
		editPatterns = (PosPatternsEdit) v.findViewById(R.id.editPatterns);
		editPatterns.execute(this);
		// Runs after execute so that the default is applied to a pattern editor that is already
		// set up.
		editPatterns.setDefaultReport();

		checkShowIntegratedBills = (CheckBox) v.findViewById(R.id.checkShowIntegratedBills);
		checkShowDaily = (CheckBox) v.findViewById(R.id.checkShowDaily);
		checkShowGiftMaterial = (CheckBox) v.findViewById(R.id.checkShowGiftMaterial);
		checkNotShowDeleted = (CheckBox) v.findViewById(R.id.checkNotShowDeleted);

		//مخفی کردن انتخاب گارسون وقتی که برنامه رستوران نیست
		if (! Setting.isPosRestaurant()) {
			v.findViewById(R.id.layoutWaiter).setVisibility(View.GONE);

		}

	}
    //---------------------------------------------------------------
	@Override
	public void reloadColumn() {
	    super.reloadColumn();
	    // The count 12 matches the twelve add calls below. Their order fixes the column indexes 0
	    // to 11 that UsersPreview reads.
	    startColumn(12);
	    addColumnStr(1.5, "Name", R.string.user);
		addColumnGuid("GUID");
	    addColumnDate(1, "Date", R.string.acc_date);
	    addColumnPrice(1, "Disc", R.string.discount);
	    addColumnPrice(1, "Extra", R.string.acc_extra);
	    addColumnPrice(1, "Tax",R.string.tax);
	    addColumnPrice(1, "Box", R.string.box);
	    addColumnPrice(1, "Bank", R.string.bank);
	    addColumnPrice(1, "Futures", R.string.futures);
	    addColumnPrice(1, "Payment", R.string.first_payment);
		// Qty and QtyGift start hidden. When they stay hidden, clickOK writes constant zeros
		// instead of running the per-row subqueries.
		addColumnPrice(1, "Qty",R.string.qty).isView = false;
		addColumnPrice(1, "QtyGift",R.string.gift_qty).isView = false;
	}
    //---------------------------------------------------------------
	@Override
	public void clickOK(boolean isLatin) {
		super.clickOK(isLatin);
	    try {
			boolean showIntegrateBills = checkShowIntegratedBills.isChecked();
        	boolean showDaily = checkShowDaily.isChecked();
			boolean showGiftMaterial = checkShowGiftMaterial.isChecked();
			boolean notShowDeleted = checkNotShowDeleted.isChecked();
			// The visibility flags are read here, before setColumn passes the columns on, because
			// they decide which SELECT form is built.
			boolean viewQty = getColumn("Qty").isView;
			boolean viewQtyGift = getColumn("QtyGift").isView;
			String guidPosPattern = editPatterns.getGUID();
			//چک باکس کاربر
			CheckBox boxUser = getCheckBoxPart(Global.getLang(R.string.user));
			//چک باکس توزیع کننده
			CheckBox boxDistributor = getCheckBoxPart(Global.getLang(R.string.distributor));
			if (boxUser != null && boxDistributor != null && !boxUser.isChecked()) {
				boxDistributor.isChecked();
			}
			// In the non-daily report the Date column is hidden. The query then returns '' as Date
			// and does not group by date.
			if (!showDaily) {
				getColumn("Date").isView = false;
			}
			//---------------------------------------------------------------
			ReportPreview.setColumn(colReport);
			//---------------------------------------------------------------
	        String userF = Global.getFieldName();
	        if (isLatin) {
	            userF = Global.getFieldLatinName();
	        }
	        //---------------------------------------------------------------
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String userGUID = editUsers.getGUID();
			// Index 0 adds no state filter. Any other index n filters on StateBill n-1, so index 2
			// filters on StateBill = 1.
			int stateBill = spinnerState.getIndex();
			String waiterGUID = editWaiters.getGUID();
			//---------------------------------------------------------------
			String whereA = " where Pos2.Date >= '" + startDate + "'";
			whereA += " and Pos2.Date <= '" + endDate + "'";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
				whereA += " and (Pos2.UserGUID = '" + userGUID + "' or Pos2.EditorGUID = '" + userGUID + "')";
			}
			if (!waiterGUID.equals("00000000-0000-0000-0000-000000000000")) {
				whereA += " and Pos2.HostGUID = '" + waiterGUID + "' ";
			}
			if (!guidPosPattern.equals("00000000-0000-0000-0000-000000000000")) {
				whereA += " and Pos2.PosPatternsGUID = '" + guidPosPattern + "' ";
			}
			whereA += editPatterns.getReportGUID("Pos2");
			if (stateBill > 0) {
				whereA += " and Pos2.StateBill = " + Integer.toString(stateBill - 1);
			}
			if (!showIntegrateBills) {
				whereA += " and Pos2.IsExport = 0 ";
			}
			// The exclusion of state 3 is skipped when the selected index is 4, because 4 - 1 = 3
			// and that state was asked for.
			if (notShowDeleted && stateBill - 1 != 3) {
				whereA += " and (Pos2.StateBill <> " + Integer.toString(3) + ") ";
			}
			//---------------------------------------------------------------
			String selectQty = " select sum(PosItems.Qty) from Pos as Pos2 inner join PosItems on PosItems.ParentGUID = Pos2.GUID ";
			// In Distribution mode, only bills where the logged-in user is the user or the editor
			// are counted.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
				whereA += " and (Pos2.UserGUID = '" + Global.userGUID + "' or Pos2.EditorGUID = '" + Global.userGUID + "') ";
			}
			selectQty += whereA;
			//---------------------------------------------------------------
	        String select = "select  Users." + userF + " as Name, ";
			select += " Users.GUID, ";
			if (showDaily) {
				select += "Pos.Date as Date, ";
			}
			else {
				select += "'' as Date, ";
			}
	        select += "sum(Disc) as Disc, ";
	        select += "sum(Extra) as Extra, ";
	        select += "sum(Tax) as Tax, ";
			// TotalNet is split by PayType: 0 goes to Box, 1 to Futures and 2 to Bank. Bills with
			// any other PayType add to none of the three.
			select += "sum( ";
			select += "    case PayType ";
			select += "      when 0 then TotalNet ";
			select += "      else 0 ";
			select += "      end ";
			select += ") as Box, ";
			select += "sum( ";
			select += "    case PayType ";
			select += "      when 1 then TotalNet ";
			select += "      else 0 ";
			select += "    end ";
			select += ") as Futures, ";
			select += "sum( ";
			select += "    case PayType ";
			select += "       when 2 then TotalNet ";
			select += "       else 0 ";
			select += "    end ";
			select += ") as Bank, ";
			//---------------------------------------------------------------
	        select += "sum(Payment) as Payment, ";
			// Matching on EditorGUID = Users.GUID, and on the date when the report is daily,
			// limits the subquery to the user, or user and day, of each result row. Zero-price
			// items are counted only if showGiftMaterial is checked.
			if (viewQty) {
				String posItemsA = "";
				if (!showGiftMaterial) {
					posItemsA = " and PosItems.Price <> 0 ";
				}
				if (showDaily) {
					select += "(" + selectQty + posItemsA + " and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date) as Qty, ";
				}
				else {
					select += "(" + selectQty + posItemsA + " and Pos2.EditorGUID = Users.GUID) as Qty, ";
				}
			}
			else {
				select += " 0 as Qty, ";
			}
			//---------------------------------------------------------------
			if (viewQtyGift) {
				// QtyGift counts only zero-price items, whatever the gift option is set to.
				if (showDaily) {
					select += "(" + selectQty + " and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date and PosItems.Price = 0) as QtyGift ";
				}
				else {
					select += "(" + selectQty + " and Pos2.EditorGUID = Users.GUID and PosItems.Price = 0) as QtyGift ";
				}
			}
			else {
				select += " 0 as QtyGift ";
			}
			//---------------------------------------------------------------
			select += "from Pos ";
			//---------------------------------------------------------------
	        select += "inner join Users on Users.Guid = Pos.EditorGUID ";
			//---------------------------------------------------------------
			String where = "";
			//---------------------------------------------------------------
	        where +=" where Pos.Date >= '" + startDate + "'";
	        where +=" and Pos.Date <= '" + endDate + "'";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and (Pos.UserGUID = '" + userGUID + "' or Pos.EditorGUID = '" + userGUID + "')";
			}
			if (!waiterGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Pos.HostGUID = '" + waiterGUID + "' ";
			}
			if (!guidPosPattern.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Pos.PosPatternsGUID = '" + guidPosPattern + "' ";
			}
	        where += editPatterns.getReportGUID("Pos");
	        if (stateBill > 0) {
	        	where += " and Pos.StateBill = " + Integer.toString(stateBill - 1);
	        }
			if (!showIntegrateBills) {
				where += " and Pos.IsExport = 0 ";
			}
			if (notShowDeleted && (--stateBill) != 3) {
				where += " and (Pos.StateBill <> " + Integer.toString(3) + ") ";
			}
			//---------------------------------------------------------------
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
				where += " and (Pos.UserGUID = '" + Global.userGUID + "' or Pos.EditorGUID = '" + Global.userGUID + "') ";
			}
			//---------------------------------------------------------------
	        select += where;
			//---------------------------------------------------------------
	        String group = " group by Users." + userF + " , Users.GUID ";
			if (showDaily) {
				group += ",Pos.Date ";
			}
	        select += group;
			//---------------------------------------------------------------
	        String order = " order by Users." + userF;
			if (showDaily) {
				order += ",Pos.Date ";
			}
	        select += order;
			//---------------------------------------------------------------
	        Intent intent = new Intent(this, UsersPreview.class);
	        // The query and the header texts reach UsersPreview only through these extras.
	        intent.putExtra("title","" + Global.getLang(R.string.users_preview));
	        intent.putExtra("date",Global.getDateReport(startDate,endDate));
	        intent.putExtra("currency","");
	        intent.putExtra("sql", select);
	        startActivity(intent);
        }
        catch (Exception ex) {
            // On any failure the error is logged as "Acc288" and the preview is not opened.
            Global.addError("Acc288", ex);
        }
	}
    //---------------------------------------------------------------
}
