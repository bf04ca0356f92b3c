/*
 * Server settings screen that loads the shared Setting values into its widgets, hides sections by
 * app mode, and writes the widgets back into Setting when the base class asks. It also handles the
 * customer-screen logo. An image picked from the file manager is shown, given a new GUID, resized
 * and saved to storage. Deleting the logo removes the stored image and reloads the card view.
 * onCreate binds every widget before startSettingComponent and setSettingComponent run, because
 * both read those fields.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.ScreenSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbImage;

/**
 * Adds SQL/hosts server, customer screen and web-manager options to the shared Setting screen; all
 * values live in Setting's static fields, not in this activity.
 */
public class SettingServer extends Setting{    
	private ScreenSpinner spinnerScreen;
	private CheckBox checkServerSQL,checkServerHosts,checkScreenServiceMat;
	/**
	 * Text editors for ports, customer message, screen-saver timer and web connection details;
	 * ports and timer are read back through getInt, the rest through getStr.
	 */
	private ArbDBEditText editPortSQL,editPortHosts,editCustomerMes,editTimerScreenSaver
	,editServerWeb,editDatabaseWeb,editUsernameWeb,editPasswordWeb;
	private CheckBox checkManagerWeb;
	private PosPatternsEdit editPosPatternsWeb;
	private BillsPatternsEdit editBillPatternsWeb;
	
	@Override
     protected void onCreate(Bundle savedInstanceState) { 
         // The layout must be set before any findViewById call below, or every lookup returns
         // null.
         super.onCreate(savedInstanceState);
         setContentView(R.layout.setting_server);
         
         try {        	
        	 ImageView imageMenu=(ImageView)findViewById(R.id.imageMenu);
        	 imageMenu.setOnClickListener(new Setting.menu_click());
        	 TextView textTitle=(TextView)findViewById(R.id.textTitle);
        	 textTitle.setText(R.string.server_setting);
        	 textTitle.setOnClickListener(new ArbDbStyleActivity.clear_mes_click());
        	 textTitle.setOnLongClickListener(new ArbDbStyleActivity.processor_click());
        	 Global.setLayoutLang(this,R.id.layout_main);
        	 Global.setColorLayout(this,R.id.layout_main,true);
    		  
        	 spinnerScreen=(ScreenSpinner)findViewById(R.id.spinnerScreen);
        	 // The spinner and the two pattern editors get execute(this) right after lookup,
        	 // before setSettingComponent assigns their selection and GUIDs.
        	 spinnerScreen.execute(this);
        	 checkServerSQL=(CheckBox)findViewById(R.id.checkServerSQL);
        	 checkServerHosts=(CheckBox)findViewById(R.id.checkServerHosts);
        	 checkScreenServiceMat=(CheckBox)findViewById(R.id.checkScreenServiceMat);
        	 editPortSQL=(ArbDBEditText)findViewById(R.id.editPortSQL);
        	 editPortHosts=(ArbDBEditText)findViewById(R.id.editPortHosts);
        	 editCustomerMes=(ArbDBEditText)findViewById(R.id.editCustomerMes);
        	 editTimerScreenSaver=(ArbDBEditText)findViewById(R.id.editTimerScreenSaver);
        	 
        	 checkManagerWeb=(CheckBox)findViewById(R.id.checkManagerWeb);
        	 editServerWeb=(ArbDBEditText)findViewById(R.id.editServerWeb);
        	 editDatabaseWeb=(ArbDBEditText)findViewById(R.id.editDatabaseWeb);
        	 editUsernameWeb=(ArbDBEditText)findViewById(R.id.editUsernameWeb);
        	 editPasswordWeb=(ArbDBEditText)findViewById(R.id.editPasswordWeb);
        	 
        	 editPosPatternsWeb=(PosPatternsEdit)findViewById(R.id.editPosPatternsWeb);
        	 editPosPatternsWeb.execute(this);
        	 editBillPatternsWeb=(BillsPatternsEdit)findViewById(R.id.editBillPatternsWeb);
        	 editBillPatternsWeb.execute(this);

        	// Sections are hidden and the logo is loaded first, then the widgets are filled from
        	// Setting.
        	startSettingComponent();
        	setSettingComponent();
         } catch (Exception e) {
     		// Any failure while binding or filling widgets is logged under one code, so later
     		// widgets may stay unbound.
     		Global.addError("Acc330",e);
         }
     }
	
