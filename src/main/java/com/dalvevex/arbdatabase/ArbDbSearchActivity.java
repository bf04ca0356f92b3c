/*
 * Gives activities derived from ArbDbChangeActivity a searchable pick list. dialogSearch opens a
 * dialog, builds a SELECT from the configurable field names, fills a list with the results and
 * re-queries after every text edit. Subclasses set tableName and the field names, may override
 * getwhereAdapter to add a filter, and override getRecord to receive the chosen row's number and
 * GUID. With isSearchButton set, the text box is hidden and a box adapter is used; otherwise a
 * list adapter handles item clicks. An optional barcode button scans with request code 6 and
 * writes the result into the search box, which triggers a new query.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbSearchActivity extends ArbDbChangeActivity {
	private ArbDbDialog dialogSearch;
	private ListView listSearch;
	
	/**
	 * Selects box mode: the search box is hidden, keyboard input is suppressed and ArbDbBoxAdapter
	 * is used instead of ArbDbSearchAdapter.
	 */
	public boolean isSearchButton = false; 

	public class DeleteTables{
		String tableName = "";
		String fieldName = "";
	}
	/**
	 * Must be allocated by the caller before addDeleteTable. That method stores into index i, so a
	 * null or too-short array throws.
	 */
	public DeleteTables[] deleteTable;

	public String tableName = "";

	/**
	 * Source columns mapped by getField to fixed aliases. Setting one to empty makes it select the
	 * literal '' under that alias instead.
	 */
	public String numberField = "Number";
	public String guidField = "GUID";
	public String codeField = "Code";
	public String nameField = "Name";
	public String latinNameField = "LatinName";
	public String holdField = "";
	/**
	 * Extra SQL condition ANDed after the grouped search test. It is inserted verbatim.
	 */
	public String whereField = "";

	public String whereNumField = "";
	
	/**
	 * Extra columns that match the search text only by exact equality, not LIKE.
	 */
	public String searchField1 = "";
	public String searchField2 = "";
	public String searchField3 = "";
	public String searchField4 = "";
	public String searchField5 = "";

	public boolean isBarcodeSearch = false;
	public boolean isBarcodeSearchCard = false;

	public void addDeleteTable(int i, String tableName){
		addDeleteTable(i, tableName, "");
	}
	
	public void addDeleteTable(int i, String tableName, String fieldName){
		deleteTable[i] = new DeleteTables();
		deleteTable[i].tableName = tableName;
		deleteTable[i].fieldName = fieldName;
	}
	
	/**
	 * Always produces five columns in the order Number, Code, Name, GUID, Hold, so adapters can
	 * read them by alias. With the defaults it gives Number as Number, Code as Code, Name as Name,
	 * GUID as GUID and '' as Hold. Name becomes LatinName when isUseLatinName is set and
	 * latinNameField is non-empty.
	 */
	private String getField() {
		String result = "";
		try {
			if (!numberField.equals("")) result = numberField + " as Number"; 
				else result += "''" + " as Number";
			
			if (!codeField.equals("")){
				if (!result.equals("")) result += " , ";
				result += codeField + " as Code";	
			}else{
				if (!result.equals("")) result += " , ";
				result += "''" + " as Code";
			}
			
			if (ArbDbSetting.isUseLatinName && !latinNameField.equals("")){
				if (!result.equals("")) result += " , ";
				result += latinNameField + " as Name ";
			}else if (!nameField.equals("")){
				if (!result.equals("")) result += " , ";
				result += nameField + " as Name ";
			}else{
				if (!result.equals("")) result += " , ";
				result += "''" + " as Name";
			}
			
			if (!guidField.equals("")) {
				if (!result.equals("")) result += " , ";
				result += guidField + " as GUID ";
			}else {
				if (!result.equals("")) result += " , ";
				result += "''" + " as GUID";
			}
			
			if (!holdField.equals("")) {
				if (!result.equals("")) result += " , ";
				result += holdField + " as Hold ";
			} else {
				if (!result.equals("")) result += " , ";
				result += "''" + " as Hold";
			}
			
		} catch (Exception e) {
			ArbDbGlobal.addError("DB023" , e);
		}
		return result;
	}
	
	public void closeDialogSearch(){
		if (dialogSearch != null){
			if (dialogSearch.isShowing()) dialogSearch.dismiss();
		}
	}

	/**
	 * Returns false and does nothing if a dialog is already showing. Otherwise it builds a new
	 * dialog and returns true, even when no rows matched. In that case the dialog is dismissed and
	 * cleared, so later scan results are ignored.
	 */
	public boolean dialogSearch(String value) {
		try {
			if (dialogSearch != null){
				if (dialogSearch.isShowing()) return false;
			}
			dialogSearch = new ArbDbDialog(this,R.layout.arb_db_search_table, 0);
			if (isSearchButton) {
				dialogSearch.hideKeyboard();
				dialogSearch.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
			}

			// The barcode button appears for card search, or for barcode search when invoices
			// print a QR code or a barcode.
			if (isBarcodeSearchCard || (isBarcodeSearch && (ArbDbSetting.isPrintQrInvoice || ArbDbSetting.isPrintBarcodeInvoice))){
				ImageView img = (ImageView) dialogSearch.findViewById(R.id.imageBarcode);
				img.setVisibility(View.VISIBLE);
				img.setOnClickListener(new barcode_click());
			}
			
			final ArbDBEditText editSearch = (ArbDBEditText) dialogSearch.findViewById(R.id.editArbSearch);
			editSearch.setText(value);
			listSearch = (ListView)dialogSearch.findViewById(R.id.listArbSearch);
					
		
					editSearch.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							// Every edit reruns the whole query and replaces the list adapter.
							setAdapterSearch(editSearch.getStr());
						}
					});
	
				
			dialogSearch.setCanceledOnTouchOutside(true);

			// The first population decides whether the dialog is shown at all.
			int count = setAdapterSearch(value);
			
			if (count > 0) {
				dialogSearch.show();
				hideKeyboard();
			}else{
				ArbDbGlobal.showMes(R.string.meg_no_details);
				dialogSearch.dismiss();
				dialogSearch=null;
			}
			
			return true;
		} catch (Exception e) {
			ArbDbGlobal.addError("DB024" , e);
			return false;
		}
		
	}

	private class barcode_click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				// request code 6 is handled in onActivityResult
				ArbDbGlobal.openBarcode(ArbDbSearchActivity.this, 6);
			} catch (Exception e) {
				ArbDbGlobal.addError("DB200",e);
			}
		}
	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 6 matches the one sent by barcode_click.
		if (requestCode == 6) {
			try {
				if (resultCode == RESULT_OK) {
					if (dialogSearch == null) return;
					ArbDBEditText edit = (ArbDBEditText) dialogSearch.findViewById(R.id.editArbSearch);
					String contents = data.getStringExtra("SCAN_RESULT");
					contents = contents.trim();
					
					// For a 9-character scan, a nonzero int from StrToInt replaces the text with
					// Integer.toString of that value, and zero keeps the trimmed scan. Setting the
					// text fires afterTextChanged, which re-queries.
					if (contents.length() == 9){
						int result = ArbConvert.StrToInt(contents);
						if (result != 0) edit.setText(Integer.toString(result));
						else edit.setText(contents.trim());
					}else{
						edit.setText(contents.trim());
					}
					
				} else if (resultCode == RESULT_CANCELED) {
					ArbDbGlobal.showMes(R.string.cancel_barcode);
				}
			} catch (Exception e) {
				ArbDbGlobal.addError("DB154",e);
			}
		}
		
	}

	/**
	 * Builds select <fields> from <table> where ( <name, code and searchField tests> ) [and
	 * whereField] [and getwhereAdapter()] order by <name>. For example, value "ab" with only a
	 * name field gives a where clause of (Name LIKE '%ab%') ordered by Name. Returns "" if
	 * building fails.
	 */
	public String getSqlAdapter(String value) {
		try {
			// escape single quotes so the search text stays inside the SQL literals
			if (value != null) value = value.replace("'", "''");
		
			String nameField = this.nameField;
			// This local override is used for both the LIKE test and the order by clause, so
			// sorting follows the displayed name.
			if (ArbDbSetting.isUseLatinName && !latinNameField.equals("")) nameField = latinNameField;
			 
			String sqladapter = " (" + nameField + " LIKE '%" + value + "%') ";
			if (!codeField.equals("")) {
				 sqladapter += " or (" + codeField + " LIKE '%" + value + "%') " ;
				 // Matches the exact value against the expression sumFieldString builds from the
				 // code field, the '-' literal and the name field.
				 sqladapter += " or (" + ArbDbGlobal.con().sumFieldString(codeField, "'-'" ,nameField) + " = '" + value + "') " ;
			}
			// The searchField matches join the grouped name and code test; whereField and
			// getwhereAdapter are appended after the closing parenthesis.
			if(!searchField1.equals("")) sqladapter += " or (" + searchField1 + " = '" + value + "')";
			if(!searchField2.equals("")) sqladapter += " or (" + searchField2 + " = '" + value + "')";
			if(!searchField3.equals("")) sqladapter += " or (" + searchField3 + " = '" + value + "')";
			if(!searchField4.equals("")) sqladapter += " or (" + searchField4 + " = '" + value + "')";
			if(!searchField5.equals("")) sqladapter += " or (" + searchField5 + " = '" + value + "')";
			
			sqladapter = " where ( " + sqladapter + " ) ";
			
			if (!whereField.equals("")) sqladapter += " and " + whereField;
			
			sqladapter = " select " + getField() + " from " + tableName + " " + sqladapter;
	
			String whereAdapter = getwhereAdapter();
			if (!whereAdapter.equals("")) sqladapter = sqladapter + " and " + whereAdapter;
			sqladapter = sqladapter + " order by " + nameField;
	
			return sqladapter;
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB175", ex);
		}
		return "";
	}
	
	/**
	 * Routes a selection from either adapter to getRecord and serves as the override point for
	 * click handling.
	 */
	public void clickGetRecord(final int number , final String GUID) {
		getRecord(number, GUID);
	}

	/**
	 * Returns the adapter's rowCount. On an exception it shows a toast and returns 0, which makes
	 * dialogSearch dismiss the dialog.
	 */
	private int setAdapterSearch(String value) {
		try {
			String sql = getSqlAdapter(value);
			int count = 0;
			if (!isSearchButton) {
				final ArbDbSearchAdapter adapter = getDBSearchAdapter(null, dialogSearch, sql);
				
				listSearch.setAdapter(adapter);
				listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// A null row slot is ignored, so clicking it neither selects nor closes
						// the dialog.
						if (adapter.row[position] != null) {
							clickGetRecord(adapter.row[position].number, adapter.row[position].guid);
							dialogSearch.dismiss();
						}
					}
				});
				
				count = adapter.rowCount;
			} else {
				ArbDbBoxAdapter adapter = getDBBoxAdapter(null, dialogSearch, sql);
				listSearch.setAdapter(adapter);
				count = adapter.rowCount;
			}
			return count;
		} catch (Exception e) {
			Toast.makeText(this, " Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
			ArbDbGlobal.addError("DB025" , e);
			return 0;
		} 
	}
	
	/**
	 * setAdapterSearch always passes null for the activity.
	 */
	public ArbDbSearchAdapter getDBSearchAdapter(ArbDbStyleActivity activity, Dialog dialog, String sql) {
		return new ArbDbSearchAdapter(activity, dialog, ArbDbGlobal.con(), sql);
	}
	
	public ArbDbBoxAdapter getDBBoxAdapter(ArbDbStyleActivity activity, Dialog dialog, String sql) {
		ArbDbBoxAdapter adapter = new ArbDbBoxAdapter();
		// Passes the nameField field itself, not the Latin-name substitute that getSqlAdapter may
		// use.
		adapter.execute(activity, dialog , ArbDbGlobal.con(), sql , ArbDbSetting.isShowCode, ArbDbConst.defPath , nameField, -1, ArbDbSetting.isShowImageCard);
		adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
			@Override
			public void onSetRow(ArbDbClass.ArRow row) {
				clickGetRecord(row.number, row.guid);
				dialogSearch.dismiss();
			}
		});
		return adapter;
	}
	
	/**
	 * Does nothing by default; subclasses override it to load the chosen record.
	 */
	public void getRecord(final int number, final String GUID){
		
	}

	/**
	 * An empty result adds no filter. A non-empty one is ANDed after whereField.
	 */
	public String getwhereAdapter(){
		return "";
	}
		
}
