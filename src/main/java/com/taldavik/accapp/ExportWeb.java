/*
 * Copies rows flagged for the web from the local database (Global.con()) into the shop database
 * (Global.conShop), and then uploads resized images of those rows. execute runs on a worker thread
 * and calls exportCustomers, exportGroups, exportMaterials, exportGallery and exportOptions in
 * that order. Each of these returns false on failure, which stops the chain, and exportImages runs
 * only after all of them succeed. Each table export deletes the shop row with the same GUID before
 * inserting it again, so a rerun replaces rows instead of duplicating them. getWhere limits every
 * query to rows changed since the stored export date unless isAll is set. Progress dialogs are
 * shown and dismissed on the UI thread through act and share the dialog field.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExportWeb {
	
	//Fields
	private ProgressDialog dialog;
	/**
	 * Activity used as the dialog context and for runOnUiThread; it is set only by the
	 * two-argument constructor.
	 */
	private ArbDbStyleActivity act;
	/**
	 * Column name prefix spliced into the materials query; with "SalePrice" the columns SalePrice
	 * and SalePrice2 through SalePrice5 are read and aliased as Price through Price5.
	 */
	private String priceField = ""; 
	
	/**
	 * The is* flags choose which exports execute runs; isGroups, isGallery and isMaterials also
	 * choose which image sets exportImages uploads.
	 */
	public boolean isCustomers = true;
	public boolean isGroups = true;
	public boolean isMaterials = true;
	public boolean isGallery = true;
	public boolean isOptions = true;
	public boolean isImages = true;
	/**
	 * When true, getWhere returns an empty filter, so every qualifying row is exported whatever
	 * its ModifiedDate.
	 */
	public boolean isAll = false;
	
	private boolean isConnection = false;
	
	
	/*------------------------------------------------------------
	Create the object
	------------------------------------------------------------*/
	public ExportWeb(){		
	}//---------------------------------------------------------	

	/*------------------------------------------------------------
	Create the object
	------------------------------------------------------------*/
	public ExportWeb(ArbDbStyleActivity activity, String priceField){
		// The shop connection is opened here, and execute and delete both depend on Global.conShop
		// being open.
		this.act = activity;
		this.priceField = priceField;		
		
		//Open shop connection
		Global.openConnectionShop();
	}//---------------------------------------------------------		
	
	/**
	 * ProgressDialog is created inside a Runnable posted to the UI thread, and the result is
	 * stored in the dialog field that dismissDialog later reads; any exception is logged as
	 * Acc915.
	 */
	private void showDialog(final String title){
		act.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try{
					
					// The title is spliced into the text passed to Global.getLang, so "Groups"
					// gives "Sync Groups. Please wait...", and the true argument makes the dialog
					// indeterminate.
					dialog = ProgressDialog.show(act, "", Global.getLang("Sync "+title+". Please wait..."), true);
				}catch(Exception e){
					Global.addError("Acc915", e);
				}//try
			}});
	}//---------------------------------------------------------		
	
	/**
	 * Dismisses whatever dialog the field holds when the posted Runnable runs; if the field is
	 * still null, the resulting NullPointerException is caught and logged as Acc916.
	 */
	private void dismissDialog(){
		act.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try{					
					dialog.dismiss();
				}catch(Exception e){
					Global.addError("Acc916", e);
				}//try
			}});
	}//---------------------------------------------------------
	
	
	/**
	 * Empties the shop tables on a worker thread; the dialog is shown before the thread starts and
	 * closed in its finally block.
	 */
	public void delete(){
		showDialog("Delete");
		
		Thread gd = new Thread(){
			public void run(){						
				try{

					// The statements run one after another without a transaction, so an exception
					// stops the remaining deletes and leaves the tables before it already emptied.
					Global.conShop.execSQL("delete from gallery");
					Global.conShop.execSQL("delete from groups");
					Global.conShop.execSQL("delete from mats");
					Global.conShop.execSQL("delete from branches");
					Global.conShop.execSQL("delete from orderitems");
					Global.conShop.execSQL("delete from orders");
					Global.conShop.execSQL("delete from register");
					Global.conShop.execSQL("delete from requests");
					Global.conShop.execSQL("delete from customers");
					Global.conShop.execSQL("delete from payments");
					Global.conShop.execSQL("delete from options");
					
					Global.conShop.execSQL("delete from last_order");
					Global.conShop.execSQL("delete from last_orderitems");
					
					Global.conShop.execSQL("delete from statebill");
					
					
					// The success message appears only after every delete statement has returned
					// without an exception.
					Global.showMes(R.string.meg_export_success);
				}catch(Exception e){
					Global.showMes(R.string.meg_error_occurred_export_process);
					Global.addError("Acc917", e);
				}finally{
					dismissDialog();
				}//try				
			}//run
		};//thread 		
		gd.start();//go		
	}//---------------------------------------------------------
	

	/**
	 * Runs the whole export on a new thread and returns at once; execute shows no dialog of its
	 * own, because each export step opens and closes one.
	 */
	public void execute(){
		
		Thread gd = new Thread(){
			public void run(){						
				try{
					// Export each selected table, stop at the first failure
					if(isCustomers) if(!exportCustomers()) return;
					if(isGroups) if(!exportGroups()) return;
					if(isMaterials) if(!exportMaterials()) return;
					if(isGallery) if(!exportGallery()) return;
					if(isOptions) if(!exportOptions()) return;
					
					// The image upload is reached only when every selected table export returned
					// true; the boolean from exportImages is not checked, so the lines after it
					// run whether or not an upload failed.
					if(isImages){
						// Pauses this worker thread for one millisecond before the images dialog
						// is posted.
						sleep(1);
						showDialog("Images");
						exportImages();
						dismissDialog();
					}//if
					
					// These calls run whether or not isImages is set, and they come after any
					// image upload.
					Global.conShop.updateImages("gallery", true);
					Global.conShop.updateImages("groups", true);
					Global.conShop.updateImages("mats", true);
						
					// The current time is recorded through Setting.setDateExport1 only on this
					// path, so an export stopped by a failed step keeps the old date.
					Setting.setDateExport1(Global.getDateTimeNow());
					Global.showMes(R.string.meg_export_success);
				}catch(Exception e){
					// An exception at this level is only logged, with no message to the user,
					// unlike the per-table failures.
					Global.addError("Acc918", e);
				}finally{
					// This finally block also runs after the early returns above, giving one more
					// dismiss call on the last dialog shown.
					dismissDialog();
				}//try				
			}//run
		};//thread 		
		gd.start();//go		
	}//---------------------------------------------------------
	

	//Get where	
	private String getWhere(){
		// With isAll set, the result is empty and every query keeps only its own WHERE conditions.
		if(isAll) return "";
		
		// An empty stored date also yields an empty filter; a stored stamp X yields " and
		// ModifiedDate >= 'X'", which needs the caller's query to already end in a WHERE clause,
		// because it begins with "and".
		String where = Setting.getDateExport();
		if(!where.equals("")){
			where = " and ModifiedDate >= '"+where+"'";
		}//if
		
		return where;//result		
	}//---------------------------------------------------------	
	
	/**
	 * Copies groups with IsWeb=1 into the shop groups table, adding an IsImage flag found by
	 * trying to load each group's stored image; it returns false after showing an error so that
	 * execute stops.
	 */
	private boolean exportGroups(){
		showDialog("Groups");
		try{
			String sql = " select Number, GUID, Code, Name, LatinName, ParentGUID, Ord, IsView from Groups " +
						 " Where (IsWeb=1) ";
			
			sql+=getWhere();
			ArbDbCursor cursor=null;
			try {
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				
				while (cursor.isAfterLast() == false) { 
					
					int Number = cursor.getInt("Number");
					String Name = cursor.getStr("Name");
					String LatinName = cursor.getStr("LatinName");
					String ParentGUID = cursor.getStr("ParentGUID");
					boolean IsView = cursor.getBool("IsView");
					int Ord = cursor.getInt("Ord");				
					String guid = cursor.getStr("GUID");
					
					//Is image
					boolean isImage = isImageFound(guid);
	
					// Deleting by GUID first turns the following insert into a replace, so
					// repeating the export does not duplicate a group.
					String sqlDelete = "delete from groups where GUID = '"+guid+"'";
					Global.conShop.execSQL(sqlDelete);
					
					// The insert is compiled anew for each row, and its eight placeholders are
					// bound by position in column-list order.
					ArbDbStatement insert = Global.conShop.compileStatement(
							" insert into groups "+
							" (Number, GUID, Name, LatinName, ParentGUID, " +
							" IsImage, IsView, ord) " +
							" values "+
							" (?, ?, ?, ?, ?, " +
							" ?, ?, ?) ");
					
					insert.bindInt(1, Number);
					insert.bindGuid(2, guid);
					insert.bindStr(3, Name);
					insert.bindStr(4, LatinName);
					insert.bindGuid(5, ParentGUID);
					insert.bindBool(6, isImage);
					insert.bindBool(7, IsView);
					insert.bindInt(8, Ord);
					insert.executeInsert();

					cursor.moveToNext();} //while next
			}finally{
			// The cursor is closed in this inner finally block even when an insert throws, before
			// the outer catch reports the failure.
			if(cursor!=null)cursor.close();
			}//try
		}catch(Exception e){
			Global.showMes(R.string.meg_error_occurred_export_process);
			Global.addError("Acc141", e);
			return false;
		}finally{
			dismissDialog();
		}//try
		return true;
	}//---------------------------------------------------------	

	/**
	 * Copies customers with IsWeb=1 into the shop customers table using the same
	 * delete-then-insert per GUID as the other table exports.
	 */
	private boolean exportCustomers(){
		showDialog("Customers");
		try{
			String sql = " select Number, GUID, Code, Name, LatinName, Password, Address, Address2, Email, Phone, Mobile, Notes, Fingerprint, IsView from Customers " +
						 " Where (IsWeb=1) ";
			
			sql+=getWhere();
			ArbDbCursor cursor=null;
			try {
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				
				while (cursor.isAfterLast() == false) { 
					
					int Number = cursor.getInt("Number");
					String Name = cursor.getStr("Name");
					String LatinName = cursor.getStr("LatinName");
					String Password = cursor.getStr("Password");
					boolean IsView = cursor.getBool("IsView");
					String Address = cursor.getStr("Address");
					String Address2 = cursor.getStr("Address2");
					String Email = cursor.getStr("Email");
					String Phone = cursor.getStr("Phone");
					String Mobile = cursor.getStr("Mobile");
					String Notes = cursor.getStr("Notes");
					String Fingerprint = cursor.getStr("Fingerprint");
					// Here the GUID is read with getGuid, while exportGroups and exportGallery
					// read it with getStr.
					String guid = cursor.getGuid("GUID");					

					String sqlDelete = "delete from customers where GUID = '"+guid+"'";
					Global.conShop.execSQL(sqlDelete);
					
					ArbDbStatement insert = Global.conShop.compileStatement(
							" insert into customers "+
							" (Number, GUID, Name, LatinName, IsActive, Password, Address, Address2, " +
									"Email, Phone, Mobile, WebSite, Notes, Fingerprint, Flag) " +
							" values "+
							" (?, ?, ?, ?, ?, ?, ?, ?, " +
									"?, ?, ?, ?, ?, ?, ?) ");
					
					insert.bindInt(1, Number);
					insert.bindGuid(2, guid);
					insert.bindStr(3, Name);
					insert.bindStr(4, LatinName);
					// The local IsView value is written into the shop IsActive column.
					insert.bindBool(5, IsView);
					insert.bindStr(6, Password);
					insert.bindStr(7, Address);
					insert.bindStr(8, Address2);
					insert.bindStr(9, Email);
					insert.bindStr(10, Phone);
					insert.bindStr(11, Mobile);
					// WebSite is always written as an empty string and Flag as 0, because the
					// select reads no values for them.
					insert.bindStr(12, "");
					insert.bindStr(13, Notes);
					insert.bindStr(14, Fingerprint);
					insert.bindInt(15, 0);
					insert.executeInsert();

					cursor.moveToNext();} //while next
			}finally{
			if(cursor!=null)cursor.close();
			}//try
		}catch(Exception e){
			Global.addError("Acc143", e);
			Global.showMes(R.string.meg_error_occurred_export_process);
			return false;
		}finally{
			dismissDialog();
		}//try
		return true;
	}//---------------------------------------------------------
	
	/**
	 * Copies materials into the shop mats table, covering five prices, offers, barcodes and units
	 * for each material, and sets IsImage from the stored image.
	 */
	private boolean exportMaterials(){
		showDialog("Materials");
		try{
			// priceField chooses which price columns are read, and the aliases keep the names
			// Price through Price5 that the cursor reads below.
			String sql = " select Number, GUID, Code, Name, LatinName, DefUnit, " +
						 priceField+" as Price, "+priceField+"2 as Price2, "+priceField+"3 as Price3, "+priceField+"4 as Price4, "+priceField+"5 as Price5, " +
					     " Offer, Offer2, Offer3, Offer4, Offer5, " +
					     " Barcode, Barcode2, Barcode3, Barcode4, Barcode5, " +
					     " Unity, Unit2, Unit3, Unit4, Unit5, " +
					     " Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, " +
					     " GroupGUID, Size, Qty, Notes, Ord, IsView from Materials ";
					
			
			// A material is exported only when it is web-flagged itself and its group is
			// web-flagged too, so no row refers to a group that was never exported.
			sql+=" Where (IsWeb=1) and GroupGUID in (select GUID from Groups where IsWeb = 1) ";
						 
			sql+=getWhere();
			ArbDbCursor cursor=null;
			try {
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				
				while (cursor.isAfterLast() == false) { 
					
					int Number = cursor.getInt("Number");
					String Name = cursor.getStr("Name");
					String LatinName = cursor.getStr("LatinName");
					boolean IsView = cursor.getBool("IsView");
					int Ord = cursor.getInt("Ord");
					String Notes = cursor.getStr("Notes");
					String Barcode = cursor.getStr("Barcode");
					String Barcode2 = cursor.getStr("Barcode2");
					String Barcode3 = cursor.getStr("Barcode3");
					String Barcode4 = cursor.getStr("Barcode4");
					String Barcode5 = cursor.getStr("Barcode5");
					String Unity = cursor.getStr("Unity");
					String Unit2 = cursor.getStr("Unit2");
					String Unit3 = cursor.getStr("Unit3");
					String Unit4 = cursor.getStr("Unit4");
					String Unit5 = cursor.getStr("Unit5");
					String GroupGUID = cursor.getGuid("GroupGUID");

					String guid = cursor.getGuid("GUID");				
					int DefUnit = cursor.getInt("DefUnit");
					double Price = cursor.getDouble("Price");
					double Price2 = cursor.getDouble("Price2");
					double Price3 = cursor.getDouble("Price3");
					double Price4 = cursor.getDouble("Price4");
					double Price5 = cursor.getDouble("Price5");
					double Offer = cursor.getDouble("Offer");
					double Offer2 = cursor.getDouble("Offer2");
					double Offer3 = cursor.getDouble("Offer3");
					double Offer4 = cursor.getDouble("Offer4");
					double Offer5 = cursor.getDouble("Offer5");
					double Unit2Fact = cursor.getDouble("Unit2Fact");
					double Unit3Fact = cursor.getDouble("Unit3Fact");
					double Unit4Fact = cursor.getDouble("Unit4Fact");
					double Unit5Fact = cursor.getDouble("Unit5Fact");
					String Size = cursor.getStr("Size");
					double Qty = cursor.getDouble("Qty");

					//Is image
					boolean isImage = isImageFound(guid);
	
					String sqlDelete = "delete from mats where GUID = '"+guid+"'";
					Global.conShop.execSQL(sqlDelete);
					
					ArbDbStatement insert = Global.conShop.compileStatement(
							" insert into mats "+
							" (Number, GUID, Name, LatinName, Notes, DefUnit, " +
							" Unity, Unit2, Unit3, Unit4, Unit5, " +
							" Barcode, Barcode2, Barcode3, Barcode4, Barcode5, " +
							" Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, " +
							" Price, Price2, Price3, Price4, Price5, " +
							" Offer, Offer2, Offer3, Offer4, Offer5, " +
							" Size, Qty, " +
							" GroupGUID, IsImage, IsView, ord) " +
							" values "+
							" (?, ?, ?, ?, ?, ?, " +
							" ?, ?, ?, ?, ?, " +							
							" ?, ?, ?, ?, ?, " +
							" ?, ?, ?, ?, " +
							" ?, ?, ?, ?, ?, " +
							" ?, ?, ?, ?, ?, " +
							" ?, ?, " +
							" ?, ?, ?, ?) ");
					
					// There are 36 bindings, and each position must match the column list above: 6
					// leading fields, 5 units, 5 barcodes, 4 unit factors, 5 prices, 5 offers,
					// Size and Qty, then GroupGUID, IsImage, IsView and ord.
					insert.bindInt(1, Number);
					insert.bindGuid(2, guid);
					insert.bindStr(3, Name);
					insert.bindStr(4, LatinName);
					insert.bindStr(5, Notes);
					insert.bindInt(6, DefUnit);
					insert.bindStr(7, Unity);
					insert.bindStr(8, Unit2);
					insert.bindStr(9, Unit3);
					insert.bindStr(10, Unit4);
					insert.bindStr(11, Unit5);					
					insert.bindStr(12, Barcode);
					insert.bindStr(13, Barcode2);
					insert.bindStr(14, Barcode3);
					insert.bindStr(15, Barcode4);
					insert.bindStr(16, Barcode5);										
					insert.bindDouble(17, Unit2Fact);
					insert.bindDouble(18, Unit3Fact);
					insert.bindDouble(19, Unit4Fact);
					insert.bindDouble(20, Unit5Fact);					
					insert.bindDouble(21, Price);
					insert.bindDouble(22, Price2);
					insert.bindDouble(23, Price3);
					insert.bindDouble(24, Price4);
					insert.bindDouble(25, Price5);					
					insert.bindDouble(26, Offer);
					insert.bindDouble(27, Offer2);
					insert.bindDouble(28, Offer3);
					insert.bindDouble(29, Offer4);
					insert.bindDouble(30, Offer5);					
					insert.bindStr(31, Size);
					insert.bindDouble(32, Qty);					
					insert.bindGuid(33, GroupGUID);
					insert.bindBool(34, isImage);
					insert.bindBool(35, IsView);
					insert.bindInt(36, Ord);					
					insert.executeInsert();

					cursor.moveToNext();} //while next
			}finally{
			if(cursor!=null)cursor.close();
			}//try
		}catch(Exception e){
			Global.addError("Acc142", e);
			Global.showMes(R.string.meg_error_occurred_export_process);
			return false;
		}finally{
			dismissDialog();
		}//try
		return true;
	}//---------------------------------------------------------	
	
	/**
	 * Copies gallery rows into the shop gallery table; unlike groups and materials, it filters on
	 * IsView=1 instead of IsWeb, and each row keeps the MaterialGUID it belongs to.
	 */
	private boolean exportGallery(){
		showDialog("Gallery");
		try{
			String sql = " select Number, GUID, Code, Name, LatinName, MaterialGUID, Ord, IsView from Gallery " +
						 " Where (IsView=1) ";
			
			sql+=getWhere();
			ArbDbCursor cursor=null;
			try {
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				
				while (cursor.isAfterLast() == false) { 
					
					int Number = cursor.getInt("Number");
					String Name = cursor.getStr("Name");
					String LatinName = cursor.getStr("LatinName");
					String MaterialGUID = cursor.getGuid("MaterialGUID");
					boolean IsView = cursor.getBool("IsView");
					int Ord = cursor.getInt("Ord");				
					String guid = cursor.getStr("GUID");
					
					//Is image
					boolean isImage = isImageFound(guid);
	
					String sqlDelete = "delete from gallery where GUID = '"+guid+"'";
					Global.conShop.execSQL(sqlDelete);
					
					ArbDbStatement insert = Global.conShop.compileStatement(
							" insert into gallery "+
							" (Number, GUID, Name, LatinName, MaterialGUID, " +
							" IsImage, IsView, ord) " +
							" values "+
							" (?, ?, ?, ?, ?, " +
							" ?, ?, ?) ");
					
					insert.bindInt(1, Number);
					insert.bindGuid(2, guid);
					insert.bindStr(3, Name);
					insert.bindStr(4, LatinName);
					insert.bindGuid(5, MaterialGUID);
					insert.bindBool(6, isImage);
					insert.bindBool(7, IsView);
					insert.bindInt(8, Ord);
					insert.executeInsert();

					cursor.moveToNext();} //while next
			}finally{
			if(cursor!=null)cursor.close();
			}//try
		}catch(Exception e){
			Global.addError("Acc141", e);
			Global.showMes(R.string.meg_error_occurred_export_process);
			return false;
		}finally{
			dismissDialog();
		}//try
		return true;
	}//---------------------------------------------------------	
	
	
	/**
	 * Writes six settings as key/value rows and stops at the first pair that fails; an exception
	 * reaching this catch is only logged, and the method still returns true.
	 */
	private boolean exportOptions(){
		showDialog("Options");
		try{
			
			if(!exportOptions("webMessage", Setting.webMessage0)) return false;
			if(!exportOptions("webMessage1", Setting.webMessage1)) return false;
			if(!exportOptions("webLatinMessage", Setting.webLatinMessage0)) return false;
			if(!exportOptions("webLatinMessage1", Setting.webLatinMessage1)) return false;
			if(!exportOptions("webUrl", Setting.webUrl)) return false;
			// The boolean setting is stored as the text "true" or "false".
			if(!exportOptions("isWebReceive", Boolean.toString(Setting.isWebReceive))) return false;
		
		}catch(Exception e){
			Global.addError("Acc141", e);
		}finally{
			dismissDialog();
		}//try
		return true;
	}//---------------------------------------------------------	
	

	/**
	 * Replaces a single options row keyed by KeyName by deleting any existing row before inserting
	 * the new value; on an exception it shows the error message and returns false.
	 */
	private boolean exportOptions(String createKeyName, String createName){
		try{			
			String sqlDelete = "delete from options where KeyName = '"+createKeyName+"'";
			Global.conShop.execSQL(sqlDelete);
			
			ArbDbStatement insert = Global.conShop.compileStatement(
					" insert into options "+
					" (KeyName, Name) " +
					" values "+
					" (?, ?) ");
			
			insert.bindStr(1, createKeyName);
			insert.bindStr(2, createName);
			insert.executeInsert();
		}catch(Exception e){
			Global.addError("Acc141", e);
			Global.showMes(R.string.meg_error_occurred_export_process);
			return false;
		}
		return true;
	}//---------------------------------------------------------	
	
	
	/**
	 * Uploads images for each enabled table; Groups and Materials are also filtered on IsWeb,
	 * while Gallery is not, and the first failure stops the rest.
	 */
	public boolean exportImages(){
		try{
			
			if(isGroups) if(!exportImages("Groups", true)) return false;
			if(isGallery) if(!exportImages("Gallery", false)) return false;
			if(isMaterials) if(!exportImages("Materials", true)) return false;
			
		}catch(Exception e){
			Global.addError("Acc142", e);
			return false;
		}//try
		return true;
	}//---------------------------------------------------------		

	
	/**
	 * Copies the file in 1024-byte chunks until read returns no more bytes, writing to destFile
	 * through a FileOutputStream opened in overwrite mode.
	 */
	public void copyFile(File sourceFile, File destFile) throws IOException {
	    InputStream is = new FileInputStream(sourceFile);
	    OutputStream os = new FileOutputStream(destFile);
	    byte[] buffer = new byte[1024];
	    int length;
	    while ((length = is.read(buffer)) > 0) {
	        os.write(buffer, 0, length);
	    }
	    is.close();
	    os.close();
	}//---------------------------------------------------------
	
	/**
	 * Tests whether a stored image exists by loading it and freeing the bitmap at once; a failed
	 * load is logged as Acc563 and counts as not found.
	 */
	public boolean isImageFound(String guid){
		try{
			Bitmap bitmap = ArbDbSdcard.loadImageSystem(guid);
			if(bitmap!=null){
				Global.freeBitmap(bitmap);
				return true;//result
			}//if
		}catch(Exception e){
			Global.addError("Acc563", e);
		}//try
		return false;//result
	}//---------------------------------------------------------

	
	/**
	 * Selects the GUIDs of visible rows in tableName under the same date filter as the table
	 * exports, then saves each existing image as a resized GUID.jpg and uploads it through
	 * conShop.uploadFile; the first failed upload returns false.
	 */
	public boolean exportImages(String tableName, boolean isWeb){
		String urlString = "";
		String guid = "";
		try{
			// Within this method, urlString appears only in the log lines written when an upload
			// fails.
			urlString = "http://"+Setting.serverWeb+"/upload.php?";
			String sql = "select GUID from "+tableName;
			
			sql+=" Where (IsView=1) ";
			
			// Only the Gallery call passes false, so its query has no IsWeb condition.
			if(isWeb) sql+=" and (IsWeb=1) ";
			
			sql+=getWhere();
			ArbDbCursor cursor=null;
			try {
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				
				while (cursor.isAfterLast() == false) { 
					
					guid = cursor.getGuid("GUID");					
					
					Bitmap bitmap = ArbDbSdcard.loadImageSystem(guid);
					if(bitmap!=null){
						
						Bitmap bitmapSave;
						// Web tables are resized with the arguments 400, 400 and the gallery with
						// 800, 400.
						if(isWeb){
							bitmapSave= ArbImage.getResizedBitmap(bitmap, 400, 400);
						}else{
							bitmapSave= ArbImage.getResizedBitmap(bitmap, 800, 400);
						}//if
						
						
						ArbDbSdcard.saveImageSystem(bitmapSave, guid+".jpg");

						//Upload the file
						File file = ArbDbSdcard.getDirectorySystem();				
						// The upload path is built from getDirectorySystem, ArbDbConst.defPath, an
						// images folder and the same GUID.jpg name passed to saveImageSystem.
						String filePath = ArbDbConst.defPath+"images"+File.separator+guid;
						file = new File(file, filePath+".jpg");
						
						//Send			
						if(!Global.conShop.uploadFile(file.getPath())){
							Global.showMes(R.string.meg_error_occurred_export_process);
							Global.addMes("Error: exportImages "+tableName+"_" + guid);
							Global.addMes(filePath+".jpg");
							Global.addMes(urlString);
							return false;
						}//if
						
						
						// The local JPEG is deleted only after a successful upload; on failure the
						// method returns before this line and the file stays.
						file.delete();
						
						
						Global.freeBitmap(bitmapSave);					
												
					}//if
					
					cursor.moveToNext();
				}//while next
			}catch(Exception e){
				Global.showMes(R.string.meg_error_occurred_export_process);
				Global.addMes("Error: exportImages "+tableName+"_" + guid);
				Global.addError("Acc588", e);
				return false;
			}finally{
				if(cursor!=null)cursor.close();				
			}//try
						
		}catch(Exception e){
			Global.showMes(R.string.meg_error_occurred_export_process);
			Global.addMes("Error: exportImages "+tableName);
			Global.addError("Acc563", e);
			return false;
		}//try
		return true;
	}//---------------------------------------------------------	


}//-------------------------------------------------------------
