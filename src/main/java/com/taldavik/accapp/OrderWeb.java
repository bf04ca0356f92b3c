/*
 * Shows web orders from the OrdersWeb table one at a time and turns the current one into a Pos
 * bill. onCreate points the inherited POS screen at the web pattern and calls startSetting, which
 * binds the widgets and hides item columns the pattern turns off. It then either imports on a
 * background thread or goes straight to first(true). getRecord fills the header widgets on the UI
 * thread and calls reloadDetails, which builds an OrderWebAdapter whose totals feed reloadTotal.
 * saveOrderPos, run directly or before either print, inserts the Pos row and its details under a
 * fresh orderGUID, calls setStateBill for billWebGUID, then deletes the displayed web order.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Works through fields inherited from POS (currentGuid, listDetails, posPatterns, editTax,
 * editDiscount, editExtra, editNet, editNotes, addressID) and overrides its hooks so they read and
 * write OrdersWeb instead.
 */
public class OrderWeb extends POS {
	
	/**
	 * Passed unchanged to every OrderWebAdapter built in reloadDetails; nothing in this class
	 * assigns it.
	 */
	public String priceField = "";
	private CustomersEdit editCustomers;
	private CalendarEdit editDate;
	private TimeEdit editTime;
	private PaymentSpinner spinnerPayment;
	private TextView  textAddressCust;
	
	/**
	 * Replaced by the BillGUID column each time getRecord finds a row; saveOrderPos writes it into
	 * the Pos WebGUID column, and both saving and deleting pass it to setStateBill.
	 */
	private String billWebGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Replaced inside saveOrderPos before each insert. The print methods read it only after a
	 * successful save, so it names the Pos row just written.
	 */
	private String orderGUID = Global.newGuid();

	private OrderWebAdapter orderAdapter;
	
