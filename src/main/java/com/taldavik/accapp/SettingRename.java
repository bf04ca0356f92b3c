/*
 * Settings screen for the names printed or shown for extra, gift, internal, external, hospitality
 * and delivery items, the tax label, the received-from and paid-to captions, and a customer/client
 * checkbox. onCreate binds the widgets and loads the inherited fields into them.
 * writeSettingComponent copies each widget back into the same field after the superclass write.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;

public class SettingRename extends Setting{

	private ArbDBEditText editNameExtra;
	private ArbDBEditText editNameGift;
	private ArbDBEditText editNameInternal;
	private ArbDBEditText editNameExternal;
	private ArbDBEditText editNameHospitality;
	private ArbDBEditText editNameDelivery;
	private ArbDBEditText editTaxNamePrint;
    private CheckBox checkUseCustClient;
    private ArbDBEditText editNameReceivedFrom;
    private ArbDBEditText editNamePaidTo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout is inflated before the lookups below, which search it.
        setContentView(R.layout.setting_rename);

        // A failure here is logged as Acc330 and leaves the later fields null.
        try {
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(R.string.acc_rename);
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());

            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);


            editNameExtra = (ArbDBEditText) findViewById(R.id.editNameExtra);
            editNameGift = (ArbDBEditText) findViewById(R.id.editNameGift);
            editNameInternal = (ArbDBEditText) findViewById(R.id.editNameInternal);
            editNameExternal = (ArbDBEditText) findViewById(R.id.editNameExternal);
            editNameHospitality = (ArbDBEditText) findViewById(R.id.editNameHospitality);
            editNameDelivery = (ArbDBEditText) findViewById(R.id.editNameDelivery);
            editTaxNamePrint = (ArbDBEditText) findViewById(R.id.editTaxNamePrint);
            checkUseCustClient = (CheckBox) findViewById(R.id.checkUseCustClient);
            editNameReceivedFrom = (ArbDBEditText) findViewById(R.id.editNameReceivedFrom);
            editNamePaidTo = (ArbDBEditText) findViewById(R.id.editNamePaidTo);

            startSettingComponent();
            setSettingComponent();
        }
        catch (Exception ex){
            Global.addError("Acc330", ex);
        }
		
	}
	
	/**
	 * Has no demo or mode rules, but keeps the same start-then-set order used in onCreate of
	 * SettingPrinter.
	 */
	private void startSettingComponent(){

	}

	/**
	 * Fills each text box from its inherited string field, which getStr reads back in
	 * writeSettingComponent.
	 */
	private void setSettingComponent(){
        editNameExtra.setText(nameExtra);
        editNameGift.setText(nameGift);
        editNameInternal.setText(nameInternal);
        editNameExternal.setText(nameExternal);
        editNameHospitality.setText(nameHospitality);
        editNameDelivery.setText(nameDelivery);
        editTaxNamePrint.setText(taxNamePrint);

        // The marker is logged before the checkbox, so the log shows that the text fields loaded
        // first.
        Global.addMes("setSettingComponent: 25");
        checkUseCustClient.setChecked(isUseCustClient);
        editNameReceivedFrom.setText(nameReceivedFrom);
        editNamePaidTo.setText(namePaidTo);
	}
	
	@Override
	public void writeSettingComponent(){
		// The superclass write runs before these label fields are read.
		super.writeSettingComponent();
		
		try
		{
			// The text is stored as entered, with no trimming or defaulting in this method.
			nameExtra = editNameExtra.getStr();
            nameGift = editNameGift.getStr();
            nameInternal = editNameInternal.getStr();
            nameExternal = editNameExternal.getStr();
            nameHospitality = editNameHospitality.getStr();
            nameDelivery = editNameDelivery.getStr();
            taxNamePrint = editTaxNamePrint.getStr();
            isUseCustClient = checkUseCustClient.isChecked();
            nameReceivedFrom = editNameReceivedFrom.getStr();
            namePaidTo = editNamePaidTo.getStr();

        }
		catch (Exception ex){
			Global.addError("Acc330", ex);
		}
		
	}

}
