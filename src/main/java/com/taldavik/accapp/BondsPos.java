/*
 * Enters, edits and prints single money vouchers in the PosBonds table, driven by one
 * PosBondsPatterns row whose GUID arrives as the "PatternsGUID" intent extra. onCreate reads that
 * pattern (title, which column takes the amount, default accounts, editor handling), hides unused
 * layout parts and calls startSetting, which configures the base class's table, filter and account
 * pickers and then loads any voucher passed as the "GUID" extra. addRow and modifiedRow check the
 * form and write one row, and getRecord reads a row back on the UI thread. Printing runs on a
 * worker thread that first saves pending edits inside a transaction.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class BondsPos extends BondsBase {
	
	/**
	 * Apart from patternsGUID, these pattern values are filled from the pattern row in onCreate;
	 * throughout the class the all-zero GUID is compared against to mean that no account is set.
	 */
	public String patternsGUID = "";	public String bondName = "";	public String accountDef = "";
	public String defAccFaceGUID = "";
	public boolean isShowEditor = false;	public String editorGUID = "00000000-0000-0000-0000-000000000000";

	private CalendarEdit editDate;
	private AccountsEdit editAccounts;
	/**
	 * When true, addRow and modifiedRow store the amount in the Credit column with Debit set to 0;
	 * when false the amount goes to Debit and Credit gets 0.
	 */
	public boolean isDebit = true;	private ArbDBEditText editAmount;  
	private AccountsEdit editAccFace;
	/**
	 * Set when the pattern's default contra account has child accounts; the contra picker is then
	 * limited to those children and is not prefilled by clearRow.
	 */
	private boolean isParentAcc = false;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds_smart);
        
        try{
        	// getExtras() must be non-null here; otherwise the exception is caught below and
        	// logged as Acc163, and the rest of the setup is skipped.
        	patternsGUID = getIntent().getExtras().getString("PatternsGUID");
        	
        	String strSql = 
        			" select * from PosBondsPatterns " +
        			" where IsView = 1 and GUID = '" + quoteText(patternsGUID) + "' ";
        	
        	ArbDbCursor cursor = null;
	        try{
	   			cursor = Global.conSync().rawQuery(strSql);
	   			cursor.moveToFirst();
	   	        // Only the first matching row is used, because the loop always ends at the break.
	   	        while(!cursor.isAfterLast()){
	   	        	bondName = cursor.getStr(Global.getFieldName());
	   	        	isDebit = cursor.getInt("IsFieldDebit") == 1;
	   	        	accountDef = cursor.getGuid("DefAccGUID");
	   	        	defAccFaceGUID = cursor.getGuid("DefAccFaceGUID");
	   	        	isShowEditor = cursor.getBool("IsShowEditor");
	   	        	
	   	        	boolean isFieldVATValue = cursor.getBool("IsFieldVATValue");
	   	        	boolean isFieldVATRate = cursor.getBool("IsFieldVATRate");
	   	        	boolean isCalVAT = cursor.getBool("IsCalVAT");
	   	        	cursor.getGuid("DefVatAccGUID");
	   	        	// VAT features are not supported in this version
	   	        	if(isFieldVATValue || isFieldVATRate || isCalVAT){
	   	        		Global.showMes(R.string.mes_there_features_supported_android_version);
	   	        		// finish() does not return from onCreate, so the setup below still runs
	   	        		// before the activity closes.
	   	        		finish();
	   	        	}
	   	        	
	   	        	break;
	   	        }
	        } finally{
	        	if(cursor != null){
	    	        cursor.close();
	    	        cursor = null;
	    	    }
	        }
	        
	        if(!defAccFaceGUID.equals("00000000-0000-0000-0000-000000000000")){
				// A default contra account counts as a parent when at least one Accounts row names
				// it as ParentGuid.
				if(Global.conSync().getCount("Accounts", "ParentGuid = '" + quoteText(defAccFaceGUID) + "'") > 0){
					isParentAcc = true;
		        }
			}
        	
        	titleText = bondName;
        	isAdd = User.isAdd(patternsGUID);	isModified = User.isModified(patternsGUID);    isDelete = User.isDelete(patternsGUID);
			// A locked fiscal year overrides the pattern's per-user rights and turns off adding,
			// modifying and deleting.
			if (ArbDbSetting.isLockFiscalYear) { isAdd = false;  isModified = false;   isDelete = false; }

            ArbDbButton buttonPrint = (ArbDbButton)findViewById(R.id.butPrint);
            buttonPrint.setOnClickListener(new print_clicker());
            // A long press opens the printer menu instead of printing at once.
            buttonPrint.setOnLongClickListener(new print_latin_clicker());
            buttonPrint.setImage(this, R.drawable.but_print);
            
    		ArbDbButton buttonSave = (ArbDbButton)findViewById(R.id.butSave);
    		buttonSave.setOnClickListener(new save_clicker());
    		buttonSave.setImage(this, R.drawable.but_save);
                    	
    		findViewById (R.id.layoutDebitTotal).setVisibility(View.INVISIBLE);
    		findViewById (R.id.layoutCreditTotal).setVisibility(View.INVISIBLE);
    		findViewById (R.id.layoutOrigin).setVisibility(View.INVISIBLE);
    		
    		findViewById (R.id.textCurrency).setVisibility(View.GONE);
    		findViewById (R.id.layoutCurrency).setVisibility(View.GONE);
    		findViewById (R.id.textCost).setVisibility(View.GONE);
    		findViewById (R.id.editCost).setVisibility(View.GONE);
    		    		
    		findViewById (R.id.textNumberRegester).setVisibility(View.GONE);
    		findViewById (R.id.editNumberRegester).setVisibility(View.GONE);
    		
    		// The current user becomes the editor before startSetting, which may call clearRow or
    		// load a voucher from the intent.
    		editorGUID = Global.userGUID;
    		startSetting();
    		startChangeCard();
    		
			gravityLayoutView(R.id.layoutTitleMain);
            
            isReloadBalance = true;
            // With neither add nor modify rights the whole save area is hidden.
            if (!isAdd && !isModified) {  findViewById(R.id.layoutSave).setVisibility(View.GONE);  }
        	
        } catch(Exception e) {
        	Global.addError("Acc163", e);
        }
    }

	@Override
	public void startSetting() 
	{
        try{
        	codeField = "Number";
			nameField = "Date"; 		latinNameField = "Date";
			// The list shows only this pattern's vouchers that are not yet exported; in
			// Distribution mode it is further limited to rows the current user created or last
			// edited.
			whereField = "(" + "BondsPatternsGUID = '" + quoteText(patternsGUID) + "') and (IsExport = 0)";
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){ whereField += " and (" + "UserGUID = '" + Global.userGUID + "' or EditorGUID = '" + Global.userGUID + "') "; }
			tableName = "PosBonds";
			
    		isLatinCard = false;
			isImageCard = false;
			isColorCard = false;
			isSearchButton = true;
			isShowCodeCard = false;
			
			editDate				= (CalendarEdit)findViewById(R.id.editDate);			editDate.execute(this);
			editAccounts 			= (AccountsEdit)findViewById(R.id.editAccounts);		editAccounts.isAutoBox = true; editAccounts.execute(this);
			editAccFace 			= (AccountsEdit)findViewById(R.id.editAccFace);
			editAccFace.isBarcodeSearch = Setting.isUseBarcodeCard;
			editAccFace.isAutoBox = true;			
			editAccFace.execute(this);	            
			editAccFace.addWherePos();
			
			// In Distribution mode the pattern's default account is removed from the contra
			// picker, so it cannot be chosen on both sides.
			if(!accountDef.equals("00000000-0000-0000-0000-000000000000") && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
				editAccFace.whereField += " and (GUID <> '" + quoteText(accountDef) + "') ";
			}
						
			if(isParentAcc && !defAccFaceGUID.equals("00000000-0000-0000-0000-000000000000")){
				// " and " is added only when a condition already exists, so the clause never
				// starts with a bare "and".
				if(!editAccFace.whereField.equals(""))
					editAccFace.whereField += " and ";
				editAccFace.whereField += "(ParentGUID = '" + quoteText(defAccFaceGUID) + "')";
			}
			
			// Choosing a contra account refreshes the balance shown for it.
			editAccFace.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String newName) 
				{
					changeBalance(guid);
				}
			});
					
			editAmount = (ArbDBEditText) findViewById(R.id.editAmount); 
			
        } catch(Exception e) {
        	Global.addError("Acc165", e);
        }
        
        // The base setup is called only after tableName, whereField and the editors have been
        // assigned above.
        super.startSetting();
 		
 		// Loads the voucher named in the intent, if any, after the base setup has run.
 		getRowGuid();
 		
 		startChangeCard();    	
 	}
    
    public void getRowGuid()
    {
    	try{
    		if(getIntent().getExtras() == null) return;
    		
    		String notesGuid = getIntent().getExtras().getString("GUID");
        	// Only a non-empty, non-zero GUID loads a record; otherwise the form stays as it is.
        	if(notesGuid != null && !notesGuid.equals("00000000-0000-0000-0000-000000000000") && !notesGuid.equals("")){ 
        		
        		getRecord(notesGuid);
        		// IsExport is read straight away so the save button reflects the stored state even
        		// before getRecord's UI-thread callback sets it again.
        		boolean isExport = Global.con().getValueBool("PosBonds", "IsExport", "GUID = '" + quoteText(notesGuid) + "'", false);
 		   	 	if(isExport){
 		   	 		setStateButton(false); 		   	 		
 		   	 	}else{ 
 		   	 		setStateButton(true);
 		   	 	}
 		   	 	
 		   	 	stateButton();
 		   	 	startChangeCard();
        	}
    	} catch(Exception e) {
    		Global.addError("Acc019", e);
    	}
    }
    
    @Override
    public void clearRow()
    {
   	 	super.clearRow(); 	 	
   	 	
   	 	try{
   	 		editorGUID = Global.userGUID;
   	 		
   	 		// The main account is chosen in order: the pattern default, then the user's cash
   	 		// account, then the Setting.accBox account.
   	 		if(!accountDef.equals("00000000-0000-0000-0000-000000000000")){	
   	 			editAccounts.setGUID(accountDef); 	
   	 		}else if(!User.customize.cashAccGUID.equals("00000000-0000-0000-0000-000000000000")){
   	 			editAccounts.setGUID(User.customize.cashAccGUID);
   	 		}else{
   	 			editAccounts.setGUID(Setting.accBox);
   	 		}   	 		
   	 		
   	 		// A parent default is used only as a picker filter, never as the selected contra
   	 		// account.
   	 		if(!isParentAcc){
   	 			editAccFace.setGUID(defAccFaceGUID);
   	 		}
   	 		
   	 		// The main account is locked only when it came from the pattern or the user's cash
   	 		// account; the Setting.accBox fallback stays editable.
   	 		if(!editAccounts.isClear() && (!accountDef.equals("00000000-0000-0000-0000-000000000000") || !User.customize.cashAccGUID.equals("00000000-0000-0000-0000-000000000000"))) 
   	 			editAccounts.setEnabled(false);
   	 		
   	 		editNotes.setText("");
   	 		editAmount.setText("");
   	 		
   	 		// The zero GUID resets the balance display along with the cleared contra account.
   	 		changeBalance("00000000-0000-0000-0000-000000000000");
   	 		
   	 		setStateButton(true);
   	 		startChangeCard();
   	 		
       	} catch(Exception e) {
       		Global.addError("Acc166", e);
       	}
    }
    
 	 /**
 	  * Sets the base class's modify and delete hold flags and enables the save button;
 	  * clickPrintBond reads isModifiedHold to decide whether to save before printing.
 	  */
 	 public void setStateButton(boolean isState)
 	 {
 		 isModifiedHold = isState;
 		 isDeleteHold = isState;
 		 
 		 findViewById(R.id.butSave).setEnabled(isState);
 	 }
    
    @Override
	public void getRecord(String GUID) 
    {
        super.getRecord(GUID);
        
		String strKey = " where GUID = '" + quoteText(GUID) + "'";
		String strFields = "Number, Date, AccountGUID, ContraAccGUID, Debit, Credit, EditorGUID, Notes, IsExport " ;

		String strSelect = " select " + strFields + " from " + tableName ;
		String strSql = strSelect + strKey;
		
		try{
        		
			// The cursor is final so the UI-thread Runnable can read it; it stays open until that
			// Runnable's finally closes it, or is closed at once when no row matches.
			final ArbDbCursor cursor = Global.con().rawQuery(strSql);
			cursor.moveToFirst();
			if (cursor.isAfterLast() == false){
				
				runOnUiThread(new Runnable(){ @Override public void run(){
				
					try{
						String date 	= cursor.getDate("Date"); 
	
						double debit 	= cursor.getDouble("Debit");	
						double credit 	= cursor.getDouble("Credit");		
						double amount 	= 0;
						// The amount comes from whichever column is non-zero: Debit 0 and Credit
						// 150 gives 150, Debit 80 and Credit 0 gives 80; if both are non-zero,
						// Debit wins.
						if(debit == 0)   amount = credit;
						else			 amount = debit;
	
						editDate.setDate(date);
						editAccounts.setGUID(cursor.getGuid("AccountGUID")); 
						editAccFace.setGUID(cursor.getGuid("ContraAccGUID"));		
						editNotes.setText(cursor.getStr("Notes"));
						
						editorGUID 		= cursor.getGuid("EditorGUID");
							
						boolean isExport 	= cursor.getBool("IsExport");
						// Exported vouchers load with save disabled and the hold flags off.
						setStateButton(!isExport);
						changeBalance(cursor.getGuid("ContraAccGUID"));
						
						editAmount.setText(ArbDbFormat.price(amount));
						startChangeCard();
						
					} catch(Exception e) {
			       		Global.addError("Acc818", e);
			       	} finally {
						if(cursor != null){
							cursor.close();
						}
			       	}
				} });
			} else {
				cursor.close();
			}
				
		} catch(Exception e) {
       		Global.addError("Acc110", e);
       	}
    }
	
    @Override
    public boolean addRow(boolean isClear, boolean isRefresh) throws Exception
    {
  	 	super.addRow(isClear, isRefresh);
  	 	
    		// Numbers run separately for each pattern: if the highest Number stored for this
    		// pattern is 41, the new voucher gets 42.
    		int number			= ArbDbGlobal.getMaxNumber(tableName, "(BondsPatternsGUID = '" + quoteText(patternsGUID) + "')") + 1;		
    		String date 		= editDate.getDate();
    		
    		String guid			= Global.newGuid();
    		String notes 		= editNotes.getStr();	
    		String accGuid   	= editAccounts.getGUID();
			String contraAccGuid = editAccFace.getGUID();		double amount = editAmount.getDouble();

    		// Each check shows a message and returns false without writing. It requires both
    		// accounts, different GUIDs ignoring case, and a non-zero amount, so negative amounts
    		// pass.
    		if(accGuid.equals("00000000-0000-0000-0000-000000000000"))				{ ArbDbGlobal.showMes(R.string.meg_check_account); return false; }
    		if(contraAccGuid.equals("00000000-0000-0000-0000-000000000000"))		{ ArbDbGlobal.showMes(R.string.meg_check_account); return false; }
			if(contraAccGuid.toUpperCase().equals(accGuid.toUpperCase()))		{ ArbDbGlobal.showMes(R.string.meg_check_account); return false; }
			if(amount == 0) 													{ ArbDbGlobal.showMes(R.string.meg_check_amount);  return false; }
    		// With the editor field hidden the current user is recorded as editor; otherwise the
    		// editorGUID set by clearRow or getRecord is kept.
    		if (!isShowEditor) {  editorGUID = Global.userGUID;   }

    		String strQuery = " insert into " + tableName + " " +	
    				" (Number, GUID, Date, BondsPatternsGUID, Notes, AccountGUID, ContraAccGUID, Debit, Credit, IsExport, " +
    				" DeviceSave, ExportGUID, EditorGUID, ModifiedDate, UserGUID) ";
    		strQuery += " values ";
    		strQuery += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
	        ArbDbStatement statement = Global.con().compileStatement(strQuery);
	        statement.bindInt		(1, number); 
	        statement.bindGuid	(2, guid);							statement.bindDate		(3, date);
	        statement.bindGuid	(4, patternsGUID);					statement.bindStr		(5, notes);
	        statement.bindGuid	(6, accGuid);						statement.bindGuid   	(7, contraAccGuid);	     					
			if(isDebit == true){
				statement.bindDouble	(8, 0); 						statement.bindDouble	(9, amount);
			}else{
				statement.bindDouble	(8, amount); 					statement.bindDouble	(9, 0);
			}
	        // New rows start not exported, with a zero ExportGUID and the current user as
	        // UserGUID.
	        statement.bindBool		(10, false); 
	        statement.bindInt		(11, Global.getDeviceSave());
	        statement.bindGuid	(12, "00000000-0000-0000-0000-000000000000");
	        statement.bindGuid	(13, editorGUID);					statement.bindDateTime (14, Global.getDateTimeNow());
	        statement.bindGuid   (15, Global.userGUID);
	        statement.executeInsert();
	        Global.showMes(R.string.meg_added_successfully);
	        
	        // currentGuid and currentNumber move to the new row unless the form is about to be
	        // cleared without a refresh; afterAdd and printing read them.
	        if(!isClear || isRefresh) { currentGuid = guid;  currentNumber = number; }
			// Passes 0 here where modifiedRow passes 1, with the amount and the row's number and
			// GUID.
			addStateRow(number, guid, 0, amount, 0); 
			startChangeCard();
	        return true;
    }
    
    @Override
    public void afterAdd(final boolean isClear, final boolean isRefresh)
    {
    	super.afterAdd(isClear, isRefresh);
    	     	
	    // With isNewAfterAdd set, the form is cleared when isClear is true; without it, the saved
	    // row is reloaded when isRefresh is true.
	    runOnUiThread(new Runnable(){ @Override public void run(){
    		try{
    	    	if(isClear && ArbDbSetting.isNewAfterAdd){ clearRow(); }
    	    	else if(isRefresh && !ArbDbSetting.isNewAfterAdd){ getRecord(currentGuid); stateButton(); }
    	    	
    		} catch(Exception e) {
    			Global.addError("Acc820", e);
    		}
    	} });
    }
    
    @Override
    public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception
    {
  	 	super.modifiedRow(isClear, isRefresh);
  	 	
    		String date 		= editDate.getDate();
    		String notes 		= editNotes.getStr();	
    		String accGuid 		= editAccounts.getGUID();
			String contraAccGuid = editAccFace.getGUID();		double amount = editAmount.getDouble();

    		if(accGuid.equals("00000000-0000-0000-0000-000000000000"))				{ ArbDbGlobal.showMes(R.string.meg_check_account); return false; }
    		if(contraAccGuid.equals("00000000-0000-0000-0000-000000000000"))		{ ArbDbGlobal.showMes(R.string.meg_check_account); return false; }
			if(contraAccGuid.toUpperCase().equals(accGuid.toUpperCase()))		{ ArbDbGlobal.showMes(R.string.meg_check_account); return false; }
			if(amount == 0) 													{ ArbDbGlobal.showMes(R.string.meg_check_amount);  return false; }
			// In Distribution mode a voucher whose stored row is already exported cannot be
			// changed, whatever the form's button state says.
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
				boolean isExport = Global.con().getValueBool(tableName, "IsExport", "GUID = '" + quoteText(currentGuid) + "'", false);
				if(isExport) { showMes(R.string.mes_can_not_modify_merged_invoice);  Global.addMes("isCheckBeforeModified:IsExport=true"); return false; }
			}
			
			if (!isShowEditor) {  editorGUID = Global.userGUID;   }
    		
    		// Every column except Number and GUID is rewritten, including IsExport reset to false,
    		// a zero ExportGUID and the current user as UserGUID.
    		String strQuery = " update " + tableName + " set " +	
    				" Date = ?, BondsPatternsGUID = ?, Notes = ? , AccountGUID = ?, ContraAccGUID = ?, Debit = ?, Credit = ?, IsExport = ?, DeviceSave = ?, ExportGUID = ?, EditorGUID = ?, ModifiedDate = ?, UserGUID = ? ";
    		strQuery += " where GUID = ? ";
	        ArbDbStatement statement = Global.con().compileStatement(strQuery);
	        statement.bindDate		(1, date);
	        statement.bindGuid	(2, patternsGUID);					statement.bindStr		(3, notes);
	        statement.bindGuid	(4, accGuid);						statement.bindGuid   	(5, contraAccGuid);	     					
			if(isDebit == true){
				statement.bindDouble	(6,  0); 						statement.bindDouble	(7, amount);
			}else{
				statement.bindDouble	(6,  amount); 					statement.bindDouble	(7, 0);
			}
	        statement.bindBool		(8, false); 
	        statement.bindInt		(9,  Global.getDeviceSave());
	        statement.bindGuid	(10, "00000000-0000-0000-0000-000000000000");
	        statement.bindGuid	(11, editorGUID);					statement.bindDateTime (12, Global.getDateTimeNow());
	        statement.bindGuid   (13, Global.userGUID);
	        // currentGuid must name the voucher being edited; it is the only key for the update.
	        statement.bindGuid  (14, currentGuid);
	        statement.executeUpdate();
	        
	        addStateRow(currentNumber, currentGuid, 1, amount, 0); 
	        Global.showMes(R.string.meg_update_successfully);
	        
	        return true;
    }
    
    @Override
    public void afterModified(final boolean isClear, final boolean isRefresh)
    {
    	super.afterModified(isClear, isRefresh);
    	     	
	    runOnUiThread(new Runnable(){ @Override public void run(){
    		try{
    			// Unlike afterAdd, there is no reload branch: the form is either cleared or left
    			// as edited.
    			if(isClear && ArbDbSetting.isNewAfterModified){ clearRow(); }
    	    	
    		}catch(Exception e){
    			Global.addError("Acc821", e);
    		}
    	} });
    }
    
	public class print_clicker implements View.OnClickListener{ @Override public void onClick(View v){ clickPrint(v); } }
	
	public void clickPrint(View view)
	{
		// A short press prints with the non-Latin names and uses the preview setting.
		clickPrintBond(view, false, Setting.isPrintPreview);
	}
	
	private class print_latin_clicker implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
	        AppMenuPrinterBond appMenu = new AppMenuPrinterBond();
	    	appMenu.execute(BondsPos.this, v);
			return true;
		}
	}
	
	@Override
    public void printingLatin(View view)
    {
    	super.printingLatin(view);
    	
		clickPrintBond(view, true, Setting.isPrintPreview);
    }
	
	@Override
	public void previewBill(View view) {
		super.previewBill(view);
		
		clickPrintBond(view, false, true);
	}

	@Override
	public void previewLatin(View view) {
		super.previewLatin(view);
		
		clickPrintBond(view, true, true);
	}	
	
	/**
	 * Shows the wait dialog on the calling thread, then saves and prints on a new thread so the UI
	 * is not blocked; the dialog is closed in that thread's finally block.
	 */
	public void clickPrintBond(final View view, final boolean isLatinName, final boolean isPrintPreview) 
	{
		try{
			showDialogWait(view, R.string.print_please_wait);    		
			
			Thread thread = new Thread(){ @Override public void run(){

				// Captured before saving, because addOrModified can assign a new currentGuid when
				// it inserts a row.
				String currentGuidPrint = currentGuid;
				boolean canPrint = false;
				try{					
					ArbDbGlobal.isCheckConnect(BondsPos.this);
					ArbDbGlobal.con().transactionBegin();
					
					// unsaved changes are saved before printing
					if(isModifiedHold){
			    		// Saves without clearing or refreshing, so the record stays on screen to
			    		// be printed; printing goes ahead only when the save returns true.
			    		canPrint = addOrModified(false, false);
			    		if(canPrint) currentGuidPrint = currentGuid;
			       	}else{
			       		canPrint = true;
			       		currentGuidPrint = currentGuid;
			       	}
					
					ArbDbGlobal.con().transactionSuccess();
				}catch(Exception e){
					Global.addError("Acc686", e);
					canPrint = false;
					// A failed save is rolled back and the connection is checked again before the
					// finally block runs with canPrint false.
					ArbDbGlobal.con().transactionRollback();
					ArbDbGlobal.isCheckConnect(BondsPos.this);
				}finally{	
					// Printing runs in finally, but only when the save and its commit both
					// succeeded.
					if(canPrint){
			       	 	printBondPos(isLatinName, Global.userGUID, isPrintPreview);			       	 	
		        		// After printing, the form is either cleared or reloaded from the printed
		        		// voucher's GUID, depending on Setting.isNewAfterPrint.
		        		if(Setting.isNewAfterPrint){     clearRowOnThread();   } else{  getRecord(currentGuidPrint);  }
		        		startChangeCard();
		        		stateButton();
				    }
					
					closeDialogWait(view);
				}				
			}};
			thread.start();
						
		}catch(Exception e){
			Global.addError("Acc899", e);
		}
	}
	
	public class save_clicker implements View.OnClickListener{ @Override public void onClick(View v){ clickSave(v); } }
	
	private static String quoteText(String value)
	{
		// Doubles each single quote so the value can sit inside a '...' SQL literal, so O'Neil
		// becomes O''Neil; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	 {
	     super.onActivityResult(requestCode, resultCode, intent);
	     // Request code 10 carries a barcode scan result in the "SCAN_RESULT" extra.
	     if (requestCode == 10) 
	     {
	         try{
	        	 if (resultCode == RESULT_OK) 
	        	 {
	     			String barcode = intent.getStringExtra("SCAN_RESULT").trim();	
	     			// Only a trimmed 36-character result, the length of a hyphenated GUID, is
	     			// taken as a customer GUID; any other length is silently ignored.
	     			if(barcode.length() == 36){ Global.addMes("custGUID: " + barcode); closeDialogCust(barcode); }
	     			
	        	 } else if (resultCode == RESULT_CANCELED) { 
	        		 String message = Global.getLang(R.string.cancel_barcode);
	        		 showMes(message);
	        	 }
	         } catch(Exception e) {
	         	Global.addError("Acc347", e);
	         }
	     }
	 }
	 
	 public void closeDialogCust(String custGUID)
	 {
		 try{
		 	
			 String custAccGuid = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + quoteText(custGUID) + "'");
			 // A customer with no linked account, or an unknown customer, leaves the contra picker
			 // and its dialog as they were.
			 if(custAccGuid.equals("00000000-0000-0000-0000-000000000000")) return;
			 
			 editAccFace.closeDialog();
			 editAccFace.setGUID(custAccGuid);
			
	     } catch(Exception e) {
			Global.addError("Acc743", e);
		}
	 }
	
    @Override
	public String getSqlAdapter(String filter)
    {
		String strSql = "";
    	super.getSqlAdapter(filter);
    	
    	try{
    		String strWhere = getwhereAdapter();
    		
    		String strFilter = "";
			// A filter matches a voucher whose notes contain it or whose Number equals it; on SQL
			// Server the number is converted to varchar before the string comparison.
			if(!filter.equals("")){
				String safeFilter = filter.replace("'", "''");
				strFilter = " ((Bonds.Notes LIKE '%" + safeFilter + "%') ";
				if(Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
					strFilter += " or (CONVERT(varchar, Bonds.Number) = '" + safeFilter + "') ";
				else
					strFilter += " or (Bonds.Number = '" + safeFilter + "') ";
				strFilter += ") ";
			}
    		
			strSql = " select ";
        	// Results are capped at Setting.showMaxSearch rows, using TOP on SQL Server and a
        	// trailing LIMIT on other databases.
        	if(Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
        		strSql = " select  top " + Integer.toString(Setting.showMaxSearch);
        	
			// The voucher number fills the Name column, the main account's name fills Notes and
			// the voucher's own notes go to Notes2; the inner join leaves out vouchers whose
			// AccountGUID has no Accounts row.
			strSql += " Bonds.Number, Bonds.GUID, '' as Code, Bonds.Number as Name, Bonds.Date as Date, ";
        	strSql += " coalesce(Accounts." + Global.getFieldName() + ", '') as Notes, ";
        	strSql += " Bonds.Notes as Notes2 from PosBonds as Bonds ";
       	    strSql += " inner join Accounts on Accounts.GUID = Bonds.AccountGUID ";
 	          	   	   	       	   
       	    // The text filter and the base class's where clause are joined with "and" when both
       	    // exist; with neither, no where clause is added.
       	    if(!strFilter.equals("")){
        		strSql += " where " + strFilter; 
        		if(!strWhere.equals(""))
        			strSql += " and " + strWhere;
        	}else{
        		if(!strWhere.equals(""))
        			strSql += " where " + strWhere;
        	}
    		strSql += " order by Bonds.Date DESC, Bonds.Number DESC";
       	    
       	    if(Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
        		strSql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
       	
        }catch(Exception e) {
        	// On error the failure and the SQL built so far are logged, and that partial string is
        	// still returned.
        	Global.addError("Acc259", e, strSql);
        }
    	return strSql;
	}
}
