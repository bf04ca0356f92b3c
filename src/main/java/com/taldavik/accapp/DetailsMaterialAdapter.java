/*
 * Holds the material lines of a document and edits one line at a time in a dialog. editRow fills
 * the dialog from row[selectRow] and wires listeners that keep quantity, price and total
 * consistent. Picking a material or a unit reloads the price and units. The OK button writes the
 * dialog back into the same row. The other public methods scan the first rowCount rows, skipping
 * null rows and GUIDs in deleteDetailsRow, to total VAT, spread discounts, read back the discount
 * mode, check quantities and warehouse balance, and sum cost.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbMaterials;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class DetailsMaterialAdapter extends BaseAdapter {
	public ArbDbStyleActivity actDetails;
	
	private ArbDbDialog dialogDetails;
	
	public ListView list;
	public boolean isPOS = false;
	/**
	 * Line array shared by every method here; only indexes below rowCount are scanned, and some
	 * loops skip null entries.
	 */
	public ArbDbClass.MaterialItems[] row;
	/**
	 * Divisor applied to prices read from the database or unit list before they are shown, e.g. a
	 * stored price of 100 with currencyVal 4 shows as 25.
	 */
	public double currencyVal = 1;

	/**
	 * Index into row of the line being edited; editRow and the OK handler both read it, so it must
	 * point at a valid row before editRow is called.
	 */
	public int selectRow = -1;
	
	
	private MaterialsEdit editMaterials;
	public boolean isFieldUnity = true;
	public boolean isFieldBarcode = false;
	public boolean isFieldPrice = true;
	public boolean isFieldNotes = true;
	public boolean isFieldVAT = false;
	public boolean isFieldDisc = false;
	public boolean isFieldDiscCelsius = false;
	public boolean isFieldExtra = false;
	public boolean isFieldExtraCelsius = false;
	public boolean isFieldBonusQty = false;
	public boolean isCalVAT = false;
	public boolean isFieldCost = false;
	public boolean isChangePrice = true;
	public boolean isInput = false;
	public boolean isChangePriceTotal = false;
	
	/**
	 * Read in two ways: an empty value makes the OK query select 0 as Price, and the value "0"
	 * makes changeMaterial skip the price lookup.
	 */
	public String priceField = "";
	
	private ArbDBEditText editQty;
	private ArbDBEditText editPrice;
	private ArbDBEditText editTotal;
	private ArbDBEditText editVAT;
	private ArbDBEditText editDisc;
	private ArbDBEditText editDiscCelsius;
	private ArbDBEditText editExtra;
	private ArbDBEditText editExtraCelsius;
	private ArbDBEditText editBonusQty;
	private Spinner spinnerUnity;
	private CostEdit editCost;

	public int rowCount = 0;
	public int sqlCount = 0;
	
	public int rowColor1 = -1;
	public int rowColor2 = -1;
	public int selectColor = -1;
	public int colorNegative = Color.BLACK;
	
	private UnitsAdapter unitsAdapter;
	
	/**
	 * Index of the last used slot in deleteDetailsRow, so -1 means no deleted lines and
	 * isDeleteDetails scans nothing.
	 */
	public int indexDeleteDetails = -1;
	public String[] deleteDetailsRow = new String[1000];
	
	public String custGUID = "00000000-0000-0000-0000-000000000000";
	
	public boolean isAutoWarehouses = true;
	
	/**
	 * Position of the unit currently applied in the spinner, or -1 when no unit has been applied;
	 * the OK handler copies unit data only when it is set.
	 */
	private int posUnity = -1;
	
	/**
	 * Re-entrancy flag for the quantity, price and total watchers: each one writes another field,
	 * and without this flag that write would fire the other watcher in turn.
	 */
	private boolean isChangeDetails = false;
	/**
	 * True while editRow fills the dialog, so the setText, setGUID and setSelection calls made
	 * during setup do not run the change handlers.
	 */
	private boolean isLoadStartRow = true;
	private String guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
	
	public void editRow() {
		try {
			// Returns when the dialog is already open, so a second tap cannot build another dialog
			// over the one being edited.
			if(dialogDetails != null) {
				if(dialogDetails.isShowing()) {
					return;
				}
			}
			isLoadStartRow = true;
			posUnity = -1;
			// Reset so the first material picked after opening is compared in changeMaterial
			// against a fresh value and not against one left over from an earlier edit.
			guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
			
			dialogDetails = new ArbDbDialog(actDetails, R.layout.edit_details_material, R.string.details);
			dialogDetails.gravityTextView(R.id.layoutTexts);
			
			editMaterials = (MaterialsEdit) dialogDetails.findViewById(R.id.editMaterials);
			editMaterials.textViewID = (TextView) dialogDetails.findViewById(R.id.textMaterial);
			editMaterials.priceField = priceField;
			editMaterials.isPOS = isPOS;
			editMaterials.execute(actDetails);
			editMaterials.setGUID(row[selectRow].matGUID);
			
			editCost = (CostEdit) dialogDetails.findViewById(R.id.editCost);
			editCost.execute(actDetails);
			editCost.setGUID(row[selectRow].costGUID);
			
			editQty = (ArbDBEditText) dialogDetails.findViewById(R.id.editQty);
			editQty.setText(ArbDbFormat.qtyNone(row[selectRow].qty));
			// The quantity tag holds the factor of the chosen unit: 1 here and after a material
			// change, and the unit's fact after changeUnity.
			editQty.setTag(1);
			
			editPrice = (ArbDBEditText) dialogDetails.findViewById(R.id.editPrice);
			editPrice.setText(ArbDbFormat.priceNone(row[selectRow].price));

			editTotal = (ArbDBEditText) dialogDetails.findViewById(R.id.editTotal);
			editTotal.setText(ArbDbFormat.priceNone(row[selectRow].qty * row[selectRow].price));
			
			editVAT = (ArbDBEditText) dialogDetails.findViewById(R.id.editVAT);
			editVAT.setText(ArbDbFormat.priceNone(row[selectRow].vat));
			editDisc = (ArbDBEditText) dialogDetails.findViewById(R.id.editDisc);
			editDisc.setText(ArbDbFormat.priceNone(row[selectRow].disc));
			editDiscCelsius = (ArbDBEditText) dialogDetails.findViewById(R.id.editDiscCelsius);
			editDiscCelsius.setText(ArbDbFormat.priceNone(row[selectRow].discCelsius));
			editExtra = (ArbDBEditText) dialogDetails.findViewById(R.id.editExtra);
			editExtra.setText(ArbDbFormat.priceNone(row[selectRow].extra));
			editExtraCelsius = (ArbDBEditText) dialogDetails.findViewById(R.id.editExtraCelsius);
			editExtraCelsius.setText(ArbDbFormat.priceNone(row[selectRow].extraCelsius));
			editBonusQty = (ArbDBEditText) dialogDetails.findViewById(R.id.editBonusQty);
			editBonusQty.setText(ArbDbFormat.priceNone(row[selectRow].bonusQty));
			
			// With price changes locked, the price field is read-only, and the total is also
			// locked for input documents, since editing total would otherwise back-compute the
			// price or quantity.
			if(!isChangePrice) {
				editPrice.setReadOnly();
				if(isInput) {
					editTotal.setReadOnly();
				}
			}
			
			// In these app modes, removing the key listener leaves price and total as display-only
			// fields.
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) {
				editPrice.setKeyListener(null);
				editTotal.setKeyListener(null);
			}
			
			if(!isFieldPrice) {
				dialogDetails.findViewById(R.id.layoutPrice).setVisibility(View.GONE);
				dialogDetails.findViewById(R.id.layoutTotal).setVisibility(View.GONE);
			}
			if(!isFieldNotes) {
				dialogDetails.findViewById(R.id.layoutNotes).setVisibility(View.GONE);
			}
			// VAT is hidden when isCalVAT is set even if the field is enabled, because the OK
			// handler then computes VAT with updateVAT and ignores the field.
			if(!isFieldVAT || isCalVAT) {
				dialogDetails.findViewById(R.id.layoutVAT).setVisibility(View.GONE);
			}
			if(!isFieldDisc) {
				dialogDetails.findViewById(R.id.layoutDisc).setVisibility(View.GONE);
			}
			if(!isFieldDiscCelsius) {
				dialogDetails.findViewById(R.id.layoutDiscCelsius).setVisibility(View.GONE);
			}
			if(!isFieldExtra) {
				dialogDetails.findViewById(R.id.layoutExtra).setVisibility(View.GONE);
			}
			if(!isFieldExtraCelsius) {
				dialogDetails.findViewById(R.id.layoutExtraCelsius).setVisibility(View.GONE);
			}
			if(!isFieldBonusQty) {
				dialogDetails.findViewById(R.id.layoutBonusQty).setVisibility(View.GONE);
			}
			if(!isFieldCost) {
				dialogDetails.findViewById(R.id.layoutCost).setVisibility(View.GONE);
			}


			if(isFieldUnity) {
				spinnerUnity = (Spinner) dialogDetails.findViewById(R.id.spinnerUnity);

				// Fills the spinner before the listener is attached and before the saved unit is
				// selected below.
				reloadUnits(row[selectRow].matGUID);
			}
			else {
				dialogDetails.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
			}
			
			ArbDBEditText editNotes = (ArbDBEditText) dialogDetails.findViewById(R.id.editNotes);
			
			editMaterials.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {

				@Override
				public void onSetGuid(String guidMat, String barcode) {
					// Skips the callback fired by setGUID during setup; only later picks reach
					// changeMaterial.
					if(isLoadStartRow) {
						return;
					}

					Global.addMes("changeMaterial: " + guidMat);
					changeMaterial(guidMat, barcode);
				}
			});

			if(isFieldUnity) {
				spinnerUnity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
						if(isLoadStartRow) {
							return;
						}

						changeUnity(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				// Selects the unit whose name matches the saved line, and records its position in
				// posUnity so changeUnity does not reapply its price. The loop has no break, so
				// the last matching name wins.
				for (int i = 0; i < unitsAdapter.rowCount; i++) {
					if(unitsAdapter.row[i].name.equals(row[selectRow].unityName)) {
						posUnity = i;
						spinnerUnity.setSelection(i);
					}
				}
			}
			
			editNotes.setText(row[selectRow].notes);
			
			editQty.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					if(isLoadStartRow) {
						return;
					}
					
					if (isChangeDetails == true) {
						return;
					}

					// qty times price goes into total; the flag stops the total watcher from then
					// recomputing qty or price from that value.
					isChangeDetails = true;
					double qty = editQty.getDouble();
					double price = editPrice.getDouble();
					double total = qty * price;
					Global.addMes("qty: " + Double.toString(qty));
					Global.addMes("price: " + Double.toString(price));
					Global.addMes("total: " + Double.toString(total));

					editTotal.setText(ArbDbFormat.priceNone(total));

					isChangeDetails = false;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {							
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {							
				}
			});
			editPrice.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					if(isLoadStartRow) {
						return;
					}
					
					if (isChangeDetails == true) {
						return;
					}

					isChangeDetails = true;
					double total = editQty.getDouble() * editPrice.getDouble();
					editTotal.setText(ArbDbFormat.priceNone(total));
					
					isChangeDetails = false;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {							
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {							
				}
			});
			editTotal.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					if(isLoadStartRow) {
						return;
					}
					
					if (isChangeDetails == true) {
						return;
					}

					// Total edits are turned back into one of the other two fields, chosen by
					// isChangePriceTotal. For example, with qty 4 and total 10 the price becomes
					// 2.5; otherwise, with price 2 and total 10 the quantity becomes 5. A zero
					// divisor leaves both fields as they are.
					isChangeDetails = true;

					if (isChangePriceTotal) {
						double qty = editQty.getDouble();
						double total = editTotal.getDouble();
						if(qty != 0) {
							editPrice.setText(ArbDbFormat.priceNone(total / qty));
						}
					}
					else {
						double price = editPrice.getDouble();
						double total = editTotal.getDouble();
						if(price != 0) {
							editQty.setText(ArbDbFormat.qtyNone(total / price));
						}
					}


					isChangeDetails = false;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {							
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {						
				}
			});
			
			// Button tags pick the action in row_clicker: 1 saves and closes, 0 only closes.
			Button button = (Button) dialogDetails.findViewById(R.id.buttonOK);
			button.setTag(1);
			button.setOnClickListener(new row_clicker());
			button = (Button) dialogDetails.findViewById(R.id.buttonCancel);
			button.setTag(0);
			button.setOnClickListener(new row_clicker());
			
			dialogDetails.setCanceledOnTouchOutside(false);
			dialogDetails.show();
			
			// Cleared only after show, so from this point on user edits reach the handlers.
			isLoadStartRow = false;
		}
		catch(Exception ex) {
			Global.addError("Acc701", ex);
		}
	}
	
	/**
	 * Applies a newly chosen material: it loads its price from the Materials table, resets
	 * quantity to 1, reloads the units and selects the unit whose barcode matches the scanned
	 * barcode. Repeated callbacks for the same GUID are ignored.
	 */
	private void changeMaterial(String guidMat, String barcode) {
		if(guidHoldMaterial.equals(guidMat)) {
			return;
		}

		guidHoldMaterial = guidMat;
		posUnity = -1;
		double price = 0;
		try {
			// A failed lookup is logged and the price stays 0, so the fields below are still
			// reset.
			if(!priceField.equals("0")) {
				price = Global.conSync().getValueDouble("Materials", priceField, "GUID = '" + guidMat + "'", 0);
			}
		}
		catch(Exception ex) {
			Global.addError("Acc491", ex);
		}
		try {
			editPrice.setText(ArbDbFormat.priceNone(price / currencyVal));
			editQty.setText(ArbDbFormat.qtyNone(1));
			editQty.setTag(1);

			reloadUnits(guidMat);
			
			// reloadUnits already selected the default unit; a barcode match then replaces it, and
			// the first match wins.
			if(isFieldUnity) {
				if(unitsAdapter != null) {
					for(int i = 0; i < unitsAdapter.rowCount; i++) {
						if(unitsAdapter.row[i].barcode.equals(barcode)) {
							spinnerUnity.setSelection(i);
							break;
						}
					}
				}
			}

		}
		catch(Exception ex) {
			Global.addError("Acc491", ex);
		}
	}
	
	/**
	 * Builds a new unit list for the material and selects its default row. Position 0 is what the
	 * spinner starts on, so it is not set again.
	 */
	private void reloadUnits(String guidMat) {
		if (isFieldUnity == false) {
			return;
		}

		try {
			unitsAdapter = new UnitsAdapter(actDetails, guidMat, priceField, custGUID);
			spinnerUnity.setAdapter(unitsAdapter);
			if (unitsAdapter.rowDef != 0) {
				spinnerUnity.setSelection(unitsAdapter.rowDef);
			}
		}
		catch(Exception ex) {
			Global.addError("Acc510", ex);
		}
	}
	
	/**
	 * Applies the spinner's unit: it stores its factor in the quantity tag and shows its price
	 * converted by currencyVal. The price is kept when the unit's fact or price is 0.
	 */
	private void changeUnity(int position) {
		if(posUnity == position) {
			return;
		}
		
		if(unitsAdapter == null) {
			return;
		}

		posUnity = position;

		double price = unitsAdapter.row[position].price;
		double fact = unitsAdapter.row[position].fact;
		editQty.setTag(fact);

		if(fact != 0 && price != 0) {
			editPrice.setText(ArbDbFormat.priceNone(price / currencyVal));
		}
	}
	
	/**
	 * Linear search of the deleted-line GUIDs up to indexDeleteDetails inclusive; it returns the
	 * slot index or -1, and any exception is logged and also gives -1.
	 */
	public int isDeleteDetails(String lGUID) {
		try {
			for (int i = 0; i <= indexDeleteDetails; i++) {
				if(deleteDetailsRow[i].equals(lGUID)) {
					return i;
				}
			}
		}
		catch(Exception ex) {
			Global.addError("Acc220", ex);
		}
		return -1;
	}
	
	/**
	 * Sums VAT over live lines in two passes: first the lines whose VAT and quantity have opposite
	 * signs, then those whose signs match. Lines with zero VAT or zero quantity add nothing.
	 * Example: VAT -2 with qty 3 plus VAT 5 with qty 1 gives 3.
	 */
	public double getVatItems() {
		double result = 0;
		try {
			for (int i = 0; i < rowCount; i++) {
				if(row[i] == null) {
					continue;
				}
				
				if(isDeleteDetails(row[i].guid) != -1) {
					continue;
				}
				
				if(row[i].vat < 0 && row[i].qty > 0) {//مبلغ مالیات محاسبه شده برای کل کالاهای دارای مالیات منفی و تعداد مثبت 
					result += row[i].vat;
				}
				if(row[i].vat > 0 && row[i].qty < 0) {//مبلغ مالیات محاسبه شده برای کل کالاهای دارای مالیات مثبت و تعداد منفی 
					result += row[i].vat;
				}
			}
		}
		catch(Exception ex) {
			Global.addError("Acc740", ex);
		}
		try {
			for (int i = 0; i < rowCount; i++) {
				if(row[i] == null) {
					continue;
				}
				
				if(isDeleteDetails(row[i].guid) != -1) {
					continue;
				}
				
				if(row[i].vat > 0 && row[i].qty > 0) {//مبلغ مالیات محاسبه شده برای کل کالاهای دارای مالیات مثبت و تعداد مثبت 
					result += row[i].vat;
				}
				if(row[i].vat < 0 && row[i].qty < 0) {//مبلغ مالیات محاسبه شده برای کل کالاهای دارای مالیات منفی و تعداد منفی 
					result += row[i].vat;
				}
			}
		}
		catch(Exception ex) {
			Global.addError("Acc741", ex);
		}
		return result;
	}
	
	/**
	 * Spreads an invoice discount over live lines. As a percent, price 10 and qty 3 with disc 5
	 * give a line discount of 1.5. As an amount, line values 30 and 20 (total 50) with disc 10
	 * give a rate of 0.2, so the lines get 6 and 4 and their percent is cleared.
	 */
	public void updateDiscTable(double disc, boolean isDiscCelsius) {
		if(isDiscCelsius) {
			for (int i = 0; i < rowCount; i++) {
				if(row[i] == null) {
					continue;
				}
				
				if(isDeleteDetails(row[i].guid) != -1) {
					continue;
				}
				
				row[i].disc = row[i].price * row[i].qty * disc / 100;
				row[i].discCelsius = disc;
				if(isCalVAT) {
					row[i].updateVAT(true);
				}
	
			}
		}
		else {
			double totalDetails = 0;
			for (int i = 0; i < rowCount; i++) {
				if(row[i] == null) {
					continue;
				}
				
				if(isDeleteDetails(row[i].guid) != -1) {
					continue;
				}
				
				totalDetails += row[i].price * row[i].qty;
			}
			
			// An all-zero or empty table has no base to divide by, so nothing changes and refresh
			// is not called.
			if(totalDetails == 0) {
				return;
			}
			
			double discRate = disc / totalDetails;
			for (int i = 0; i < rowCount; i++) {
				if(row[i] == null) {
					continue;
				}
				
				if(isDeleteDetails(row[i].guid) != -1) {
					continue;
				}
				
				row[i].discCelsius = 0;
				row[i].disc = row[i].price * row[i].qty * discRate;
				if(isCalVAT) {
					row[i].updateVAT(true);
				}
			}
		}
		refresh();
	}
	
	/**
	 * Reads back the discount mode from the lines. A positive line percent wins and is reported as
	 * a rate; the last such line scanned gives the value. Otherwise, a positive sum of line
	 * discounts is reported as an amount. If neither holds, the default with isEnable false is
	 * returned.
	 */
	public ResDiscTable setDiscTable() {
		ResDiscTable res = new ResDiscTable();
		double disCel = 0;
		for (int i = 0; i < rowCount; i++) {
			if(row[i] == null) {
				continue;
			}
			
			if(isDeleteDetails(row[i].guid) != -1) {
				continue;
			}
			
			if(row[i].discCelsius > 0) {
				disCel = row[i].discCelsius;
			}
		}
		
		if(disCel > 0) {
			res.disc = disCel;
			res.isRate = true;
			res.isEnable = true;
			return res;
		}
		
		double disc = 0;
		for (int i = 0; i < rowCount; i++) {
			if(row[i] == null) {
				continue;
			}
			
			if(isDeleteDetails(row[i].guid) != -1) {
				continue;
			}
			
			disc += row[i].disc;
		}
		
		if(disc > 0) {
			res.disc = disc;
			res.isRate = false;
			res.isEnable = true;
			return res;
		}
		
		return res;
	}
	
	/**
	 * Returns true and names the first line with a negative quantity; a true result is paired with
	 * the message telling the user the invoice cannot be saved.
	 */
	public boolean checkNegativeQty() {
		try {
			for (int i = 0; i < rowCount; i++) {
				if(row[i].qty < 0) {
					Global.showMes(Global.getLang(R.string.mes_invoice_cannot_saved_negative_qty) + " \"" + row[i].matName + "\"");
					return true;
				}
			}
		}
		catch(Exception ex) {
			Global.addError("Acc681", ex);
		}
		
		return false;
	}
	
	/**
	 * Passes at once for input documents or when either warehouse setting is off. Otherwise each
	 * new line whose balance check fails gets its own message, and the result becomes false
	 * without stopping the scan.
	 */
	public boolean checkBalance() {
		if(isInput) {
			return true;
		}
		if(!Setting.isMatWarehouseAuto) {
			return true;
		}
		if(!Setting.isMatWarehouseAllow) {
			return true;
		}
		boolean result = true;
		try {
			for (int i = 0; i < rowCount; i++) {
				if(row[i].isCheckBalance()) {
					continue;
				}
				
				if(!row[i].isNew) {
					continue;
				}
				
				Global.showMes(Global.getLang(R.string.mes_amount_material_warehouses_negative) + " \"" + row[i].matName + "\"");
				
				result = false;
			}
		}
		catch(Exception ex) {
			Global.addError("Acc681", ex);
		}
		
		return result;
	}
	
	/**
	 * Adds quantity times unit factor times unit cost for each live, non-zero line. For example,
	 * qty 2 with fact 12 at cost 0.5 adds 12.
	 */
	public double getCostBill(String fiscalDate) {
		double result = 0;
		try {
			for (int i = 0; i < rowCount; i++) {
				if(isDeleteDetails(row[i].guid) != -1) {
					continue;
				}
				
				if(row[i].qty == 0) {
					continue;
				}
				
				result += (row[i].qty * row[i].fact * ArbDbMaterials.getCost(row[i].matGUID, 5, true, "2000-01-01", fiscalDate));
			}
		}
		catch(Exception ex) {
			Global.addError("Acc680", ex);
		}
		return result;
	}
	
	public int getCount() {
		return 0;
	}
	
	public Object getItem(int position) {		
		return null;
	}
	
	public long getItemId(int position) {		
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	public void reloadTotal() {
		
	}
	
	public void refresh() {
	
	}
	
	public void sendCustomer() {	
	
	}
	
	/**
	 * Click handler for both dialog buttons, which are told apart by the Integer tag set in
	 * editRow.
	 */
	private class row_clicker implements View.OnClickListener {
		public void onClick(View v) {
			try {
				if((Integer) v.getTag() == 1) {
					String matGUID = editMaterials.getGUID();
					if(matGUID.equals("00000000-0000-0000-0000-000000000000")) {
						Global.showMes(R.string.meg_check_material);
						return;
					}
					
					// Reloads the chosen material's name, barcode and tax from the database, so
					// the row matches the material picked in the dialog.
					String sql = " select Materials.GUID, Materials." + Global.getFieldName() + " as Name, Materials.Barcode, ";
					if(priceField.equals("")) {
						sql += " 0 as Price ";
					}
					else {
						sql += priceField + " as Price ";
					}
					sql += " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType ";
					sql += " from Materials ";
					sql += " left join Taxes on Taxes.GUID = Materials.TaxGUID ";			
					sql += " where Materials.GUID = '" + matGUID + "' ";
					ArbDbCursor rs = null;
					try {
						rs = Global.conSync().rawQuery(sql);
						rs.moveToFirst();
						if(!rs.isAfterLast()) {
							row[selectRow].matGUID = rs.getGuid("GUID");
							row[selectRow].matName = rs.getStr("Name");
							row[selectRow].barcode = rs.getStr("Barcode");
							
							row[selectRow].taxName = rs.getStr("TaxName");
							row[selectRow].taxPrice = rs.getDouble("TaxPrice");
							row[selectRow].taxType = rs.getInt("TaxType");
							
							if(isCalVAT) {
								row[selectRow].updateVAT(true);
							}
						}
					} 
					finally {
						if (rs != null) {
							rs.close();
						}
					}
					
					row[selectRow].qty = editQty.getDouble();
					row[selectRow].price = editPrice.getDouble();
					// A chosen unit overrides the barcode just read from Materials with the unit's
					// own barcode.
					if(posUnity != -1) {
						row[selectRow].unityID = unitsAdapter.row[posUnity].id;
						row[selectRow].fact = unitsAdapter.row[posUnity].fact;
						row[selectRow].unityName = unitsAdapter.row[posUnity].name;
						row[selectRow].barcode = unitsAdapter.row[posUnity].barcode;
					}
					
					
					double disCel = editDiscCelsius.getDouble();
					double extraCel = editExtraCelsius.getDouble();

					double disc = editDisc.getDouble();
					double extra = editExtra.getDouble();

					double total = editTotal.getDouble();

					// A non-zero percent overrides the typed amount and is applied to the dialog
					// total; for example, a total of 200 at 10 percent gives a discount of 20. The
					// extra charge works the same way.
					if (disCel != 0) {
						disc = total * disCel / 100;
					}
					if (extraCel != 0) {
						extra = total * extraCel / 100;
					}

					row[selectRow].disc = disc;
					row[selectRow].discCelsius = editDiscCelsius.getDouble();
					row[selectRow].extra = extra;
					row[selectRow].extraCelsius = editExtraCelsius.getDouble();
					row[selectRow].bonusQty = editBonusQty.getDouble();
					// The second updateVAT call runs after quantity, price and discount are
					// stored, so the VAT reflects the edited values.
					if (isCalVAT) {
						row[selectRow].updateVAT(true);
					} else {
						row[selectRow].vat = editVAT.getDouble();
					}
					
					ArbDBEditText editNotes = (ArbDBEditText) dialogDetails.findViewById(R.id.editNotes);
					row[selectRow].costText = editCost.getStr();
					row[selectRow].costGUID = editCost.getGUID();
					row[selectRow].notes = editNotes.getStr();
					
					// Totals, customer display and list refresh run before dismiss, so they see
					// the updated row.
					reloadTotal();
					
					sendCustomer();
					
					refresh();
					
					dialogDetails.dismiss();
				} 
				else {
					dialogDetails.dismiss();
				}
				
				if(actDetails != null) {
					actDetails.hideKeyboard();
				}
			}	
			catch(Exception ex) {
				Global.addError("Acc765", ex);
			}
		}
	}
	
	/**
	 * Result of setDiscTable: isEnable tells whether any discount was found, and isRate tells
	 * whether disc is a percent or an amount.
	 */
	public static class ResDiscTable {
		public boolean isEnable = false;
		public double disc = 0;
		public boolean isRate = true;
	}
}
