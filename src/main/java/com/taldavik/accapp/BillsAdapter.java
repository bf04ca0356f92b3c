/*
 * Shows the line items of one bill in a ListView and writes them back to the item table. The
 * constructor loads the saved rows through excute and fillSQL. fillSQL turns stored base-unit
 * quantities and stored prices into the chosen unit and the bill currency, and saveDetails
 * reverses both conversions when it deletes and re-inserts the rows. A GUID list held in the
 * superclass marks rows for deletion; remove_click toggles a mark, and getView, the totals and
 * saveDetails all skip or highlight marked rows. The row array, rowCount, sqlCount and selectRow
 * are shared state read by every method.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class BillsAdapter extends DetailsMaterialAdapter {
	
	/**
	 * Owning screen: supplies the layout inflater and the UI thread, and recalculates bill totals
	 * after a removal.
	 */
	private BillsBase act;
	/**
	 * Table that every SELECT, INSERT and DELETE here targets; the constructor replaces it with
	 * any nonempty name it is given.
	 */
	private String tableName = "BillItems";
	
	/**
	 * Holder cached in each inflated row's tag, so getView looks up the child views once per
	 * inflated view rather than on every bind.
	 */
	private class LayoutView {
    	TextView  textNumber;
        TextView  textName;
        TextView  textQty;
        TextView  textPrice;
        TextView  textTotal;
        TextView  textUnity;
        TextView  textNotes;
        TextView  textVAT;
        TextView  textDisc;
        TextView  textCost;
        TextView  textDiscCelsius;
        TextView  textExtra;
        TextView  textExtraCelsius;
        TextView  textBonusQty;
        ImageView imageRemove;
        LinearLayout linearRemove;
        //**************
        public void setTextColor(int color) {
        	// Repaints all fourteen text columns; the remove image keeps its own colours.
        	textNumber.setTextColor(color);
        	textName.setTextColor(color);
        	textQty.setTextColor(color);
        	textPrice.setTextColor(color);
        	textUnity.setTextColor(color);
        	textTotal.setTextColor(color);
        	textNotes.setTextColor(color);
        	textVAT.setTextColor(color);
        	textDisc.setTextColor(color);
        	textDiscCelsius.setTextColor(color);
        	textExtra.setTextColor(color);
        	textExtraCelsius.setTextColor(color);
        	textBonusQty.setTextColor(color);
        	textCost.setTextColor(color);
        }
        //**************
        public void setBackgroundColor(int color) {
        	// The remove strip is painted along with the texts so a selected or marked row is
        	// coloured across its full width.
        	linearRemove.setBackgroundColor(color);
        	textNumber.setBackgroundColor(color);
        	textName.setBackgroundColor(color);
        	textQty.setBackgroundColor(color);
        	textPrice.setBackgroundColor(color);
        	textUnity.setBackgroundColor(color);
        	textTotal.setBackgroundColor(color);
        	textNotes.setBackgroundColor(color);
        	textVAT.setBackgroundColor(color);
        	textDisc.setBackgroundColor(color);
        	textDiscCelsius.setBackgroundColor(color);
        	textExtra.setBackgroundColor(color);
        	textExtraCelsius.setBackgroundColor(color);
        	textBonusQty.setBackgroundColor(color);
        	textCost.setBackgroundColor(color);
        }
        //**************
    }
	
	/**
	 * Copies the pattern's column and VAT flags before loading, because fillSQL reads isFieldCost
	 * to decide whether to join the Cost table.
	 */
	public BillsAdapter(final BillsBase act, final ListView list, final ArbDbClass.MaterialItems[] row, String billGUID, String priceField, ArbDbClass.BillsPatterns pattern, String tableName, String custGUID, double currencyVal, boolean isChangePrice) {
		super();
		// An empty tableName keeps the default table.
		if(!tableName.equals("")) {
			this.tableName = tableName;
		}
		this.custGUID        = custGUID;
		this.isFieldUnity    = pattern.isFieldUnity;
		this.isFieldPrice    = pattern.isFieldPrice;
		this.isFieldNotes    = pattern.isFieldNotes;
		this.isFieldVAT      = pattern.isFieldVAT;
		
		this.isFieldBonusQty = pattern.isFieldBonusQty;
		this.isFieldDisc     = pattern.isFieldDisc;
		this.isFieldDiscCelsius = pattern.isFieldDiscCelsius;
		this.isFieldExtra    = pattern.isFieldExtra;
		this.isFieldCost     = pattern.isFieldCost;
		this.isFieldExtraCelsius = pattern.isFieldExtraCelsius;
		
		this.isCalVAT    = pattern.isCalVAT;
    	this.priceField  = priceField;
    	this.isInput     = pattern.isInput;
		this.isChangePrice = isChangePrice;
		this.list        = list;   
		this.act         = act;
		this.actDetails  = act;
		this.currencyVal = currencyVal;
    	//****** ألوان
    	rowColor1 = Global.getRowDefaultColor();
    	// Pattern colours replace the defaults only when at least one of them is not -1; in that
    	// case both pattern values are used, even if one of them is -1.
    	if(pattern.color1 != -1 || pattern.color2 != -1) {
    		rowColor1 = pattern.color1;
    		rowColor2 = pattern.color2;
    	}
    	selectColor = Global.getRowSelectColor();
    	colorNegative = act.getResources().getColor(R.color.arb_db_mat_negative);
    	// -1 means no row is selected, so no row gets selectColor until the first tap.
    	selectRow = -1;
    	//********* تعريف الجدول
    	clearDeleteDetails();
    	// A length of 0 appends nothing, so the adapter starts with exactly the rows stored for
    	// billGUID.
    	excute(row, 0, billGUID, true, custGUID, currencyVal);
    	
    	// The first tap on a row selects and highlights it; a second tap on the already selected
    	// row opens it for editing through editRow.
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int arg2, long arg3) {
				try {
					if(selectRow != arg2) {
		    			selectRow = arg2;
		    			refresh();
		    		} else {
		    			//**** تعديل
		    			editRow();
		    		}
				} catch (Exception ex) {
    	    		Global.addError("Acc041", ex);
    	    	}
			}
		});
	}
	
	/**
	 * Rebuilds the row array. Stored rows come from the database (isFillSQL) or are kept from the
	 * current array (fillHOLD), and then the first length entries of row are appended. j is the
	 * index of the last slot filled so far. Example: fillSQL finds 3 stored rows and returns 2;
	 * with length 2 the new items go to slots 3 and 4, numbered 4 and 5.
	 */
	public void excute(ArbDbClass.MaterialItems[] row, int length, String billGUID, boolean isFillSQL, String custGUID, double currencyVal) {
		try {
			this.custGUID    = custGUID;
	        int j = -1;
	        // For the all-zero GUID no stored rows are read, and the array holds only the incoming
	        // items.
	        if(!billGUID.equals("00000000-0000-0000-0000-000000000000")) {
	        	//***** دالة تعبئة الجدول من داتا بيس أو من مصفوفة
	        	if(isFillSQL) {
	        		// fillSQL and fillHOLD both size the array as sqlCount + length, so the
	        		// appended items always have room after the stored rows.
	        		j = fillSQL(billGUID, length, currencyVal);
	        	} else {
	        		j = fillHOLD(length);
	        	}
	        } else {
	        	rowCount = length;
	    		this.row = new ArbDbClass.MaterialItems[rowCount];	
	        }
	        
	        // Incoming objects are stored by reference, not copied, and each one gets a new
	        // display number and the isNew flag.
	        for(int i=0; i < length; i++) {
	        	j++;
	        	this.row[j] = row[i];
	        	this.row[j].number = j + 1;
	        	this.row[j].isNew  = true;
	        }
        
		} catch (Exception ex) {
    		Global.addError("Acc041", ex);
    	}
	}
	
	/**
	 * Loads the bill's stored item rows into a freshly sized array and returns the index of the
	 * last row filled (-1 if none). sqlCount is set to the number of stored rows, which fillHOLD
	 * depends on later.
	 */
	public int fillSQL(String guid, int length, double currencyVal) {
		int j = -1;
		try {
			// The two CASE expressions choose the name and the conversion factor of the item's
			// unit: Unity 1 to 4 map to Unit2 to Unit5, and any other value maps to the base unit
			// with factor 1.
			String sql = " select it.Number as Number, "
	                   + "Materials.Qty as Warehouse, "
	                   + "it.Printer, "
	                   + "it.GUID as GUID, "
	                   + "it.MaterialGUID as MaterialGUID, "
	                   + "Materials." + Global.getFieldName() + " as MaterialName, it.Price as Price, it.Qty as Qty, it.VAT, it.Notes as Notes "
	            
	                   + " ,it.Unity as UnityID "
	                   + " ,case it.Unity " 
	                   + "   When 1 then Materials.Unit2  " 
	                   + "   When 2 then Materials.Unit3  "  
	                   + "   When 3 then Materials.Unit4  " 
	                   + "   When 4 then Materials.Unit5  " 
	                   + "   else Materials.Unity  " 
	                   + " end as UnityName " 
	                   + " ,case it.Unity " 
	                   + "   When 1 then Materials.Unit2Fact  " 
	                   + "   When 2 then Materials.Unit3Fact  "  
	                   + "   When 3 then Materials.Unit4Fact  " 
	                   + "   When 4 then Materials.Unit5Fact  " 
	                   + "   else 1  " 
	                   + " end as Fact ";
			
			// The cost-centre columns and their join are added only when the pattern shows the
			// cost field; the reads further down are guarded by the same flag.
			if(isFieldCost) {
				sql += " , Coalesce(Cost.GUID, '00000000-0000-0000-0000-000000000000') as CostGUID "
	                 + " , Coalesce(Cost." + Global.getFieldName() + ", '') as CostName ";
			}
			sql += " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID "
                 + " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName "
                 + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                 + " , Coalesce(Taxes.Type, 0) as TaxType "
                 + " , it.Disc, it.DiscCelsius, it.Extra, it.ExtraCelsius, it.BonusQty "
                 + " , it.VatGUID "
                 + " from " + tableName + " as it "
                 + " inner join Materials on Materials.GUID = MaterialGUID "
                 + " left join Taxes on Taxes.GUID = TaxGUID ";
			if(isFieldCost) {
				sql += " left join Cost on Cost.GUID = it.CostGUID ";
			}	                 
			// Rows are read in their stored Number order, so the display order matches the saved
			// order.
			sql += " where it.ParentGUID = '" + guid + "' "
                 + " order by it.Number ";
	    	
			ArbDbCursor cursor = null;
	    	try {
	    		cursor = Global.con().rawQuery(sql);
	    		
		        //**************
		        sqlCount = cursor.getCountRow();
		        // Extra slots are reserved after the stored rows for the items that excute
		        // appends.
		        this.rowCount = sqlCount + length;
	        	this.row = new ArbDbClass.MaterialItems[rowCount];
	    	
		        cursor.moveToFirst();
	            while(!cursor.isAfterLast()) {
	            	j++;
	            	row[j] = new ArbDbClass.MaterialItems(); 
	            	row[j].number = j + 1;
	            	row[j].guid    = cursor.getGuid("GUID");
                	row[j].matGUID = cursor.getGuid("MaterialGUID");
                	row[j].matName = cursor.getStr("MaterialName");
                	// A factor of 0 is treated as 1 so that the divisions below never divide by
                	// zero.
                	double qty = cursor.getDouble("Fact");
                	if(qty == 0) {
                		qty = 1;
                	}
	        		// Quantities are stored in base units and shown in the chosen unit. Example:
	        		// stored Qty 24 with Fact 12 gives 2; saveDetails multiplies by fact again.
	        		row[j].qty      = cursor.getDouble("Qty") / qty;
	        		row[j].fact     = qty;
		        	// Stored amounts are converted into the bill currency here, and saveDetails
		        	// multiplies by currencyVal to convert back.
		        	row[j].price    = cursor.getDouble("Price") / currencyVal;
		        	row[j].notes    = cursor.getStr("Notes");
		        	row[j].printer  = cursor.getInt("Printer");
		        	row[j].unityID      = cursor.getInt("UnityID");
		        	row[j].unityName    = cursor.getStr("UnityName");
                	row[j].taxName      = cursor.getStr("TaxName");
                	row[j].taxPrice     = cursor.getDouble("TaxPrice");
                	row[j].taxType      = cursor.getInt("TaxType");
                	// The item's own VatGUID wins; the material's tax GUID is used only when the
                	// item holds the zero GUID.
                	row[j].taxGUID      = cursor.getGuid("VatGUID");
                	if(row[j].taxGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    	row[j].taxGUID      = cursor.getGuid("TaxGUID");
                	}
		        	row[j].vat          = cursor.getDouble("VAT") / currencyVal;
		        	row[j].warehouse1   = cursor.getDouble("Warehouse");
		        
		        	row[j].disc         = cursor.getDouble("Disc");
		        	row[j].discCelsius  = cursor.getDouble("DiscCelsius");
		        	row[j].extra        = cursor.getDouble("Extra");
		        	row[j].extraCelsius = cursor.getDouble("ExtraCelsius");
		        	// Bonus quantity is converted to the chosen unit in the same way as Qty.
		        	row[j].bonusQty     = cursor.getDouble("BonusQty") / qty;
		        	if(isFieldCost) {
		        		row[j].costGUID = cursor.getGuid("CostGUID");
		        		row[j].costText = cursor.getStr("CostName");
		        	}
	            	cursor.moveToNext();
	            }
	    	} finally {
	        	// The cursor is closed even when reading a row fails; the error is then logged by
	        	// the outer catch.
	        	if(cursor != null) {
	        		cursor.close();
	        	}
	        }
		} catch (Exception ex) {
    		Global.addError("Acc264", ex);
    	}
		// On an error the return value is the index of the last row completed before the failure.
		return j;
	}
	
	/**
	 * Keeps the first sqlCount rows, which are the stored ones, and drops any appended rows so
	 * that excute can append a new batch. It copies them field by field into a temporary array,
	 * resizes row to sqlCount + length, and copies them back into new objects. It needs row to
	 * hold at least sqlCount entries from an earlier load. Fields not listed, such as isNew, take
	 * whatever a new MaterialItems starts with.
	 */
	public int fillHOLD(int length) {
		int j = -1;
    	try {   
    		ArbDbClass.MaterialItems[] previousRow = new ArbDbClass.MaterialItems[sqlCount];
	        for(int i=0; i < sqlCount; i++) {
	        	previousRow[i] = new ArbDbClass.MaterialItems(); 
	        	previousRow[i].number = row[i].number;
	        	previousRow[i].guid    = row[i].guid;
	        	previousRow[i].matGUID = row[i].matGUID;
	        	previousRow[i].matName = row[i].matName;
        		previousRow[i].qty      = row[i].qty;
        		previousRow[i].fact     = row[i].fact;
	        	previousRow[i].price    = row[i].price;
	        	previousRow[i].notes    = row[i].notes;
	        	previousRow[i].printer  = row[i].printer;
	        	previousRow[i].unityID      = row[i].unityID;
	        	previousRow[i].unityName    = row[i].unityName;
	        	previousRow[i].barcode    = row[i].barcode;
            	previousRow[i].taxGUID      = row[i].taxGUID;
            	previousRow[i].taxName      = row[i].taxName;
            	previousRow[i].taxPrice     = row[i].taxPrice;
            	previousRow[i].taxType      = row[i].taxType;
            	previousRow[i].vat          = row[i].vat;
            	previousRow[i].warehouse1   = row[i].warehouse1;
	        
	        	previousRow[i].disc         = row[i].disc;
	        	previousRow[i].discCelsius  = row[i].discCelsius;
	        	previousRow[i].extra        = row[i].extra;
	        	previousRow[i].extraCelsius = row[i].extraCelsius;
	        	previousRow[i].bonusQty     = row[i].bonusQty;
	        	previousRow[i].costText     = row[i].costText;
	        	previousRow[i].costGUID     = row[i].costGUID;
	        }
        
	        // Reallocating row discards the old array, which is why the stored rows are copied
	        // aside first.
	        this.rowCount = sqlCount + length;
	        this.row = new ArbDbClass.MaterialItems[rowCount];
        
	        for(int i=0; i < sqlCount; i++) {
	        	j++;
	        	row[j] = new ArbDbClass.MaterialItems(); 
	        	row[j].number = previousRow[i].number;
	        	row[j].guid    = previousRow[i].guid;
	        	row[j].matGUID = previousRow[i].matGUID;
	        	row[j].matName = previousRow[i].matName;
        		row[j].qty      = previousRow[i].qty;
        		row[j].fact     = previousRow[i].fact;
	        	row[j].price    = previousRow[i].price;
	        	row[j].notes    = previousRow[i].notes;
	        	row[j].printer  = previousRow[i].printer;
	        	row[j].unityID      = previousRow[i].unityID;
	        	row[j].unityName    = previousRow[i].unityName;
	        	row[j].barcode      = previousRow[i].barcode;
            	row[j].taxGUID      = previousRow[i].taxGUID;
            	row[j].taxName      = previousRow[i].taxName;
            	row[j].taxPrice     = previousRow[i].taxPrice;
            	row[j].taxType      = previousRow[i].taxType;
            	row[j].vat          = previousRow[i].vat;
            	row[j].warehouse1   = previousRow[i].warehouse1;
	        
	        	row[j].disc         = previousRow[i].disc;
	        	row[j].discCelsius  = previousRow[i].discCelsius;
	        	row[j].extra        = previousRow[i].extra;
	        	row[j].extraCelsius = previousRow[i].extraCelsius;
	        	row[j].bonusQty     = previousRow[i].bonusQty;
	        	row[j].costText     = previousRow[i].costText;
	        	row[j].costGUID     = previousRow[i].costGUID;
	        }	
			
		} catch (Exception ex) {
    		Global.addError("Acc265", ex);
    	}
    	// Returns sqlCount - 1 when all rows are copied, the index after which excute appends.
    	return j;
	}
	
	/**
	 * Increases the printer counter of the first row whose GUID matches; nothing changes when no
	 * row matches.
	 */
	public void setPrinter(String guid) {
		try {
			for(int i=0; i < rowCount; i++) {
				if(row[i].guid.equals(guid)) {
					row[i].printer++;
					break;
				}
			}
		} catch (Exception ex) {
    		Global.addError("Acc309", ex);
    	}
	}
	
	/**
	 * Selects the first row with this GUID and scrolls the list to it. The highlight appears on
	 * the next redraw, because no refresh is called here.
	 */
	public void setSelect(String guid) {
		try {
			for(int i=0; i < rowCount; i++) {
				if(row[i].guid.equals(guid)) {
					selectRow = i;
					list.setSelection(i);
					break;
				}
			}
		} catch (Exception ex) {
    		Global.addError("Acc304", ex);
    	}
	}
	
	/**
	 * Replaces all of the bill's stored rows. It deletes them first and then inserts every row
	 * that is not marked for deletion and has a nonzero quantity. Amounts are converted back to
	 * stored currency and base units, undoing what fillSQL did. Callers must handle the thrown
	 * exception, since nothing here catches it.
	 */
	public void saveDetails(String billGUID, boolean isChange, boolean isPlus, double currencyVal) throws Exception {
		deleteDetails(billGUID, isPlus);
        // The number of placeholders must match the column list: 15 fixed columns, an optional
        // CostGUID, then ModifiedDate, UserGUID and ParentGUID, giving 18 or 19.
        String sql = " insert into " + tableName + "  (Number, GUID, MaterialGUID, Price, Qty, VAT, VatGUID, Notes, Printer, Unity, Disc, DiscCelsius, Extra, ExtraCelsius, BonusQty ";
        if(isFieldCost) {
        	sql += " , CostGUID ";
        }
        sql     += " , ModifiedDate, UserGUID, ParentGUID) "
                 + " values "
                 + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
        if(isFieldCost) {
        	sql += ", ? ";
        }
        sql += ") ";
        int j = 0;
        for(int i=0; i < rowCount; i++) {
        	//لا يتم إضافة أي صنف ما لم يكن غيره محذوف
        	if(isDeleteDetails(row[i].guid) == -1) {
        		//**** لا يتم نسخ الكمية صفر
        		if(row[i].qty != 0) {
        			j = 0;
        			if(isChange) {//في هذه الحالة إضافة سجلات جديدة
        				// With isChange every saved row gets a new GUID, and the in-memory row
        				// keeps the new GUID after the save.
        				row[i].guid = Global.newGuid();
        			}
        			// A new statement is compiled for each inserted row.
        			ArbDbStatement stat = Global.con().compileStatement(sql);
        			stat.bindInt(1, row[i].number);
        			stat.bindGuid(2, row[i].guid);
        			stat.bindGuid(3, row[i].matGUID);
        			// Multiplying by currencyVal reverses the division in fillSQL. Example: a
        			// shown price of 2 at currencyVal 1500 is stored as 3000.
        			stat.bindDouble(4, row[i].price * currencyVal);
        			// Converts the quantity back to base units. Example: 2 boxes with fact 12 are
        			// stored as 24.
        			stat.bindDouble(5, row[i].qty * row[i].fact);
        			stat.bindDouble(6, row[i].vat * currencyVal);
        			stat.bindGuid(7,  row[i].taxGUID); 
        			stat.bindStr(8,  row[i].notes); 
        			stat.bindInt(9,  row[i].printer); 
        			stat.bindInt(10, row[i].unityID); 
        			stat.bindDouble(11, row[i].disc); 
        			stat.bindDouble(12, row[i].discCelsius); 
        			stat.bindDouble(13, row[i].extra); 
        			stat.bindDouble(14, row[i].extraCelsius); 
        			stat.bindDouble(15, row[i].bonusQty * row[i].fact);
        			// j holds the last bound index, so the three trailing columns land at 16 to
        			// 18, or at 17 to 19 when CostGUID is bound.
        			j = 15;
        			if(isFieldCost) {
        				stat.bindStr(16, row[i].costGUID); 
        				j = 16;
        			}
        			stat.bindDateTime(j+1, Global.getDateTimeNow());
                	stat.bindGuid(j+2, Global.userGUID);
                	stat.bindGuid(j+3, billGUID);
                	stat.executeInsert();
                	//********
                	if(isAutoWarehouses) {
    					// When isAutoWarehouses is set, stock moves by the base-unit quantity: it
    					// is added when isPlus is true and subtracted otherwise.
    					if(isPlus) {
    				    	Global.setMaterialQty(row[i].matGUID, row[i].qty * row[i].fact);
    					} else {
    						Global.setMaterialQty(row[i].matGUID, row[i].qty * row[i].fact * -1);
    					}
                	}
        		}//end if
        	}
        }
	}
	
	/**
	 * Removes every stored row of the bill. When isAutoWarehouses is set, Global.deleteMaterialQty
	 * runs first, while the rows are still in the table.
	 */
	public void deleteDetails(String billGUID, boolean isPlus) throws Exception {
		if(isAutoWarehouses) {
			Global.deleteMaterialQty(tableName, billGUID, isPlus, false);
		}
		// The bill GUID is concatenated into the SQL text, not bound as a parameter.
		String sql = "delete from " + tableName + " where ParentGUID = '" + billGUID + "'";
        Global.con().execSQL(sql);
	}
	public int getCountRow() {
		return rowCount;
	}
	/**
	 * Sums the unmarked rows as price times qty, plus extra, minus disc, plus VAT only when VAT
	 * and quantity have the same sign. Example: price 5, qty 2, extra 1, disc 0.5 and vat 1.5 give
	 * 12; with qty 2 and vat -1 the VAT is skipped and the row adds 10.5. If an exception occurs,
	 * it is logged and the sum reached so far is returned.
	 */
	public double getTotal() {
		double total = 0;
		try {
			for(int i=0; i < rowCount; i++) {
				//لا يتم إضافة أي صنف ما لم يكن غيره محذوف
	        	if(isDeleteDetails(row[i].guid) == -1) {
	        		total += (row[i].price * row[i].qty) + row[i].extra - row[i].disc;
	        		// A positive VAT counts only on a positive quantity.
	        		if(row[i].vat > 0 && row[i].qty > 0) {
	        			total += row[i].vat;
	        		}
	        		// A negative VAT counts only on a negative quantity, which covers return
	        		// lines.
	        		if(row[i].vat < 0 && row[i].qty < 0) {
	        			total += row[i].vat;
	        		}
	        	}
			}
		} catch (Exception ex) {
    		Global.addError("Acc688", ex);
    	}
		return total;
	}
	/**
	 * Adds up the quantities in their displayed units, not base units, across the unmarked rows.
	 */
	public double getTotalMats() {
		double total = 0;
		try {
			for(int i=0; i < rowCount; i++) {
				//لا يتم إضافة أي صنف ما لم يكن غيره محذوف
	        	if(isDeleteDetails(row[i].guid) == -1) {
	        		total += row[i].qty;
	        	}
			}
		} catch (Exception ex) {
    		Global.addError("Acc507", ex);
    	}
		return total;
	}
	/**
	 * Counts the rows that saveDetails would insert: those not marked for deletion and with a
	 * nonzero quantity.
	 */
	public int getTotalRows() {
		int total = 0;
		try {
			for(int i=0; i < rowCount; i++) {
				//لا يتم إضافة أي صنف ما لم يكن غيره محذوف
	        	if(isDeleteDetails(row[i].guid) == -1) {
	        		if(row[i].qty != 0) {
	        			total++;
	        		}
	        	}
			}
		} catch (Exception ex) {
    		Global.addError("Acc680", ex);
    	}
		return total;
	}
	//***************************************************
	
	@Override
	public int getCount() {
		// Includes the slots reserved for appended items, which getView shows as empty rows while
		// they are still null.
		return rowCount;
	}

	/**
	 * Returns the position itself rather than the row object.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row into a recycled or newly inflated view. Columns are hidden only when a view is
	 * inflated; this works because the field flags are fixed in the constructor, so every recycled
	 * view already has the right columns. Errors are logged, and the view is returned as far as it
	 * was bound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			LayoutInflater inflater = act.getLayoutInflater();
			LayoutView layout;
			// A new view is inflated and its holder is built only when no recycled view is passed
			// in.
			if(convertView == null) {
				layout = new LayoutView();
				convertView = inflater.inflate(R.layout.box_details_bill, null);
			
				layout.textNumber = (TextView) convertView.findViewById(R.id.textNumberAdapter);
				Global.setSizeTextView(layout.textNumber);
				layout.textName = (TextView) convertView.findViewById(R.id.textMaterialAdapter);
				Global.setSizeTextView(layout.textName);
				layout.textQty = (TextView) convertView.findViewById(R.id.textQtyAdapter);
				Global.setSizeTextView(layout.textQty);
				layout.textPrice = (TextView) convertView.findViewById(R.id.textPriceAdapter);
				Global.setSizeTextView(layout.textPrice);
				layout.textTotal = (TextView) convertView.findViewById(R.id.textTotalAdapter);
				Global.setSizeTextView(layout.textTotal);
				layout.textUnity = (TextView) convertView.findViewById(R.id.textUnityAdapter);
				Global.setSizeTextView(layout.textUnity);
				layout.textNotes = (TextView) convertView.findViewById(R.id.textNotesAdapter);
				Global.setSizeTextView(layout.textNotes);
				layout.textVAT = (TextView) convertView.findViewById(R.id.textVATAdapter);
				Global.setSizeTextView(layout.textVAT);
				
				layout.textDisc = (TextView) convertView.findViewById(R.id.textDiscAdapter);
				Global.setSizeTextView(layout.textDisc);
				layout.textCost = (TextView) convertView.findViewById(R.id.textCostAdapter);
				Global.setSizeTextView(layout.textCost);
				layout.textDiscCelsius = (TextView) convertView.findViewById(R.id.textDiscCelsiusAdapter);
				Global.setSizeTextView(layout.textDiscCelsius);
				layout.textExtra = (TextView) convertView.findViewById(R.id.textExtraAdapter);
				Global.setSizeTextView(layout.textExtra);
				layout.textExtraCelsius = (TextView) convertView.findViewById(R.id.textExtraCelsiusAdapter);
				Global.setSizeTextView(layout.textExtraCelsius);
				layout.textBonusQty = (TextView) convertView.findViewById(R.id.textBonusQtyAdapter);
				Global.setSizeTextView(layout.textBonusQty);
				
				//*********
				layout.imageRemove = (ImageView) convertView.findViewById(R.id.imageRemoveAdapter);

				if(!isFieldUnity) {
					convertView.findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
				}
				if(!isFieldPrice) {
					convertView.findViewById(R.id.layoutPriceAdapter).setVisibility(View.GONE);
					convertView.findViewById(R.id.layoutTotalAdapter).setVisibility(View.GONE);
				}
				if(!isFieldNotes) {
					convertView.findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
				}
				if(!isFieldVAT) {
					convertView.findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
				}
				if(!isFieldDisc) {
					convertView.findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
				}
				if(!isFieldCost) {
					convertView.findViewById(R.id.layoutCostAdapter).setVisibility(View.GONE);
				}
				if(!isFieldDiscCelsius) {
					convertView.findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
				}
				if(!isFieldExtra) {
					convertView.findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
				}
				if(!isFieldExtraCelsius) {
					convertView.findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
				}
				if(!isFieldBonusQty) {
					convertView.findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
				}
				
				layout.linearRemove = (LinearLayout) convertView.findViewById(R.id.linearRemoveAdapter);
				layout.imageRemove.setVisibility(View.VISIBLE);
				
				// The holder is stored in the tag so a recycled view can get it back without
				// searching its children again.
				convertView.setTag(layout);
			} else {
				layout = (LayoutView) convertView.getTag();
			}
			//******* إعداد معلومات الحقول
			if(row[position] != null) {
				layout.textNumber.setText(Integer.toString(row[position].number));
				layout.textName.setText(row[position].matName);
				// New or modified rows use the qtyNone and priceNone formatters of ArbDbFormat;
				// all other rows use qty and price.
				if(row[position].isNew || row[position].isModify) {
					layout.textQty.setText(ArbDbFormat.qtyNone(row[position].qty));
					layout.textPrice.setText(ArbDbFormat.priceNone(row[position].price));
					layout.textTotal.setText(ArbDbFormat.priceNone(row[position].price * row[position].qty));
					layout.textVAT.setText(ArbDbFormat.priceNone(row[position].vat));
					layout.textDisc.setText(ArbDbFormat.priceNone(row[position].disc));
					layout.textDiscCelsius.setText(ArbDbFormat.priceNone(row[position].discCelsius));
					layout.textExtra.setText(ArbDbFormat.priceNone(row[position].extra));
					layout.textExtraCelsius.setText(ArbDbFormat.priceNone(row[position].extraCelsius));
					layout.textBonusQty.setText(ArbDbFormat.priceNone(row[position].bonusQty));
				} else {
					layout.textQty.setText(ArbDbFormat.qty(row[position].qty));
					layout.textPrice.setText(ArbDbFormat.price(row[position].price));
					layout.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
					layout.textVAT.setText(ArbDbFormat.price(row[position].vat));
					layout.textDisc.setText(ArbDbFormat.price(row[position].disc));
					layout.textDiscCelsius.setText(ArbDbFormat.price(row[position].discCelsius));
					layout.textExtra.setText(ArbDbFormat.price(row[position].extra));
					layout.textExtraCelsius.setText(ArbDbFormat.price(row[position].extraCelsius));
					layout.textBonusQty.setText(ArbDbFormat.price(row[position].bonusQty));
				}
				layout.textCost.setText(row[position].costText);
				layout.textUnity.setText(row[position].unityName);
				layout.textNotes.setText(row[position].notes);
				
				// The position is stored in the tag of both remove controls so that remove_click
				// knows which row was tapped; a new listener is attached on every bind.
				layout.linearRemove.setTag(position);
				layout.linearRemove.setOnClickListener(new remove_click());
				layout.imageRemove.setTag(position);
				layout.imageRemove.setOnClickListener(new remove_click());
				//********* تعيين اللون
				if(isInput || !row[position].isNew || row[position].isCheckBalance()) {
					// Black is used for input patterns, for rows that were already stored, and for
					// rows that pass isCheckBalance; only other new rows get colorNegative.
					layout.setTextColor(Color.BLACK);
				} else {
					layout.setTextColor(colorNegative);
				}
			} else {
				layout.textNumber.setText("");
				layout.textName.setText("");
				layout.textQty.setText("");
				layout.textPrice.setText("");
				layout.textTotal.setText("");
				layout.textUnity.setText("");
				layout.textNotes.setText("");
				layout.textVAT.setText("");
				layout.textDisc.setText("");
				layout.textDiscCelsius.setText("");
				layout.textExtra.setText("");
				layout.textExtraCelsius.setText("");
				layout.textBonusQty.setText("");
				layout.textCost.setText("");
				layout.linearRemove.setTag(position);
				layout.linearRemove.setOnClickListener(new remove_click());
				layout.imageRemove.setTag(position);
				layout.imageRemove.setOnClickListener(new remove_click());
			}
			//******* هل العنصر محذوف
			if(row[position] != null && isDeleteDetails(row[position].guid) != -1) {
				// A row marked for deletion is painted red, which takes priority over the
				// selection colour.
				layout.setBackgroundColor(Color.RED);
			} else {
				if(selectRow == position) {
					layout.setBackgroundColor(selectColor);
				} else if(position % 2 == 0) {
					// Even positions get rowColor2 and odd positions get rowColor1, giving
					// alternating row colours.
					layout.setBackgroundColor(rowColor2);
				} else {
					layout.setBackgroundColor(rowColor1);
				}
			}
		} catch (Exception ex) {
    		Global.addError("Acc036", ex);
    	}
		return convertView;
	}
	/**
	 * Posts notifyDataSetChanged to the UI thread so it can be called from any thread.
	 */
	public void refresh() {
		try {
			act.runOnUiThread(new Runnable() {
				public void run() {
					try {
						BillsAdapter.this.notifyDataSetChanged();
					} catch (Exception ex) {
			    		Global.addError("Acc345", ex);
			    	}
				}
			});
		} catch (Exception ex) {
    		Global.addError("Acc218", ex);
    	}
	}
	//*******
	public void clearDeleteDetails() {
		// Resets the last used slot to -1, which empties the mark list; old entries remain in the
		// array and are overwritten by later marks.
		indexDeleteDetails = -1;
	}
	
	/**
	 * Marks a row GUID for deletion, or unmarks it if it is already marked. Marked rows are left
	 * out of the totals and of saveDetails, and getView paints them red.
	 */
	public void addDeleteDetails(String guid) {
		try {
			int j = isDeleteDetails(guid);
			// Acts as a toggle. A GUID already marked is unmarked by moving the last used slot
			// into its slot and freeing the last slot.
			if(j != -1) {
				// Example: with slots [A, B, C] and index 2, unmarking A moves C into slot 0 and
				// sets the index to 1, leaving [C, B].
				deleteDetailsRow[j] = deleteDetailsRow[indexDeleteDetails--];
			} else {
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails] = guid;
			}
		} catch (Exception ex) {
    		Global.addError("Acc221", ex);
    	}
	}
	/**
	 * Hands the recalculation of totals to the owning screen.
	 */
	public void reloadTotal() {
		act.reloadTotal();
	}
	
	/**
	 * Listener shared by the remove strip and the remove image; the row position comes from the
	 * tag that getView set.
	 */
	private class remove_click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				int i = (Integer) v.getTag();
				if(i >= 0) {
					// Only a non-null row with a nonempty GUID is toggled; after that the list is
					// redrawn and the totals are recalculated so the change shows at once.
					if(row[i] != null && !row[i].guid.equals("")) {
						addDeleteDetails(row[i].guid);
						refresh();
						act.reloadTotal();
					}
				}
			} catch (Exception ex) {
	    		Global.addError("Acc217", ex);
	    	}
		}
	}
	
}
