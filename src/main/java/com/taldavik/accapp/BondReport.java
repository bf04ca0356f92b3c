/*
 * Builds the bonds report for one account: the screen collects the account, date range, user and a
 * previous-balance option, and clickOK turns them into SQL strings for BondPreview. startReport
 * must run before setEndHistory or clickOK, because it binds editAccounts and
 * checkShowPreviousBalance. reloadColumn declares nine columns in the same order and with the same
 * aliases as the select list built in clickOK. The main query lists the movements inside the
 * range, and a second query sums the movements before it.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class BondReport extends GeneralReport {
	
	/**
	 * Bound in startReport and read again by setEndHistory and clickOK.
	 */
	private AccountsEdit editAccounts;
	private CheckBox checkShowPreviousBalance;
	
	@Override
	public int getTitleID() {
		return R.string.bonds_report;
	}

	@Override
	public int getLayoutID() {
		// Set here, in the layout callback, as well as returning the layout.
		optionSaveGUID = "bond_report";
		return R.layout.bond_report; 
	}
	
	@Override
	public void startReport(View view){
		super.startReport(view);
		
		editAccounts = (AccountsEdit)view.findViewById(R.id.editAccounts);
		editAccounts.execute(this);
		// The account picker starts on Setting.accBox and is replaced only when setEndHistory
		// restores a held account.
		editAccounts.setGUID(Setting.accBox);
		
		checkShowPreviousBalance = (CheckBox)view.findViewById(R.id.checkShowPreviousBalance);
	}
	
	@Override
	public void setEndHistory(){
		super.setEndHistory();
		
		// A held GUID equal to the zero GUID leaves the picker as it is.
		if(!accountHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
			editAccounts.setGUID(accountHoldGUID);
	}

	@Override
	public void reloadColumn(){
		super.reloadColumn();
		// Nine columns, matching the nine aliases in the select built by clickOK.
		startColumn(9);
		addColumnDate(1, "Date", R.string.acc_date);
		addColumnStr(2, "Notes", R.string.notes);
		addColumnPrice(1, "Debit", R.string.debit);
		addColumnPrice(1, "Credit", R.string.credit);
		addColumnPrice(1, "Balance", R.string.balance);
		addColumnStr(1, "NumBonds", R.string.number_bonds);
		addColumnStr(1.5, "AccName", R.string.account);
		// The two GUID columns carry the bond and the contra account.
		addColumnGuid("PosBondsGUID");
		addColumnGuid("ContraAccGUID");
	}

	@Override
	public void clickOK(boolean isExcel) {
		String accountGUID = editAccounts.getGUID();
		// With the zero GUID, only the message is shown and no query is built or opened.
		if(accountGUID.equals("00000000-0000-0000-0000-000000000000"))
			Global.showMes(R.string.meg_check_account);
		else{
			super.clickOK(isExcel);
			
			try{
				String field = Global.getFieldName();
				// Excel output reads account names from the Latin field instead of the
				// display-language field.
				if(isExcel) field = Global.getFieldLatinName();
				
				String dateStart = editStartDate.getDate();
				String dateEnd = editEndDate.getDateEnd();
				String userGUID = editUsers.getGUID();
				String accountName = "";
				if(!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
					accountName = editAccounts.getName();
				
				// A non-empty name becomes a suffix of the preview title, for example ": Cash".
				if(!accountName.equals("")) accountName = ": " + accountName;
				
				// The contra account uses a left join, so a bond without one still appears, with
				// AccName '' and ContraAccGUID set to the zero GUID. Balance is selected as the
				// constant 0.
				String select = " select " + 
						" PosBonds.Date as Date, " + 
						" PosBonds.Notes as Notes, " + 
						" PosBonds.Debit as Debit, " + 
						" PosBonds.Credit as Credit, " +
						" 0 as Balance, " +
						" PosBonds.Number as NumBonds, " +
						" Coalesce(" + Global.con().sumFieldString("ContraAcc.Code", "'-'", "ContraAcc." + field) + ", '') as AccName, " +
						" PosBonds.GUID as PosBondsGUID, " +
						" Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID " +
						" from PosBonds " + 
						" inner join Accounts on Accounts.GUID = PosBonds.AccountGUID " + 
						" left join Accounts as ContraAcc on ContraAcc.GUID = PosBonds.ContraAccGUID ";
				
				// Both ends are inclusive, and the end value comes from getDateEnd rather than
				// getDate.
				String where = " where PosBonds.Date >= '" + dateStart + "' ";
				where += " and PosBonds.Date <= '" + dateEnd + "' ";
				where += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";
				if(!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
					where += " and PosBonds.AccountGUID in (" + Global.getParentAcccount(accountGUID) + ") ";
				// The chosen user matches a bond as either its creator or its editor. In
				// Distribution mode the logged-in user is added as a second condition, so both can
				// apply together.
				if(!userGUID.equals("00000000-0000-0000-0000-000000000000"))		
					where += " and (PosBonds.UserGUID = '" + userGUID + "' or PosBonds.EditorGUID = '" + userGUID + "') ";	
				if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
					where += " and (PosBonds.UserGUID = '" + Global.userGUID + "' or PosBonds.EditorGUID = '" + Global.userGUID + "') ";
				
				// Ordering by date and then number keeps bonds from the same day in number order.
				String order = " order by PosBonds.Date, PosBonds.Number ";
				
				String sql = select + where + order;
				String sql2 = "";
				
				if(!accountGUID.equals("00000000-0000-0000-0000-000000000000")){
					// sql2 applies the same account and user filters as the main query, but only
					// to bonds dated strictly before dateStart. For example, earlier debits of 500
					// and credits of 200 give a Balance of 300, and no earlier rows give 0.
					sql2 = "select Coalesce(sum(PosBonds.Debit - PosBonds.Credit), 0) as Balance from PosBonds ";
					where = " where PosBonds.Date < '" + dateStart + "' ";
					where += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";
					sql2 += where; 
							
					sql2 += " and PosBonds.AccountGUID in (" + Global.getParentAcccount(accountGUID) + ") ";
					
					if(!userGUID.equals("00000000-0000-0000-0000-000000000000"))
						sql2 += " and (PosBonds.UserGUID = '" + userGUID + "' or PosBonds.EditorGUID = '" + userGUID + "') ";
					
					if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
						sql2 += " and (PosBonds.UserGUID = '" + Global.userGUID + "' or PosBonds.EditorGUID = '" + Global.userGUID + "') ";
				}

				Intent intent = new Intent(this, BondPreview.class);
				intent.putExtra("title", Global.getLang(R.string.bonds_preview) + accountName);
				intent.putExtra("date", Global.getDateReport(dateStart, dateEnd));
				intent.putExtra("currency", "");
				intent.putExtra("sql", sql);
				intent.putExtra("sql2", sql2);
				// The preview receives both queries together with the previous-balance choice.
				intent.putExtra("isPreviousBalance", checkShowPreviousBalance.isChecked());
				startActivity(intent);
				
			}catch(Exception e){
				Global.addError("Acc239", e);
			}
			
		}
			
	}
	
	public void clickCancel(View v){
		finish();
	}

	

}
