/*
 * Edits one row of the Prices table as fifteen price columns, Price0 to Price14, each shown in its
 * own ArbDBEditText. startSetting sets the title, table name and permission key and looks up the
 * fifteen edits before handing over to the base card, so the other methods rely on it having run
 * first. setStartFields declares the columns and getRecordFiled fills the edits from a cursor row.
 * clearRow blanks the edits, and addAndModifiedRowFiled binds their values back in the same
 * Price0-to-Price14 order. Each method catches its own exceptions and logs them under its own code
 * instead of passing them on.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPrices extends ArbDbCardGeneral {
	/**
	 * Edit n holds column Pricen, so adding a column means a new field here plus a matching line
	 * in each method below.
	 */
	private ArbDBEditText			editPrice0, editPrice1, editPrice2, editPrice3, editPrice4, 
	editPrice5, editPrice6, editPrice7, editPrice8, editPrice9, editPrice10, editPrice11, editPrice12,
	editPrice13, editPrice14;
	

	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_prices);
		
		startSetting();			
	}
	
	@Override
	public void startSetting() {
		try {
			// Uses the inherited getLang, whereas the pattern card calls Global.getLang.
			String sTitle = getLang(R.string.card_prices);
			((TextView) findViewById(R.id.textTitle)).setText(sTitle);
			
			tableName = "Prices";
			setAllowUser("card_prices");
			
			editPrice0 = (ArbDBEditText) findViewById(R.id.editPrice0);
			editPrice1 = (ArbDBEditText) findViewById(R.id.editPrice1);
			editPrice2 = (ArbDBEditText) findViewById(R.id.editPrice2);
			editPrice3 = (ArbDBEditText) findViewById(R.id.editPrice3);
			editPrice4 = (ArbDBEditText) findViewById(R.id.editPrice4);
			editPrice5 = (ArbDBEditText) findViewById(R.id.editPrice5);
			editPrice6 = (ArbDBEditText) findViewById(R.id.editPrice6);
			editPrice7 = (ArbDBEditText) findViewById(R.id.editPrice7);
			editPrice8 = (ArbDBEditText) findViewById(R.id.editPrice8);
			editPrice9 = (ArbDBEditText) findViewById(R.id.editPrice9);
			editPrice10 = (ArbDBEditText) findViewById(R.id.editPrice10);
			editPrice11 = (ArbDBEditText) findViewById(R.id.editPrice11);
			editPrice12 = (ArbDBEditText) findViewById(R.id.editPrice12);
			editPrice13 = (ArbDBEditText) findViewById(R.id.editPrice13);
			editPrice14 = (ArbDBEditText) findViewById(R.id.editPrice14);

			isEnableRefreshData = true;
			
		} catch (Exception e) {
			Global.addError("Acc189", e);
		}
				
		// Runs even when a lookup above throws; the edits not yet found then stay null, and later
		// methods log the resulting exception under their own codes.
		super.startSetting();
	}
	

	
	@Override
	public void setStartFields() {	
		// The columns are declared Price0 through Price14, the same order used for binding in
		// addAndModifiedRowFiled.
		addField("Price0", TTypeField.Price);
		addField("Price1", TTypeField.Price);
		addField("Price2", TTypeField.Price);
		addField("Price3", TTypeField.Price);
		addField("Price4", TTypeField.Price);
		addField("Price5", TTypeField.Price);
		addField("Price6", TTypeField.Price);
		addField("Price7", TTypeField.Price);
		addField("Price8", TTypeField.Price);
		addField("Price9", TTypeField.Price);
		addField("Price10", TTypeField.Price);
		addField("Price11", TTypeField.Price);
		addField("Price12", TTypeField.Price);
		addField("Price13", TTypeField.Price);
		addField("Price14", TTypeField.Price);
	}
	
	@Override
	public void clearRow(boolean isAll) {
		// The base clear runs first, then each edit is emptied; if one setText throws, the
		// remaining edits are skipped and the error is logged as Acc183.
		super.clearRow(isAll);
		
		try {
			editPrice0.setText("");
			editPrice1.setText("");
			editPrice2.setText("");
			editPrice3.setText("");
			editPrice4.setText("");
			editPrice5.setText("");
			editPrice6.setText("");
			editPrice7.setText("");
			editPrice8.setText("");
			editPrice9.setText("");
			editPrice10.setText("");
			editPrice11.setText("");
			editPrice12.setText("");
			editPrice13.setText("");
			editPrice14.setText("");
		} catch (Exception e) {
			Global.addError("Acc183", e);
		}
	}
	
	@Override
	public void getRecordFiled(ArbDbCursor dbCursor) {
		try {
			// If a read throws partway, the earlier edits already show the new row while the later
			// ones keep their previous values.
			editPrice0.setPrice(dbCursor.getDouble("Price0"));
			editPrice1.setPrice(dbCursor.getDouble("Price1"));
			editPrice2.setPrice(dbCursor.getDouble("Price2"));
			editPrice3.setPrice(dbCursor.getDouble("Price3"));
			editPrice4.setPrice(dbCursor.getDouble("Price4"));
			editPrice5.setPrice(dbCursor.getDouble("Price5"));
			editPrice6.setPrice(dbCursor.getDouble("Price6"));
			editPrice7.setPrice(dbCursor.getDouble("Price7"));
			editPrice8.setPrice(dbCursor.getDouble("Price8"));
			editPrice9.setPrice(dbCursor.getDouble("Price9"));
			editPrice10.setPrice(dbCursor.getDouble("Price10"));
			editPrice11.setPrice(dbCursor.getDouble("Price11"));
			editPrice12.setPrice(dbCursor.getDouble("Price12"));
			editPrice13.setPrice(dbCursor.getDouble("Price13"));
			editPrice14.setPrice(dbCursor.getDouble("Price14"));
		} catch (Exception e) {
			Global.addError("Acc184", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement dbStatment, int index) {		
		try {
			// Each pre-increment moves to the next slot, so entering with index 0, the fifteen
			// prices fill slots 1 to 15 and 15 is returned.
			dbStatment.bindDouble(++index, editPrice0.getDouble());
			dbStatment.bindDouble(++index, editPrice1.getDouble());
			dbStatment.bindDouble(++index, editPrice2.getDouble());
			dbStatment.bindDouble(++index, editPrice3.getDouble());
			dbStatment.bindDouble(++index, editPrice4.getDouble());
			dbStatment.bindDouble(++index, editPrice5.getDouble());
			dbStatment.bindDouble(++index, editPrice6.getDouble());
			dbStatment.bindDouble(++index, editPrice7.getDouble());
			dbStatment.bindDouble(++index, editPrice8.getDouble());
			dbStatment.bindDouble(++index, editPrice9.getDouble());
			dbStatment.bindDouble(++index, editPrice10.getDouble());
			dbStatment.bindDouble(++index, editPrice11.getDouble());
			dbStatment.bindDouble(++index, editPrice12.getDouble());
			dbStatment.bindDouble(++index, editPrice13.getDouble());
			dbStatment.bindDouble(++index, editPrice14.getDouble());
		} catch (Exception e) {
			Global.addError("Acc582", e);
		}
		
		return index;
	}
	
}
