/*
 * Holds the lines of one point-of-sale order as an in-memory array of material rows and shows them
 * in a list. startSetting or excute fills `row`: fillSQL loads the lines saved under a parent
 * GUID, fillHOLD keeps rows already in memory while the array grows, and rows passed in mainRow
 * are appended after them. Taps, the plus/minus/remove buttons, the price dialog and the public
 * setters change the selected row. refresh() then redraws on the UI thread and has the owning
 * screen reload its totals. Removed rows are only marked through addDeleteDetails, and totals,
 * saveDetails and sendDetails skip them. numberOrder is the current order round, and rows in that
 * round, modified rows or unprinted rows stay editable.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

//=====================================================================
public class PosAdapter extends DetailsMaterialAdapter 
{		
	/**
	 * The price-choice dialog. It is kept in a field so editPrice will not open a second one while
	 * it is showing, and so clicker_price can dismiss it.
	 */
	private Dialog dialogPrice;
	/**
	 * The owning screen. It is null when the adapter runs on the customer display, so refresh does
	 * nothing there and getView takes its inflater from Global.posCustomer.
	 */
	private PosBase act;
	private String tableName = "PosItems";
	/**
	 * Layout resource that getView inflates for each row. startSetting sets it from itemID.
	 */
	private int detailsID = 0;
	/**
	 * When true, a second tap on the selected row opens editRow through the list listener. When
	 * false, getView instead attaches a click handler to each cell.
	 */
	private boolean isEditRow = false;
	/**
	 * Current order round. New rows are stamped with it, and fillSQL raises it to one past the
	 * highest saved NumberOrder. A row whose round equals it is drawn as editable.
	 */
	public int numberOrder = 0;
		
	/**
	 * Starts true and is cleared only in Customer mode. It hides the remove, plus and minus
	 * buttons through setEdit(View.GONE).
	 */
	private boolean isLinearRemoveView = true;
	/**
	 * Cleared only in Customer mode, where it hides each row's total cell.
	 */
	private boolean isLinearTotalView = true;
	
	/**
	 * Passed to setMinusQty by the minus button. When set, a decrease may bring the quantity to
	 * exactly zero.
	 */
	public boolean isShowGift = false;
	/**
	 * Passed to setMinusQty by the minus button. When set, a decrease may take the quantity below
	 * zero.
	 */
	public boolean isAllowCancel = false;
	/**
	 * In touch mode this hides the plus, minus and remove images on every row.
	 */
	public boolean isScreenCust = false;
	
	//=========================================================================
	public PosAdapter(PosBase act, ListView list) 
	{
		// Starts at round 1 before anything is loaded. fillSQL raises it when saved lines exist.
		numberOrder = 1;
		this.list = list;
		this.act = act;
		this.actDetails = act;
		
		// Text colour used for new rows in the current round that fail isCheckBalance.
		colorNegative = Global.act.getResources().getColor(R.color.arb_db_mat_negative);
		
		// Attaches the list's item-click listener. A failure is logged under its code instead of
		// escaping the constructor.
		try{ setListSetting(); }catch(Exception e) { Global.addError("Acc817", e); }		
	}
	
	//=========================================================================
	private boolean isTouchPos = false;
	/**
	 * Prepares the adapter for a new or reopened order. It copies the field-visibility flags from
	 * the pattern, clears the selection and the delete marks, and then calls excute with isFillSQL
	 * true. As a result, saved lines under rowParent are read from the database before mainRow is
	 * appended. Customer mode clears both view flags, and nothing in this class sets them back to
	 * true.
	 */
	public void startSetting(ArbDbClass.MaterialItems[] mainRow, String rowParent, int itemID, 
	            String priceField, boolean isEditRow, ArbDbClass.PosPatterns fieldsPattern, boolean isTouchPos)
	{		
		// Resets to round 1. fillSQL overwrites it when the parent already has saved lines.
		numberOrder = 1;
		this.isTouchPos = isTouchPos;
		this.isEditRow = isEditRow;
		this.isChangePrice = fieldsPattern.isChangePrice;
				
		try{ 
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer)
			{
				isLinearRemoveView = false;
				isLinearTotalView = false;
			}
					
			// -1 means no selection, and every edit method returns early on it.
			selectRow = -1;
			// Without this, marks left from the previous order would hide or turn red the rows
			// with matching GUIDs.
			clearDeleteDetails();
			
			this.detailsID = itemID;
			this.isFieldUnity = fieldsPattern.isFieldUnity;
			this.isFieldBarcode = fieldsPattern.isFieldBarcode;
			this.isFieldNotes = fieldsPattern.isFieldNotes;
			this.isFieldVAT = fieldsPattern.isFieldVAT;
			this.isFieldBonusQty = fieldsPattern.isFieldBonusQty;
			this.isFieldDisc = fieldsPattern.isFieldDisc;
			this.isFieldDiscCelsius = fieldsPattern.isFieldDiscCelsius;
			this.isFieldExtra = fieldsPattern.isFieldExtra;
			this.isFieldExtraCelsius = fieldsPattern.isFieldExtraCelsius;
			this.isCalVAT = fieldsPattern.isCalVAT;
			
			rowColor1 = Global.getRowDefaultColor();
			selectColor = Global.getRowSelectColor();

			this.priceField = priceField;
			// isFillSQL is true here, so a real parent is always reloaded from the database rather
			// than from rows held in memory.
			excute(mainRow, 0, rowParent, priceField, true); 
		 }
		
		catch(Exception e) { Global.addError("Acc796", e); }	
	}

	//=========================================================================
	public void setListSetting()
	{		
		// The first tap on a row only selects it and redraws. A tap on the row that is already
		// selected opens editRow, but only when isEditRow is set and isEditRow2 still allows edits
		// to that row.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        {
	        	if(selectRow != position) 
	        	{  		        		
	        		selectRow = position; 
	        		refresh();
	        	}
	        	
	        	else if(isEditRow && isEditRow2(selectRow)) editRow();
	        }
	    });		
	}
		
	//=========================================================================
	public void excute(ArbDbClass.MaterialItems[] mainRow, int rowMainCount, String rowParent, 
	        String priceField, boolean isFillSQL)
	{		
		// Builds the row array and appends the new rows. With a parent, fillSQL or fillHOLD
		// allocates sqlCount + rowMainCount slots and returns the last filled index. Otherwise the
		// array has exactly rowMainCount slots. Example: 3 saved lines and rowMainCount 2 give an
		// array of 5; index returns as 2, and the new rows land in slots 3 and 4, numbered 4 and
		// 5.
		try{ 			
			// Starts at -1 so that, when nothing was loaded, the first appended row goes into slot
			// 0.
			int index = -1;
			this.priceField = priceField;
			
			// The parent branch runs for any rowParent other than the all-zero GUID literal. For
			// that literal no saved lines are read.
			if(!rowParent.equals("00000000-0000-0000-0000-000000000000"))
			{
				// With isFillSQL false, fillHOLD rebuilds from the first sqlCount rows already in
				// `row` instead of querying. This requires an earlier fillSQL to have set sqlCount
				// and filled those slots.
				if(isFillSQL) index = fillSQL(rowParent, rowMainCount);
				else index = fillHOLD(rowMainCount);
			}
			
			else
			{				
				// No saved lines, so the array holds only the rows about to be appended.
				rowCount = rowMainCount;				
				row  = new ArbDbClass.MaterialItems[rowCount];
			}
			
			// When mainRow is null but rowMainCount is above zero, the extra slots stay null.
			// getView, getTotal and getCustomerScreen check for that.
			if(mainRow != null)
			{
				for(int ii = 0; ii < rowMainCount; ii++)
				{
					index++;
					// The mainRow element itself is stored. Its number is then overwritten with
					// its 1-based position in the combined list.
					row[index] = mainRow[ii];
					row[index].number = index + 1;
					row[index].numberOrder = numberOrder;
					// isNew lets saveDetails insert only these rows in its isOnlyNew mode. getView
					// also uses it to choose between black text and colorNegative.
					row[index].isNew = true;
				}
			}			 
		 }
		
		catch(Exception e) { Global.addError("Acc040", e); }		
	}
	
	//=========================================================================
	public int fillSQL(String parentGUID, int count)
	{	
		// Starts at 0 and climbs to the highest saved NumberOrder. The increment after the loop
		// then moves it to the next round. Example: saved rounds 1 and 2 leave it at 3, and a
		// parent with no lines leaves it at 1.
		numberOrder = 0;
		int index = -1;
				
		try
		{
			// Joins each saved line to its material for the name, the increment step, and the
			// stock figure Qty + QtyPos. it.Unity picks the unit: values 1 to 4 take Unit2 to
			// Unit5 with their factor and barcode, and any other value takes the base unit, factor
			// 1 and the base barcode. The Taxes join is a left join with Coalesce, so a line
			// without a tax row still reads as a zero GUID, an empty name and zeros. Lines come
			// back ordered by Number and then NumberOrder.
			String sql = " select it.Number as Number, it.NumberOrder as NumberOrder, " +
			             		"Materials.IncQty, Materials.Qty + Materials.QtyPos as Warehouse, " +
			             		"it.Printer, it.VAT, it.IndexOffer, it.GUID as GUID, it.MaterialGUID as MaterialGUID, " +
			             		"Materials." + Global.getFieldName() + " as MaterialName, " +
			             		"it.Price as Price, it.Qty as Qty, it.Notes as Notes  " +
			             		",it.Unity as UnityID  " +
			             		",case it.Unity " + 
			             		"   When 1 then Materials.Unit2 " +
			             		"   When 2 then Materials.Unit3 " +
			             		"   When 3 then Materials.Unit4 " +
			             		"   When 4 then Materials.Unit5 " +
			             		"   else Materials.Unity " +
			             		" end as UnityName " +
			             		" ,case it.Unity " +
			             		"   When 1 then Materials.Unit2Fact " +
			             		"   When 2 then Materials.Unit3Fact " +
			             		"   When 3 then Materials.Unit4Fact " +
			             		"   When 4 then Materials.Unit5Fact " +
			             		"   else 1 " +
			             		" end as Fact " +				             		
			             		" ,case it.Unity " +
			             		"   When 1 then Materials.Barcode2 " +
			             		"   When 2 then Materials.Barcode3 " +
			             		"   When 3 then Materials.Barcode4 " +
			             		"   When 4 then Materials.Barcode5 " +
			             		"   else Materials.Barcode " +
			             		" end as Barcode " +
			             		" , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID " +
			             		" , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName " +
			             		" , Coalesce(Taxes.Price, 0) as TaxPrice " +
			             		" , Coalesce(Taxes.Type, 0) as TaxType " +
			             		" , it.Disc, it.DiscCelsius, it.Extra, it.ExtraCelsius, it.BonusQty " +
			             		" , it.VatGUID " +
			             " from " + tableName + " as it " +
			             " inner join Materials on Materials.GUID = MaterialGUID " +
			             " left join Taxes on Taxes.GUID = TaxGUID " +
			             " where it.ParentGUID = '" + parentGUID + "' " +
			             " order by it.Number, it.NumberOrder ";
						
			ArbDbCursor con = null;
			
			try
			{
				con = Global.con().rawQuery(sql);
				// sqlCount is kept in a field because fillHOLD later copies exactly that many
				// leading rows.
				sqlCount = con.getCountRow();
				rowCount = sqlCount + count;
				
				// Extra slots are reserved for the count rows that excute appends after the saved
				// ones.
				row = new ArbDbClass.MaterialItems[rowCount];				
				
				con.moveToFirst();
				while(con.isAfterLast() == false)
				{
					index++;
					row[index] = new ArbDbClass.MaterialItems();
					
					row[index].number = index + 1;
					row[index].numberOrder = con.getInt("NumberOrder");
					row[index].guid = con.getGuid("GUID");
					row[index].matGUID = con.getGuid("MaterialGUID");
					row[index].matName = con.getStr("MaterialName");
					double fact = con.getDouble("Fact");
					// A factor of zero would divide by zero below, so it is treated as 1 and the
					// quantity stays unscaled.
					if(fact == 0) fact = 1;
					// Quantities are stored in base units and shown in the line's chosen unit.
					// Example: Qty 24 with Fact 12 shows as 2. saveDetails and sendDetails
					// multiply by fact again when writing.
					row[index].qty = con.getDouble("Qty") / fact;
					row[index].fact = fact;
					row[index].price = con.getDouble("Price");
					row[index].notes = con.getStr("Notes");
					row[index].printer = con.getInt("Printer");
					row[index].unityID = con.getInt("UnityID"); 
					row[index].unityName = con.getStr("UnityName");
					row[index].barcode = con.getStr("Barcode");
					row[index].incQty = con.getDouble("IncQty");
					
					row[index].taxName = con.getStr("TaxName");
					row[index].taxPrice = con.getDouble("TaxPrice");
					row[index].taxType = con.getInt("TaxType");
					// Each line's own VatGUID is used first. Only when it equals the all-zero GUID
					// literal does the tax from the joined Taxes row take its place.
					row[index].taxGUID = con.getGuid("VatGUID");
					if(row[index].taxGUID.equals("00000000-0000-0000-0000-000000000000")) row[index].taxGUID = con.getGuid("TaxGUID");
					
					row[index].vat = con.getDouble("VAT");
					row[index].indexOffer = con.getInt("IndexOffer");					
					row[index].warehouse1 = con.getDouble("Warehouse");
					
					row[index].disc = con.getDouble("Disc");
					row[index].discCelsius = con.getDouble("DiscCelsius");
					row[index].extra = con.getDouble("Extra");
					row[index].extraCelsius = con.getDouble("ExtraCelsius");
					// The bonus quantity is converted with the same factor as qty, so it is also
					// shown in the chosen unit.
					row[index].bonusQty = con.getDouble("BonusQty") / fact;

					if(row[index].numberOrder > numberOrder) numberOrder = row[index].numberOrder;
				
					// With modifying after printing allowed, every loaded line counts as modified.
					// getView then draws it as a current-round row instead of blue or green.
					if(Setting.isAllowModifyAfterPrinting) row[index].isModify = true;					
					
					con.moveToNext();
				}
				
				// Moves past the highest saved round, so rows added from now on form a new round.
				numberOrder++;
			}
			
			finally
			{		    	
				// The cursor is closed even when reading a column throws.
				if(con != null) con.close();	    	
	        }    
		 }	
		catch(Exception e) { Global.addError("Acc971", e); }		
		// Returns the last filled slot, or -1 when no line was read. excute appends after this
		// index.
		return index;
	}
	
	//=========================================================================
	public int fillHOLD(int count)
	{	
		// Grows the array to sqlCount + count while keeping the first sqlCount rows. Each of those
		// rows is copied field by field into temp and then into new objects. isNew and isModify
		// are not copied, so the rebuilt rows carry whatever a new MaterialItems starts with.
		int index = -1;
		
		try
		{
			// Needs at least sqlCount filled slots in `row`. Otherwise the copy throws, the error
			// is logged, and the array is left as it was.
			ArbDbClass.MaterialItems [] temp = new ArbDbClass.MaterialItems[sqlCount];
			for(int ii = 0; ii < sqlCount; ii++)
			{
				temp[ii] = new ArbDbClass.MaterialItems();
				
				temp[ii].number = row[ii].number;
				temp[ii].numberOrder = row[ii].numberOrder;
				temp[ii].guid = row[ii].guid;
				temp[ii].matGUID = row[ii].matGUID;
				temp[ii].matName = row[ii].matName;
				temp[ii].qty = row[ii].qty;
				temp[ii].fact = row[ii].fact;
				temp[ii].price = row[ii].price;
				temp[ii].notes = row[ii].notes;
				temp[ii].printer = row[ii].printer;
				temp[ii].unityID = row[ii].unityID; 
				temp[ii].unityName = row[ii].unityName;
				temp[ii].barcode = row[ii].barcode;
				temp[ii].incQty = row[ii].incQty;
				temp[ii].taxGUID = row[ii].taxGUID;
				temp[ii].taxName = row[ii].taxName;
				temp[ii].taxPrice = row[ii].taxPrice;
				temp[ii].taxType = row[ii].taxType;
				temp[ii].vat = row[ii].vat;
				temp[ii].warehouse1 = row[ii].warehouse1;
				
				temp[ii].indexOffer = row[ii].indexOffer;					
				temp[ii].disc = row[ii].disc;
				temp[ii].discCelsius = row[ii].discCelsius;
				temp[ii].extra = row[ii].extra;
				temp[ii].extraCelsius = row[ii].extraCelsius;
				temp[ii].bonusQty = row[ii].bonusQty;

				temp[ii].isOpenMaterials = row[ii].isOpenMaterials;
			}
			
			// The count new slots after the kept rows stay null until excute fills them.
			rowCount = sqlCount + count;				
			row = new ArbDbClass.MaterialItems[rowCount];
			
			for(int ii = 0; ii < sqlCount; ii++)
			{				
				index++;
				row[index] = new ArbDbClass.MaterialItems();
				
				row[index].number = temp[ii].number;
				row[index].numberOrder = temp[ii].numberOrder;
				row[index].guid = temp[ii].guid;
				row[index].matGUID = temp[ii].matGUID;
				row[index].matName = temp[ii].matName;
				row[index].qty = temp[ii].qty;
				row[index].fact = temp[ii].fact; 
				row[index].price = temp[ii].price;
				row[index].notes = temp[ii].notes;
				row[index].printer = temp[ii].printer;
				row[index].unityID = temp[ii].unityID; 
				row[index].unityName = temp[ii].unityName;
				row[index].barcode = temp[ii].barcode;
				row[index].incQty = temp[ii].incQty;
				row[index].taxGUID = temp[ii].taxGUID;
				row[index].taxName = temp[ii].taxName;
				row[index].taxPrice = temp[ii].taxPrice;
				row[index].taxType = temp[ii].taxType;
				row[index].vat = temp[ii].vat;
				row[index].indexOffer = temp[ii].indexOffer;					
				row[index].warehouse1 = temp[ii].warehouse1;
				
				row[index].disc = temp[ii].disc;
				row[index].discCelsius = temp[ii].discCelsius;
				row[index].extra = temp[ii].extra;
				row[index].extraCelsius = temp[ii].extraCelsius;
				row[index].bonusQty = temp[ii].bonusQty;

				row[index].isOpenMaterials = temp[ii].isOpenMaterials;
			} 
		 }	
		catch(Exception e) { Global.addError("Acc205", e); }		
		// Returns sqlCount - 1 on success, which is the slot after which excute appends.
		return index;
	}
	
	//=========================================================================
	public void setPrinter(String materialGUID)
	{
		try
		{
			// Compares against each row's own line GUID, not matGUID. Only the first match has its
			// printer count raised. A non-zero printer count makes getView draw older-round rows
			// green without remove buttons, and lets isEditRow2 refuse edits to them.
			for(int ii = 0; ii < rowCount; ii++)
			{
				if(row[ii].guid.equals(materialGUID))
				{
					row[ii].printer++;
					break;
				}
			} 
		 }	
		catch(Exception e) { Global.addError("Acc236", e); }		
	}
	
	//=========================================================================
	public void setSelect(String materialGUID)
	{
		try
		{
			// Matches on the line GUID. It selects and scrolls to the first match and pushes the
			// list to the customer screen, but does not redraw.
			for(int ii = 0; ii < rowCount; ii++)
			{
				if(row[ii].guid.equals(materialGUID))
				{
					selectRow = ii;
					list.setSelection(ii);

					sendCustomer();
					break;
				}
			} 
		 }	
		catch(Exception e) { Global.addError("Acc258", e); }		
	}
	
	//=========================================================================
	public void setSelect(int rowID)
	{
		try
		{
			// Sets the selection and scrolls to it without redrawing and without updating the
			// customer screen.
			this.selectRow = rowID;
			list.setSelection(rowID);
		 }	
		catch(Exception e) { Global.addError("Acc258", e); }		
	}
	
	//=========================================================================
	public void saveDetails(String parentGUID) throws Exception 
	{
		Global.addMes("saveDetails");		
		
		// isOnlyNew covers the Waiter1, Delivery and Catalogue modes when edits after printing are
		// off and quick saving is on. In that case the stored lines stay in place and only rows
		// flagged isNew are inserted. In every other case all lines of the parent are deleted and
		// every live row is written again.
		boolean isOnlyNew = false;
		if((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || 
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) && 
		   	   Setting.isAllowModifyAfterPrinting == false && Setting.isSaveOrdersQuickly) isOnlyNew = true;		
		
		if(isOnlyNew) Global.addMes("isOnlyNew: True");
		else Global.addMes("isOnlyNew: False");
		
		// deleteDetails runs first, so the loop below can reinsert every row with its existing
		// GUID.
		if(isOnlyNew == false) deleteDetails(parentGUID);
		
		String sql = " insert into " + tableName + "  " +
		                  "(Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, VatGUID, IndexOffer, Notes, " +
		                  "Printer, Unity, Disc, DiscCelsius, Extra, ExtraCelsius, BonusQty, " +
		                  "ModifiedDate, UserGUID, ParentGUID) " +
		                  "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		
		// One compiled statement is reused, with all 20 parameters rebound for each row.
		ArbDbStatement con = Global.con().compileStatement(sql);
		
		for(int ii = 0; ii < rowCount; ii++)
		{
			// Rows marked for deletion and rows with zero quantity are never written, so setting a
			// quantity to 0 drops the line on save.
			if(isDeleteDetails(row[ii].guid) == -1 && row[ii].qty != 0 && (isOnlyNew == false || row[ii].isNew == true))
			{
				con.bindInt(1, row[ii].number);
				con.bindInt(2, row[ii].numberOrder);
				con.bindGuid(3, row[ii].guid);
				con.bindGuid(4, row[ii].matGUID);
				con.bindDouble(5, row[ii].price);				
				// Converts back to base units. Example: 2 boxes with fact 12 are stored as 24.
				con.bindDouble(6, row[ii].qty * row[ii].fact);
				con.bindDouble(7, row[ii].vat);
				con.bindGuid(8, row[ii].taxGUID);
				con.bindInt(9, row[ii].indexOffer);
				con.bindStr(10, row[ii].notes);
				con.bindInt(11, row[ii].printer);
				con.bindInt(12, row[ii].unityID);
				con.bindDouble(13, row[ii].disc);
				con.bindDouble(14, row[ii].discCelsius);
				con.bindDouble(15, row[ii].extra);
				con.bindDouble(16, row[ii].extraCelsius);
				con.bindDouble(17, row[ii].bonusQty * row[ii].fact);
				con.bindDateTime(18, Global.getDateTimeNow());
				con.bindGuid(19, Global.userGUID);
				con.bindGuid(20, parentGUID);
				con.executeInsert();
				
				// Adjusts the material's stock by the negative base quantity and bonus. Example: 2
				// boxes of 12 with bonus 0 pass -24 and 0.
				Global.setMaterialQtyPos(row[ii].matGUID, row[ii].qty * row[ii].fact * -1, row[ii].bonusQty * row[ii].fact * -1);
			}
		}
	}
		
	//=========================================================================
	public void deleteDetails(String parentGUID) throws Exception 
	{
		// Called before the delete, so it runs while the parent's lines are still in the table.
		Global.deleteMaterialQty(tableName, parentGUID, false, true);				     
		String sql = "delete from " + tableName + " where ParentGUID = '" + parentGUID + "'";
		Global.con().execSQL(sql);
	}
	
	//=========================================================================
	public void sendDetails(String parentGUID) throws Exception 
	{
		Global.addMes("sendDetails");
	
		// Appends the live rows to an order already stored. It reads the highest saved Number and
		// NumberOrder, then writes each row with a running number and one new round. Example:
		// saved maxima Number 5 and NumberOrder 2 give numbers 6, 7 and so on, all with
		// NumberOrder 3. The local numberOrder hides the field, which stays unchanged.
		int rowNumber = 0; 
		int numberOrder = 1;
		String sql = " select Max(Number) as Number, Max(NumberOrder) as NumberOrder from " + tableName + " where ParentGUID = '" + parentGUID + "' ";	     
		ArbDbCursor con = null;
		
		try
		{
			con = Global.con().rawQuery(sql);
			
			con.moveToFirst();
			if(con.isAfterLast() == false)
			{
				rowNumber = con.getInt("Number");
				numberOrder = con.getInt("NumberOrder") + 1;
			}
		}
		
		finally
		{		    	
			if(con != null) con.close();	    	
        }    
		
		// This insert has 19 parameters and leaves out IndexOffer, which saveDetails does write.
		sql = " insert into " + tableName + "  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, VatGUID, Notes, " +
		 			"Printer, Unity, Disc, DiscCelsius, Extra, ExtraCelsius, BonusQty, " +
		 			"ModifiedDate, UserGUID, ParentGUID) " +
				 	"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		
		ArbDbStatement con1;
		double totalValue = 0;
		
		for(int ii = 0; ii < rowCount; ii++)
		{
			// Besides deleted and zero-quantity rows, rows flagged isOpenMaterials are not sent
			// either.
			if(isDeleteDetails(row[ii].guid) == -1 && row[ii].qty != 0 && row[ii].isOpenMaterials == false)
			{
				// Deleting by the line GUID first means a row already stored is replaced rather
				// than inserted a second time.
				Global.con().execSQL("delete from " + tableName + " where GUID = '" + row[ii].guid + "'");
				
				// A new statement is compiled for each row sent. Unlike saveDetails, this loop
				// makes no setMaterialQtyPos call.
				con1 = Global.con().compileStatement(sql);
				rowNumber++;
				con1.bindInt(1, rowNumber);
				con1.bindInt(2, numberOrder);
				con1.bindGuid(3, row[ii].guid);
				con1.bindGuid(4, row[ii].matGUID);
				con1.bindDouble(5, row[ii].price);
				con1.bindDouble(6, row[ii].qty * row[ii].fact);
				con1.bindDouble(7, row[ii].vat);
				con1.bindGuid(8, row[ii].taxGUID);
				
				con1.bindStr(9, row[ii].notes);
				con1.bindInt(10, row[ii].printer);
				con1.bindInt(11, row[ii].unityID);
				con1.bindDouble(12, row[ii].disc);
				con1.bindDouble(13, row[ii].discCelsius);
				con1.bindDouble(14, row[ii].extra);
				con1.bindDouble(15, row[ii].extraCelsius);
				con1.bindDouble(16, row[ii].bonusQty * row[ii].fact);
				con1.bindDateTime(17, Global.getDateTimeNow());
				con1.bindGuid(18, Global.userGUID);
				con1.bindGuid(19, parentGUID);
				con1.executeInsert();
				
				// Adds the sent line's value: qty × price + extra − disc, plus VAT whenever VAT is
				// positive, whatever the sign of qty. Example: qty 2, price 5, extra 1, disc 0.5
				// and VAT 1.5 add 12.
				totalValue += row[ii].qty * row[ii].price + row[ii].extra - row[ii].disc;
				if(row[ii].vat > 0) totalValue = totalValue + row[ii].vat;
			}
		}
		
		//********************* update total in Pos table *******************************		
		
		sql = " update Pos set Total = Total + " + Double.toString(totalValue) + " , " +
		   				"TotalNet = TotalNet + " + Double.toString(totalValue) + ", " +
		   				"DeviceSave = " + Integer.toString(Global.getDeviceSave()) + " " +
		      		  "where GUID = '" + parentGUID + "' and Payment = 0 and Disc = 0 and Extra = 0 and Tax = 0 ";
		// Adds the sent value to both Total and TotalNet and records the device. The update only
		// matches when the order has no payment, discount, extra or tax; otherwise the Pos totals
		// are left unchanged.
		Global.con().execSQL(sql);
	}		

	//=========================================================================
	public void sendCustomer()
	{
		try
		{
			// Pushes the list only when the customer screen setting is one of the two
			// secondary-screen constants.
			if(Setting.indexCustScreen == Const.secondaryScreen1 || Setting.indexCustScreen == Const.secondaryScreenFull)
			{
				String customerText = getCustomerScreen();
				 
				// With no live rows the text is empty and nothing is pushed.
				if(customerText.equals("")) return;		

				Global.act.sendCustomer1(selectRow, customerText);
			}
		}
		catch(Exception e) { Global.addError("Acc214", e); }
	}
	
	//=========================================================================
	public String getCustomerScreen()
	{
		// Serialises each live, non-null row as number, matGUID, qty, price, unityName, notes,
		// each followed by a comma, and ends each row with a semicolon. Example:
		// "1,<guid>,2.0,5.5,Box,,;". The comma after notes is what lets setCustomerScreen find the
		// end of that last field.
		String text = "";
		try
		{	
			for(int ii = 0; ii < rowCount; ii++)
			{
				if(row[ii] != null && isDeleteDetails(row[ii].guid) == -1)
				{
					text = text + Integer.toString(row[ii].number) + ",";
					text = text + row[ii].matGUID + ",";
					text = text + Double.toString(row[ii].qty) + ",";
					text = text + Double.toString(row[ii].price) + ",";
					text = text + row[ii].unityName + ",";
					text = text + row[ii].notes + ",";
					text = text + ";";				 	 						 
				}
			}
		}
		
		catch(Exception e) { Global.addError("Acc267", e); return ""; }		
		return text;
	}
	
	//=========================================================================
	public String setCustomerScreen(int select, String text)
	{
		// Rebuilds the row array from the text made by getCustomerScreen. The first pass counts
		// the rows, and the second parses each field up to the next comma. It returns the matGUID
		// of the selected row, and a selection of -1 is read as the first row. A parse error is
		// logged, and the same all-zero GUID literal used for no selection is returned.
		String selectGUID = "00000000-0000-0000-0000-000000000000";
		try
		{
			this.selectRow = select;

			rowCount = 0;
			String temp = text;
			// Counts segments while a semicolon lies beyond position 0. Example: "a;b;" counts 2,
			// and an empty text gives 0 rows.
			while(temp.indexOf(";") > 0)
			{
				temp = temp.substring(temp.indexOf(";") + 1, temp.length());
				rowCount++;
			}
			
			row = new ArbDbClass.MaterialItems[rowCount];
			
			temp = text;
			int index = -1;
			// The second pass uses the same condition, so it visits exactly the number of segments
			// counted above.
			while(temp.indexOf(";") > 0)
			{
				String text1 = temp.substring(0, temp.indexOf(";")).trim();
				temp = temp.substring(temp.indexOf(";") + 1, temp.length());
								
				int num =ArbConvert.StrToInt(text1.substring(0, text1.indexOf(",")).trim());
				text1 = text1.substring(text1.indexOf(",") + 1, text1.length());
				
				String guid = text1.substring(0, text1.indexOf(",")).trim();
				text1 = text1.substring(text1.indexOf(",") + 1, text1.length());

				double qty = ArbConvert.StrToDouble(text1.substring(0, text1.indexOf(",")).trim());
				text1 = text1.substring(text1.indexOf(",") + 1, text1.length());
				
				double price = ArbConvert.StrToDouble(text1.substring(0, text1.indexOf(",")).trim());
				text1 = text1.substring(text1.indexOf(",") + 1, text1.length());
				
				String unity = text1.substring(0, text1.indexOf(",")).trim();
				text1 = text1.substring(text1.indexOf(",") + 1, text1.length());
				
				// Notes run up to the trailing comma that getCustomerScreen writes after them.
				String notes = text1.substring(0, text1.indexOf(",")).trim();
				
				index++;
				row[index] = new ArbDbClass.MaterialItems();
				// Line GUIDs are not part of the text, so each row gets a new one. The sent number
				// fills both number and numberOrder.
				row[index].guid = Global.newGuid();
				row[index].number = num;
				row[index].numberOrder = num;
				row[index].matGUID = guid;
				// The material name is looked up on this side through conSync, and an empty string
				// is the default when nothing is found.
				row[index].matName = Global.conSync().getValueStr("Materials", 
				                        Global.getFieldName(), "GUID = '" + quoteSqlText(guid) + "'", "");
				row[index].qty = qty;
				row[index].price = price;
				row[index].unityName = unity;
				row[index].notes = notes;
				
				// The stored selectRow keeps the original value. Only the local copy changes to 0,
				// so that row 0's GUID is returned.
				if(select == -1) select = 0;
				if(select == index) selectGUID = guid;
			}				 
		}
		
		catch(Exception e) { Global.addError("Acc561", e); return "00000000-0000-0000-0000-000000000000"; }		
		return selectGUID;
	}
		
	//=========================================================================
	private static String quoteSqlText(String value)
	{
		// Null becomes an empty string, and each single quote is doubled so the value stays inside
		// a quoted SQL literal. Example: a'b becomes a''b.
		if(value == null) return "";
		return value.replace("'", "''");
	}
		
	//=========================================================================
	public int getTotalRows()
	{
		int count = 0;
		try
		{	
			for(int ii = 0; ii < rowCount; ii++)
			{
				// Uses the same filter as saveDetails outside isOnlyNew mode: the count is the
				// number of lines that would be written.
				if(isDeleteDetails(row[ii].guid) == -1 && row[ii].qty != 0) count++;
			}
		}
		
		catch(Exception e) { Global.addError("Acc681", e); }		
		return count;
	}
			
	//=========================================================================
	public boolean checkNegativeItemsPos()
	{
		boolean isError = false;
		
		try
		{	
			// For each live row, sums every live row of the same material in base units. It stops
			// at the first material whose total is negative, shows that in a message, and returns
			// true. A material that appears on several rows is summed again for each of them,
			// always giving the same total.
			for(int ii = 0; ii < rowCount; ii++)
			{
				if(isDeleteDetails(row[ii].guid) == -1)
				{
					double itemTotal = getItemsTotalMat(row[ii].matGUID);
					Global.addMes(row[ii].matName + ": " + ArbDbFormat.qty(itemTotal));
					// Example: rows of -3 and +1 of the same material sum to -2, which blocks
					// saving.
					if(itemTotal < 0)
					{
						Global.showMes(Global.getLang(R.string.mes_invoice_cannot_saved_negative_qty) + " " + 
									row[ii].matName + ": " + ArbDbFormat.qty(itemTotal));
						isError = true;
						break;
					}
				}
			}
		}
		
		catch(Exception e) { Global.addError("Acc681", e); }			
		return isError;
	}
	/**
	 * Compares material GUIDs without regard to case, and ignores rows marked deleted.
	 */
	private double getItemsTotalMat(String matGUID)
	{
		double total = 0;
		
		for(int ii = 0; ii < rowCount; ii++)
		{
			if(isDeleteDetails(row[ii].guid) == -1)
			{
				if(matGUID.toUpperCase().equals(row[ii].matGUID.toUpperCase()))
				{
					double qty = row[ii].qty;
					// A factor of zero leaves the quantity unscaled, matching fillSQL's treatment
					// of zero as 1.
					if(row[ii].fact != 0) qty = qty * row[ii].fact;
					total += qty;
				}
			}				
		}
		
		return total;
	}
	
	//=========================================================================
	public int getCountRow() 
	{
		return rowCount;
	}
	
	//=========================================================================
	public double getTotal() 
	{
		double total = 0;
		try
		{	
			for(int ii = 0; ii < rowCount; ii++)
			{
				// Null slots left by excute are skipped.
				if(row[ii] != null && isDeleteDetails(row[ii].guid) == -1) 
				{
					// The line value excludes VAT. VAT is then added only when its sign matches
					// the quantity's. Example: qty -1, price 10, VAT -1.5 gives -11.5, while a
					// positive VAT on a negative quantity is left out.
					total += row[ii].price * row[ii].qty + row[ii].extra - row[ii].disc;
					if(row[ii].vat > 0 && row[ii].qty > 0) total = total + row[ii].vat;
					if(row[ii].vat < 0 && row[ii].qty < 0) total = total + row[ii].vat;
				}
			}
		}
		
		catch(Exception e) { Global.addError("Acc748", e); }
		return total;
	}
	
	//=========================================================================
	public double getTotalQty() 
	{
		double qty = 0;
		try
		{	
			for(int ii = 0; ii < rowCount; ii++)
			{
				// Sums in base units. Example: 2 boxes of 12 and 3 pieces give 27.
				if(row[ii] != null && isDeleteDetails(row[ii].guid) == -1) qty = qty + (row[ii].qty * row[ii].fact);
			}
		}
		
		catch(Exception e) { Global.addError("Acc721", e); }		
		return qty;
	}
	
	//=========================================================================
	public double getTotalQtyUnity() 
	{
		double qty = 0;
		try
		{	
			for(int ii = 0; ii < rowCount; ii++)
			{
				// Sums the quantities as shown, without factors. The same two rows give 5.
				if(row[ii] != null && isDeleteDetails(row[ii].guid) == -1) qty = qty + row[ii].qty;
			}
		}
		
		catch(Exception e) { Global.addError("Acc721", e); }		
		return qty;
	}
	
 	//=========================================================================
	public double getTotalOffersQty(String groupGUID, String offersGUID) 
	{
		double qty = 0;
		try
		{	
			boolean isMatGUID;
			
			for(int ii = 0; ii < rowCount; ii++)
			{
				if(isDeleteDetails(row[ii].guid) == -1)
				{
					isMatGUID = false;
					// Only rows not already in an offer (indexOffer 0) count. With the all-zero
					// group literal, every such row counts. Otherwise a Materials query accepts
					// the row when its material is absent from this offer's OffersFormWithout
					// list, and its group is groupGUID or a direct child of it, one level only.
					// The result is summed in base units.
					if(row[ii].indexOffer == 0)
					{						
						if(groupGUID.equals("00000000-0000-0000-0000-000000000000")) isMatGUID = true;
						else
						{
							String sqlMat = "select OffersFormWithout.MaterialGUID from OffersFormWithout where OffersFormWithout.ParentGUID = '" + offersGUID + "'";
							sqlMat = "GUID not in (" + sqlMat + ") and GUID = '" + quoteSqlText(row[ii].matGUID) + "' and (GroupGUID = '" + 
												groupGUID + "' or GroupGUID in (select GUID from Groups where ParentGUID = '" + 
												 groupGUID + "'))";				
		    				
							if(Global.conSync().getCount("Materials", sqlMat) == 0) isMatGUID = false;
							else isMatGUID = true;
						}
				        
						if(isMatGUID) qty = qty + (row[ii].qty * row[ii].fact);
					}	
				}				
			 } 
		}
		
		catch(Exception e) { Global.addError("Acc730", e); }		
		return qty;
	}
		
	//=========================================================================
	public void setGiftQty()
	{
		// Makes the selected row free: the price is set to zero, updateVAT(true) recomputes the
		// tax, the customer screen and the list are updated, and the card is flagged as changed.
		// Rows that isEditRow2 refuses are left untouched.
		if(selectRow == -1) return;

		try
		{
			if(isEditRow2(selectRow)) 
			{
				row[selectRow].price = 0;
				row[selectRow].updateVAT(true);
				sendCustomer();
				refresh();

				setChangeCard(true);
			}
		}
		catch(Exception e) { Global.addError("Acc722", e); }	
	}
	
	//=========================================================================
	public void setChangeCard(boolean isChanged) 
	{
		// Passes the change flag to the owning screen. This does nothing on the customer display,
		// where act is null.
		if(act != null) act.setChangeCard(isChanged);
	}
	
	//=========================================================================
	private double getNumberAddQty()
	{		
		// The step comes from the selected row's incQty, then from Setting.numberAddQty, and
		// otherwise is 1. It is also 1 with no selection or after an error.
		if(selectRow == -1) return 1;
		
		try
		{
			if(row[selectRow].incQty != 0) return row[selectRow].incQty;
			if(Setting.numberAddQty != 0) return Setting.numberAddQty;
		}
		catch(Exception e) { Global.addError("Acc732", e); }
		
		return 1;		
	}
	
	//=========================================================================
	public void setAddQty()
	{
		if(selectRow == -1) return;

		try
		{
			if(isEditRow2(selectRow)) 
			{
				// Example: incQty 0.5 on a quantity of 1 gives 1.5. VAT is recomputed before the
				// redraw, so the totals include it.
				row[selectRow].qty = row[selectRow].qty + getNumberAddQty();
				row[selectRow].updateVAT(true);
				sendCustomer();
				refresh();

				setChangeCard(true);
				
				// Only rows not already in an offer make the screen re-run its offer matching.
				if(row[selectRow].indexOffer == 0) act.setOffersMaterials();
			}
		}
		catch(Exception e) { Global.addError("Acc732", e); }	
	}
	
	//=========================================================================
	public void setQtyOffer(double qty)
	{
		if(selectRow == -1) return;
		
		try
		{		     		
			// Skips the isEditRow2 check, the redraw and the customer update. The caller must
			// refresh afterwards.
			row[selectRow].qty = qty;
			row[selectRow].updateVAT(true);			 				   		
		   } 

		catch(Exception e) { Global.addError("Acc723", e); }	
	}
		
	//=========================================================================
	public void setMinusQty(boolean isGift, boolean isCancel)
	{
		if(selectRow == -1) return;
		
		try
		{
			if(isEditRow2(selectRow)) 
			{	
				// A quantity of exactly 1 cannot be decreased unless negative stock is allowed.
				if(row[selectRow].qty == 1 && Setting.isAllowNegativeStocks == false) return;			
				
				// A cancel may apply any negative result. A gift may apply exactly zero. Otherwise
				// only a positive result is applied, and any other result leaves the quantity
				// unchanged, though it is still redrawn. Example: qty 2 with step 1 gives 1; qty
				// 0.5 with step 1 under cancel gives -0.5; qty 1 with step 1 under cancel alone
				// stays 1.
				double qty = row[selectRow].qty - getNumberAddQty();
				if(isCancel && qty < 0) row[selectRow].qty = qty;
				else if(isGift && qty == 0) row[selectRow].qty = qty;
				else if(qty > 0) row[selectRow].qty = qty;

				row[selectRow].updateVAT(true);
				sendCustomer();
				refresh();
				
				if(row[selectRow].indexOffer == 0) act.setOffersMaterials();
				
				// A row that has gone negative and has no notes makes the screen ask for a
				// cancellation note.
				if(row[selectRow].qty < 0 && row[selectRow].notes.equals("")) act.showNotesCancel(row[selectRow].matGUID);
			}				 
		   } 
		catch(Exception e) { Global.addError("Acc731", e); }		
	}
	
	//=========================================================================
	public void setNotes(String notes)
	{
		if(selectRow == -1) return;
		
		try
		{		     		
			// Empty input is ignored, so this method never clears notes.
			if(notes.equals("")) return;
			
			if(isEditRow2(selectRow)) 
			{
				// Appends with " / ". Example: "no salt" followed by "extra" gives "no salt /
				// extra".
				if(row[selectRow].notes.equals("")) row[selectRow].notes = notes;
				else row[selectRow].notes = row[selectRow].notes + " / " + notes;
				sendCustomer();
				refresh();
			}				 
		   } 

		catch(Exception e) { Global.addError("Acc724", e); }
	}
	
	//=========================================================================
	public void setNotesFull(String notes)
	{
		if(selectRow == -1) return;
		
		try
		{		     		
			if(notes.equals("")) return;
			
			if(isEditRow2(selectRow)) 
			{
				// Replaces the notes outright. Empty input was rejected above.
				row[selectRow].notes = notes;
				sendCustomer();
				refresh();
			}
		}
		catch(Exception e) { Global.addError("Acc724", e); }
	}
	
	//=========================================================================
	public String getSelectGUID()
	{
		if(selectRow == -1) return "00000000-0000-0000-0000-000000000000";
		
		// Returns the material GUID of the selected row. An out-of-range selection is logged and
		// yields the all-zero literal.
		try { return row[selectRow].matGUID; } 
		catch(Exception e) { Global.addError("Acc725", e); }
		return "00000000-0000-0000-0000-000000000000";
	}
	
	//=========================================================================
	public void addPrice(double price)
	{
		if(selectRow == -1) return;
		// A zero change returns at once, before the edit check.
		if(price == 0) return;
		
		try
		{		     		
			if(isEditRow2(selectRow)) 
			{
				// The amount is added to the current price, so a negative amount lowers it.
				row[selectRow].price = row[selectRow].price + price;
				row[selectRow].updateVAT(true);
				sendCustomer();
				refresh();
			}				 
		 } 
		catch(Exception e) { Global.addError("Acc726", e); }		
	}
	
	//=========================================================================
	public void setTotal(double total)
	{
		if(selectRow == -1) return;
		
		try
		{		     		
			if(isEditRow2(selectRow)) 
			{
				// Derives the quantity from the requested line total. Example: a total of 15 at
				// price 2.5 gives qty 6. With a zero price the quantity stays unchanged but the
				// list still redraws. The customer screen is not updated here.
				if(row[selectRow].price != 0)
				{
					row[selectRow].qty = total / row[selectRow].price;
					row[selectRow].updateVAT(true);
				}
				refresh();
			}				 
		 } 
		catch(Exception e) { Global.addError("Acc727", e); }		
	}

	//=========================================================================
	public void setQty(double qty)
	{
		if(selectRow == -1) return;
		
		try
		{		     		
			if(isEditRow2(selectRow)) 
			{									
				// Sets the quantity directly. Unlike setAddQty, this neither re-runs offers nor
				// updates the customer screen.
				row[selectRow].qty = qty;
				row[selectRow].updateVAT(true);
				refresh();
			}				 
		 } 
		catch(Exception e) { Global.addError("Acc728", e); }		
	}
	
	//=========================================================================
	public void setPrice(double price)
	{
		if(selectRow == -1) return;
		
		try
		{		     		
			if(isEditRow2(selectRow))
			{
				// Sets the price directly and recomputes VAT. The customer screen is not updated.
				row[selectRow].price = price;				 
				row[selectRow].updateVAT(true);
				refresh();
			}				 
		 } 
		catch(Exception e) { Global.addError("Acc729", e); }		
	}
	
	//=========================================================================
	public int getCount() { return rowCount; }
	
	//=========================================================================
	public Object getItem(int position) { return position; }
	
	//=========================================================================
	public long getItemId(int position) { return position; }
	
	//=========================================================================
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	        // Uses the holder pattern: a row layout is inflated only when no recycled view is
	        // given, and its children are looked up once and kept in the view's tag.
	        LayoutView viewHolder;
	        		
			try
			{		
				LayoutInflater inflater = null;
				// On the customer display act is null, so the customer screen's inflater is used
				// instead.
				if(act != null) inflater = act.getLayoutInflater(); 
				else inflater = Global.posCustomer.getLayoutInflater();				
				
				if(convertView == null) 
				{
					viewHolder = new LayoutView();		         
				    convertView = inflater.inflate(detailsID, null);				    
					
				    viewHolder.textNumber = (TextView)convertView.findViewById(R.id.textNumberAdapter);
				    Global.setSizeTextView(viewHolder.textNumber);
				    
				    viewHolder.textName = (TextView)convertView.findViewById(R.id.textNameAdapter);
				    Global.setSizeTextView(viewHolder.textName);
				    
				    viewHolder.textQty = (TextView)convertView.findViewById(R.id.textQtyAdapter);
				    Global.setSizeTextView(viewHolder.textQty);
				    
				    viewHolder.textPrice = (TextView)convertView.findViewById(R.id.textPriceAdapter);
				    Global.setSizeTextView(viewHolder.textPrice);
				    
				    viewHolder.textUnity = (TextView)convertView.findViewById(R.id.textUnityAdapter);
				    Global.setSizeTextView(viewHolder.textUnity);
				    
				    viewHolder.textBarcode = (TextView)convertView.findViewById(R.id.textBarcodeAdapter);
				    Global.setSizeTextView(viewHolder.textBarcode);
				    
				    viewHolder.textTotal = (TextView)convertView.findViewById(R.id.textTotalAdapter);		
				    Global.setSizeTextView(viewHolder.textTotal);
				    
				    viewHolder.textNotes = (TextView)convertView.findViewById(R.id.textNotesAdapter);
				    Global.setSizeTextView(viewHolder.textNotes);
				    
				    viewHolder.textVAT = (TextView)convertView.findViewById(R.id.textVATAdapter);
				    Global.setSizeTextView(viewHolder.textVAT);
				    
				    viewHolder.textDisc = (TextView)convertView.findViewById(R.id.textDiscAdapter);
				    Global.setSizeTextView(viewHolder.textDisc);

				    viewHolder.textDiscCelsius = (TextView)convertView.findViewById(R.id.textDiscCelsiusAdapter);
				    Global.setSizeTextView(viewHolder.textDiscCelsius);
				    
				    viewHolder.textExtra = (TextView)convertView.findViewById(R.id.textExtraAdapter);
				    Global.setSizeTextView(viewHolder.textExtra);

				    viewHolder.textExtraCelsius = (TextView)convertView.findViewById(R.id.textExtraCelsiusAdapter);
				    Global.setSizeTextView(viewHolder.textExtraCelsius);
				    
				    viewHolder.textBonusQty = (TextView)convertView.findViewById(R.id.textBonusQtyAdapter);
				    Global.setSizeTextView(viewHolder.textBonusQty);
		    		    
					viewHolder.imageRemove = (ImageView)convertView.findViewById(R.id.imageRemoveAdapter);
					// The plus and minus images are looked up only in touch mode. Elsewhere they
					// stay null, which is why LayoutView guards them with isTouchPos.
					if(isTouchPos)
					{
						viewHolder.imageDecreased = (ImageView)convertView.findViewById(R.id.imageDecreasedAdapter);
						viewHolder.imagePlus = (ImageView)convertView.findViewById(R.id.imagePlusAdapter);
					}					
						
					viewHolder.layoutName = (LinearLayout)convertView.findViewById(R.id.layoutNameAdapter);
					viewHolder.layoutQty = (LinearLayout)convertView.findViewById(R.id.layoutQtyAdapter);
					viewHolder.layoutPrice = (LinearLayout)convertView.findViewById(R.id.layoutPriceAdapter);
					viewHolder.layoutTotal = (LinearLayout)convertView.findViewById(R.id.layoutTotalAdapter);
					viewHolder.layoutUnity = (LinearLayout)convertView.findViewById(R.id.layoutUnityAdapter);
					viewHolder.layoutBarcode = (LinearLayout)convertView.findViewById(R.id.layoutBarcodeAdapter);
					viewHolder.layoutNotes = (LinearLayout)convertView.findViewById(R.id.layoutNotesAdapter);
					viewHolder.layoutVAT = (LinearLayout)convertView.findViewById(R.id.layoutVATAdapter);
					viewHolder.layoutDisc = (LinearLayout)convertView.findViewById(R.id.layoutDiscAdapter);
					viewHolder.layoutDiscCelsius = (LinearLayout)convertView.findViewById(R.id.layoutDiscCelsiusAdapter);
					viewHolder.layoutExtra = (LinearLayout)convertView.findViewById(R.id.layoutExtraAdapter);
					viewHolder.layoutExtraCelsius = (LinearLayout)convertView.findViewById(R.id.layoutExtraCelsiusAdapter);
					viewHolder.layoutBonusQty = (LinearLayout)convertView.findViewById(R.id.layoutBonusQtyAdapter);
										
					// Fields turned off in the pattern are hidden once, when the view is created.
					// Per-row visibility is reapplied below only in touch mode.
					if(!isFieldUnity) convertView.findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
					if(!isFieldBarcode) convertView.findViewById(R.id.layoutBarcodeAdapter).setVisibility(View.GONE);
					if(!isFieldNotes) convertView.findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
					if(!isFieldVAT) convertView.findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
					if(!isFieldDisc) convertView.findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
					if(!isFieldDiscCelsius) convertView.findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
					if(!isFieldExtra) convertView.findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
					if(!isFieldExtraCelsius) convertView.findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
					if(!isFieldBonusQty) convertView.findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
					
					viewHolder.linearRemove = (LinearLayout)convertView.findViewById(R.id.linearRemoveAdapter);
					// Set to visible here. setEdit, called below, decides its final state for each
					// row.
					viewHolder.imageRemove.setVisibility(View.VISIBLE);
					
					convertView.setTag(viewHolder);
				}
			    
			    else viewHolder = (LayoutView)convertView.getTag();		    
			    
			    // A null slot keeps the recycled view's old text and only gets a background colour
			    // below.
			    if(row[position] != null)
			    {			    
			    	viewHolder.textNumber.setText(Integer.toString(row[position].number));			 	
				    viewHolder.textName.setText(row[position].matName);			 			
				    viewHolder.textQty.setText(ArbDbFormat.qty(row[position].qty));			 	
					viewHolder.textPrice.setText(ArbDbFormat.price(row[position].price));
					// The shown total is price × qty only, with no VAT, discount or extra, so it
					// can differ from getTotal.
					viewHolder.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
					viewHolder.textUnity.setText(row[position].unityName);
					viewHolder.textBarcode.setText(row[position].barcode);
					viewHolder.textNotes.setText(row[position].notes);					
					viewHolder.textVAT.setText(ArbDbFormat.price(row[position].vat));					
					viewHolder.textDisc.setText(ArbDbFormat.price(row[position].disc));
					viewHolder.textDiscCelsius.setText(ArbDbFormat.price(row[position].discCelsius));
					viewHolder.textExtra.setText(ArbDbFormat.price(row[position].extra));
					viewHolder.textExtraCelsius.setText(ArbDbFormat.price(row[position].extraCelsius));
					viewHolder.textBonusQty.setText(ArbDbFormat.price(row[position].bonusQty));
					
					// Listeners are created on each bind and read the position from the view's
					// tag, so a recycled view acts on the row it now shows.
					viewHolder.linearRemove.setTag(position);
					viewHolder.imageRemove.setTag(position);
					
					viewHolder.imageRemove.setOnClickListener(new remove_click());	
					viewHolder.linearRemove.setOnClickListener(new remove_click());
					
					if(isTouchPos)
					{
						viewHolder.imagePlus.setTag(position);
						viewHolder.imageDecreased.setTag(position);
						
						viewHolder.imagePlus.setOnClickListener(new plus_click());
						viewHolder.imageDecreased.setOnClickListener(new decreased_click());
					}					
					
					// Without row editing, the cells act separately. Name, total, barcode and
					// notes select and then edit; quantity and price take the calculator value;
					// the unit cell opens the unit change only when units are shown.
					if(isEditRow == false)
					{
						viewHolder.layoutName.setTag(position);
					    viewHolder.layoutName.setOnClickListener(new edit_click());
					    
					    viewHolder.layoutQty.setTag(position);
					    viewHolder.layoutQty.setOnClickListener(new qty_click());
					    
					    viewHolder.layoutPrice.setTag(position);
					    viewHolder.layoutPrice.setOnClickListener(new price_click());
					    
					    viewHolder.layoutTotal.setTag(position);
					    viewHolder.layoutTotal.setOnClickListener(new edit_click());
					    
					    viewHolder.layoutUnity.setTag(position);
					    if(isFieldUnity) viewHolder.layoutUnity.setOnClickListener(new unity_click());
					    else viewHolder.layoutUnity.setOnClickListener(new edit_click());
					    
					    viewHolder.layoutBarcode.setTag(position);
					    viewHolder.layoutBarcode.setOnClickListener(new edit_click());
					    
					    viewHolder.layoutNotes.setTag(position);
					    viewHolder.layoutNotes.setOnClickListener(new edit_click());
					}					
					
					if(!isLinearTotalView) viewHolder.layoutTotal.setVisibility(View.GONE);
					
					// Rows in the current round, or modified rows, are editable. They are black
					// unless they are new and fail isCheckBalance, which draws them in
					// colorNegative. The value 0 passed to setEdit equals View.VISIBLE.
					if(row[position].numberOrder == numberOrder || row[position].isModify)
					{					
						if(!row[position].isNew || row[position].isCheckBalance()) viewHolder.setTextColor(Color.BLACK);
						else viewHolder.setTextColor(colorNegative);
						
						if(isLinearRemoveView) viewHolder.setEdit(0);
						else viewHolder.setEdit(View.GONE);
					}		    		
				    
					else
					{
						// Older rounds are split by printing. Unprinted rows are blue and keep
						// their buttons. Printed rows are green, and their buttons are made
						// invisible, so the row keeps its spacing.
						if(row[position].printer == 0) 
						{
							viewHolder.setTextColor(Color.BLUE);
				    				
							if(isLinearRemoveView) viewHolder.setEdit(0);
							else viewHolder.setEdit(View.GONE);
						}
		    			 
						else
						{
							viewHolder.setTextColor(0xFF009640);
				    				
							if(isLinearRemoveView) viewHolder.setEdit(View.INVISIBLE);
							else viewHolder.setEdit(View.GONE);
						}
					}
					
					// Runs after the colour choices above, so these rows always show red text.
					if(row[position].isOpenMaterials) viewHolder.setTextColor(Color.RED);
					
					// In touch mode each optional field is hidden per row when its value is empty
					// or zero, or when the pattern turns it off.
					if(isTouchPos)
					{					
						if(row[position].notes.equals("")) viewHolder.layoutNotes.setVisibility(View.GONE);
						else viewHolder.layoutNotes.setVisibility(View.VISIBLE);
					
						if(row[position].unityName.equals("") || !isFieldUnity) viewHolder.layoutUnity.setVisibility(View.GONE);
						else viewHolder.layoutUnity.setVisibility(View.VISIBLE);
						
						if(row[position].vat == 0 || !isFieldVAT) viewHolder.layoutVAT.setVisibility(View.GONE);
						else viewHolder.layoutVAT.setVisibility(View.VISIBLE);
						
						if(row[position].disc == 0 || !isFieldDisc) viewHolder.layoutDisc.setVisibility(View.GONE);
						else viewHolder.layoutDisc.setVisibility(View.VISIBLE);

						if(row[position].discCelsius == 0 || !isFieldDiscCelsius) viewHolder.layoutDiscCelsius.setVisibility(View.GONE);
						else viewHolder.layoutDiscCelsius.setVisibility(View.VISIBLE);
						
						if(row[position].extra == 0 || !isFieldExtra) viewHolder.layoutExtra.setVisibility(View.GONE);
						else viewHolder.layoutExtra.setVisibility(View.VISIBLE);
						
						if(row[position].extraCelsius == 0 || !isFieldExtraCelsius) viewHolder.layoutExtraCelsius.setVisibility(View.GONE);
						else viewHolder.layoutExtraCelsius.setVisibility(View.VISIBLE);
						
						if(row[position].bonusQty == 0 || !isFieldBonusQty) viewHolder.layoutBonusQty.setVisibility(View.GONE);
						else viewHolder.layoutBonusQty.setVisibility(View.VISIBLE);
					}
					
					// Customer screen shows no edit buttons
					if(isTouchPos && isScreenCust)
					{
						viewHolder.imagePlus.setVisibility(View.GONE);
						viewHolder.imageDecreased.setVisibility(View.GONE);
						viewHolder.imageRemove.setVisibility(View.GONE);
					}
			    }  
		
			    // A row marked for deletion gets a red background, even when it is selected.
			    // Otherwise the selected row gets selectColor, and the others alternate between
			    // rowColor2 on even positions and rowColor1 on odd ones.
			    if(row[position] != null && isDeleteDetails(row[position].guid) != -1) viewHolder.setBackgroundColor(Color.RED);
		
			    else
			    {
					if(selectRow == position) viewHolder.setBackgroundColor(selectColor);
					else
					{				
						if ((position % 2) == 0) viewHolder.setBackgroundColor(rowColor2);
						else viewHolder.setBackgroundColor(rowColor1); 
					}
	 			}
			}
			
			catch(Exception e) { Global.addError("Acc972", e); }
					
	    return convertView;
	}
	
	//=========================================================================
	private boolean isEditRow2(int index)
	{
		try
		{
			// When modifying after printing is allowed, every row is editable. Otherwise a row is
			// editable when it is in the current round, modified, or unprinted. An out-of-range
			// index is logged and returns false.
			if(Setting.isAllowModifyAfterPrinting) return true;
			return row[index].numberOrder == numberOrder || row[index].isModify || row[index].printer == 0;
		}
		catch(Exception e) { Global.addError("Acc973", e); }
		return false;
	}
	
	//=========================================================================
	public void reloadTotal()
	{
		if(act != null) act.reloadTotal();
	}
	
	//=========================================================================
	public void refresh()
	{
		try
		{
			if(act == null) return;
			
			// The work is posted to the UI thread, so callers on other threads can use this
			// method. The redraw comes before the total reload. With no owning screen, nothing is
			// redrawn.
			act.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					try
					{
						notifyDataSetChanged2();
						act.reloadTotal();
					}
					catch(Exception e) { Global.addError("Acc345", e); }
				}
			});
		}
		catch(Exception e) { Global.addError("Acc218", e); }
	}
	
	//=========================================================================
	public void notifyDataSetChanged2()
	{
		notifyDataSetChanged();
	}
	
	//=========================================================================
	public void clickEdit(View v)
	{
		try
		{
			// The position comes from the tag set in getView. The first click on a row selects it.
			// A click on the row that is already selected opens editRow and marks the card as
			// changed. Rows with an empty GUID are ignored.
			int i = (Integer)v.getTag();
			if(i >= 0 && row[i] != null && !row[i].guid.equals(""))
			{
				if(selectRow != i)
				{
					selectRow = i;
					refresh();
				}
				else
				{
					editRow();
					setChangeCard(true);
				}
			}
		}
		catch(Exception e) { Global.addError("Acc069", e); }
	}
	
	//=========================================================================
	public void clearDeleteDetails()
	{
		// -1 marks the delete list as empty. addDeleteDetails adds at indexDeleteDetails + 1.
		indexDeleteDetails = -1;
	}
	
	//=========================================================================
	public void addDeleteDetails(String guid)
	{
		try
		{
			// Works as a toggle on a compact list. A GUID that is already marked is removed by
			// moving the last entry into its place and shrinking the list by one, so the order is
			// not kept. Example: [a, b, c] without a becomes [c, b]. A new GUID goes at the end,
			// and an index past the array's end throws and is logged.
			int index = isDeleteDetails(guid);
			
			// A second delete on the same row restores it
			if(index != -1) deleteDetailsRow[index] = deleteDetailsRow[indexDeleteDetails--];
			else
			{
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails] = guid;
			}
		}
		catch(Exception e) { Global.addError("Acc221", e); }
	}
	
	//=========================================================================
	private class LayoutView
	{
       /**
        * Caches the children of one row view so getView does not look them up again on each bind.
        */
       TextView textNumber;
       TextView textName;
       TextView textQty;
	   TextView textPrice;
	   TextView textTotal;
	   TextView textUnity;
	   TextView textBarcode;
	   TextView textNotes;
	   TextView textVAT;
	   TextView textDisc;
	   TextView textDiscCelsius;
	   TextView textExtra;
	   TextView textExtraCelsius;
	   TextView textBonusQty;
	   
		ImageView imageDecreased;
		ImageView imagePlus;		
				
		ImageView imageRemove;
		LinearLayout linearRemove;
		
	    LinearLayout layoutName;
	    LinearLayout layoutQty;
	    LinearLayout layoutPrice;
	    LinearLayout layoutTotal;
	    LinearLayout layoutUnity;
	    LinearLayout layoutBarcode;
	    LinearLayout layoutNotes;
	    LinearLayout layoutVAT;
	    LinearLayout layoutDisc;
	    LinearLayout layoutDiscCelsius;
	    LinearLayout layoutExtra;
	    LinearLayout layoutExtraCelsius;
	    LinearLayout layoutBonusQty;
				
		//=========================================================================
	    public void setBackgroundColor(int color)
	    {
	    	linearRemove.setBackgroundColor(color);
	    	textNumber.setBackgroundColor(color);
	    	textName.setBackgroundColor(color);
	    	
	    	// In touch mode the quantity, price and total cells keep their layout colours.
	    	if(!isTouchPos)
	    	{
	    		textQty.setBackgroundColor(color);
	    		textPrice.setBackgroundColor(color);
	    		textTotal.setBackgroundColor(color);	
	    	}	
	    	
	    	textUnity.setBackgroundColor(color);
	    	textBarcode.setBackgroundColor(color);
	    	textNotes.setBackgroundColor(color);
	    	textVAT.setBackgroundColor(color);
	    	textDisc.setBackgroundColor(color);
	    	textDiscCelsius.setBackgroundColor(color);	
	    	textExtra.setBackgroundColor(color);
	    	textExtraCelsius.setBackgroundColor(color);
	    	textBonusQty.setBackgroundColor(color);
	    }
	    
	    //=========================================================================
	    public void setTextColor(int color)
	    {
	    	textNumber.setTextColor(color);
	    	textName.setTextColor(color);
	    	
	    	// Uses the same touch-mode exclusion as setBackgroundColor, for the same three cells.
	    	if(!isTouchPos)
	    	{
	    		textQty.setTextColor(color);
	    		textPrice.setTextColor(color);
	    		textTotal.setTextColor(color);
	    	}	    	
	    	
	    	textUnity.setTextColor(color);
	    	textBarcode.setTextColor(color);
	    	textNotes.setTextColor(color);
	    	textVAT.setTextColor(color);
	    	textDisc.setTextColor(color);
	    	textDiscCelsius.setTextColor(color);
	    	textExtra.setTextColor(color);
	    	textExtraCelsius.setTextColor(color);
	    	textBonusQty.setTextColor(color);
	    }
	    
	    //=========================================================================
	    public void setEdit(int edit)
	    {
	    	// Takes a View visibility constant. The plus and minus images exist only in touch
	    	// mode, so only then are they changed.
	    	if(isTouchPos)
	    	{				
	    		imageDecreased.setVisibility(edit);
	    		imagePlus.setVisibility(edit);
	    	}
	    	
	    	imageRemove.setVisibility(edit);
	    }
	}
  
	//=========================================================================
	private class edit_click implements View.OnClickListener
	{
		/**
		 * Applies the select-then-edit behaviour of clickEdit to the tapped cell.
		 */
		public void onClick(View v) { clickEdit(v);}
	}
  
	//=========================================================================
	private class price_click implements View.OnClickListener
	{
    	public void onClick(View v) 
		{
			try
			{
				if(act == null) return;
				
				// The tapped row is selected first because clicker_price writes into selectRow. A
				// non-zero calculator value becomes the price directly; otherwise the price dialog
				// opens. The card is marked as changed in both cases.
				int i = (Integer)v.getTag();
				if(i>=0 && row[i] != null && !row[i].guid.equals(""))
				{			
					selectRow = i;
					
					double numberCal = act.getNumberCal();			
					
					if(numberCal != 0) 
					{
						row[i].price = numberCal;
						row[i].updateVAT(true);
						refresh();
					}
				 		
				 	else editPrice(row[i].matGUID);
				 	
				 	setChangeCard(true);
				}
			 }	
			catch(Exception e) { Global.addError("Acc219", e); }		
		}
	}
  
	//=========================================================================
	private class unity_click implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			try
			{
				if(act == null) return;
								
				int i = (Integer)v.getTag();
				if(i>=0 && row[i] != null && !row[i].guid.equals(""))
				{			
					selectRow = i;
					// When the screen completes the unit change itself, nothing more happens.
					// Otherwise the tap falls back to clickEdit, which on the now-selected row
					// opens editRow.
					boolean isComplete = act.changeUnity(row[i].matGUID, false);
					
					if(isComplete) return;
					clickEdit(v);
				}
			}	
			catch(Exception e) { Global.addError("Acc219", e); }		
		}
	}
  
	//=========================================================================
	private class qty_click implements View.OnClickListener
	{
    	public void onClick(View v) 
		{
			try
			{
				if(act == null) return;
								
				// A non-zero calculator value becomes the quantity without changing the selection.
				// A zero value falls back to clickEdit. The card is marked as changed either way.
				double numberCal = act.getNumberCal();
				if(numberCal != 0) 
				{			
					int i = (Integer)v.getTag();
					if(i>=0 && row[i] != null && !row[i].guid.equals(""))
					{
						row[i].qty = numberCal;
						row[i].updateVAT(true);
						refresh();
					}
				}
				
				else clickEdit(v);
				
				setChangeCard(true);
			}
			
			catch(Exception e) { Global.addError("Acc069", e); }		
		}
	}
  
	//=========================================================================
	private class remove_click implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			try
			{	
				int i = (Integer)v.getTag();
					
				// Editability is checked before the bounds and GUID check. Because the mark
				// toggles, a second tap on a removed row brings it back.
				if(isEditRow2(i)) 
				{			
					selectRow = i;
				
					if(i>=0 && row[i] != null && !row[i].guid.equals(""))
					{
						addDeleteDetails(row[i].guid);
						sendCustomer();
						refresh();
					
						setChangeCard(true);
					} 
				}
			}	
			catch(Exception e) { Global.addError("Acc217", e); }		
		}
	}
  
	//=========================================================================
	private class plus_click implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			try
			{				
				int i = (Integer)v.getTag();
				// Selects the tapped row first, because setAddQty works on the selection and
				// checks editability itself.
				selectRow = i;
								
				setAddQty();
			 }	
			catch(Exception e) { Global.addError("Acc975", e); }		
		}
	}
 
 	//=========================================================================
	private class decreased_click implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			try
			{				
				int i = (Integer)v.getTag();
				selectRow = i;
								
				// Passes the gift and cancel flags set on this adapter, which decide what
				// setMinusQty accepts.
				setMinusQty(isShowGift, isAllowCancel);
			 }	
			catch(Exception e) { Global.addError("Acc974", e); }		
		}
	}
	
	//=========================================================================
	private void editPrice(String matGUID)
	{	
		try
		{
			if(act == null) return;
			// Only one price dialog can be open at a time. A second tap while it shows is ignored.
			if(dialogPrice != null && dialogPrice.isShowing()) return;
		
			dialogPrice = new Dialog(act);

			dialogPrice.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogPrice.setContentView(R.layout.edit_price);
			Global.setLayoutLang(dialogPrice, R.id.layout_main);
  			Global.setColorLayout(null, dialogPrice, R.id.layout_main, true);
  					
  			((TextView)dialogPrice.findViewById(R.id.textTitle)).setText(Global.getLang(R.string.price));
	     
			double priceWholesale = 0;
			double priceWholesaleHalf = 0;
			double priceDistributor = 0;
			double priceExport = 0;
			double priceMafraq = 0;
			double priceConsumer = 0;
						
			double priceLast = 0;
			
			// The price levels come from the material record, and the last price comes from
			// Materials.getCostLastPurchase.
			String sql = " select Wholesale, WholesaleHalf, Distributor, Export, Mafraq, Consumer, Last from Materials  " +
			              "where GUID = '" + matGUID + "' ";

			ArbDbCursor con = null;
			
			try
			{
				con = Global.con().rawQuery(sql);
				
				con.moveToFirst();				
				if(con.isAfterLast() == false)
				{
					priceWholesale = con.getDouble("Wholesale");
					priceWholesaleHalf = con.getDouble("WholesaleHalf");
					priceDistributor = con.getDouble("Distributor");
					priceExport = con.getDouble("Export");
					priceMafraq = con.getDouble("Mafraq");
					priceConsumer = con.getDouble("Consumer");
					priceLast = Materials.getCostLastPurchase(matGUID, false, "", "");
				}
			}
			
			finally
			{		    	
				if(con != null) con.close();
	        }        
			             
			// Each button carries its price as a boxed Double in its tag for clicker_price.
			// Buttons whose price is zero are hidden, except the consumer button, which is always
			// shown.
			Button button = (Button)dialogPrice.findViewById(R.id.buttonWholesale);
	     	button.setTag(priceWholesale);
	     	button.setText(Global.getLang(R.string.wholesale) + ": " + ArbDbFormat.priceNone(priceWholesale, true));	    
	     	button.setOnClickListener(new clicker_price());
	     	if(priceWholesale == 0) button.setVisibility(View.GONE);
	     	
	     	button = (Button)dialogPrice.findViewById(R.id.buttonWholesaleHalf);
	     	button.setTag(priceWholesaleHalf);
	     	button.setText(Global.getLang(R.string.wholesale_half) + ": " + ArbDbFormat.priceNone(priceWholesaleHalf, true));	    	
	     	button.setOnClickListener(new clicker_price());
	     	if(priceWholesaleHalf == 0) button.setVisibility(View.GONE);
	     	
	     	button = (Button)dialogPrice.findViewById(R.id.buttonDistributor);
	     	button.setTag(priceDistributor);
	     	button.setText(Global.getLang(R.string.distributor) + ": " + ArbDbFormat.priceNone(priceDistributor, true));	    	
	     	button.setOnClickListener(new clicker_price());
	     	if(priceDistributor == 0) button.setVisibility(View.GONE);
	     	
	     	button = (Button)dialogPrice.findViewById(R.id.buttonExport);
	     	button.setTag(priceExport);
	     	button.setText(Global.getLang(R.string.export) + ": " + ArbDbFormat.priceNone(priceExport, true));	    	
	     	button.setOnClickListener(new clicker_price());
	     	if(priceExport == 0) button.setVisibility(View.GONE);
	     	
	     	button = (Button)dialogPrice.findViewById(R.id.buttonMafraq);
	     	button.setTag(priceMafraq);
	     	button.setText(Global.getLang(R.string.mafraq) + ": " + ArbDbFormat.priceNone(priceMafraq, true));	    	
	     	button.setOnClickListener(new clicker_price());
	     	if(priceMafraq == 0) button.setVisibility(View.GONE);
	     	
	     	button = (Button)dialogPrice.findViewById(R.id.buttonConsumer);
	     	button.setTag(priceConsumer);
	     	button.setText(Global.getLang(R.string.consumer) + ": " + ArbDbFormat.priceNone(priceConsumer, true));	    	
	     	button.setOnClickListener(new clicker_price());
	     	 
	     	button = (Button)dialogPrice.findViewById(R.id.buttonLast);
	     	button.setTag(priceLast);
	     	button.setText(Global.getLang(R.string.the_last) + ": " + ArbDbFormat.priceNone(priceLast, true));	    	
	     	button.setOnClickListener(new clicker_price());
	     	if(priceLast == 0) button.setVisibility(View.GONE);
	     	
	     	button = (Button)dialogPrice.findViewById(R.id.buttonCancel);
	     	// -1 in the tag tells clicker_price to close the dialog without changing the price.
	     	button.setTag(-1D);
	     	button.setOnClickListener(new clicker_price());
	     	
	     	dialogPrice.setCanceledOnTouchOutside(true);
	     	dialogPrice.show();    	
		 }	
		catch(Exception e) { Global.addError("Acc483", e); }		
	}
	
	//=========================================================================
	private class clicker_price implements View.OnClickListener
	{
		public void onClick(View v) 
    	{
			try
			{	
				// Writes the chosen price into the row that price_click selected, recomputes VAT
				// and redraws. The dialog is dismissed in every case except an exception.
				double price = (Double)v.getTag();							
				if(price != -1)
				{
					row[selectRow].price = price;
					row[selectRow].updateVAT(true);
					refresh();
					
					setChangeCard(true);
				}
			  
				dialogPrice.dismiss();
			} 
			catch(Exception e) { Global.addError("Acc488", e); }		
    	}		
	}
		
	//=========================================================================
	public void setInternalVat(String taxGUID)
	{
		try
		{		     		
			// Reads the given tax. If several rows came back, the last would win. A zero rate,
			// which also covers an unknown GUID, leaves every row unchanged. Otherwise the tax is
			// applied to every row and VAT is recomputed.
			String sql = " select Taxes.GUID as TaxGUID, Taxes.Price as TaxPrice, Taxes.Type as TaxType from Taxes  where GUID = '" + taxGUID + "'";

			String taxGUID1 = "00000000-0000-0000-0000-000000000000";
			double taxPrice = 0;
			int taxType = 0;
			
			ArbDbCursor con = Global.conSync().rawQuery(sql);
			
			try
			{
				con.moveToFirst();
				while(con.isAfterLast() == false)
				{
					taxGUID1 = con.getGuid("TaxGUID");
					taxPrice = con.getDouble("TaxPrice");
					taxType = con.getInt("TaxType");
				
					con.moveToNext();
				}
			}
			
			finally
			{		    	
				if(con != null) con.close();	    	
	        }        
			
			if(taxPrice == 0) return;
									
			for(int ii = 0; ii < rowCount; ii++)
			{
				if(row[ii] != null)
				{
					row[ii].taxGUID = taxGUID1;
					row[ii].taxPrice = taxPrice;
					row[ii].taxType = taxType;
					row[ii].updateVAT(true);
				}
			}
			refresh();
		 }		 
		catch(Exception e) { Global.addError("Acc236", e); }		
	}
	
	//=========================================================================
	public void restartInternalVat()
	{	
		try
		{	
			for(int ii = 0; ii < rowCount; ii++)
			{
				if(row[ii] != null)
				{  	    		
					// Puts each row back on its material's own tax through Materials.TaxGUID,
					// running one query per row. Rows whose material has no matching tax keep
					// their current tax.
					String sql = " select Taxes.GUID as TaxGUID, Taxes.Price as TaxPrice, Taxes.Type as TaxType from Materials  " +
					                  "inner join Taxes on Taxes.GUID = Materials.TaxGUID  where Materials.GUID = '" + quoteSqlText(row[ii].matGUID) + "'";
					ArbDbCursor con = Global.conSync().rawQuery(sql);
					
					try
					{
						con.moveToFirst();
						while(con.isAfterLast() == false)
						{
							row[ii].taxGUID = con.getGuid("TaxGUID");
							row[ii].taxPrice = con.getDouble("TaxPrice");
							row[ii].taxType = con.getInt("TaxType");
							row[ii].updateVAT(true);
							
							con.moveToNext();
						}
					}
					finally
					{		    	
						if(con != null) con.close();	    	
			        }
				}
			}
			refresh();
		 }		 
		catch(Exception e) { Global.addError("Acc236", e); }		
	}
}
//=====================================================================