	private void startSettingComponent() {
        // The web section and its included settings stay visible only when isPartShopping() is
        // true.
        if(isPartShopping()==false){
        	findViewById(R.id.layoutMainWeb).setVisibility(View.GONE);
    		findViewById(R.id.include_setting_web).setVisibility(View.GONE);
        }
        
        // SmartPos hides every server, port and service-material row, so their widgets keep
        // whatever setSettingComponent loads and write it back unchanged.
        if(ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.SmartPos){
            findViewById(R.id.layoutServerSQL).setVisibility(View.GONE);
            findViewById(R.id.layoutServerHosts).setVisibility(View.GONE);
            findViewById(R.id.layoutPortServerSQL).setVisibility(View.GONE);
            findViewById(R.id.layoutPortServerHosts).setVisibility(View.GONE);
            findViewById(R.id.layoutScreenServiceMat).setVisibility(View.GONE);
		}
        
        // Business1 keeps the SQL server rows but hides the hosts server, its port and
        // service-material rows.
        if(ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.Business1){
            findViewById(R.id.layoutPortServerHosts).setVisibility(View.GONE);
            findViewById(R.id.layoutServerHosts).setVisibility(View.GONE);
            findViewById(R.id.layoutScreenServiceMat).setVisibility(View.GONE);
		}
        setImageCompany();
	}

	/**
	 * Copies each Setting value into its widget; writeSettingComponent reads the same widgets back
	 * into the same fields.
	 */
	private void setSettingComponent() {
		spinnerScreen.setSelection(Setting.indexCustScreen);
		checkServerSQL.setChecked(Setting.isServerSQL);
        checkServerHosts.setChecked(Setting.isServerHosts);
        checkScreenServiceMat.setChecked(Setting.isScreenServiceMat);
        // Ports are stored as ints and shown as text; getInt converts them back on write.
        editPortSQL.setText(Integer.toString(Setting.portSQL));
        editPortHosts.setText(Integer.toString(Setting.portHosts));
        editCustomerMes.setText(Setting.customerMes);
        editTimerScreenSaver.setInt(Setting.timerScreenSaver);
        
        checkManagerWeb.setChecked(Setting.isManagerWeb);
        editServerWeb.setText(Setting.serverWeb);
        editDatabaseWeb.setText(Setting.databaseWeb);
        editUsernameWeb.setText(Setting.usernameWeb);
        editPasswordWeb.setText(Setting.passwordWeb);
        editPosPatternsWeb.setGUID(Setting.posPatternsWeb);
        editBillPatternsWeb.setGUID(Setting.billPatternsWeb);
	}

	@Override
	public void writeSettingComponent() {
		// The base class writes its own values first, then this screen's fields.
		super.writeSettingComponent();
		try {
			Setting.isServerSQL=checkServerSQL.isChecked();
			Setting.isServerHosts=checkServerHosts.isChecked();
			Setting.isScreenServiceMat=checkScreenServiceMat.isChecked();
			Setting.portSQL=editPortSQL.getInt();
			Setting.portHosts=editPortHosts.getInt();
			Setting.customerMes=editCustomerMes.getStr();
			Setting.timerScreenSaver=editTimerScreenSaver.getInt();
			// The stored value is the spinner index, which saveImage1 and image_click also read to
			// choose the logo size.
			Setting.indexCustScreen=spinnerScreen.getIndex();
			
			Setting.isManagerWeb=checkManagerWeb.isChecked();
			Setting.serverWeb=editServerWeb.getStr();
			Setting.databaseWeb=editDatabaseWeb.getStr();
			Setting.usernameWeb=editUsernameWeb.getStr();
			Setting.passwordWeb=editPasswordWeb.getStr();
			Setting.posPatternsWeb=editPosPatternsWeb.getGUID();
			Setting.billPatternsWeb=editBillPatternsWeb.getGUID();
		} catch (Exception e) {
			Global.addError("Acc330",e);
		}
	}
	
	//image company
	private ImageView imageCard1;
	/**
	 * Bitmap picked from the file manager and waiting to be saved; loadImage1 resets it to null.
	 */
	private Bitmap bmpCard1;
	
