/*
 * Turns a printer GUID into a TPrinter from the Printers table, then prints order tickets, POS
 * receipts, bills, bonds, fund movements, tax documents, barcodes and reports on it. Each public
 * print method starts a worker thread, which either queues a named job with Global.addPrintServer
 * or builds a bitmap or text lines for the chosen printer. The device work itself is posted to the
 * activity's UI thread. There, getPrinterBase reuses or opens a cached ArbPrinterBase, or General
 * printers get an A4 page. The cache, the user-to-printer lookup cache and the fund adapter are
 * instance state shared by these calls.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;

import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass.AlignmentPrinter;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbprintgeneral.ArbPrinterBixolon;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrintText;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrinterCompany;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TAlignment;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TypeConnection;
import com.dalvevex.arbprintgeneral.ArbPrinterEpsonNew;
import com.dalvevex.arbprintgeneral.ArbPrinterEpsonOld;
import com.dalvevex.arbprintgeneral.ArbPrinterGlobal;
import com.dalvevex.arbprintgeneral.ArbPrinterGolden;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbPrinterGlobal {
	
	/**
	 * Picks which bitmap builder printBillNew2 uses, and which job name printBillNew queues when
	 * printing goes through the print server.
	 */
	public enum TypeBillPrint {POS, Bill, Bond, Fund, Marge, Cancel, BondPos, Transfer, TaxID};
    /**
     * Cache of opened printer connections with 25 slots, created on first use by getPrinterBase
     * and filled from the lowest empty slot. closeAll disconnects every entry and sets it back to
     * null, so the next print reallocates it.
     */
    private ArbPrinterBase[] printerBase;
    /**
     * Set by printFund before its worker starts and read later by getBitmapFund on that worker, so
     * it holds whichever adapter was passed last.
     */
    private MovementFundAdapter movementFundAdapter;
	
	/**
	 * One-entry cache for getPrinterBillsUser: the last user looked up and the printer GUID found
	 * for that user. Both start at the all-zero GUID, so the first real user always triggers a
	 * query.
	 */
	public String holdUserGUID;
	public String holdPrinterGUID;

	public ArbDbPrinterGlobal() {
		holdUserGUID = "00000000-0000-0000-0000-000000000000";
		holdPrinterGUID = "00000000-0000-0000-0000-000000000000";
	}
	
	/**
	 * Maps the Company column code to a brand: 1 gives Golden, 2 Epson, 3 Bixolon, and any other
	 * value, including 0 or negatives, gives General.
	 */
	public static PrinterCompany getPrinterName(int typePrinter) {

		if (typePrinter == 1)
			return PrinterCompany.Golden;
		else if (typePrinter == 2)
			return PrinterCompany.Epson;
		else if (typePrinter == 3)
			return PrinterCompany.Bixolon;

		return PrinterCompany.General;
	}

	/**
	 * Builds an SQL string literal by doubling each single quote and wrapping the result in
	 * quotes, e.g. O'Neil becomes 'O''Neil'. String.valueOf turns a null argument into the text
	 * null, which yields 'null'.
	 */
	private static String quoteSql(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Returns the bill printer for a user. A non-zero PrinterGUID stored on the user row wins;
	 * otherwise, or when the lookup throws, the Latin or regular default from Setting is returned.
	 * A repeated call for the same user skips the query and uses the held GUID.
	 */
	public String getPrinterBillsUser(String userGUID, boolean isLatin) {
		try {
			if (!holdUserGUID.equals(userGUID)) {
				// The cache is updated only after the query succeeds, so a failed lookup leaves
				// the previous user and printer held.
				String printerGUID = Global.conSync().getValueGuid("Users", "PrinterGUID", "GUID = " + quoteSql(userGUID));
				holdUserGUID = userGUID;
				holdPrinterGUID = printerGUID;
				
				if (!printerGUID.equals("00000000-0000-0000-0000-000000000000")) 
					return printerGUID;
			} else {
				// Same user as last time: the held printer is used unless it is the all-zero GUID,
				// in which case control falls through to the defaults.
				if (!holdPrinterGUID.equals("00000000-0000-0000-0000-000000000000")) 
					return holdPrinterGUID;
			}
		} catch (Exception ex) {
			Global.addError("Acc734", ex);
		}

		// Reached when the user has no printer of their own or the lookup failed.
		if (isLatin) 
			return Setting.printerLatinBillsDef;
		else
			return Setting.printerBillsDef;
	}

	/**
	 * Reads one row of Printers into a TPrinter. When no row matches or an error occurs, the
	 * caller still gets a TPrinter with the defaults set in its constructor, so callers never
	 * receive null.
	 */
	public TPrinter getPrinter(String guidPrinter) {
		
		ArbDbCursor cursor = null;
		TPrinter printer = new TPrinter();

		try {
			String sql = "select GUID, Company, Model, Server, Contact, IsBuzzer, IsOpenDrawer, IsPrintImage, Size, Footer from Printers where GUID = " + quoteSql(guidPrinter);
			cursor = Global.conSync().rawQuery(sql);
	
			// Only the first matching row is read; a GUID is expected to match at most one
			// printer.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				printer.guid = cursor.getGuid("GUID");
				printer.company = getPrinterName(cursor.getInt("Company"));
				printer.model = cursor.getInt("Model");
				printer.server = cursor.getStr("Server");
				printer.contact = ArbPrinterClass.getTypeConnection(cursor.getInt("Contact"));
				printer.isPrintImage = cursor.getBool("IsPrintImage");
				printer.isBuzzer = cursor.getBool("IsBuzzer");
				printer.isOpenDrawer = cursor.getBool("IsOpenDrawer");
				printer.sizePage = cursor.getInt("Size");
				printer.footer = cursor.getInt("Footer");
	
				// General printers print A4 pages via ArbPrinterGlobal, not a character-width
				// roll, so -1 marks them apart from the 0 and non-zero sizes used by
				// getPrinterBase.
				if (printer.company == PrinterCompany.General)
					printer.sizePage = -1;
			} else {
				// Tells the user the printer record is missing, but the default TPrinter is still
				// returned and printing goes on with it.
				Global.showMes(R.string.mes_record_record_print);
			}
			
		} catch (Exception ex) {
			Global.addError("Acc346", ex);
			
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception ex) {
				Global.addError("Acc346", ex);
			}
		}		
		
		return printer;
	}
	
	/**
	 * Does a full getPrinter lookup just for the brand, so a missing record also shows the message
	 * and yields General.
	 */
	public ArbPrinterClass.PrinterCompany getPrinterCompany(String guidPrinter) {
		
		TPrinter printer;
		printer = getPrinter(guidPrinter);
		return printer.company;
	}
	
    /**
     * Printer settings as read from the Printers table. The defaults (General, Network, image
     * printing on, drawer opening on, footer 3) are what callers use when the record is missing.
     */
    public class TPrinter {
        public boolean isBuzzer;
        public boolean isOpenDrawer;
		
    	PrinterCompany company;
    	TypeConnection contact;
		String guid;
        String server;
        int model;
        boolean isChinese;
        boolean isPrintImage;
        int sizePage;
        int footer;
        
        public TPrinter() {
        	company = PrinterCompany.General;
        	contact = TypeConnection.Network;
        	guid = "";
        	server = "";
        	model = 0;
        	isChinese = false;
        	isPrintImage = true;
        	sizePage = 0;
            isBuzzer = false;
            isOpenDrawer = true;
            footer = 3;
        }
    }	

    /**
     * Returns a cached connection matching the printer, or creates, configures and opens a new one
     * in the first empty slot. Later matches overwrite earlier ones in the scan, so the highest
     * matching index is used. It runs inside UI-thread runnables, which is where printerBase is
     * filled.
     */
    private ArbPrinterBase getPrinterBase(TPrinter printer) {

        if (printerBase == null) {
            printerBase = new ArbPrinterBase[25];
        }

        int idx = -1;
		// USB printers are matched by connection type, model and brand only, because the server
		// address is not compared for them.
		if (printer.contact == TypeConnection.USB) {
            for (int i = 0; i < printerBase.length; i++) {
				if (printerBase[i] != null)
					if (printerBase[i].typeConnection == TypeConnection.USB)
						if (printerBase[i].modelPrinter == printer.model)
							if (printerBase[i].printerCompany == printer.company)
                    			idx = i;
            }
		} else {
	        // Network and Bluetooth printers are matched by server string, model and brand, so two
	        // printers at the same address with different models get separate slots.
	        for (int i = 0; i < printerBase.length; i++) {
	            if (printerBase[i] != null)
	                if (printerBase[i].serverPrinter.equals(printer.server))
	                	if (printerBase[i].modelPrinter == printer.model)
							if (printerBase[i].printerCompany == printer.company)
				                idx = i;
	        }
		}
        
        // No match: scans for the first null slot, e.g. with slots 0 and 1 filled the new
        // connection goes into slot 2.
        if (idx == -1) {
            int count = 0;
            while (printerBase[count] != null)
                count++;
            idx = count;
            
            Global.addMes("--------------------------------CreateBase: " + Integer.toString(idx));
            Global.addMes("--------Server: " + printer.server + " model: " + Integer.toString(printer.model));

            // Epson uses the old or new driver according to Setting.isUsePrinterEpsonOld. Bixolon
            // has its own class, and every other brand reaching here, Golden included, uses the
            // Golden driver.
            if (printer.company == PrinterCompany.Epson) {
            	if (Setting.isUsePrinterEpsonOld)
            		printerBase[idx] = new ArbPrinterEpsonOld(Global.act, printer.server, printer.model, printer.contact, printer.company);
            	else
            		printerBase[idx] = new ArbPrinterEpsonNew(Global.act, printer.server, printer.model, printer.contact, printer.company);
            	
            } else if (printer.company == PrinterCompany.Bixolon) {
        		printerBase[idx] = new ArbPrinterBixolon(Global.act, printer.server, printer.model, printer.contact, printer.company); 
            } else {
            	printerBase[idx] = new ArbPrinterGolden(Global.act, printer.server, printer.model, printer.contact, printer.company); 
            }
            
            // Drawer, buzzer and footer come from the TPrinter at creation time only; a cached
            // connection keeps them even if the Printers row changes before closeAll.
            printerBase[idx].isAutoOpenDrawer = printer.isOpenDrawer;
            printerBase[idx].isBuzzer = printer.isBuzzer; 
            
            printerBase[idx].footerPrint = printer.footer;
            
            // Page size 0 gives a 32-character line; any other value gives 40.
            if (printer.sizePage == 0)
            	printerBase[idx].countCharacters = 32;
            else
            	printerBase[idx].countCharacters = 40;
            
            // Right alignment is set only when the setting is on; otherwise the driver's own
            // default alignment is left in place.
            if (Setting.isUseRightLang)
            	printerBase[idx].alignmentDef = TAlignment.Right;
            
            // Opened once when created; later prints reuse the open connection.
            printerBase[idx].open();
        }
        
        return printerBase[idx];
    }
	
    /**
     * Prints a ready bitmap count times. Nothing happens for a null or recycled bitmap, and errors
     * are logged, not thrown, so callers cannot tell whether printing succeeded.
     */
    private void printBitmapNew(final ArbDbStyleActivity a, final Bitmap bmp2, final TPrinter printer, final boolean isOpenDrawer, final int count) {  
    	
		if (bmp2 == null) return;
        
    	try {
			// Checked before posting, so a bitmap recycled afterwards is not checked again inside
			// the runnable.
			if (bmp2.isRecycled()) return;

        	// Device access, including creating cached connections, is done on the UI thread even
        	// though callers run on worker threads.
        	a.runOnUiThread(new Runnable() {  
                @Override  
                public void run() {
                	try {
                		// General printers go through the A4 page printer with a fixed job name;
                		// every other brand gets the cached connection with the drawer flag.
                		if (printer.company == ArbPrinterClass.PrinterCompany.General) {
                			ArbPrinterGlobal printG = new ArbPrinterGlobal(a);
                			printG.printPageA4("Page", bmp2, count);
                			
                		} else {
                			ArbPrinterBase printBase = getPrinterBase(printer);
    						printBase.printBill(bmp2, isOpenDrawer, count);
                		}
                	} catch (Exception ex) {
                		Global.addError("Acc345", ex);
                	}
                }  
            });
		} catch (Exception ex) {
			Global.addError("Acc346", ex);
		}
    }
    
    /**
     * Posts a barcode print to the UI thread. General printers are skipped without any message,
     * because the barcode call exists only on ArbPrinterBase.
     */
    private void printBarcode(final ArbDbStyleActivity a, final String barocde, final int barcodeWidth, final int barcodeHeight, 
    		final TPrinter printer, final AlignmentPrinter alignment, final int barCodeSystem, 
    		final int footerPrint, final String title, final int count) {             
        	
    	try {
        	a.runOnUiThread(new Runnable() {  
                @Override  
                public void run() {
                	try {
                		if (printer.company != ArbPrinterClass.PrinterCompany.General) {
                			ArbPrinterBase printBase = getPrinterBase(printer);
                			printBase.printBarcode(barocde, barcodeWidth, barcodeHeight, alignment, barCodeSystem, footerPrint, title, count);
                		}
                	} catch (Exception ex) {
                		Global.addError("Acc345", ex);
                	}
                }  
            });
		} catch (Exception ex) {
			Global.addError("Acc346", ex);
		}
    }  	

    /**
     * Sends pre-built text lines to the printer on the UI thread. A null array does nothing, and
     * General printers are skipped.
     */
    private void printTextNew(final ArbDbStyleActivity a, final ArbPrinterClass.PrintText[] bill, final TPrinter printer) {   
    	
    	if (bill == null) return;
         
    	try {
        	a.runOnUiThread(new Runnable() {  
                @Override  
                public void run() {
                	try {
                		if (printer.company != ArbPrinterClass.PrinterCompany.General) 
                			getPrinterBase(printer).printBillText(bill);
                	} catch (Exception ex) {
                		Global.addError("Acc345", ex);
                	}
                }  
            });
		} catch (Exception ex) {
			Global.addError("Acc346", ex);
		}
    }  

    /**
     * Opens the cash drawer through the cached connection on the UI thread; General printers have
     * no drawer call and are skipped.
     */
    private void openCashDrawerNew(final ArbDbStyleActivity a, final TPrinter printer) {  
    	
    	try {
        	a.runOnUiThread(new Runnable() {  
                @Override  
                public void run() {
                	try {
                		if (printer.company != ArbPrinterClass.PrinterCompany.General) 
                			getPrinterBase(printer).openCashDrawerConnected();
                	} catch (Exception ex) {
                		Global.addError("Acc345", ex);
                	}
                }  
            });
		} catch (Exception ex) {
			Global.addError("Acc346", ex);
		}
    }
    
    
    // -------------------------------------------------- Print Order Master --------------------------

    private Bitmap getOrderBitmap(String orderGuid, String partGuid, String partName, 
			boolean isLatin, int sizePage, int footerPrint, String[] posItemGUIDPrinted) {

    	// Renders the order ticket for one part, using the order font size and bold setting.
    	// posItemGUIDPrinted is passed on to the renderer.
    	OrderPrint orderPrint = new OrderPrint();
    	return orderPrint.Excute(orderGuid, partGuid, partName, 
				Setting.sizeFontPrintOrder, Setting.isPrintBoldFontBill, isLatin, 
				sizePage, footerPrint, posItemGUIDPrinted);
    }

    /**
     * Prints the whole order on the default orders printer, using the all-zero part GUID and the
     * localized master title. It does nothing when no orders printer is set or the order has no
     * PosItems with Printer still 0.
     */
    private void printOrderMaster(final ArbDbStyleActivity a, final String orderGuid, boolean isLatin, String[] posItemGUIDPrinted, boolean isPrintPreview) {
		
		try {
            if (Setting.printerOrdersDef.equals("00000000-0000-0000-0000-000000000000")) return;

			// Printer = 0 selects items not yet printed; printOrderNew raises the counter
			// afterwards, so items already sent are not printed again.
			int count = Global.con().getCount("PosItems", "ParentGUID = " + quoteSql(orderGuid) + " and Printer = 0");
			if (count == 0) return;

			final String printerGuid = Setting.printerOrdersDef;
			final String partName = Global.getLang(R.string.master);
			TPrinter printer = getPrinter(printerGuid);
			
    		// The bitmap is built before the preview-or-print choice, so it exists even when the
    		// text path is taken; that path frees it.
    		final Bitmap bmpOrder = getOrderBitmap(orderGuid, "00000000-0000-0000-0000-000000000000", partName, isLatin,
    				printer.sizePage, printer.footer, posItemGUIDPrinted);
    		
    		// Preview shows the bitmap on the UI thread through GeneralPreview instead of sending
    		// it to a device.
    		if (isPrintPreview) {
	    		a.runOnUiThread(new Runnable() {  
	                @Override  
	                public void run() {
	                	try {
	    					GeneralPreview.execute(a, printerGuid, bmpOrder, null, false, Setting.countPrintOrder, Global.getLang(R.string.order));
	    				} catch (Exception ex) {
	    					ex.printStackTrace();
	    				}
	                }  
	            });
	    		
    		} else {
	    		// Image printers and General printers print the bitmap; text-only printers get
	    		// lines from OrderPrintText instead.
	    		if (printer.isPrintImage || printer.company == ArbPrinterClass.PrinterCompany.General) {
	    			printBitmapNew(a, bmpOrder, printer, true, Setting.countPrintOrder);
	
	    		} else {
		    		OrderPrintText orderPrintText = new OrderPrintText();      		
	            	PrintText[] bill = orderPrintText.Excute(orderGuid, "00000000-0000-0000-0000-000000000000", partName, null, posItemGUIDPrinted);
	        		printTextNew(a, bill, printer);
	        		Global.freeBitmap(bmpOrder);
	    		}
    		}
    		
		} catch (Exception ex) {
			Global.addError("Acc311", ex);
		}
	}

    /**
     * Prints an order: the master ticket, then one ticket per part with a printer, then one per
     * sub-part in the current branch. Afterwards it bumps the print counter of the collected items
     * and refreshes the POS history. Print-server mode with MSSQL queues a single order job
     * instead.
     */
    private void printOrderNew(final ArbDbStyleActivity a, final String orderGuid, 
    		POS pos, boolean isLatin, final boolean isPrintPreview) {

    	try {
	    	// The job is queued with the all-zero printer GUID, leaving the printer choice to the
	    	// server side.
	    	if ((Setting.isPrintOrdersServer) && (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)) {
	    		Global.addPrintServer("order", orderGuid, "00000000-0000-0000-0000-000000000000", isLatin);
	    		return;
	    	}

	    	
	    	// The setting flips the caller's language choice instead of fixing it, e.g. a Latin
	    	// request with the setting on prints in the regular language.
	    	if (Setting.isPrintLatinOrderDef) 
	    		isLatin = !isLatin;
	    	
	    	// A single-element array lets the called renderers change the shared value. It starts
	    	// empty, and whatever slot 0 holds at the end is used as the SQL IN list below.
	    	String[] posItemGUIDPrinted = new String[] { "" };

	    	// The master ticket is printed first, before the per-part tickets are built.
	    	printOrderMaster(a, orderGuid, isLatin, posItemGUIDPrinted, isPrintPreview);
	        
	        // partName is the column name for part names in the chosen language and is placed
	        // directly into both queries.
	        String partName = Global.getFieldName();
	        if (isLatin) partName = Global.getFieldLatinName();
	        
	        // One row per distinct part among the order's unprinted items, with that part's
	        // printer.
	        String sql = " select Parts.GUID as PartGUID, Parts.PrinterGUID, Parts." + partName + " as PartName from PosItems ";
	        sql = sql + " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
	        sql = sql + " inner join Parts on Parts.GUID = Materials.PartGUID ";
	        sql = sql + " where PosItems.ParentGUID = " + quoteSql(orderGuid);
	        sql = sql + " and PosItems.Printer = 0 ";
	        sql = sql + " group by Parts.GUID, Parts.PrinterGUID, Parts." + partName;

	        String partGuid, partName2, printerGuid;
	        String branchGUID;
	  		ArbDbCursor cursor = null;
			try {
				cursor = Global.con().rawQuery(sql);
		        cursor.moveToFirst();
		        while (!cursor.isAfterLast()) {
		
		            partGuid = cursor.getGuid("PartGUID");
		            partName2 = cursor.getStr("PartName");
		            printerGuid = cursor.getGuid("PrinterGUID");

		            // Counts child parts through the sync connection to decide whether the part
		            // also fans out to sub-part printers.
		            int recordCount = Global.conSync().getCount("Parts", "ParentGUID = " + quoteSql(partGuid));
		            // A part without children prints only when it has its own printer.
		            if (recordCount <= 0) {
		                if (!printerGuid.equals("00000000-0000-0000-0000-000000000000")) {
		                    printPartOne(a, orderGuid, pos, isLatin, partGuid, partName2, printerGuid, posItemGUIDPrinted, isPrintPreview);
		                }
		            } else {
		                // A part with children still prints its own ticket first if it has a
		                // printer, then each child in the branch is printed.
		                if (!printerGuid.equals("00000000-0000-0000-0000-000000000000")) {
		                    printPartOne(a, orderGuid, pos, isLatin, partGuid, partName2, printerGuid, posItemGUIDPrinted, isPrintPreview);
		                }
		
		                // Children of the current part, with their printer and branch, read in a
		                // nested cursor closed in its own finally.
		                sql = " select GUID as PartGUID, PrinterGUID, BranchGUID, " + partName + " as PartName from Parts " ;
		                sql = sql + " where ParentGUID = " + quoteSql(partGuid);
		
		                ArbDbCursor cursor2 = null;
		                try {
		                	cursor2 = Global.conSync().rawQuery(sql);
		                	cursor2.getCountRow();

	               	 		int countItem = 0;
		                	cursor2.moveToFirst();
		                    while (!cursor2.isAfterLast()) {
		                    	countItem++;
		                    	
				                cursor2.getGuid("PartGUID");
				                partName2 = cursor2.getStr("PartName");
				                printerGuid = cursor2.getGuid("PrinterGUID");
				                branchGUID = cursor2.getGuid("BranchGUID");
				                
				                // A child belongs to this device when its branch equals the
				                // default branch, or when no default branch is set (all-zero), in
				                // which case every child qualifies.
				                boolean isBranch = ((Setting.branchDef.equals(branchGUID)) || (Setting.branchDef.equals("00000000-0000-0000-0000-000000000000")));
				                if (isBranch) {
				                	// sub-parts print under the parent part GUID on their own printer
					                printPartOne(a, orderGuid, pos, isLatin, partGuid, partName2, printerGuid, posItemGUIDPrinted, isPrintPreview);
				                }
		       
	                	 		cursor2.moveToNext();
		                    }
		
	            		} finally {
	            			if (cursor2 != null)
	            				cursor2.close();
	                	}
		            }
		
		            cursor.moveToNext();
		        }
		        
			} finally {
				if (cursor != null)
					cursor.close();
			}
			
	        // Only runs when the renderers left item GUIDs in slot 0; incrementing Printer keeps
	        // them out of the Printer = 0 filters next time.
	        if (!posItemGUIDPrinted[0].equals("")) {
						
				sql = " update PosItems set ";
				sql = sql + " Printer = Printer + 1 ";
				sql = sql + " where GUID in (" + posItemGUIDPrinted[0] + ")";
				Global.con().execute(sql);
	        }
	        
	        // pos is null when called from printPOS1, so the history refresh happens only for
	        // restaurant orders printed with a POS screen.
	        if (pos != null)
				pos.getRecordHistory();

    	} catch (Exception ex) {
    		Global.addError("Acc116", ex);
    	}
    }

    /**
     * Prints one part ticket on the given printer, or previews it. Image and General printers get
     * the bitmap; text printers get OrderPrintText lines filtered by part, with the unused bitmap
     * freed.
     */
    private void printPartOne(final ArbDbStyleActivity a, final String orderGuid, POS pos,
			boolean isLatin, final String partGuid, final String partName, String printerGuid, String[] posItemGUIDPrinted, boolean isPrintPreview) {
    	
    	try {
    		final TPrinter printer = getPrinter(printerGuid);
    		final Bitmap bmpOrder = getOrderBitmap(orderGuid, partGuid, partName, isLatin, 
    				printer.sizePage, printer.footer, posItemGUIDPrinted);
    		
    		if (isPrintPreview) {
	    		a.runOnUiThread(new Runnable() {  
	                @Override  
	                public void run() {
	                	try {
	    					GeneralPreview.execute(a, printerGuid, bmpOrder, 
	    							null, false, Setting.countPrintOrder, Global.getLang(R.string.part));
	    				} catch (Exception ex) {
	    					ex.printStackTrace();
	    				}
	                }  
	            });
	    		
    		} else {
	    		if (printer.isPrintImage || printer.company == ArbPrinterClass.PrinterCompany.General) {
	    			printBitmapNew(a, bmpOrder, printer, true, Setting.countPrintOrder);
	    		} else {
	
	    			
	    			OrderPrintText orderPrintText = new OrderPrintText();        		
	            	PrintText[] bill = orderPrintText.Excute(orderGuid, partGuid, partName, pos, posItemGUIDPrinted);
	        		printTextNew(a, bill, printer);
	        		
	        		Global.freeBitmap(bmpOrder);
	    		}
    		}
    		
		} catch (Exception ex) {
    		Global.addError("Acc116", ex);
		}
    }
	
	// --------------------------------------------------pos--------------------------
    
    public Bitmap getBitmapPos(String posGUID, boolean isLatin, int sizePage, int footerPrint) {
    	
    	// Each getBitmap method creates a fresh renderer and passes the bill font size and bold
    	// setting from Setting along with language, page size and footer.
    	PosPrint posPrint = new PosPrint();
    	return posPrint.Excute(posGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatin, sizePage, footerPrint);
    }
    
    public Bitmap getBitmapCancel(String posGUID, boolean isLatin, int sizePage, int footerPrint) {
    	
    	CancelPrint cancelPrint = new CancelPrint();
    	return cancelPrint.Excute(posGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatin, sizePage, footerPrint);
    }    
    
    /**
     * isMarge and isTransfer are passed through to BillPrint; printBillNew2 sets at most one of
     * them from the TypeBillPrint value.
     */
    public Bitmap getBitmapBill(String billGUID, boolean isLatin, int sizePage, int footerPrint, boolean isMarge, boolean isTransfer) {
    	
    	BillPrint billPrint = new BillPrint();
    	return billPrint.Excute(billGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatin, sizePage, footerPrint, isMarge, isTransfer);
    }
    
    private Bitmap getBitmapBond(String bondGUID, boolean isLatin, int sizePage, int footerPrint) {
    	
    	BondPrint bondPrint = new BondPrint();
    	return bondPrint.Excute(bondGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatin, sizePage, footerPrint);
    }

    private Bitmap getBitmapTaxID(String taxID, boolean isLatin, int sizePage, int footerPrint) {
    	
    	TaxPrint taxPrint = new TaxPrint();
    	// The tax group ID travels as a string through printBillNew and is turned back into an int
    	// here.
    	return taxPrint.Excute(ArbConvert.StrToInt(taxID), Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatin, sizePage, footerPrint);
    }

    private Bitmap getBitmapBondPos(String bondGUID, boolean isLatin, int sizePage, int footerPrint) {
    	
    	BondPosPrint bondPosPrint = new BondPosPrint();
    	return bondPosPrint.Excute(bondGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatin, sizePage, footerPrint);
    }
    
    private Bitmap getBitmapFund(String fundGUID, boolean isLatin, int sizePage, int footerPrint) {
    	
    	MovementFundPrint movementFundPrint = new MovementFundPrint();
    	// Uses the adapter held in movementFundAdapter, so printFund must set it before this runs.
    	return movementFundPrint.Excute(movementFundAdapter, fundGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatin, sizePage, footerPrint);
    }

    private Bitmap getBitmapRemote(String posGUID, int sizePage, int footerPrint) {
    	
    	RemoteSystemPrint remoteSystemPrint = new RemoteSystemPrint();
    	// No language flag is passed for the remote-system copy.
    	return remoteSystemPrint.Excute(posGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, sizePage, footerPrint);
    }
    
    /**
     * Text lines for a POS receipt, used instead of a bitmap for printers with image printing off.
     */
    public PrintText[] getBillTextPos(String posGUID) {
		
		PosPrintText posPrintText = new PosPrintText();
		return posPrintText.Excute(posGUID);
    }
    
	/**
	 * Saves a printed image as tableName_Number.jpg, e.g. row number 17 in Bills gives
	 * Bills_17.jpg. It runs only with saving on and a writable external directory; failures are
	 * logged and do not stop printing.
	 */
	private void savePrintBill(Bitmap bmp, String tableName, String guid) {

		try {
			if (Setting.isSavePrint && ArbDbSdcard.getDirectoryExternal().canWrite()) {
				int code = Global.con().getValueInt(tableName, "Number", "GUID = " + quoteSql(guid), 0);
				String file = tableName + "_" + Integer.toString(code) + ".jpg";
				ArbDbSdcard.savePrintExternal(bmp, file);
			}
			
		} catch (Exception ex) {
	        Global.addError("Acc369", ex);
		}
	}

	/**
	 * True when the user's bill printer, resolved as for a regular-language bill, connects by
	 * Bluetooth or USB; any other connection, including the Network default for a missing record,
	 * gives false.
	 */
	public boolean isBluetoothOrUsbPrinter(String userGUID) {

		String printerGUID = getPrinterBillsUser(userGUID, false);
		TPrinter printer = getPrinter(printerGUID); 
    	if (printer.contact == ArbPrinterClass.TypeConnection.Bluetooth || printer.contact == ArbPrinterClass.TypeConnection.USB)
    		return true;
    		
    	return false;
	}

    
    /**
     * Chooses the printer and then either queues a print-server job or prints locally through
     * printBillNew2.
     */
    private void printBillNew(final ArbDbStyleActivity a, final String guid, String printerDefGUID, 
    		TypeBillPrint typeBillPrint, boolean isLatin, String userGUID, boolean isPrintRemoteSystem, boolean isPrintPreview) {				
    	
    	// The all-zero GUID means the caller gave no printer, so the user's bill printer is looked
    	// up.
    	if (printerDefGUID.equals("00000000-0000-0000-0000-000000000000"))
    		printerDefGUID = getPrinterBillsUser(userGUID, isLatin);
    		
    	// With print-server mode on an MSSQL connection, each type is queued under a job name.
    	// Cancel has no branch here and queues nothing, and POS uses pos_and_remote when remote
    	// printing is enabled.
    	if ((Setting.isPrintBillServer) && (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)) {
    		
    		if (typeBillPrint == TypeBillPrint.POS) {
    			if (Setting.isPrintRemoteSystem)
    				Global.addPrintServer("pos_and_remote", guid, printerDefGUID, isLatin);
    			else
    				Global.addPrintServer("pos", guid, printerDefGUID, isLatin);
    			
    		} else if (typeBillPrint == TypeBillPrint.Bill)
    			Global.addPrintServer("bill", guid, printerDefGUID, isLatin);
    		else if (typeBillPrint == TypeBillPrint.Marge)
    			Global.addPrintServer("marge", guid, printerDefGUID, isLatin);
    		else if (typeBillPrint == TypeBillPrint.Bond)
    			Global.addPrintServer("bond", guid, printerDefGUID, isLatin);
    		else if (typeBillPrint == TypeBillPrint.BondPos)
    			Global.addPrintServer("bondpos", guid, printerDefGUID, isLatin);
    		else if (typeBillPrint == TypeBillPrint.Fund)
    			Global.addPrintServer("fund", guid, printerDefGUID, isLatin);
    		else if (typeBillPrint == TypeBillPrint.Transfer)
    			Global.addPrintServer("transfer", guid, printerDefGUID, isLatin);
    		else if (typeBillPrint == TypeBillPrint.TaxID)
    			Global.addPrintServer("taxID", guid, printerDefGUID, isLatin);
    		
    	} else {
            // Without the server, printing happens locally on this device.
            printBillNew2(a, guid, typeBillPrint, isLatin, printerDefGUID, isPrintRemoteSystem, isPrintPreview);
    	}
    }
    
    /**
     * Builds and prints, or previews, a document of the given type. Preview builds everything
     * inside a UI-thread runnable; direct printing builds on the calling thread and posts only
     * device work. Direct printing happens only when Setting.isPrintBillPos is on.
     */
    public void printBillNew2(final ArbDbStyleActivity a, final String guid, 
    		final TypeBillPrint typeBillPrint, final boolean isLatin,
    		final String printerGUID, final boolean isPrintRemoteSystem, 
    		final boolean isPrintPreview) {
		
        try {
        	// Looked up once; its page size and footer size every bitmap below.
        	TPrinter printer = getPrinter(printerGUID);	
	        
        	if (isPrintPreview) {
	    		a.runOnUiThread(new Runnable() {  
	                @Override  
	                public void run() {
	                	try {
	    		        	Bitmap bmp2;
	    		        	// The bitmap builder follows typeBillPrint. Cancel and Fund images are
	    		        	// not saved, and the last else serves Fund, as every other type has
	    		        	// its own branch.
	    		        	if (typeBillPrint == TypeBillPrint.POS) {
	    		        		bmp2 = getBitmapPos(guid, isLatin, printer.sizePage, printer.footer);
	    		                savePrintBill(bmp2, "Pos", guid);
	    		        	} else if (typeBillPrint == TypeBillPrint.Cancel) {
	    		        		bmp2 = getBitmapCancel(guid, isLatin, printer.sizePage, printer.footer);
	    		        	} else if ((typeBillPrint == TypeBillPrint.Bill) || (typeBillPrint == TypeBillPrint.Marge)
	    		        			|| (typeBillPrint == TypeBillPrint.Transfer))  {
	    		        		bmp2 = getBitmapBill(guid, isLatin, printer.sizePage, printer.footer,
	    		        				typeBillPrint == TypeBillPrint.Marge, typeBillPrint == TypeBillPrint.Transfer);
	    		                savePrintBill(bmp2, "Bills", guid);
	    		        	} else if (typeBillPrint == TypeBillPrint.Bond) {
	    		        		bmp2 = getBitmapBond(guid, isLatin, printer.sizePage, printer.footer);
	    		                savePrintBill(bmp2, "Bonds", guid);
	    		        	} else if (typeBillPrint == TypeBillPrint.TaxID) {
	    		        		bmp2 = getBitmapTaxID(guid, isLatin, printer.sizePage, printer.footer);
	    		                savePrintBill(bmp2, "Taxes", guid);
	    		        	} else if (typeBillPrint == TypeBillPrint.BondPos) {
	    		        		bmp2 = getBitmapBondPos(guid, isLatin, printer.sizePage, printer.footer);
	    		                savePrintBill(bmp2, "PosBonds", guid);
	    		        	} else {
	    		        		bmp2 = getBitmapFund(guid, isLatin, printer.sizePage, printer.footer);
	    		        	}
	    		        	
	    		        	// Bill, POS, Bond and BondPos get their own title; Cancel, Marge,
	    		        	// Transfer, TaxID and Fund keep the generic preview title.
	    		        	String title = Global.getLang(R.string.preview);
	    		        	if (typeBillPrint == TypeBillPrint.Bill) title = Global.getLang(R.string.bill);
	    		        	else if (typeBillPrint == TypeBillPrint.POS) title = Global.getLang(R.string.pos);
	    		        	else if (typeBillPrint == TypeBillPrint.Bond) title = Global.getLang(R.string.bond);
	    		        	else if (typeBillPrint == TypeBillPrint.BondPos) title = Global.getLang(R.string.bond);
	    		        	
	    					GeneralPreview.execute(a, printerGUID, bmp2, 
	    							null, false, Setting.countPrintBill, title);

	    		        	// For POS with remote printing, a second preview of the remote-system
	    		        	// copy follows, with a count of 1.
	    		        	if (typeBillPrint == TypeBillPrint.POS) {
			        			if (isPrintRemoteSystem) {
			        				Bitmap bmpRemote = ArbDbPrinterGlobal.this.getBitmapRemote(guid, printer.sizePage, printer.footer);
			    					GeneralPreview.execute(a, printerGUID, bmpRemote, 
			    							null, false, 1, title);
			            		}
	    		        	}	    					

	                	} catch (Exception ex) {
	    					ex.printStackTrace();
	    				}
	                }  
	            });
	    		
        	} else {
		        // When this setting is off, nothing is printed directly; preview is not affected
		        // by it.
		        if (Setting.isPrintBillPos) {
		        	// A POS receipt on a text-only, non-General printer is sent as text and the
		        	// method returns, so no image is saved and no remote copy is printed.
		        	if ((typeBillPrint == TypeBillPrint.POS) && (!printer.isPrintImage))
		        		if (printer.company != ArbPrinterClass.PrinterCompany.General) {
		        			PrintText[] bill = getBillTextPos(guid);
			        		printTextNew(a, bill, printer);
			        		return;
		        		}
		        			
		        	Bitmap bmp2;
		        	if (typeBillPrint == TypeBillPrint.POS) {
		        		bmp2 = getBitmapPos(guid, isLatin, printer.sizePage, printer.footer);
		                savePrintBill(bmp2, "Pos", guid);
		        	} else if (typeBillPrint == TypeBillPrint.Cancel) {
		        		bmp2 = getBitmapCancel(guid, isLatin, printer.sizePage, printer.footer);
		        	} else if ((typeBillPrint == TypeBillPrint.Bill) || (typeBillPrint == TypeBillPrint.Marge) 
		        			|| (typeBillPrint == TypeBillPrint.Transfer)) {
		        		bmp2 = getBitmapBill(guid, isLatin, printer.sizePage, printer.footer, 
		        				typeBillPrint == TypeBillPrint.Marge, typeBillPrint == TypeBillPrint.Transfer);
		                savePrintBill(bmp2, "Bills", guid);
		        	} else if (typeBillPrint == TypeBillPrint.Bond) {
		        		bmp2 = getBitmapBond(guid, isLatin, printer.sizePage, printer.footer);
		                savePrintBill(bmp2, "Bonds", guid);
		        	} else if (typeBillPrint == TypeBillPrint.TaxID) {
		        		bmp2 = getBitmapTaxID(guid, isLatin, printer.sizePage, printer.footer);
		                savePrintBill(bmp2, "Taxes", guid);
		        	} else if (typeBillPrint == TypeBillPrint.BondPos) {
		        		bmp2 = getBitmapBondPos(guid, isLatin, printer.sizePage, printer.footer);
		                savePrintBill(bmp2, "PosBonds", guid);
		        	} else {
		        		bmp2 = getBitmapFund(guid, isLatin, printer.sizePage, printer.footer);
		        	}
		        	
		        	// The main copy prints Setting.countPrintBill times with the drawer opened.
		        	printBitmapNew(a, bmp2, printer, true, Setting.countPrintBill);
		        	
		        	// The remote-system copy prints once and does not open the drawer.
		        	if (typeBillPrint == TypeBillPrint.POS) {
	        			if (isPrintRemoteSystem) {
	        				Bitmap bmpRemote = ArbDbPrinterGlobal.this.getBitmapRemote(guid, printer.sizePage, printer.footer);
	        				printBitmapNew(a, bmpRemote, printer, false, 1);
	            		}
		        	}	        	
		        }
        	}
	        
		} catch (Exception ex) {
		        Global.addError("Acc365", ex);
		}
	}

    
    // --------------------------------------------------------------------------------
    public void printOrder(final ArbDbStyleActivity a, final String orderGUID, final POS posRest, 
    		final boolean isLatin, final boolean isPrintPreview) {
        
        try {
            // Runs the whole order print on a new thread so database queries and rendering stay
            // off the UI thread.
            Thread thread = new Thread() {
                public void run(){
                	try {
		                printOrderNew(a, orderGUID, posRest, isLatin, isPrintPreview);
                	} catch (Exception ex) {
		                Global.addError("Acc470", ex);
                	}
                }
            };
            thread.start();
	         
		} catch (Exception ex) {
		    Global.addError("Acc879", ex);
		}
	}
    
    /**
     * Prints a POS receipt on a worker thread and may then print the order. Orders follow only
     * when the caller asks, automatic order printing is on and the POS is a restaurant. They go to
     * the order socket when orders are served remotely, or else to printOrderNew without a POS
     * screen.
     */
    public void printPOS1(final ArbDbStyleActivity a, final String posGUID, final String printerDefGUID, 
    		final boolean PrintingOrdersAutomatically, final boolean isLatin, final String userGUID, 
    		final boolean isPrintRemoteSystem, final boolean isPrintPreview) {
        
        try {
            Thread thread = new Thread() {
                public void run(){
                	try {
                    	// The receipt is handled before the order tickets, all on this one worker
                    	// thread.
                    	printBillNew(a, posGUID, printerDefGUID, TypeBillPrint.POS, isLatin, userGUID, isPrintRemoteSystem, isPrintPreview);
                    	
                		if (PrintingOrdersAutomatically && Setting.isPrintingOrdersAutomatically && Setting.isPosRestaurant()) {

                			if (Global.isPrintOrdersServer())
                    			Global.act.setPrintOrderSocket(posGUID);
                			else
                				printOrderNew(a, posGUID, null, isLatin, isPrintPreview);
                		}

                	} catch (Exception ex) {
		                Global.addError("Acc495", ex);
                	}
                }
            };
            thread.start();
	         
		} catch (Exception ex) {
		    Global.addError("Acc886", ex);
		}
	}
    
    public void printCancel(final ArbDbStyleActivity a, final String posGUID, final String printerDefGUID, 
    		final boolean isLatin, final boolean isPrintPreview) {
        
        try {
            Thread thread = new Thread() {
                public void run(){
                	try {
                    	// Cancel slips use the current Global.userGUID and the global remote-print
                    	// setting rather than caller values.
                    	printBillNew(a, posGUID, printerDefGUID, TypeBillPrint.Cancel, isLatin, Global.userGUID, Setting.isPrintRemoteSystem, isPrintPreview);
                        
                	} catch (Exception ex) {
                		Global.addError("Acc492", ex);
                	}
                }
            };
            thread.start();
	         
		} catch (Exception ex) {
		    Global.addError("Acc885", ex);
		}
	}
    
    /**
     * Marks the bill as printed, then prints it as Marge, Transfer or a plain bill, with Marge
     * checked first when both flags are set.
     */
    public void printBill(final ArbDbStyleActivity a, final String billGUID, final String printerDefGUID, 
    		final boolean isLatin, final String userGUID, final boolean isMarge, final boolean isTransfer, 
    		final boolean isPrintPreview) {
        
        try {
            Thread thread = new Thread() {
                public void run(){
                	try {
                        // IsPrinted is set before printing starts, so it stays set even if
                        // printing later fails or is only queued.
                        String sql = " update Bills set  IsPrinted = 1  where GUID = " + quoteSql(billGUID);
                        Global.con().execSQL(sql);
		                
                        if (isMarge)
                			printBillNew(a, billGUID, printerDefGUID, TypeBillPrint.Marge, isLatin, userGUID, Setting.isPrintRemoteSystem, isPrintPreview);
                		else if (isTransfer) 
                			printBillNew(a, billGUID, printerDefGUID, TypeBillPrint.Transfer, isLatin, userGUID, Setting.isPrintRemoteSystem, isPrintPreview);
                		else 
                			printBillNew(a, billGUID, printerDefGUID, TypeBillPrint.Bill, isLatin, userGUID, Setting.isPrintRemoteSystem, isPrintPreview);

        		        
		                
                	} catch (Exception ex) {
		                Global.addError("Acc512", ex);
                	}
                }
            };
            thread.start();
	         
		} catch (Exception ex) {
			Global.addError("Acc890", ex);
		}
	}

    public void printTaxID(final ArbDbStyleActivity a, final int taxGourpID, final String printerDefGUID, 
    		final boolean isLatin, final String userGUID, final boolean isPrintPreview) {
        
        try {
            Thread thread = new Thread() {
                public void run(){
                	try {
            			// The numeric tax group ID is passed as the guid string, converted back in
            			// getBitmapTaxID.
            			printBillNew(a, Integer.toString(taxGourpID), printerDefGUID, TypeBillPrint.TaxID, isLatin, userGUID, Setting.isPrintRemoteSystem, isPrintPreview);
		                
		                
                	} catch (Exception ex) {
		                Global.addError("Acc512", ex);
                	}
                }
            };
            thread.start();
	         
		} catch (Exception ex) {
			Global.addError("Acc890", ex);
		}
	}
    
    /**
     * Prints a bond on a worker thread using the caller's printer, or the user's when that is the
     * all-zero GUID.
     */
    public void printBond(final ArbDbStyleActivity a, final String bondGUID, final String printerDefGUID, 
    		final boolean isLatin, final String userGUID, final boolean isPrintPreview) {
        
        try {
            Thread thread = new Thread() {
                public void run(){
                	try {
                		printBillNew(a, bondGUID, printerDefGUID, TypeBillPrint.Bond, isLatin, userGUID, Setting.isPrintRemoteSystem, isPrintPreview);
		                
		                
                	} catch (Exception ex) {
		                Global.addError("Acc255", ex);
                	}
                }
            };
            thread.start();
	         
		} catch (Exception ex) {
			Global.addError("Acc884", ex);
		}
	}
    
    public void printBondPos(final ArbDbStyleActivity a, final String bondPosGUID, 
    		final boolean isLatin, final String userGUID, final boolean isPrintPreview) {
        
        try {
            Thread thread = new Thread() {
                public void run(){
                	try {
                		// BondPos and Fund always pass the all-zero GUID, so their printer always
                		// comes from the user's bill printer setting.
                		printBillNew(a, bondPosGUID, "00000000-0000-0000-0000-000000000000", TypeBillPrint.BondPos, isLatin, userGUID, Setting.isPrintRemoteSystem, isPrintPreview);
		                
                	} catch (Exception ex) {
		                Global.addError("Acc263", ex);
                	}
                }
            };
            thread.start();
	         
		} catch (Exception ex) {
			Global.addError("Acc891", ex);
		}
	}

    
    public void printFund(final ArbDbStyleActivity a, MovementFundAdapter fund, final String fundGUID, 
    		final boolean isLatin, final String userGUID, final boolean isPrintPreview) {
        
    	// Stored before the thread starts so getBitmapFund, running on the worker, can read it.
    	movementFundAdapter = fund;
    	
    	try {
            Thread thread = new Thread() {
                public void run(){
                	try {
                		printBillNew(a, fundGUID, "00000000-0000-0000-0000-000000000000", TypeBillPrint.Fund, isLatin, userGUID, Setting.isPrintRemoteSystem, isPrintPreview);
		                
                	} catch (Exception ex) {
		                Global.addError("Acc633", ex);
                	}
                }
            };
            thread.start();
	         
		} catch (Exception ex) {
			Global.addError("Acc881", ex);
		}
	}
    
	/**
	 * Looks up the printer on a worker thread, then hands off to the private overload, which
	 * prints on the UI thread.
	 */
	public void printBarcode(final ArbDbStyleActivity a, final String printerGUID, final String barocde, final int barcodeWidth, final int barcodeHeight,
			final AlignmentPrinter alignment, final int barCodeSystem, final int footerPrint, final String title, final int count) {

    	try {     				
    		Thread thread = new Thread(){  
                public void run(){
                	try {
    			        TPrinter printer = getPrinter(printerGUID);	
    			        ArbDbPrinterGlobal.this.printBarcode(a, barocde, barcodeWidth, barcodeHeight, printer, 
    			        		alignment, barCodeSystem, footerPrint, title, count);
	                	
	                } catch (Exception ex) {
	                        Global.addError("Acc612", ex);
	                }
                }
            };
            thread.start();
	         
    	} catch (Exception ex) {
    		Global.addError("Acc882", ex);
    	}
    }
    
    /**
     * Prints a ready report bitmap once, without opening the drawer, after optionally saving it
     * under a timestamped name.
     */
    public void printReport(final ArbDbStyleActivity a, final Bitmap bmp2, final String printerGUID) {
    	
    	try {     				
    		Thread thread = new Thread(){  
                public void run(){
                	try {
    			        TPrinter printer = getPrinter(printerGUID);	
    		        	// The file name uses Global.getTimeBackup rather than a record number,
    		        	// since reports have no table row.
    		        	if (Setting.isSavePrint) {
    		        		String file = "report_" + Global.getTimeBackup() + ".jpg" ;
    		        		ArbDbSdcard.savePrintExternal(bmp2, file);
    		        	}
    		        	
    		        	ArbDbPrinterGlobal.this.printBitmapNew(a, bmp2, printer, false, 1);
                	} catch (Exception ex) {
                        Global.addError("Acc596", ex);
                	}
                }
            };
            thread.start();
	         
    	} catch (Exception ex) {
    		Global.addError("Acc892", ex);
    	}
    }
    
    /**
     * Opens the drawer of the user's regular bill printer. In print-server mode on MSSQL a
     * cash_drawer job is queued, with the printer GUID in both the record and printer slots.
     */
    public void openCashDrawer(final ArbDbStyleActivity a, String userGUID) {  
    	
    	try {
	        String printerGUID = getPrinterBillsUser(userGUID, false);	
    		if ((Setting.isPrintBillServer) && (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)) {
    			Global.addPrintServer("cash_drawer", printerGUID, printerGUID, false);
    			
    		} else {
    			TPrinter printer = getPrinter(printerGUID);
    			openCashDrawerNew(a, printer);
    		}
    		
		} catch (Exception ex) {
			Global.addError("Acc883", ex);
		}
    }
    
    /**
     * Disconnects every cached printer and drops the cache. A later print creates and opens new
     * connections through getPrinterBase.
     */
    public void closeAll() {
    	
    	try {
	        Global.addMes("closeAll Printer");
	        // Nothing was ever opened, or closeAll already ran.
	        if (printerBase == null) return;
	        for (int i = 0; i < printerBase.length; i++) {
	        	if (printerBase[i] != null) {
	        		printerBase[i].disconnect();
	        	}
	        }
	        
	        printerBase = null;
    	} catch (Exception ex) {
    		Global.addError("Acc893", ex);
    	}
    }
}