	/**
	 * Read from the IsAutoReload intent extra and chooses whether onCreate imports first or just
	 * shows the first record.
	 */
	private boolean isAutoReload; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_order_web);
		
		try {
			
			titleText = Global.getLang(R.string.record_web_bills);
			
			Bundle extras = getIntent().getExtras();
			// The launching intent must carry extras. With none, getExtras returns null, this line
			// throws, and the rest of setup is skipped and logged as Acc284.
			isAutoReload = extras.getBoolean("IsAutoReload");
			
			// Set before reloadSettingPos and startSetting because startSetting reads posPatterns
			// flags to decide which widgets and columns to show.
			posPatternsGUID = Setting.posPatternsWeb;
			reloadSettingPos(false);
			startSetting();
			if (posPatterns.isFieldBarcode) {
				Global.addMes("isBarcode: OK");
			}else {
				Global.addMes("isBarcode: NO");
			}
			// Both branches end at first(true): importWeb calls it from its finally block once the
			// background import finishes or fails.
			if (isAutoReload == true) {
				importWeb();
			}
			else {
				first(true);
			}
			
		} catch (Exception e) {
			Global.addError("Acc284", e);
		}			
	}
    
	/**
	 * Builds the adapter on the calling thread for the current currentGuid, then attaches it and
	 * recomputes totals on the UI thread. reloadTotal reads orderAdapter, so the adapter must
	 * exist before the posted runnable runs.
	 */
	public void reloadDetails() {
		try {
			orderAdapter = new OrderWebAdapter(OrderWeb.this, listDetails, currentGuid
					, priceField, posPatterns);		

			runOnUiThread(new Runnable() { 
				@Override
				public void run() { 	
					try { 
						listDetails.setAdapter(orderAdapter);
						reloadTotal();
					} catch (Exception e) {
						Global.addError("Acc824", e);
					}
				}
			});
			
		} catch (Exception e) {
			Global.addError("Acc154", e);
		}
	}
	
	/**
	 * Sets the table and field names POS uses, then binds widgets and hides the item columns whose
	 * posPatterns flags are off. Only after that does it hand over to super.startSetting and load
	 * details.
	 */
	@Override
	public void startSetting() {

		try {
			tableName = "OrdersWeb";
			codeField = "Number";
			nameField = "DateTime";
			latinNameField = "DateTime";
			posPatterns.isDeleteFinal = true;
			isAdd = false;
			isNew = false;
			isModified = false;			
			isSearchButton = true;
			
			editDate = (CalendarEdit)findViewById(R.id.editDate);
			editDate.execute(OrderWeb.this);	

			editTime = (TimeEdit)findViewById(R.id.editTime);
			editTime.execute(OrderWeb.this);	
			
			editCustomers = (CustomersEdit)findViewById(R.id.editCustomers);
			editCustomers.textViewID = (TextView)findViewById(R.id.textCustomers);
			// Address and Address2 are held on the customer widget so setAddressCustomerText can
			// choose between getHold2 and getHold3 without another query.
			editCustomers.holdField2 = "Address";
			editCustomers.holdField3 = "Address2";
			editCustomers.execute(this);
			

			spinnerPayment = (PaymentSpinner)findViewById(R.id.spinnerPayment);
			spinnerPayment.execute(this, false, posPatterns.isCardPayment);
			
			textAddressCust = (TextView)findViewById(R.id.textAddressCust);
			textAddressCust.setText("");
			
			reloadStartInputTotal();
			
			// Made visible here and hidden again below when isFieldUnity is false, so its final
			// visibility always follows that flag.
			findViewById(R.id.layoutUnityAdapter).setVisibility(View.VISIBLE);
			
			ArbDbButton butPrint = (ArbDbButton)findViewById(R.id.butPrint);
			butPrint.setImage(this, R.drawable.but_print);
			butPrint.setOnClickListener(new print_clicker());
			
			ArbDbButton butSave = (ArbDbButton)findViewById(R.id.butSave);
			butSave.setImage(this, R.drawable.but_save);
			butSave.setOnClickListener(new save_clicker());
			
			ArbDbButton butPrintOrders = (ArbDbButton)findViewById(R.id.butPrintOrders);
			butPrintOrders.setOnClickListener(new print_orders_clicker());

			if (!posPatterns.isFieldUnity) {
				findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);	
			}
			if (!posPatterns.isFieldBarcode) {
				findViewById(R.id.layoutBarcodeAdapter).setVisibility(View.GONE);
			}
			if (!posPatterns.isFieldNotes) {
				findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
			}	
			if (!posPatterns.isFieldVAT) {
				findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);	
			}
			if (!posPatterns.isFieldDisc) {
				findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
			}
			if (!posPatterns.isFieldDiscCelsius) {
				findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
			}
			if (!posPatterns.isFieldExtra) {
				findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
			}
			if (!posPatterns.isFieldExtraCelsius) {
				findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
			}
			if (!posPatterns.isFieldBonusQty) {
				findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
			}		
			
			reloadSettingInputTotal();
			
			// The print-orders row stays visible only when isShowOrder is true and
			// Setting.isPosRestaurant() returns true.
			if (posPatterns.isShowOrder == false || !Setting.isPosRestaurant()) {
				findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
			}
			
			// Runs after tableName and the other field names are assigned above, so the parent
			// sees this screen's values.
			super.startSetting();

			reloadDetails(true);
			startChangeCard();
			
		} catch (Exception e) {
			Global.addError("Acc471", e);
		}
	}
	/**
	 * Reads one OrdersWeb row by GUID. When it exists, the cursor stays open until the UI runnable
	 * has copied its fields and closes it in finally; otherwise it is closed at once.
	 * reloadDetails runs in either case, possibly before the header runnable.
	 */
	@Override
	public void getRecord(String idx) {
		super.getRecord(idx);

		try {
			String where = " where GUID = '" + idx + "'";
			
			String sql = " select Number, Date, DateTime, PayType, BillGUID, AddressID "
				+ ", Notes, CustomerGUID from " + tableName;	
			
			sql = sql + where;
			
			final ArbDbCursor c = Global.con().rawQuery(sql);

			c.moveToFirst();
			if (!c.isAfterLast()) { 
				runOnUiThread(new Runnable() { 
					@Override
					public void run() { 	
						try { 
							editDate.setDate(c.getDateTime("DateTime"));
							editTime.setTime(c.getDateTime("DateTime"));
							editNotes.setText(c.getStr("Notes"));
							editCustomers.setGUID(c.getGuid("CustomerGUID"));
							spinnerPayment.setSelection(c.getInt("PayType"));
							billWebGUID = c.getGuid("BillGUID");
							// setAddressCustomerText shows Address2 when addressID is 1 and
							// Address for any other value.
							addressID = c.getInt("AddressID");
							setAddressCustomerText();

							// A nonzero default tax or discount from the pattern overrides the
							// loaded value, and setKeyListener(null) stops the user from typing
							// over it.
							if (posPatterns.taxDefSetting != 0) {
								editTax.setText(ArbDbFormat.price(posPatterns.taxDefSetting));
								editTax.setKeyListener(null);
							}
							if (posPatterns.discDefSetting != 0) {
								editDiscount.setText(ArbDbFormat.price(posPatterns.discDefSetting));
								editDiscount.setKeyListener(null);
							}
							if (posPatterns.isRateTaxSetting)
								butTax.setText("%");
							else 
								butTax.setText("$");
							if (posPatterns.isRateDiscSetting)
								butDiscount.setText("%");
							else
								butDiscount.setText("$");
						} catch (Exception e) {
							Global.addError("Acc826", e);
						} finally {
							c.close();
						}
					}
				});
			} else {
				c.close();
			}
		
			
			reloadDetails();
		
		} catch (Exception e) {
			Global.addError("Acc789", e);
		}
	}

	private void setAddressCustomerText() {

		try {
			if (addressID == 1)
				textAddressCust.setText(editCustomers.getHold3());
			else 
				textAddressCust.setText(editCustomers.getHold2());
		} catch (Exception e) {
			Global.addError("Acc328", e);
		}
	}

	/**
	 * Applies discount, then extra, then tax. Example with rates: total 200, 10% discount gives
	 * 180, extra 5 gives 185, 15% tax adds 27.75 for 212.75. With fixed amounts 10, 5 and 15 the
	 * net is 210. A zero total clears the net field and ignores the adjustments.
	 */
	@Override
	public void reloadTotal() {
		
		try {
			if (posPatterns.isRateTaxSetting)
				butTax.setText("%");
			else 
				butTax.setText("$");
			if (posPatterns.isRateDiscSetting)
				butDiscount.setText("%");
			else
				butDiscount.setText("$");

			double taxVal = 0, discountValue = 0, netVal = 0;
			
			double totalVal = orderAdapter.getTotal();
			
			discountValue = editDiscount.getDouble();
			double extra = editExtra.getDouble();
			taxVal = editTax.getDouble();
			// The total field shows the adapter's gross sum before discount, extra and tax.
			editTotal.setText(ArbDbFormat.priceNone(totalVal));
			
			if (totalVal != 0) {
				if (posPatterns.isRateDiscSetting)
					totalVal = totalVal - ( (totalVal * discountValue) / 100 );
				else 
					totalVal = totalVal - discountValue;
				
				totalVal += extra;
				
				
				if (posPatterns.isRateTaxSetting)
					totalVal = totalVal + ( (totalVal * taxVal) / 100 );
				else 
					totalVal = totalVal + taxVal;
				

				netVal = totalVal;
				editNet.setText(ArbDbFormat.priceNone(netVal));			
			}else {
				editNet.setText("");
			}
		} catch (Exception e) {
			Global.addError("Acc608", e);
		}
	}

	/**
	 * Only recomputes; whether the value is a rate or an amount comes from posPatterns, not from
	 * the button.
	 */
	@Override
	public void clickDiscount(View view) {

		reloadTotal();
	}
	@Override
	public void clickTax(View view) {

		reloadTotal();
	}
	@Override
	public void clickSave(View view) {
		saveOrderPos();
	}
	
	private class save_clicker implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			clickSave(view);
		}
	}
	/**
	 * Printing requires a successful save first, so the printed GUID is the newly inserted Pos
	 * row.
	 */
	public void clickPrint(View view) {
		try {
			if (saveOrderPos()) {
				Global.setPrintPos(orderGUID, true);
				printPOS(orderGUID, posPatterns.defPrinterGUID,
						true, false, Global.userGUID, Setting.isPrintPreview);
			}
		} catch (Exception e) {
			Global.addError("Acc560", e);
		}
		
	}
	
	private class print_clicker implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			clickPrint(view);
		}
    }
	
	/**
	 * Same save-then-print order as clickPrint, but sends orderGUID to printerGlobal.printOrder
	 * instead of printPOS.
	 */
	public void clickPrintOrders(View view) {
		try {
			if (saveOrderPos()) {
				Global.printerGlobal.printOrder(this, orderGUID, null, false, Setting.isPrintPreview);
			}
		} catch (Exception e) {
			Global.addError("Acc560", e);
		}
		
	}
	
	private class print_orders_clicker implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			clickPrintOrders(view);
		}
    }
	
	/**
	 * Returns false without writing anything when the web pattern setting fails its check, when
	 * the adapter has no rows, or when the customer GUID check fails; the last two show a message
	 * first. On success it inserts the Pos header and details, calls setStateBill, deletes the web
	 * order and calls newRow.
	 */
	private boolean saveOrderPos() {

		try {
			if (Setting.posPatternsWeb.equals("00000000-0000-0000-0000-000000000000"))
				return false;

			double totalRows = orderAdapter.getTotalRows(); 

			if (totalRows == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}else {
				if (editCustomers.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
					Global.showMes(R.string.meg_check_customer);
					return false;
				}				
			}

			String CustomerGUID = editCustomers.getGUID();  
			String notes = editNotes.getStr();
			int payType = spinnerPayment.getIndex();
			int stateBill = 0;

			// A fresh GUID on every save means each successful save creates a separate Pos row.
			orderGUID = Global.newGuid();
		
			double total = orderAdapter.getTotal();
			double discount_value = 0, discountValue = 0, taxValue = 0;

			// Disc always holds the amount and DiscCelsius the rate, or 0 for a fixed discount.
			// Example: rate 10 on total 200 stores Disc 20 and DiscCelsius 10.
			if (posPatterns.isRateDiscSetting) {
				discount_value = editDiscount.getDouble();
				discountValue = (total * discount_value) / 100;
			}
			else {
				discountValue = editDiscount.getDouble();
				discount_value = 0;
			}
			double extra = editExtra.getDouble();
			double extraValue = extra;
			double extra_value = 0;
			
			// extra_value holds the tax rate; it stays 0 when the tax is a fixed amount
			if (posPatterns.isRateTaxSetting) {
				extra_value = editTax.getDouble();
				taxValue = ((total - discountValue + extraValue) * extra_value) / 100;
			}
			else {
				taxValue = editTax.getDouble();
				extra_value = 0;
			}	
				
			// The net is read from the displayed field, not recomputed, so it matches whatever
			// reloadTotal last showed.
			double netVal = editNet.getDouble();
			String dateNow = Global.getDateNow();
			String dateTimeNow = Global.getDateTimeNow();
			int posNumber = getNewNumber();
			int numberDay = Global.getNumberDay(dateNow, posPatternsGUID);
			int printer = 0;

			ArbDbStatement stt;
		
			// Thirty-one columns and thirty-one placeholders; each bind index below must follow
			// this column order.
			String sql = " insert into Pos "
				+" (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, "
				+" TableGUID, Date, DateTime, DeliveryDate, "
				+" Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, "
				+" TypeBill, PayType, AddressID, Notes, PosPatternsGUID, "
				+" IsExport, ExportGUID, WebGUID, CloseType, UserCreateGUID, ModifiedDate, UserGUID "
				+" ) "						 
				+" values "
				+" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " // 10
				+" ?, ?, ?, ?, ?, ?, ?, ?, ?, " // 19
				+" ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) "; // 31
			
			stt = Global.con().compileStatement(sql);

			stt.bindInt(1, posNumber);
			stt.bindInt(2, numberDay);
			stt.bindGuid(3, orderGUID);
			stt.bindGuid(4, CustomerGUID);
			stt.bindInt(5, stateBill);
			stt.bindGuid(6, "00000000-0000-0000-0000-000000000000");
			stt.bindGuid(7, "00000000-0000-0000-0000-000000000000"); 
			stt.bindDate(8, dateNow);
			stt.bindDateTime(9, dateTimeNow);

			stt.bindDateTime(10, Global.getDateNow());
			stt.bindDouble(11, total);
			stt.bindDouble(12, netVal);
			stt.bindDouble(13, discountValue);
			stt.bindDouble(14, discount_value);
			stt.bindDouble(15, extraValue);
			
			stt.bindDouble(16, 0);
			stt.bindDouble(17, taxValue); 
			stt.bindDouble(18, extra_value);
			stt.bindInt(19, printer);
			stt.bindInt(20, 1);
			
			stt.bindInt(21, payType);
			stt.bindInt(22, addressID);
			stt.bindStr(23, notes);
			stt.bindGuid(24, Setting.posPatternsWeb);
			stt.bindInt(25, 0);

			stt.bindGuid(26, "00000000-0000-0000-0000-000000000000");
			stt.bindGuid(27, billWebGUID);
			stt.bindInt(28, 0); // CloseType
			stt.bindGuid(29, Global.userGUID);
			stt.bindDateTime(30, Global.getDateTimeNow());
			stt.bindGuid(31, Global.userGUID); // UserGUID
			
			
			// The later steps run in sequence after this insert. An exception in any of them goes
			// to the catch, which returns false with the Pos row already written.
			stt.executeInsert();

			orderAdapter.saveDetails(orderGUID);
			
			setStateBill(billWebGUID, 2, R.string.mes_order_status_received);
			// deleteOrder works on currentGuid, so it removes the web order being displayed, not
			// one looked up from billWebGUID.
			deleteOrder();
			
			newRow();
			
			return true;
			
		} catch (Exception e) {
			Global.addError("Acc560", e);
			return false;
		}		
	}

	
    
    /**
     * Resets the header widgets after the parent's clear and rebuilds the details for whatever
     * currentGuid now holds.
     */
    @Override
	public void clearRow(boolean is_new) {

    	super.clearRow(is_new);
    	
    	try {			
			editCustomers.clear();
			editDate.dateNow();
			editTime.timeNow();
			editNotes.setText("");
			reloadDetails();						
			reloadTotal();		
        } catch (Exception e) {
   	       Global.addError("Acc183", e);
        }
       
	}
	
	/**
	 * Item rows are deleted before their OrdersWeb header, both keyed by currentGuid.
	 */
	private void deleteOrder() throws Exception {
	
		String sql = " delete from OrdersItemsWeb where ParentGUID = '" + currentGuid + "'"; 
		Global.con().execSQL(sql);
		sql = " delete from OrdersWeb where GUID = '" + currentGuid + "'"; 
		Global.con().execSQL(sql);
	}
	
	/**
	 * Forces isDeleteFinal true and calls setStateBill with -1 before deleting the item rows, then
	 * leaves the rest to super.deleteRow.
	 */
	@Override 
	public void deleteRow() throws Exception {
		posPatterns.isDeleteFinal = true;
		setStateBill(billWebGUID, -1, R.string.mes_order_status_canceled);
		String sql = " delete from OrdersItemsWeb where ParentGUID = '" + currentGuid + "'"; 
		Global.con().execSQL(sql);		
		super.deleteRow();
	}
	
	/**
	 * Builds the list query. The Name column joins number, date and customer name with '/n' using
	 * each dialect's syntax. MSSQL caps rows with top and other servers with LIMIT, both at
	 * Setting.showMaxSearch. An empty search adds no where clause.
	 */
	@Override
	public String getSqlAdapter(String search) {
		
		String sql = "";
		
		super.getSqlAdapter(search);

		try {
			if (!search.equals("")) {
				// Single quotes are doubled before the value is placed in the literals, so a
				// search of O'Neil becomes O''Neil. It matches any customer name containing it, or
				// an order number equal to it.
				String value = search.replace("'", "''");
				search = " (Customers." + Global.getFieldName() + " LIKE '%" + value + "%') ";  
				search = search + " or (OrdersWeb.Number = '" + value + "') ";
				search = " ( " + search + " ) ";				
			}
			
			sql = " select ";
			
			if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) 
				sql = " select " + " top " + Integer.toString(Setting.showMaxSearch);
			
			sql = sql + " OrdersWeb.Number as Number, OrdersWeb.GUID as GUID, '' as Code,  ";			
			
			if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
				sql = sql + " CONVERT(varchar, OrdersWeb.Number) + '/n' + SUBSTRING(CONVERT(varchar, OrdersWeb.Date), 1, 11) ";
				sql = sql + " + '/n' + coalesce(Customers." + Global.getFieldName() + ", '') ";	
			}
			else if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MySQL) {
				sql = sql + " CONCAT(  OrdersWeb.Number , '/n' , substr(OrdersWeb.Date, 1, 10) ";
				sql = sql + " , '/n' , coalesce(Customers." + Global.getFieldName() + ", '') ";	
				sql = sql + " ) ";
			}
			else {
				sql = sql + "(  OrdersWeb.Number || '/n' || substr(OrdersWeb.Date, 1, 10) ";
				sql = sql + " || '/n' || coalesce(Customers." + Global.getFieldName() + ", '') ";
				sql = sql + " )";
			}
			sql = sql + "  as Name, 0 as StateBill, 0 as TypeBill, 0 as Printer ";

			sql = sql + " from OrdersWeb ";
			sql = sql + " left join Customers on Customers.GUID = OrdersWeb.CustomerGUID";

			if (!search.equals("")) 
				sql = sql + " where " + search;
			
			sql = sql + " order by OrdersWeb.Date DESC, OrdersWeb.Number DESC ";
			
			if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) 
				sql = sql + " LIMIT " + Integer.toString(Setting.showMaxSearch);
			
			
		} catch (Exception e) {
			Global.addError("Acc259", e);
		}		
		return sql;
	}
	
    /**
     * Logs the call, then hands the delete to the parent's clickDeleteRow.
     */
    public void clickDeleteCheck() {

    	try {
    		Global.addMes("clickDeleteRow");
        	super.clickDeleteRow();
        } catch (Exception e) {
   	       Global.addError("Acc724", e);
        }
	}
    
    /**
     * Assigned on the UI thread by showDialog and dismissed through dismissDialog. The show is
     * posted before the import thread starts, so the dismissal runs after it.
     */
    private ProgressDialog dialog;
   
	private void showDialog() {
		runOnUiThread(new Runnable() { 
			@Override
			public void run() { 	
				try { 
					dialog = ProgressDialog.show(OrderWeb.this, "", 
							Global.getLang(R.string.sync_please_wait), true);
				} catch (Exception e) {
					Global.addError("Acc930", e);
				}
			}
		});

	}

	private void dismissDialog() {
		runOnUiThread(new Runnable() { 
			@Override
			public void run() { 	
				try { 
					dialog.dismiss();
				} catch (Exception e) {
					Global.addError("Acc931", e);
				}
			}
		});		
	}
   
	/**
	 * The import work happens in the ImportOrdersWeb constructor call on a background thread.
	 * Success shows a message; any failure is logged, and the finally block still closes the
	 * dialog and reloads the first record on the UI thread.
	 */
	public void importWeb() {

		showDialog();

		Thread thread = new Thread() { 
			@Override 
			public void run() {
				try {
					new ImportOrdersWeb(OrderWeb.this, false, null);					
					Global.showMes(R.string.meg_added_successfully);
				} catch (Exception e) {
					Global.addError("Acc932", e);
				}
				finally { 
					// always close the progress dialog and show the first record
					dismissDialog();
					
					runOnUiThread(new Runnable() { 
						@Override
						public void run() { 	
							try { 
								first(true);
							} catch (Exception e) {
								Global.addError("Acc933", e);
							}
						}
					});		
	           } 
			} 
		}; 
		thread.start();

	}
	

}