	/**
	 * The view's integer tag selects the action: 0 deletes the logo, 1 opens the file manager, 2
	 * opens it with request code 4 and updates the size hint.
	 */
	private class image_click implements View.OnClickListener {
		@Override
		public void onClick(View v) { 
			int code=(Integer) v.getTag();
			if(code==2){
				Global.openFileManger(SettingServer.this,4);
				TextView textImage=(TextView)findViewById(R.id.textCardImage);
				// Index 2 uses a 40*40 logo and every other index uses 500*500, the same sizes
				// saveImage1 resizes to.
				if(spinnerScreen.getIndex()==2)
					textImage.setText(getLang(R.string.customer_screen)+"\n"+"40*40");
				else
					textImage.setText(getLang(R.string.customer_screen)+"\n"+"500*500");
			}else if(code==1){//add image from FileManager
				Global.openFileManger(SettingServer.this);
			}else if(code==0){//Delete Image
				deleteImage1();
				// After deleting, the card is reloaded with the same GUID constant deleteImage1
				// just stored, so it shows the default card unless an image is saved under it.
				loadImage1("00000000-0000-0000-0000-000000000000");
			}
    	} 
	}
	
	/**
	 * Wires the logo card and delete icon and shows the logo whose GUID is in
	 * Setting.screenLogoGUID.
	 */
	private void setImageCompany() {
		imageCard1=(ImageView)findViewById(R.id.imageCard);
		// These tags are read by image_click: 1 picks a file, 0 deletes.
		imageCard1.setTag(1);
		TextView textImage=(TextView)findViewById(R.id.textCardImage);
		textImage.setText(getLang(R.string.customer_screen)+"\n"+"500*500");
		
		ImageView imageCardDelete=(ImageView)findViewById(R.id.imageDeleteImage);
		imageCardDelete.setTag(0);
		// Clicks are wired only for SQLite2 or MySQL main databases; for other types the delete
		// icon is hidden and the card is not clickable.
		if(Global.getTypeMain()==ArbSQLClass.TypeSQL.SQLite2 ||Global.getTypeMain()==ArbSQLClass.TypeSQL.MySQL){
			imageCard1.setOnClickListener(new image_click());
			imageCardDelete.setOnClickListener(new image_click());
		}else{
			imageCardDelete.setVisibility(View.GONE);
		}
		
		loadImage1(Setting.screenLogoGUID);
	}
	
	/**
	 * Removes the stored file first, then points Setting at the fixed GUID constant; if deletion
	 * throws, the GUID is left unchanged.
	 */
	private void deleteImage1() {
		try {
			ArbDbSdcard.deleteImage(Setting.screenLogoGUID);
			Setting.screenLogoGUID="00000000-0000-0000-0000-000000000000";
		} catch (Exception e) {
        	Global.addError("Acc661",e); 
        }
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 with RESULT_OK is handled; other results just pass to the base
        // class.
        if (requestCode==5) {
            if (resultCode==RESULT_OK) {
                 try {
                	 bmpCard1=ArbImage.getBitmapSdcard(this, data);
                   if(bmpCard1!=null){
                       imageCard1.setImageBitmap(bmpCard1);
                       findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
                       
                       // Each new logo gets a fresh GUID, so the saved file never reuses the
                       // previous logo's name.
                       Setting.screenLogoGUID=Global.newGuid();
                       saveImage1();
                   }
                 } catch (Exception e) {
                   	Global.addError("Acc657",e); 
                 }
            }
         }
     }
	
	/**
	 * A null bitmap from storage shows the default card drawable and hides the delete row; a
	 * loaded bitmap shows it and reveals that row.
	 */
	private void loadImage1(String guidProduct) {
		try {
			Bitmap bitmap=ArbDbSdcard.loadImageSystem(guidProduct);
	        if(bitmap==null){
	        	imageCard1.setImageResource(R.drawable.arb_db_image_card);
				findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
	       }else{
	    	   imageCard1.setImageBitmap(bitmap);
	    	   findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
	       }
	       // Dropping the pending bitmap keeps a later saveImage1 from writing a stale picked
	       // image.
	       bmpCard1=null;
		} catch (Exception e) {
        	Global.addError("Acc658",e); 
		}
	}
	
	
	private void saveImage1(){
		try {
            if(bmpCard1!=null){
            	// Example: an 800x600 pick with spinner index 0 is resized to 500x500, while index
            	// 2 gives 40x40; an image already at the target size is saved as is.
            	if(spinnerScreen.getIndex()==2){
            		if(bmpCard1.getWidth()!=40 || bmpCard1.getHeight()!=40)
            			bmpCard1=ArbImage.getResizedBitmap(bmpCard1, 40, 40);
            	}else{
            		if(bmpCard1.getWidth()!=500 || bmpCard1.getHeight()!=500)
            			bmpCard1=ArbImage.getResizedBitmap(bmpCard1, 500, 500);
            	}
            	ArbDbSdcard.saveImageSystem(bmpCard1, Setting.screenLogoGUID);
            }
    	} catch (Exception e) {
    		Global.addError("Acc660",e); 
    	}
	}
	

}
