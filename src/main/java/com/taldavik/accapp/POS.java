/*
 * Runs a point-of-sale bill screen. reloadSettingPos reads one PosPatterns row into posPatterns,
 * narrows it by app mode, global Setting flags and user rights, and builds the where clauses that
 * filter and number the Pos bills. Items enter the fixed detailsRow array through the addMaterial
 * overloads, which work out unit, price, barcode, tax and offer discount from Materials.
 * reloadDetails hands that array to a PosAdapter, and reloadTotal turns the adapter totals plus
 * the discount, extra, tax and payment fields into the net shown on screen. addRow and modifiedRow
 * validate the items and write the Pos header before the adapter saves the lines. posPatterns must
 * be loaded before the totals, details, barcode or save code reads it; many UI changes are posted
 * through runOnUiThread because they can start on worker threads.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.PosMaterialsAdapter;
import com.taldavik.acclib.PosNotesAdapter;
import com.taldavik.acclib.PosPricesAdapter;
import com.taldavik.acclib.PosSearchAdapter;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbMaterials;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbEditText;
import com.dalvevex.arbstandard.ArbGlobal;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Most PosBase hooks overridden here call the base method first and then add POS steps; getRecord
 * and newRow instead reset the hold flags before they delegate.
 */
public class POS extends PosBase {
	/**
	 * Barcode input box; barcode_enter runs searchBarcode when Enter is pressed, and
	 * setFocusBarcode brings focus back here afterwards.
	 */
	public ArbDBEditText editBarcode;
	/**
	 * editTotal shows the gross item total and is read-only; editPayment1 is the amount subtracted
	 * from the running total to give the shown net.
	 */
	public ArbDBEditTotal editTotal, editPayment1;
	/**
	 * editDiscTable holds one discount that editorChangeDiscTable and clickDiscTable push to every
	 * detail row through the adapter.
	 */
	public ArbDBEditTotal editTax, editDiscount, editExtra, editDiscTable;
	/**
	 * Each button toggles value or percent mode for its field; reloadTotal labels it "%" or "$" to
	 * match.
	 */
	public Button butDiscTable, butTax, butDiscount;
	public ArbDBEditTotal editVAT, editNet;
	public TextView textTitle;
	public ListView listDetails;
	/**
	 * Created once by reloadDetails and reused; it holds the visible rows and supplies every
	 * total, VAT and cost figure used here.
	 */
	public PosAdapter detailsAdapter;
	private Button butWebBills, butWebCustomers;
	/**
	 * dialogUnity is kept so showOptionUnity can refuse to open a second unit dialog while one is
	 * showing.
	 */
	private Dialog dialogUnity, dialogStateWeb;
	private TextView textTotal;
	/**
	 * Written to the Paid column by both addRow and modifiedRow; setAmountPaid sets it and
	 * clearRow resets it to 0.
	 */
	public double amountPaid = 0;
	/**
	 * When it yields the zero GUID, or when the pattern hides the editor, saves record the current
	 * user as editor instead.
	 */
	public UsersEdit editEditor;
	/**
	 * Filled by reloadSettingPos and read by almost every method here for visibility flags,
	 * default prices, store, tax and extra.
	 */
	public ArbDbClass.PosPatterns posPatterns = new ArbDbClass.PosPatterns();
	public int detailsBoxID = 0;
	public boolean isEditRow = true;
	/**
	 * In these three flags, true means the matching field holds a percentage of the running total,
	 * and false means a fixed amount.
	 */
	public boolean isRateDisc = false;
	public boolean isRateDiscTable = false;
	public boolean isRateTax = false;
	/**
	 * While true, new items get status -1 (negative quantity), a default cancelling note and a
	 * cancel-note picker.
	 */
	public boolean isDeleteOrder = false;
	/**
	 * While true, reloadTotal still updates the fields but leaves textTitle unchanged.
	 */
	public boolean isHoldTotal = false;
	/**
	 * Replaced from the PatternsGUID intent extra when reloadSettingPos runs with isSetWhere; it
	 * is passed through sqlText before going into SQL text.
	 */
	public String posPatternsGUID = "00000000-0000-0000-0000-000000000000";
	public boolean isMenuPos = false;
	/**
	 * When not empty, getPriceField uses this column name instead of the pattern's first default
	 * price field.
	 */
	public String priceFieldCust = "";
	public int priceFieldCustIndex = -1;
	/**
	 * Target bill for the web delivery-state dialog; setStateBill(String) stores it and shows or
	 * hides the delivery layout to match.
	 */
	public String billWebGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Saved as AddressID on insert and update; clearRow resets it to 0.
	 */
	public int addressID = 0;
	/**
	 * When true, a composite barcode with no matching material code is applied to the selected row
	 * instead.
	 */
	public boolean isBacodeGrid = false;
	/**
	 * Index of the last filled slot in detailsRow, or -1 when none; it is incremented before each
	 * new row is written, so the row count is indexDetails + 1.
	 */
	public int indexDetails = -1;
	/**
	 * Fixed array of 1000 slots filled from index 0 up to indexDetails, shared with the adapter
	 * through startSetting and excute.
	 */
	public ArbDbClass.MaterialItems[] detailsRow = new ArbDbClass.MaterialItems[1000];
	/**
	 * When true, saving stamps the bill with the current date and time instead of the dates passed
	 * in.
	 */
	public boolean isSaveDatePrinting = false;
	/**
	 * Sets the three card flags before the base setup runs, so they are already in place while it
	 * executes. It then loads the title font and the customer display. In requests-only mode it
	 * hides the add, modify, delete, save and print layouts and every record navigation layout.
	 */
	@Override
	public
	void startSetting() {
		try {
			isReloadBalance = true;
			isLatinCard = false;
			isShowCodeCard = false;

			super.startSetting();

			loadFontTotal();
			startCustomerScreen();

			if (Setting.isUsePosRequestsOnly) {
				findViewById(R.id.layoutAdd).setVisibility(View.GONE);
				findViewById(R.id.layoutModified).setVisibility(View.GONE);
				findViewById(R.id.layoutDelete).setVisibility(View.GONE);
				findViewById(R.id.layoutSave).setVisibility(View.GONE);
				findViewById(R.id.layoutPrint).setVisibility(View.GONE);

				findViewById(R.id.layoutNumber).setVisibility(View.GONE);
				findViewById(R.id.layoutNext).setVisibility(View.GONE);
				findViewById(R.id.layoutLast).setVisibility(View.GONE);
				findViewById(R.id.layoutPrior).setVisibility(View.GONE);
				findViewById(R.id.layoutFirst).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Global.addError("Acc232", e);
		}
	}
	/**
	 * Binds the total-area views into fields that reloadTotal reads. Discount, table discount and
	 * extra are enabled only when the user has the matching permission. Total and net are
	 * read-only because reloadTotal writes them.
	 */
	public 
	void reloadStartInputTotal () {
		textTotal = 		(TextView) findViewById(R.id.textTotal);
		
		editTotal = 		(ArbDBEditTotal) findViewById(R.id.editTotal);
		editNet = 			(ArbDBEditTotal) findViewById(R.id.editNet);
		editDiscount = 		(ArbDBEditTotal) findViewById(R.id.editDiscount);
		editExtra = 		(ArbDBEditTotal) findViewById(R.id.editExtra);
		editTax = 			(ArbDBEditTotal) findViewById(R.id.editTax);
		editPayment1 = 		(ArbDBEditTotal) findViewById(R.id.editPayment1);
		editVAT = 			(ArbDBEditTotal) findViewById(R.id.editVAT);
		editDiscTable =		(ArbDBEditTotal) findViewById(R.id.editDiscTable);

		butTax = 			(Button) findViewById(R.id.butTax);
		butDiscount = 		(Button) findViewById(R.id.butDiscount);
		butDiscTable = 		(Button) findViewById(R.id.butDiscTable);

		editDiscount.setEnabled(ArbDbUser.isView("allow_discount"));
		butDiscTable.setEnabled(ArbDbUser.isView("allow_discount"));
		editExtra.setEnabled	(ArbDbUser.isView("allow_extra"));
		
		editTotal.setReadOnly();
		editNet.setReadOnly();
	}
	/**
	 * Hides each total-area layout whose pattern flag is off; Catalogue mode also hides tax,
	 * discount, table discount and extra. VAT visibility depends only on isFieldVAT. When tax,
	 * discount and extra are all hidden (or in Catalogue), the net layout goes too and the
	 * total/tax block is given weight 2.
	 */
	public
	void reloadSettingInputTotal() {
		if (!posPatterns.isShowTax || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue)) 			{findViewById(R.id.layoutTax).setVisibility(View.GONE);}
		if (!posPatterns.isShowDisc || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue))	 		{findViewById(R.id.layoutDiscount).setVisibility(View.GONE);}
		if (!posPatterns.isShowDiscTable || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue)) 	{findViewById(R.id.layoutDiscTable).setVisibility(View.GONE);}
		if (!posPatterns.isFieldVAT) 																{findViewById(R.id.layoutVAT).setVisibility(View.GONE);}
		if (!posPatterns.isShowExtra ||  (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue)) 		{findViewById(R.id.layoutExtra).setVisibility(View.GONE);}
		if (((!posPatterns.isShowTax && !posPatterns.isShowDisc && !posPatterns.isShowExtra)) ||  (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue)) 	{
			findViewById(R.id.layoutNet).setVisibility(View.GONE);
			
			setLayoutTotalTax(2);
		}
	}
	
	/**
	 * Starts the customer-display helper and then tries to open the presentation screen; failures
	 * are only logged.
	 */
	public
	void startCustomerScreen(){
		try {
			CustomerScreen.startSetting();
			showCutomerScreen();
		} catch (Exception e) {
			Global.addError("Acc232", e);
		}
	}

	/**
	 * Full reload that also rereads the pattern GUID from the intent and rebuilds the where
	 * clauses.
	 */
	public
	void reloadSettingPos () {
		reloadSettingPos(true);
	}
	
	/**
	 * Loads the pattern row, applies mode, setting and permission overrides to posPatterns, then
	 * runs startSetting and styles returned-sale screens. With isSetWhere false, the current
	 * posPatternsGUID, whereField and whereNumField are kept as they are. Any exception is logged
	 * and errorSettingClose is called.
	 */
	public
	void reloadSettingPos (boolean isSetWhere) {
		try {
			isBarcodeSearch = true;

			// listDetails must be bound before reloadDetails creates the adapter on it.
			listDetails =		(ListView) findViewById(R.id.listDetails);
			
			if (isSetWhere) {
				// Uses the same intent key that showCatalogue passes to PosMenu.
				posPatternsGUID = 		getIntent().getExtras().getString("PatternsGUID");
			}
			
			// The inner join to BillsPatterns supplies DefCardAccGUID; a pattern whose
			// BillsPatternsGUID matches no row yields no result here either.
			String sql = " select " +
					" PosPatterns." + Global.getFieldName() + " as NameMain " +
					", PosPatterns.*, BillsPatterns.DefCardAccGUID " +
					" from PosPatterns " +
					" inner join BillsPatterns on BillsPatterns.GUID = PosPatterns.BillsPatternsGUID " +
					" where PosPatterns.GUID = '" + sqlText(posPatternsGUID) + "' ";
			
			ArbDbCursor cursor = null;  
			try {
				cursor = Global.conSync().rawQuery(sql);
				cursor.moveToFirst();
				if(cursor.isAfterLast() == false){
					// Card payment is on whenever the linked bill pattern's default card account
					// GUID differs from the zero GUID.
					posPatterns.isCardPayment = !cursor.getGuid("DefCardAccGUID").equals("00000000-0000-0000-0000-000000000000");

					posPatterns.isTableUsed =			cursor.getBool("IsTableUsed");
					posPatterns.isUseQuickPrice =		cursor.getBool("IsUseQuickPrice");
					posPatterns.isShowUserOnlyBills =	cursor.getBool("IsShowUserOnlyBills");
					posPatterns.isShowHoldBills =		cursor.getBool("IsShowHoldBills");
					posPatterns.isShowCloseBills =		cursor.getBool("IsShowCloseBills");
					posPatterns.isShowDeleteBills =		cursor.getBool("IsShowDeleteBills");
					posPatterns.isCloseAfterPrint =		cursor.getBool("IsCloseAfterPrint");
					posPatterns.isShowPrint =			cursor.getBool("IsShowPrint");
					posPatterns.isShowTable =			cursor.getBool("IsShowTable");
					posPatterns.isShowHost =			cursor.getBool("IsShowHost");
					posPatterns.isShowType =			cursor.getBool("IsShowType");
					posPatterns.isFieldUnity =			cursor.getBool("IsUnity");
					posPatterns.isFieldBarcode =		cursor.getBool("IsBarcode");
					posPatterns.isShowDateDelivery =	cursor.getBool("IsShowDelivery");
					posPatterns.isFieldNotes =			cursor.getBool("IsNotes");
					posPatterns.isMandatoryTable =		cursor.getBool("IsTable");
					posPatterns.isShowAddress =			cursor.getBool("IsAddress");
					posPatterns.isShowOrder =			cursor.getBool("IsShowOrder");
					posPatterns.isShowDate =			cursor.getBool("IsShowDate");
					posPatterns.isShowLocation =		cursor.getBool("IsShowLocation");
					posPatterns.isShowBarcode =			cursor.getBool("IsShowBarcode");
					posPatterns.isShowSearch =			cursor.getBool("IsShowSearch");
					posPatterns.isShowMerge =			cursor.getBool("IsShowMerge");
					posPatterns.isShowState =			cursor.getBool("IsShowState");
					posPatterns.isShowGift =			cursor.getBool("IsShowGift");
					posPatterns.isButDelivery =			cursor.getBool("IsButDelivery");
					posPatterns.isAllowCancel =			cursor.getBool("IsAllowCancel");
					posPatterns.isNewAfterOrder =		cursor.getBool("IsNewAfterOrder");
					posPatterns.isDeleteFinal =			cursor.getBool("IsDeleteFinal");
					posPatterns.isChangePrice =			cursor.getBool("IsChangePrice");
					posPatterns.isShowEditor =			cursor.getBool("IsShowEditor");

					posPatterns.posName =				cursor.getStr("NameMain");
					posPatterns.defCustGUID =			cursor.getGuid("DefCustGUID");
					posPatterns.defPrinterGUID =		cursor.getGuid("PrinterGUID");
					posPatterns.defStoreGUID =			cursor.getGuid("StoreGUID");
					// Each default price is kept twice: as a column name from Global.getPriceField
					// and as its raw index.
					posPatterns.priceField0 =			Global.getPriceField(cursor.getInt("DefPrice0"));
					posPatterns.priceField1 =			Global.getPriceField(cursor.getInt("DefPrice1"));
					posPatterns.priceField2 =			Global.getPriceField(cursor.getInt("DefPrice2"));
					posPatterns.priceField3 =			Global.getPriceField(cursor.getInt("DefPrice3"));
					posPatterns.indexPriceField0 =		cursor.getInt("DefPrice0");
					posPatterns.indexPriceField1 =		cursor.getInt("DefPrice1");
					posPatterns.indexPriceField2 =		cursor.getInt("DefPrice2");
					posPatterns.indexPriceField3 =		cursor.getInt("DefPrice3");
					posPatterns.isRateDiscSetting =		cursor.getBool("IsUseDiscRatio");
					posPatterns.isRateTaxSetting =		cursor.getBool("IsUseTaxRatio");
					posPatterns.isRateExtraSetting =	cursor.getBool("IsUseExtraRatio");
					posPatterns.extraDefSetting =		cursor.getDouble("DefExtra");
					posPatterns.taxDefSetting =			cursor.getDouble("DefTax");
					posPatterns.discDefSetting =		cursor.getDouble("DefDisc");
					posPatterns.isShowPayType =			cursor.getBool("IsShowPayType");
					posPatterns.isShowDiscTable =		cursor.getBool("IsShowDiscTable");
					posPatterns.isShowDisc =			cursor.getBool("IsShowDisc");
					posPatterns.isShowExtra =			cursor.getBool("IsShowExtra");
					posPatterns.isShowTax =				cursor.getBool("IsShowTax");
					posPatterns.isShowPaymentCash =		cursor.getBool("IsShowPayFirst");
					posPatterns.isShowPaymentBank =		cursor.getBool("IsShowPayFirst");
					posPatterns.isShowPaymentFuture =	cursor.getBool("IsShowPayFirst");
					posPatterns.typeMerge =				cursor.getInt("TypeMerge");
					posPatterns.defInternalVatGUID =	cursor.getGuid("InternalVatGUID");
					posPatterns.defPayType =			cursor.getInt("DefPayType");
					posPatterns.defPayCust =			cursor.getInt("DefPayCust");
					posPatterns.defTypeBill =			cursor.getInt("DefTypeBill");
					posPatterns.defStateBill =			cursor.getInt("DefStateBill");
					posPatterns.isCalVAT =				cursor.getBool("IsCalVAT");

					// A global setting can switch cancel and host off but never on: each flag
					// stays true only when both the pattern and Setting allow it.
					if (posPatterns.isAllowCancel) {
						posPatterns.isAllowCancel = Setting.isPosAllowCancel;
					}
					if (posPatterns.isShowHost) {
						posPatterns.isShowHost = Setting.isShowHost;
					}
					// Waiter1 mode takes its bill type from DefTypeBillHost and removes price
					// changes, the discount, extra and tax fields, and every payment panel.
					if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1) {
						posPatterns.defTypeBill =			cursor.getInt("DefTypeBillHost");
						posPatterns.isChangePrice =			false;
						posPatterns.isShowDisc =			false;
						posPatterns.isShowExtra =			false;
						posPatterns.isShowTax =				false;
						posPatterns.isShowPaymentCash =		false;
						posPatterns.isShowPaymentBank =		false;
						posPatterns.isShowPaymentFuture =	false;
					}
					
					// Distribution mode drops tables and merging and forces bill type 1; outside
					// restaurant setups it also removes the order, delivery and notes buttons.
					if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
						posPatterns.isShowMerge = false;
						posPatterns.isTableUsed = false;
						posPatterns.isShowTable = false;
						posPatterns.isMandatoryTable = false;
						posPatterns.defTypeBill = 1;

						if (!Setting.isPosRestaurant()) {
							posPatterns.isShowOrder = false;
							posPatterns.isButDelivery = false;
							posPatterns.isButPosNotes = false;
						}
					}
					// Delivery mode forces bill type 3 and removes merging, the discount, extra
					// and tax fields, and every payment panel.
					if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) {
						posPatterns.isShowMerge = false;
						posPatterns.defTypeBill = 3;

						posPatterns.isShowDisc = false;
						posPatterns.isShowExtra = false;
						posPatterns.isShowTax = false;

						posPatterns.isShowPaymentCash = false;
						posPatterns.isShowPaymentBank = false;
						posPatterns.isShowPaymentFuture = false;
					}
					// Catalogue mode removes dates, host, printing, price changes, discount,
					// extra, tax and payments; in restaurant setups it makes a table mandatory and
					// enables tables.
					if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue){
						posPatterns.isShowDate = false;
						posPatterns.isShowDateDelivery = false;

						posPatterns.isShowHost = false;
						posPatterns.isShowPrint = false;
						posPatterns.isChangePrice = false;

						posPatterns.defTypeBill =			cursor.getInt("DefTypeBillHost");
						posPatterns.isShowDisc =			false;
						posPatterns.isShowExtra =			false;
						posPatterns.isShowTax =				false;
						
						posPatterns.isShowPaymentCash =		false;
						posPatterns.isShowPaymentBank =		false;
						posPatterns.isShowPaymentFuture =	false;

						if (Setting.isPosRestaurant()) {
							posPatterns.isMandatoryTable = true;
							posPatterns.isTableUsed = true;
						}
					}

					// These global switches run after the mode blocks, so they can turn a payment
					// panel off but never back on.
					if (!Setting.isShowPaymentBank) {
						posPatterns.isShowPaymentBank = false;
					}
					if (!Setting.isShowPaymentCash) {
						posPatterns.isShowPaymentCash = false;
					}
					if (!Setting.isShowPaymentFuture) {
						posPatterns.isShowPaymentFuture = false;
					}
					
					// Per-item field flags are read after the mode overrides; of them, SmartPos
					// mode below overrides only isFieldUnity.
					posPatterns.isFieldVAT =			cursor.getBool("IsVAT");
					posPatterns.isFieldDisc =			cursor.getBool("IsDiscValue");
					posPatterns.isFieldDiscCelsius =	cursor.getBool("IsDiscRate");
					posPatterns.isFieldExtra =			cursor.getBool("IsExtraValue");
					posPatterns.isFieldExtraCelsius =	cursor.getBool("IsExtraRate");
					posPatterns.isFieldBonusQty =		cursor.getBool("IsFieldBonusQty");

					// SmartPos mode hides order, tax, table discount, state, unit, table, host,
					// type, delivery date and payments. It turns the barcode bar on whenever at
					// least one visible POS material has a non-empty barcode, even if the pattern
					// hides it.
					if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
						posPatterns.isShowOrder =			false;
						posPatterns.isShowTax =				false;
						posPatterns.isShowDiscTable =		false;
						posPatterns.isShowState =			false ;
						posPatterns.isFieldUnity =			false;
						posPatterns.isShowTable =			false;
						posPatterns.isShowHost = 			false;
						posPatterns.isShowType =			false;
						posPatterns.isShowDateDelivery =	false;

						posPatterns.isShowPaymentBank =		false;
						posPatterns.isShowPaymentFuture =	false;
						posPatterns.isShowPaymentCash =		false;

						if (Global.conSync().getCount("Materials",
								"(IsView = 1) and (IsViewPos = 1) and (Barcode <> '') ") > 0) {
							posPatterns.isShowBarcode =			true;
						}
					}
				}else {
					// With no matching pattern row, the user is told to pick a default POS and the
					// activity is finished.
					Global.showMes(R.string.mes_please_select_pos_default);
					finish();
				}
			}finally {
				// The cursor is closed in finally, so it is released even when a column read
				// throws.
				if (cursor!=null) cursor.close();
		    }
			
			// Runs after the pattern load, because it tests posPatterns.taxDefSetting as read from
			// the row.
			deleteUpdateTax();
			
			// A returned-sale pattern (typeMerge 1) never shows bill state or allows cancelling
			// lines.
			if (isReturnedSale()) {
				posPatterns.isShowState = false;
				posPatterns.isAllowCancel = false;
			}
			
			if (!Setting.isShowMergeTable) {
				posPatterns.isShowMerge = false;
			}
			
			if (!Setting.isShowGiftPos) {
				posPatterns.isShowGift = false;
			}
			
			titleText = posPatterns.posName;
			
			// Price changes stay off for users without the price-change right, whatever the
			// pattern says.
			if (!User.isAllowPriceChangeID()) {
				posPatterns.isChangePrice = false;
			}
			
			// Builds the bill-list filter from the hidden-state flags. For example, hidden deleted
			// and closed bills with visible held bills give " (IsExport = 0)  and (StateBill <> 3)
			// and (StateBill <> 2) ", and then the pattern filter is appended. Distribution mode
			// always limits the list to bills the user created or edited.
			if (isSetWhere) {
				whereField = " (IsExport = 0) ";
	
				if (!posPatterns.isShowDeleteBills) {
					whereField += " and (StateBill <> " + Integer.toString(3) + ") ";
				}
				if (!posPatterns.isShowCloseBills) {
					whereField += " and (StateBill <> " + Integer.toString(2) + ") ";
				}
				if (!posPatterns.isShowHoldBills) {
					whereField += " and (StateBill <> " + Integer.toString(1) + ") ";
				}
				if (posPatterns.isShowUserOnlyBills || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) {
					whereField += " and (Pos.UserGUID = '" + Global.userGUID + "' or Pos.EditorGUID = '" + Global.userGUID + "') ";
				}
				
				// whereNumField copies the filter before the pattern clause; without consolidated
				// POS numbering it is reassigned to include the pattern clause, so numbering is
				// then counted within one pattern.
				whereNumField = whereField;
				whereField += " and (PosPatternsGUID = '" + sqlText(posPatternsGUID) + "') ";
				
				if (!Setting.isConsolidateNumberPOS) {
					whereNumField = whereField;
				}
			}

			// Runs after posPatterns and the where clauses are set, so the base setup reads the
			// final values.
			startSetting();

			gravityTextView(R.id.layoutCards1);
			gravityTextView(R.id.layoutCards2);
			gravityTextView(R.id.layoutCards3);

			// Returned-sale bills get a tinted background on every total field and the number,
			// with discount, extra and payment entry disabled.
			if (isReturnedSale()) {
				
				editVAT.setBackgroundColor(Color.rgb(243, 153, 123));
				editTotal.setBackgroundColor(Color.rgb(243, 153, 123));
				editDiscount.setBackgroundColor(Color.rgb(243, 153, 123));
				editExtra.setBackgroundColor(Color.rgb(243, 153, 123));
				editTax.setBackgroundColor(Color.rgb(243, 153, 123));
				editPayment1.setBackgroundColor(Color.rgb(243, 153, 123));
				editNet.setBackgroundColor(Color.rgb(243, 153, 123));
				editNumber.setBackgroundColor(Color.rgb(243, 153, 123));

				editDiscount.setEnabled(false);
				editExtra.setEnabled(false);
				editPayment1.setEnabled(false);

				butDiscount.setEnabled(false);

			}
		} catch (Exception e) {
			Global.addError("Acc937", e);
            errorSettingClose();
		}
	}

	/**
	 * In Account or POS mode, when the pattern has no default tax, Setting.taxPosDelete is
	 * non-zero and isTaxPosUpDateDelete is false, it writes taxPosDelete as DefTax to every
	 * PosPatterns row. The write goes to both the main and the sync connection, updates the
	 * in-memory pattern, and finally calls Setting.deleteTaxDef.
	 */
	private
	void deleteUpdateTax() {
		try {
			if (((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)) &&
					(posPatterns.taxDefSetting == 0) && (Setting.taxPosDelete != 0)) {
				if (!Setting.isTaxPosUpDateDelete) {
					ArbDbStatement sta;
					sta =  Global.con().compileStatement(
							" update PosPatterns set " +
							" DefTax = ?, ModifiedDate = ? "
					);
					sta.bindDouble(1,		Setting.taxPosDelete);
					sta.bindDateTime(2,		Global.getDateTimeNow());
					sta.executeUpdate();
	
					Global.conSync().execSQL(
									" update PosPatterns set " +
									" DefTax = " + Double.toString(Setting.taxPosDelete)
							);
	
					posPatterns.taxDefSetting = Setting.taxPosDelete;
	
					Setting.deleteTaxDef();
				}
			}
		} catch (Exception e) {
			Global.addError("Acc938", e);
		}
	}

	/**
	 * The barcode bar is made visible only when the pattern shows barcodes and this is not the
	 * menu POS, but the scan-icon and Enter-key listeners are attached in every case.
	 */
	public
	void startSettingBarcode() {
		if (posPatterns.isShowBarcode && !isMenuPos) {
			findViewById(R.id.layoutBarcodeMain).setVisibility(View.VISIBLE);
		}
		
		((ImageView) findViewById(R.id.imageBarcode)).setOnClickListener(new barcode_click());
		editBarcode = (ArbDBEditText) findViewById(R.id.editBarcode); 
		editBarcode.setOnKeyListener(new barcode_enter());
	}

	/**
	 * Requests barcode focus from a short-lived thread that sleeps 200 ms and then posts the
	 * request to the UI thread, so the caller never blocks. It does nothing when the pattern hides
	 * the barcode bar.
	 */
	public 
	void setFocusBarcode () {
		if(!posPatterns.isShowBarcode) return;

		new Thread() {
			@Override
			public void run() {
				ArbGlobal.sleepThread(200L);
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							editBarcode.requestFocus();
						} catch (Exception e) {
							Global.addError("Acc1015", e);
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * A store set in the user's customize record wins when it is not the zero GUID; otherwise, or
	 * if reading it throws, the pattern's default store is returned.
	 */
	public 
	String getStoreGuid(){
		try {
			if(!ArbDbUser.customize.storeGUID.equals("00000000-0000-0000-0000-000000000000")) return ArbDbUser.customize.storeGUID;
		} catch (Exception e) {
			Global.addError("Acc259", e);
		}

		return posPatterns.defStoreGUID;
	}
	
	/**
	 * True only when all six warehouse warning, hide and allow settings are off.
	 */
	public 
	boolean isShowAllStores(){
		return !Setting.isMatNegativeWarning 
				&& !Setting.isMatMinimumWarning 
				&& !Setting.isMatMaximumWarning 
				&& !Setting.isMatOrderWarning 
				&& !Setting.isMatWarehouseHide
				&& !Setting.isMatWarehouseAllow;
	}
	
	public
	void setBarcode(String barcode) {
		try {
			editBarcode.setText(barcode);
		} catch (Exception e) {
			Global.addError("Acc294", e);
		}
	}
	
	/**
	 * Returns a column name that callers put straight into SQL, adding the suffixes "2" to "5" for
	 * the other units; for a field named X, addMaterial reads X, X2, X3, X4 and X5.
	 */
	public 
	String getPriceField () {
		if (!priceFieldCust.equals("")) {
			return priceFieldCust;
		}
		return posPatterns.priceField0;
	}
	
	/**
	 * Binds textTitle and gives it the total font. Its text color is saved first and put back
	 * after setTextAppearance, because applying the appearance style also replaces the color.
	 * reloadTotal does nothing until textTitle is bound here.
	 */
	public
	void loadFontTotal() {
		try {
			Typeface faceTotal = Typeface.createFromAsset(getAssets(), "fonts/total.ttf");
			textTitle = (TextView) findViewById(R.id.textTitle);
			
			ColorStateList color = textTitle.getTextColors(); 
			
			if (Setting.typeSize == ArbDbClass.TypeSize.Small) {
				textTitle.setTextAppearance(this,   android.R.style.TextAppearance_Medium);
			}else {
				textTitle.setTextAppearance(this,   android.R.style.TextAppearance_Large);
			}
			
			
			textTitle.setTextColor(color);
			textTitle.setTypeface(faceTotal);
		} catch (Exception e) {
			Global.addError("Acc946", e);
		}
		
	}
	/**
	 * Loads the record named by the intent's GUID extra only when it is present, not the zero
	 * GUID, not empty and different from currentGuid. getRecord resets both hold flags first; a
	 * bill marked IsExport then gets them cleared again, and the buttons and card state are
	 * refreshed.
	 */
	public 
	void getRowGuid() {
		try {
			if (getIntent().getExtras() != null){
				String tempGuid = getIntent().getExtras().getString("GUID");
				
				if (tempGuid != null) {
					if (!tempGuid.equals("00000000-0000-0000-0000-000000000000")) {
						if (!tempGuid.equals("")) {
							if (!tempGuid.equals(currentGuid)) {
								Global.addMes("---------getRowGuid:" + tempGuid);
								getRecord(tempGuid);
								if (Global.con().getValueBool("Pos", "IsExport", "GUID = '" + sqlText(tempGuid) + "'", false)) {
									setStateButton(false);
								} else {
									setStateButton(true);
								}
								stateButton();
								startChangeCard();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Global.addError("Acc019", e);
		}
	}
	
	/**
	 * One value drives both the modify and the delete hold flags.
	 */
	public
	void setStateButton(boolean isModifiedHold) {
		this.isModifiedHold = isModifiedHold;
		this.isDeleteHold = isModifiedHold;
	}
	/**
	 * Resets the hold flags before loading, so a lock from the previous record never carries over;
	 * getRowGuid depends on this order when it applies the export lock afterwards.
	 */
	@Override
	public
	void getRecord(String guid) {
		setStateButton(true);
		
		super.getRecord(guid);
	}
	/**
	 * Resets the customer display before the base starts the blank bill.
	 */
	@Override
	public 
	boolean newRow() {
		setStateButton(true);

		CustomerScreen.startDisplay();
		return super.newRow();
	}

	/**
	 * With isStart, or before the adapter exists, it resets indexDetails to -1 and reinitialises
	 * the adapter for currentGuid. A mandatory-table pattern with a configured first opening
	 * material then goes through setOpenTableMaterials. Otherwise the adapter is given only the
	 * indexDetails + 1 rows now in detailsRow. Binding, table discount and totals are then applied
	 * on the UI thread.
	 */
	public void reloadDetails (final boolean isStart) {
		try {
			if(isStart || (detailsAdapter == null)){
				indexDetails = -1;
				if(detailsAdapter == null){
					// The adapter is built once; its gift, cancel and change-price flags come from
					// the pattern and settings at that moment and are not refreshed on later
					// reloads.
					detailsAdapter = new PosAdapter(this, listDetails);
					detailsAdapter.isShowGift = posPatterns.isShowGift;
					detailsAdapter.isAllowCancel = posPatterns.isAllowCancel;
					
					detailsAdapter.isChangePriceTotal = Setting.isChangePriceTotalPos;
				}
				detailsAdapter.startSetting(detailsRow, currentGuid, detailsBoxID, getPriceField(), isEditRow, posPatterns, isTouchPos);
				
				if (posPatterns.isMandatoryTable) {
					if (!Setting.openTableMaterials1.equals("00000000-0000-0000-0000-000000000000")) {
						setOpenTableMaterials(currentGuid);
					}
				}
			}else {
				// The row count passed is indexDetails + 1; after three additions indexDetails is
				// 2, so three rows are passed.
				detailsAdapter.excute(detailsRow, indexDetails + 1, currentGuid, getPriceField(), false);
			}
			detailsAdapter.isPOS = true;
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						listDetails.setAdapter(detailsAdapter);
						
						// isChangeDiscTable is raised around setPrice, so editorChangeDiscTable
						// ignores this programmatic change and does not push the value back into
						// the rows.
						if (posPatterns.isShowDiscTable) {
							DetailsMaterialAdapter.ResDiscTable res = detailsAdapter.setDiscTable();
							if (res.isEnable) {
								isChangeDiscTable = true;
								isRateDiscTable = res.isRate;
								editDiscTable.setPrice(res.disc);
								isChangeDiscTable = false;
							}
						}
						reloadTotal();

						// The card state is refreshed only on a full restart, after the totals
						// have been recomputed.
						if (isStart) {
							startChangeCard();
						}
					} catch (Exception e) {
						Global.addError("Acc812", e);
					}
				}
			});
		} catch (Exception e) {
			Global.addError("Acc035", e);
		}
	}

	/**
	 * Adds the configured opening materials only when the given bill GUID is the zero GUID. Each
	 * is added at quantity 1 with price 0, so addMaterial falls back to the material's own price.
	 * isAdd true skips accumulation, so indexDetails points at the row just created when it is
	 * flagged isOpenMaterials.
	 */
	private 
	void setOpenTableMaterials (String tableGUID) {
		try {
			if (tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
				addMaterial(Setting.openTableMaterials1, 1, 0, "", true);
				if (indexDetails >= 0) {
					detailsRow[indexDetails].isOpenMaterials = true;
				}
				
				if (!Setting.openTableMaterials2.equals("00000000-0000-0000-0000-000000000000")) {
					addMaterial(Setting.openTableMaterials2, 1, 0, "", true);
					if (indexDetails >= 0) {
						detailsRow[indexDetails].isOpenMaterials = true;
					}
				}
			}
		} catch (Exception e) {
			Global.addError("Acc825", e);
		}
	}

	/**
	 * Re-entry guard shared by the table-discount watcher and reloadDetails.
	 */
	private boolean isChangeDiscTable = false;
	/**
	 * When the table-discount text changes, it sends the value and the current rate/amount mode to
	 * every adapter row and recomputes totals. The guard is raised for the whole update and
	 * cleared in finally, so a failure cannot leave it stuck.
	 */
	public final TextWatcher editorChangeDiscTable = new TextWatcher() {
		public void afterTextChanged(Editable arg0) {
			if(isChangeDiscTable) return;
			isChangeDiscTable = true;

			try {
				if(posPatterns.isShowDiscTable){
					if (detailsAdapter != null) {
						detailsAdapter.updateDiscTable(editDiscTable.getDouble(), isRateDiscTable);
					}
					reloadTotal();
				}

			}catch (Exception e) {
				Global.addError("Acc1011", e);
			}finally {
				isChangeDiscTable = false;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	
	/**
	 * Flips the table discount between percent and amount and reapplies the same number: a box
	 * holding 10 becomes 10% of each row after the flip to rate.
	 */
	public
	void clickDiscTable (View view) {
		try {
			if(posPatterns.isShowDiscTable){
				isRateDiscTable = !isRateDiscTable;

				if (detailsAdapter != null) {
					detailsAdapter.updateDiscTable(editDiscTable.getDouble(), isRateDiscTable);
				}
				reloadTotal();
			}
		}catch (Exception e) {
			Global.addError("Acc1012", e);
		}
	}
	
	/**
	 * Only the meaning of the discount box changes; with a gross of 200 and 10 in the box, rate
	 * mode takes 20 off while amount mode takes 10.
	 */
	public
	void clickDiscount (View view) {
		isRateDisc = !isRateDisc;
		reloadTotal();
	}

	/**
	 * Like the discount toggle: with 189 before tax and 10 in the box, rate mode adds 18.9 and
	 * amount mode adds 10.
	 */
	public
	void clickTax (View view) {
		isRateTax = !isRateTax;
		reloadTotal();
	}
	
	/**
	 * Does nothing until reloadDetails has created the adapter.
	 */
	public
	void setOrderPrinter(String printer) {
		if (detailsAdapter != null) {
			detailsAdapter.setPrinter(printer);
		}
	}
	
	public
	void refreshDetails() {
		if (detailsAdapter != null) {
			detailsAdapter.refresh();
		}
	}
	/**
	 * Calls the base hook first, then takes the quantity-1 path with accumulation allowed.
	 */
	@Override
	public
	void addMaterial(String matGUID) {
		super.addMaterial(matGUID);
		
		addMaterial(matGUID, false);
	}
	/**
	 * Adds one unit of the material, going through the unit-choice check.
	 */
	@Override
	public
	void addMaterial(String matGUID, boolean isAdd) {
		addMaterial(matGUID, 1, isAdd);
	}

	/**
	 * Counts the material's non-empty unit names. With more than one (say Unity "piece" and Unit2
	 * "box"), it opens the unit dialog on the UI thread and returns true so the caller adds
	 * nothing yet. With one or none, or if the query fails, it returns false and the caller adds
	 * the item itself. isAdd chooses whether a pick adds a new row or edits the selected one.
	 */
	@Override
	public
	boolean changeUnity(final String guidMat, final boolean isAdd) {
		super.changeUnity(guidMat, isAdd);
		
		ArbDbCursor cursor = null;
		try {
			final int defUnit;
			final String unityName, unitName2, unitName3, unitName4, unitName5;
			int unityCount = 0;
			String sql = " select " +
					" Unity, Unit2, Unit3, Unit4, Unit5, " +
					" Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, " +
					" DefUnit  " +
					" from Materials " +
					" where GUID = '" + guidMat + "' ";
			
			try {
				cursor = Global.conSync().rawQuery(sql);
				cursor.moveToFirst();
				if (cursor.isAfterLast() == false) {
					unityName = cursor.getStr("Unity");
					unitName2 = cursor.getStr("Unit2");
					unitName3 = cursor.getStr("Unit3");
					unitName4 = cursor.getStr("Unit4");
					unitName5 = cursor.getStr("Unit5");
					
					defUnit = cursor.getInt("DefUnit");
					
					if (!unityName.equals("")) unityCount++;
					if (!unitName2.equals("")) unityCount++;
					if (!unitName3.equals("")) unityCount++;
					if (!unitName4.equals("")) unityCount++;
					if (!unitName5.equals("")) unityCount++;
				}else {
					unityName = "";
					unitName2 = "";
					unitName3 = "";
					unitName4 = "";
					unitName5 = "";
					defUnit = 0;
				}
			}finally {
				if (cursor!= null) cursor.close();
			}
			
			if (unityCount > 1) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							showOptionUnity(guidMat, unityName, unitName2, unitName3, unitName4, unitName5, defUnit, isAdd);
						} catch (Exception e) {
							Global.addError("Acc414", e);
						}
					}
				});
				
				return true;
			}
		} catch (Exception e) {
			Global.addError("Acc414", e);
		}
		
		return false;
	}
	/**
	 * Without the unit field the item is added at once. Otherwise changeUnity decides; when the
	 * dialog opens, the row is added later by unity_add_clicker at quantity 1.
	 */
	public
	void addMaterial(String matCode, double qty, boolean isAdd) {
		super.addMaterial(matCode, isAdd);
		
		if(!posPatterns.isFieldUnity){
			addMaterial(matCode, qty, 0, "", isAdd);
			return;
		}
		
		try {
			if(!changeUnity(matCode, true)){
				addMaterial(matCode, qty, 0, "", isAdd);
			}
		} catch (Exception e) {
			Global.addError("Acc414", e);
		}
	}
	/**
	 * Resolves the unit, unit factor, barcode and price for a material and forwards them to the
	 * full addMaterial. Prices come from the current price field and its numbered variants, and
	 * they are replaced by branch prices when price distribution is on and the user has a branch
	 * GUID other than the zero GUID.
	 */
	public 
	void addMaterial (String materialGUID, double qty, double price, String barcode, final boolean isAdd) {
		ArbDbCursor cursor = null;

		try {		
			String priceField = getPriceField();
			String priceField2 = priceField +  "2";
			String priceField3 = priceField +  "3";
			String priceField4 = priceField +  "4";
			String priceField5 = priceField +  "5";
			
			String sql = " select  " +
					" DefUnit, Barcode, Barcode2, Barcode3, Barcode4, Barcode5, " +
					" Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, Unity, Unit2, Unit3, Unit4, Unit5," +
					" " + priceField + " as Price, " + priceField2 + " as Price2, " + priceField3 + " as Price3, "  +  priceField4 +  " as Price4, " + priceField5 +  " as Price5 " +
					" , PriceGUID from Materials ";
			
		    sql += " where GUID = '" + materialGUID + "' ";
		    
			double fact = 1;
			int unityID = 0;
			String unityName = "";
			String tempBarcode = "";
			double tempPrice = 0;
			double Price = 0;
			
			try {
				cursor = Global.conSync().rawQuery(sql);
				cursor.moveToFirst();
				if (cursor.isAfterLast() == false) {
					Price = cursor.getDouble("Price");
					tempBarcode = cursor.getStr("Barcode");
					unityName = cursor.getStr("Unity");
					
					// The base price is kept as the fallback when neither the default unit nor a
					// barcode picks another unit.
					tempPrice = Price;
					if (Setting.isUsePriceDistribution) {
						if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
							tempPrice = Materials.getPriceBranch(materialGUID, getPriceFieldID(), 0, Price);
						}
					}
					
					Global.addMes("barcode: " + barcode + "____" + cursor.getStr("DefUnit"));
					// With no barcode, the material's DefUnit picks the unit unless single-unit
					// selling is set; unit index n reads the Unit(n+1) name, factor, barcode and
					// price columns, and index 0 keeps the base values read above.
					if (barcode.equals("")) {
						if (!Setting.isUseUnityOneSales) {
							// No barcode given: use the material's default unit
							unityID = cursor.getInt("DefUnit");
							if (unityID == 1) {
								fact = cursor.getDouble("Unit2Fact");
								unityName = cursor.getStr("Unit2");
								tempBarcode = cursor.getStr("Barcode2");
								
								tempPrice = cursor.getDouble("Price2");
								if (Setting.isUsePriceDistribution) {
									if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
										tempPrice = Materials.getPriceBranch(materialGUID, getPriceFieldID(), 1, tempPrice);
									}
								}
							}else if (unityID == 2) {
								fact = cursor.getDouble("Unit3Fact");
								unityName = cursor.getStr("Unit3");
								tempBarcode = cursor.getStr("Barcode3");
								
								tempPrice = cursor.getDouble("Price3");
								if (Setting.isUsePriceDistribution) {
									if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
										tempPrice = Materials.getPriceBranch(materialGUID, getPriceFieldID(), 2, tempPrice);
									}
								}
							}else if (unityID == 3) {
								fact = cursor.getDouble("Unit4Fact");
								unityName = cursor.getStr("Unit4");
								tempBarcode = cursor.getStr("Barcode4");
								
								tempPrice = cursor.getDouble("Price4");
								if (Setting.isUsePriceDistribution) {
									if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
										tempPrice = Materials.getPriceBranch(materialGUID, getPriceFieldID(), 3, tempPrice);
									}
								}
							}else if (unityID == 4) {
								fact = cursor.getDouble("Unit5Fact");
								unityName = cursor.getStr("Unit5");
								tempBarcode = cursor.getStr("Barcode5");
								
								tempPrice = cursor.getDouble("Price5");
								if (Setting.isUsePriceDistribution) {
									if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
										tempPrice = Materials.getPriceBranch(materialGUID, getPriceFieldID(), 4, tempPrice);
									}
								}
							}
						}
					}else {
						// With a barcode, each alternate barcode is checked in turn and later
						// matches overwrite earlier ones; if Barcode3 and Barcode5 both equal the
						// scan, unit 4 wins. A match on the main Barcode leaves unit 0 and the
						// base values.
						unityID = 0;
						String tempBarcode2 = cursor.getStr("Barcode2");
						String tempBarcode3 = cursor.getStr("Barcode3");
						String tempBarcode4 = cursor.getStr("Barcode4");
						String tempBarcode5 = cursor.getStr("Barcode5");
						
						if (tempBarcode2.equals(barcode)) {
							fact = cursor.getDouble("Unit2Fact");
							unityName = cursor.getStr("Unit2");
							tempBarcode = tempBarcode2;
							
							tempPrice = cursor.getDouble("Price2");
							if (Setting.isUsePriceDistribution) {
								if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
									tempPrice = Materials.getPriceBranch(materialGUID, getPriceFieldID(), 1, tempPrice);
								}
							}
							unityID = 1;
						}
						if (tempBarcode3.equals(barcode)) {
							fact = cursor.getDouble("Unit3Fact");
							unityName = cursor.getStr("Unit3");
							tempBarcode = tempBarcode3;
							
							tempPrice = cursor.getDouble("Price3");
							if (Setting.isUsePriceDistribution) {
								if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
									tempPrice = Materials.getPriceBranch(materialGUID, getPriceFieldID(), 2, tempPrice);
								}
							}
							unityID = 2;
						}
						if (tempBarcode4.equals(barcode)) {
							fact = cursor.getDouble("Unit4Fact");
							unityName = cursor.getStr("Unit4");
							tempBarcode = tempBarcode4;
							
							tempPrice = cursor.getDouble("Price4");
							if (Setting.isUsePriceDistribution) {
								if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
									tempPrice = Materials.getPriceBranch(materialGUID, getPriceFieldID(), 3, tempPrice);
								}
							}
							unityID = 3;
						}
						if (tempBarcode5.equals(barcode)) {
							fact = cursor.getDouble("Unit5Fact");
							unityName = cursor.getStr("Unit5");
							tempBarcode = tempBarcode5;
							
							tempPrice = cursor.getDouble("Price5");
							if (Setting.isUsePriceDistribution) {
								if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
									tempPrice = Materials.getPriceBranch(materialGUID, getPriceFieldID(), 4, tempPrice);
								}
							}
							unityID = 4;
						}
					}
				}
			}finally {
				if (cursor!= null) cursor.close();
			}
			// A given price with quantity 1 is turned into a quantity at the unit price: price 7.5
			// with a unit price of 2.5 gives quantity 3 at 2.5. A zero price takes the unit price.
			// Any other given price is kept with its quantity, and a zero unit price leaves the
			// given price as it is.
			if ((price != 0) && (qty == 1) && (tempPrice != 0)) {
				qty = price / tempPrice;
				price = tempPrice;
			}else if (price == 0) {
				price = tempPrice;
			}
			addMaterial(materialGUID, qty, price, unityID, unityName, tempBarcode, fact, "", isAdd);
		} catch (Exception e) {
			Global.addError("Acc353", e);
		}
	}
	/**
	 * Forwards with offers enabled and offer link 0.
	 */
	public void addMaterial(String materialGUID, double qty, double price, int unityID, String unityName, String barcode, double fact, String notes, boolean isAdd) {
		addMaterial(materialGUID, qty, price, unityID, unityName, barcode, fact, notes, isAdd, true, 0);
	}

	/**
	 * Appends one detail row, or merges into an existing one when accumulation applies, then
	 * reloads the list on the UI thread. Returned sales negate the quantity and cancel mode
	 * multiplies by -1 again, so quantity 2 becomes -2 in either mode alone and stays 2 with both.
	 * isOffers false is used when adding offer items, so they do not trigger offers again.
	 */
	public void addMaterial(String materialGUID, double qty, double price, int unityID, String unityName, String barcode,
								   double fact, String notes, boolean isAdd, boolean isOffers, int indexOffer) {
		try {
			if (isReturnedSale()) qty *= -1;

		    int status = 1;
			String tempNotes = notes;
			if(isDeleteOrder){
				status = -1;
				if(tempNotes.equals("")) tempNotes = getLang(R.string.cancelling_order);
			}
			// checkDateAdd runs only for the first line of a bill.
			if(detailsAdapter.getTotalRows() == 0) checkDateAdd();
			setChangeCard(true);

			boolean isAdd1 = true;
			// With accumulation on and isAdd false, the first row with the same material and unit
			// and an empty note gets the quantity added (2 plus 1 gives 3), and no new row is
			// made. Rows with notes never merge, so cancelled or annotated lines stay separate.
			if (Setting.isAccumulationMaterial) {
				if (!isAdd) {
					for (int i = 0; i <= indexDetails; i++) {
						if (isAdd1 && detailsRow[i].matGUID.equals(materialGUID) && (detailsRow[i].unityID == unityID)
								&& detailsRow[i].notes.equals("")) {
							detailsRow[i].qty = detailsRow[i].qty + (qty * 1 * status);

							if (posPatterns.isCalVAT) {
								detailsRow[i].updateVAT(true);
							}
							detailsRow[i].checkBalance();

							sendCustomerLCD(detailsRow[i].matName, ArbDbFormat.qty(detailsRow[i].qty) + "*" + ArbDbFormat.qty(detailsRow[i].price), detailsRow[i].matGUID);
							// The loop index is copied into a final local so the runnable can use
							// it.
							final int ii = i;

							runOnUiThread(new Runnable() {
								public void run() {
									try {
										reloadDetails(false);
										detailsAdapter.setSelect(detailsRow[ii].guid);
										if (isOffers) setOffersMaterials();
										reloadTotal();

									} catch (Exception e) {
										Global.addError("Acc1013", e);
									}
								}
							});

							isAdd1 = false;
						}
					}
				}
			}

			if (isAdd1 == false) return;

			ArbDbCursor cursor = null;
			String priceField = getPriceField();
			
			// The tax join and the offer join each fall back to neutral values through Coalesce;
			// the offer join matches a material-specific offer of type 1 or any offer on the
			// material's group, and only the first result row is read.
			String sql = " select Materials.GUID, Materials." + Global.getFieldName() + " as Name, Materials.IncQty" +
					", Materials.Qty + Materials.QtyPos as Warehouse" +
					", " + "Materials." + priceField + " as Price" +
					", Materials.PriceGUID " +

					" , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID " +
					" , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName " +
					" , Coalesce(Taxes.Price, 0) as TaxPrice " +
					" , Coalesce(Taxes.Type, 0) as TaxType " +

					" , Coalesce(OffersForm.FromDate, '2000-01-01 00:00:00') as FromDate " +
					" , Coalesce(OffersForm.ToDate, '2000-01-01 00:00:00') as ToDate " +
					" , Coalesce(OffersForm.BillPatternsGUID, '00000000-0000-0000-0000-000000000000') as BillPatternsGUID " +
					" , Coalesce(OffersForm.PosPatternsGUID, '00000000-0000-0000-0000-000000000000') as PosPatternsGUID " +
					" , Coalesce(OffersForm.DiscOffer, 0) as DiscOffer " +
					" , Coalesce(OffersForm.IsDiscRate, 1) as IsDiscRate " +
					" , Coalesce(OffersForm.IsFullDate, 1) as IsFullDate " +

					" from Materials " +
					" left join Taxes on Taxes.GUID = TaxGUID " +

					" left join OffersForm on (OffersForm.Type = 1 and OffersForm.MaterialGUID = Materials.GUID or OffersForm.GroupGUID = Materials.GroupGUID) ";
			sql += " where Materials.GUID = '" + materialGUID + "' ";
			
			try {
				// The warehouse lookup picks the connection: the returned marker value reads from
				// the materials connection and takes stock from the row, and any other value is
				// used as the stock figure.
				double warehouseQty = getWarehouseQty(materialGUID);
				
				if (warehouseQty == -9.999999E06) {
					cursor = Global.conSyncMats().rawQuery(sql);
				}else {
					cursor = Global.conSync().rawQuery(sql);
				}
				
				cursor.moveToFirst();
				if (cursor.isAfterLast() == false){
					// indexDetails moves only when the material row exists, so an unknown GUID
					// adds nothing.
					indexDetails++; 	 	 
					detailsRow[indexDetails] = new ArbDbClass.MaterialItems();
					// Row numbers are 1-based while the array index is 0-based.
					detailsRow[indexDetails].number = indexDetails + 1; 
					detailsRow[indexDetails].guid = Global.newGuid();
					detailsRow[indexDetails].matGUID = cursor.getGuid("GUID"); 
					detailsRow[indexDetails].matName = cursor.getStr("Name");
					detailsRow[indexDetails].qty = qty * 1 * status; 
					detailsRow[indexDetails].price = price; 
					detailsRow[indexDetails].fact = fact; 
					detailsRow[indexDetails].unityID = unityID;
					detailsRow[indexDetails].unityName = unityName;
					detailsRow[indexDetails].barcode = barcode;
					detailsRow[indexDetails].notes = tempNotes;

					detailsRow[indexDetails].taxGUID = cursor.getGuid("TaxGUID");
					detailsRow[indexDetails].taxName = cursor.getStr("TaxName");
					detailsRow[indexDetails].taxPrice = cursor.getDouble("TaxPrice");
					detailsRow[indexDetails].taxType = cursor.getInt("TaxType");

					detailsRow[indexDetails].incQty = cursor.getDouble("IncQty");
					
					if (warehouseQty == -9.999999E06) {
						detailsRow[indexDetails].warehouse1 = cursor.getDouble("Warehouse");
					}else {
						detailsRow[indexDetails].warehouse1 = warehouseQty;
					}

					detailsRow[indexDetails].indexOffer = indexOffer;

					double discOffer = cursor.getDouble("DiscOffer");
					boolean isDiscRate = cursor.getBool("IsDiscRate");
					boolean isValidity = false;

					// An offer counts when both of its pattern GUIDs are the zero GUID, or when
					// either its bill-pattern or its POS-pattern GUID equals the current POS
					// pattern GUID.
					boolean isCheckState = false;
					if (cursor.getGuid("BillPatternsGUID").equals("00000000-0000-0000-0000-000000000000") &&
							cursor.getGuid("PosPatternsGUID").equals("00000000-0000-0000-0000-000000000000")) {
						isCheckState = true;
					}
					if (cursor.getGuid("BillPatternsGUID").equals(posPatternsGUID) ||
							cursor.getGuid("PosPatternsGUID").equals(posPatternsGUID)) {
						isCheckState = true;
					}

					// Outside full-date offers, the window is inclusive at both ends and is tested
					// by string comparison, which depends on getDate and getDateNow using the same
					// date format.
					if ((discOffer != 0) && isCheckState) {
						if(!cursor.getBool("IsFullDate")){
							String fromDate = cursor.getDate("FromDate");
							String toDate = cursor.getDate("ToDate");
							String dateNow = Global.getDateNow();

							if ((fromDate.compareTo(dateNow) <= 0) && (toDate.compareTo(dateNow) >= 0)) {
								isValidity = true;
							}
						}else {
							isValidity = true;
						}

						if (isValidity) {
							// A rate offer sets the row's percentage discount and an amount offer
							// sets its fixed discount; a missing IsDiscRate counts as rate through
							// Coalesce.
							if (isDiscRate) {
								detailsRow[indexDetails].discCelsius = discOffer;
							}else {
								detailsRow[indexDetails].disc = discOffer;
							}
						}
					}

					// A non-zero table discount in rate mode replaces any percentage the offer set
					// on the new row.
					if(posPatterns.isShowDiscTable && isRateDiscTable) {

						double discTableCelsius = editDiscTable.getDouble();

						if(discTableCelsius != 0){
							detailsRow[indexDetails].discCelsius = discTableCelsius;
						}
					}

					// Without VAT calculation, the row's VAT is forced to 0 rather than left at
					// whatever the row holds.
					if (posPatterns.isCalVAT) {
						detailsRow[indexDetails].updateVAT(true);
					}else {
						detailsRow[indexDetails].vat = 0;
					}

					detailsRow[indexDetails].checkBalance();

					// In cancel mode the user is offered a cancel note for the material just
					// added.
					if (isDeleteOrder) {
						showNotesCancel(detailsRow[indexDetails].matGUID);
					}

					sendCustomerLCD(detailsRow[indexDetails].matName, ArbDbFormat.qty(detailsRow[indexDetails].qty) + "*" + ArbDbFormat.qty(detailsRow[indexDetails].price), detailsRow[indexDetails].matGUID);

					// The GUIDs are copied out now because the cursor is closed in finally before
					// the runnable runs.
					final String priceGUID = cursor.getGuid("PriceGUID");
					final String matGUID = cursor.getGuid("GUID");
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								reloadDetails(false);
								detailsAdapter.setSelect(detailsRow[indexDetails].guid);
								showPrices(priceGUID, matGUID);
								if (isOffers) setOffersMaterials();
								reloadTotal();

							} catch (Exception e) {
								Global.addError("Acc478", e);
							}
						}
					});
				}
			}finally {
				if (cursor!= null) cursor.close();
			}
		} catch (Exception e) {
			Global.addError("Acc718", e);
		}
	}
	/**
	 * Adds the free items of a per-material offer after the selected row changes. The base hook
	 * runs first; nothing more happens unless an offers setting is on, and total offers are
	 * handled entirely by setOffersTotalMaterials. The selected row's quantity is converted to
	 * base units and compared with the offer threshold from the first offer row.
	 */
	@Override
	public 
	void setOffersMaterials () {
		try {
			super.setOffersMaterials();

			if (!Setting.isOffersMaterials && !Setting.isOffersTotalMaterials) return;
			if (Setting.isOffersTotalMaterials) {
				setOffersTotalMaterials();
				return;
			}

			ArbDbCursor cursor = null;

			try {
				final int indexMain = detailsAdapter.selectRow;
				if (indexMain == -1) return;

				double fact, qtyMain, qtyOffer;
				int count = 1;
				int unityID;
				String unityName, matGUID;

				fact = detailsAdapter.row[indexMain].fact;
				// The threshold is in base units: 2 boxes with a factor of 6 give 12.
				qtyMain = detailsAdapter.row[indexMain].qty * fact;

				String sql = " Select " +
						" Materials.Number, " +
						" Materials.Code, " +
						" Materials.Name, " +
						" Materials.LatinName, " +
						" Materials.Color, " +

						" Materials.GUID, " +
						" OffersForm.MaterialGUID, " +
						" OffersForm.GroupGUID, " +
						" OffersForm.Qty as QtMain, " +
						" OffersFormItems.Qty as Hold, " +
						" OffersFormItems.Price as Price, " +
						" OffersFormItems.Unity as UnityID, " +

						" case OffersFormItems.Unity " +
						" 	When 1 then Materials.Unit2 " +
						" 	When 2 then Materials.Unit3 " +
						" 	When 3 then Materials.Unit4 " +
						" 	When 4 then Materials.Unit5 " +
						" 	else Materials.Unity " +
						" 	end as UnityName, " +
						" case OffersFormItems.Unity " +
						" 	When 1 then Materials.Unit2Fact " +
						" 	When 2 then Materials.Unit3Fact " +
						" 	When 3 then Materials.Unit4Fact " +
						" 	When 4 then Materials.Unit5Fact " +
						" 	else 1 " +
						" 	end as Fact " +

						" From OffersForm " +
						" inner join OffersFormItems on OffersFormItems.ParentGUID = OffersForm.GUID " +
						" inner join Materials on OffersFormItems.MaterialGUID = Materials.GUID " +
						" where  (OffersForm.MaterialGUID = '" + detailsAdapter.row[indexMain].matGUID +
						"'" + " or OffersForm.GroupGUID in (select GroupGUID from Materials where GUID = '" + detailsAdapter.row[indexMain].matGUID + "'))";

						// Offers limited to another POS pattern are excluded; offers with the zero
						// pattern GUID apply to every pattern.
						sql += " and (OffersForm.PosPatternsGUID = '00000000-0000-0000-0000-000000000000' or OffersForm.PosPatternsGUID = '" + sqlText(posPatternsGUID) + "')";

					cursor = Global.conSync().rawQuery(sql);

				int countRow = cursor.getCountRow();
				if (countRow == 0) {
					return;
				}

				cursor.moveToFirst();
				if (cursor.isAfterLast() == false) {
					qtyOffer = cursor.getDouble("QtMain");

					// Below the threshold no free item is added; otherwise count is the whole
					// number of times it is reached, so 12 against a threshold of 5 gives 2.
					if(qtyMain < qtyOffer) return;

					count = (int) (qtyMain / qtyOffer);

					if (count == 0) count = 1;

					// A single offer item is added without asking, as count times its Hold
					// quantity divided by its unit factor, at the offer price, linked to the main
					// row through indexOffer; offer rows 2 with Hold 1 and factor 1 add 2.
					if (countRow == 1) {
						double factOffer = cursor.getDouble("Fact");
						String name = cursor.getStr(Global.getFieldName());
						matGUID = cursor.getGuid("GUID");
						double priceOffer = cursor.getDouble("Price");
						double qty = count * (cursor.getDouble("Hold") / factOffer);

						unityID = cursor.getInt("UnityID");
						unityName = cursor.getStr("UnityName");

						detailsAdapter.setNotes(name);
						// isOffers false stops the free item from starting another offer pass.
						addMaterial(matGUID, qty, priceOffer, unityID, unityName, "", factOffer, "", true, false, indexMain);
						// The main row is selected again after the free item is added.
						detailsAdapter.setSelect(indexMain);
						return;
					}
				}

				// One selection dialog for every time the offer quantity is reached
				for (int i = 1; i <= count; i++) {
					ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
					PosMaterialsAdapter adapter = new PosMaterialsAdapter();
					adapter.execute(null, searchTable.dialog, Global.conSync(), sql, false, Const.defPath, "Name", -1, Setting.isShowImageCard);
					searchTable.execute(adapter, false, false);

					adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
						public void onSetRow(ArbDbClass.ArRow draw) {
							detailsAdapter.setNotes(draw.name);
							// Each pick adds the item's Hold quantity divided by its factor at the
							// offer price, linked to the main row.
							addMaterial(draw.guid, ArbConvert.StrToDouble(draw.hold1) / ArbConvert.StrToDouble(draw.fact), ArbConvert.StrToDouble(draw.price),
									ArbConvert.StrToInt(draw.unityID), draw.unityName, "", ArbConvert.StrToDouble(draw.fact), "", true, false, indexMain);

							detailsAdapter.setSelect(indexMain);
							searchTable.close();
						}
					});
				}
			} catch (Exception e) {
				Global.addError("Acc719", e);
			} finally {
				if (cursor != null) cursor.close();
			}

		}catch (Exception e) {
			Global.addError("Acc719", e);
		}
	}

	/**
	 * Reruns the group-total offer check for each group offer that is open to this pattern, using
	 * the row selected when it starts.
	 */
	public 
	void setOffersTotalMaterials () {
		if (!Setting.isOffersTotalMaterials) return; 
		try {
			final int indexMain = detailsAdapter.selectRow;
			
			String sql = " select GroupGUID from OffersForm where GroupGUID <> '00000000-0000-0000-0000-000000000000'" +
					" and (OffersForm.PosPatternsGUID = '00000000-0000-0000-0000-000000000000' or OffersForm.PosPatternsGUID = '" + sqlText(posPatternsGUID) + "')";
			
			// The cursor is opened outside the inner try; if the query throws, the outer catch
			// logs the error and there is nothing to close.
			ArbDbCursor cursor = Global.conSync().rawQuery(sql);
			
			try {
				cursor.moveToFirst();
				while(cursor.isAfterLast() == false){
					setOffersTotalMaterials(cursor.getGuid("GroupGUID"), indexMain); 
					cursor.moveToNext();
				}
			}finally{
				cursor.close();
			}

		} catch (Exception e) {
			Global.addError("Acc716", e);
		}
	}
	
	/**
	 * Keeps the free-item row of one group offer in line with the group's total quantity. The
	 * linked row is identified by the offer Number negated, unlike the non-negative row index that
	 * setOffersMaterials stores. The selected main row is always reselected before returning.
	 */
	private 
	void setOffersTotalMaterials (final String groupGUID, final int indexMain) {
		ArbDbCursor cursor = null;
		try {
			final int indexOffer;
			double fact, qtyMain, qtyTotal, price;
			int qty = 1;
			int unityID;
			String unityName;
			String matGUID;
			
				
			String sql = " Select " +
					" OffersForm.Number, " +
					" Materials.Code, " +
					" Materials.Name, " +
					" Materials.LatinName, " +
					" Materials.Color, " +
					
					" Materials.GUID, " +
					" OffersForm.MaterialGUID, " +
					" OffersForm.GroupGUID, " +
					" OffersForm.Qty as QtMain, " +
					" OffersFormItems.Qty as Hold, " + 
					" OffersFormItems.Price as Price, " + 
					" OffersFormItems.Unity as UnityID, " +  

					" case OffersFormItems.Unity " + 
					" 	When 1 then Materials.Unit2 " + 
					" 	When 2 then Materials.Unit3 " + 
					" 	When 3 then Materials.Unit4 " + 
					" 	When 4 then Materials.Unit5 " + 
					" 	else Materials.Unity " + 
					" 	end as UnityName, " + 
					" case OffersFormItems.Unity " + 
					" 	When 1 then Materials.Unit2Fact " + 
					" 	When 2 then Materials.Unit3Fact " + 
					" 	When 3 then Materials.Unit4Fact " + 
					" 	When 4 then Materials.Unit5Fact " + 
					" 	else 1 " + 
					" 	end as Fact " + 

					" ,OffersForm.GUID as OffersFormGUID " +
					
					" From OffersForm " +
					" inner join OffersFormItems on OffersFormItems.ParentGUID = OffersForm.GUID " +
					" inner join Materials on OffersFormItems.MaterialGUID = Materials.GUID " +
					" where  (OffersForm.MaterialGUID = '00000000-0000-0000-0000-000000000000' and OffersForm.GroupGUID = '" + groupGUID + "')";

					sql += " and (OffersForm.PosPatternsGUID = '00000000-0000-0000-0000-000000000000' or OffersForm.PosPatternsGUID = '" + sqlText(posPatternsGUID) + "')";
				
			try {
				cursor = Global.conSync().rawQuery(sql);
				
				int countRow = cursor.getCountRow();
				if (countRow == 0) {
					return;
				}
				
				cursor.moveToFirst(); 
				// countRow is above zero here, so the first row exists when OffersFormGUID is
				// read.
				qtyTotal = detailsAdapter.getTotalOffersQty(groupGUID, cursor.getGuid("OffersFormGUID"));
				if(!cursor.isAfterLast()){
					indexOffer = cursor.getInt("Number") * (-1);
					qtyMain = cursor.getDouble("QtMain"); 
					
					Global.addMes("qtyTotal:" + Double.toString(qtyTotal) + "  _  qtyMain:" + Double.toString(qtyMain));
					// Below the threshold, the first linked row has its quantity set to 0 and is
					// kept.
					if(qtyTotal < qtyMain){
						for(int i = 0; i < detailsAdapter.getCountRow(); i++){
							if(detailsAdapter.row[i].indexOffer == indexOffer){
								detailsAdapter.setSelect(i);
								detailsAdapter.setQtyOffer(0);
								Global.addMes("indexMain03:" + Integer.toString(indexMain));
								detailsAdapter.setSelect(indexMain);
								break;
							}
						} 
						return;
					}else{
						// At or above it, qty is the whole number of times the threshold is
						// reached (total 25 against 10 gives 2), and an existing linked row just
						// receives that quantity.
						qty = (int) (qtyTotal / qtyMain);
						
						if(qty == 0) qty = 1;
						
						int row = -1;
						for(int i = 0; i < detailsAdapter.getCountRow(); i++){
							if(detailsAdapter.row[i].indexOffer == indexOffer){
								row = i;
							}
						}
						
						Global.addMes("row1:" + Integer.toString(row));
						if(row != -1){
							detailsAdapter.setSelect(row);
							detailsAdapter.setQtyOffer(qty);
							Global.addMes("indexMain02:" + Integer.toString(indexMain));
							detailsAdapter.setSelect(indexMain);
							return;
						}
					}
					
					// With no linked row yet and a single offer item, it is added as Hold divided
					// by factor times qty.
					if (countRow == 1) {
						fact =	cursor.getDouble("Fact");
						double qtyAdd = cursor.getDouble("Hold") / fact * qty;
						
						unityID = 		cursor.getInt("UnityID");
						unityName = 	cursor.getStr("UnityName");
						
						matGUID = 		cursor.getGuid("GUID");
						price = 		cursor.getDouble("Price");
						
						addMaterial(matGUID, qtyAdd, price, unityID, unityName, "", fact, "", true, false, indexOffer);
						Global.addMes("indexMain01:" + Integer.toString(indexMain));
						detailsAdapter.setSelect(indexMain);
						return;
					}
				}else {
					indexOffer = -1;
				}

				// Final copies let the picker listener use the multiplier and offer link.
				final double qtyAdd1 = qty;

				try {
					ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
					PosMaterialsAdapter adapter = new PosMaterialsAdapter();
					adapter.execute(null, searchTable.dialog, Global.conSync(), sql, false, Const.defPath, "Name", -1, Setting.isShowImageCard);
					searchTable.execute(adapter, false, false);

					final int indexOffer1 = indexOffer;
					adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
						public void onSetRow(ArbDbClass.ArRow draw) {
							try {
								addMaterial(draw.guid,
										ArbConvert.StrToDouble(draw.hold1) / ArbConvert.StrToDouble(draw.fact) * qtyAdd1,
										ArbConvert.StrToDouble(draw.price),
										ArbConvert.StrToInt(draw.unityID), draw.unityName, "", ArbConvert.StrToDouble(draw.fact), "", true, false, indexOffer1);

								searchTable.close();
								Global.addMes("indexMain00:" + Integer.toString(indexMain));
								detailsAdapter.setSelect(indexMain);
							} catch (Exception e) {
								Global.addError("Acc717", e);
							}
						}
					});
				} catch (Exception e) {
					Global.addError("Acc717", e);
				}
			}finally{
				if (cursor != null) cursor.close();
			}
		} catch (Exception e) {
			Global.addError("Acc717", e);
		}
	}

	/**
	 * Shows one button per non-empty unit name, each tagged with a MaterialItems holding the
	 * material GUID, unit index 0 to 4 and name. The default unit's button is highlighted and
	 * empty units are hidden. isAdd picks the add or edit clicker, and nothing opens while a
	 * previous unit dialog is still showing.
	 */
	private void showOptionUnity(String guid, String unityName, String unitName2, String unitName3, String unitName4, String unitName5, int defUnit, boolean isAdd) {
		try {
			if (dialogUnity != null) {
				if (dialogUnity.isShowing()) {
					return;
				}
			}
			dialogUnity = new Dialog(this);
			dialogUnity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogUnity.setContentView(R.layout.option_unity);

			Global.setLayoutLang(dialogUnity, R.id.layout_main);
			Global.setColorLayout(null, dialogUnity, R.id.layout_main, true);
			((TextView)dialogUnity.findViewById(R.id.textTitle)).setText(getLang(R.string.units)); 

			if (!unityName.equals("")) {
				ArbDbClass.MaterialItems tag = new ArbDbClass.MaterialItems();
				tag.guid = 		guid;
				tag.unityID = 	0;
				tag.unityName = unityName;

				Button button = (Button)dialogUnity.findViewById(R.id.butUnit1);
				button.setText(unityName);
				button.setTag(tag);
				
				if (isAdd) {
					button.setOnClickListener(new unity_add_clicker());
				}else {
					button.setOnClickListener(new unity_edit_clicker());
				}
				
				if (defUnit == 0) {
					button.setBackgroundColor(Color.rgb(0, 159, 227));
				}
			}else {
				dialogUnity.findViewById(R.id.layoutUnit1).setVisibility(View.GONE);
			}
			
			if (!unitName2.equals("")) {
				ArbDbClass.MaterialItems tag = new ArbDbClass.MaterialItems();
				tag.guid = 		guid;
				tag.unityID = 	1;
				tag.unityName = unitName2;
				
				Button button = (Button)dialogUnity.findViewById(R.id.butUnit2);
				button.setText(unitName2);
				button.setTag(tag);
				
				if (isAdd) {
					button.setOnClickListener(new unity_add_clicker());
				}else {
					button.setOnClickListener(new unity_edit_clicker());
				}
				
				if (defUnit == 1) {
					button.setBackgroundColor(Color.rgb(0, 159, 227));
				}
			}else {
				dialogUnity.findViewById(R.id.layoutUnit2).setVisibility(View.GONE);
			}
			
			if (!unitName3.equals("")) {
				ArbDbClass.MaterialItems tag = new ArbDbClass.MaterialItems();
				tag.guid = 		guid;
				tag.unityID = 	2;
				tag.unityName = unitName3;
				
				Button button = (Button)dialogUnity.findViewById(R.id.butUnit3);
				button.setText(unitName3);
				button.setTag(tag);

				if (isAdd) {
					button.setOnClickListener(new unity_add_clicker());
				}else {
					button.setOnClickListener(new unity_edit_clicker());
				}
				
				if (defUnit == 2) {
					button.setBackgroundColor(Color.rgb(0, 159, 227));
				}
			}else {
				dialogUnity.findViewById(R.id.layoutUnit3).setVisibility(View.GONE);
			}
			
			if (!unitName4.equals("")) {
				ArbDbClass.MaterialItems tag = new ArbDbClass.MaterialItems();
				tag.guid = 		guid;
				tag.unityID = 	3;
				tag.unityName = unitName4;
				
				Button button = (Button)dialogUnity.findViewById(R.id.butUnit4);
				button.setText(unitName4);
				button.setTag(tag);
				
				if (isAdd) {
					button.setOnClickListener(new unity_add_clicker());
				}else {
					button.setOnClickListener(new unity_edit_clicker());
				}
				
				if (defUnit == 3) {
					button.setBackgroundColor(Color.rgb(0, 159, 227));
				}
			}else {
				dialogUnity.findViewById(R.id.layoutUnit4).setVisibility(View.GONE);
			}
			
			if (!unitName5.equals("")) {
				ArbDbClass.MaterialItems tag = new ArbDbClass.MaterialItems();
				tag.guid = 		guid;
				tag.unityID = 	4;
				tag.unityName = unitName5;
				
				Button button = (Button)dialogUnity.findViewById(R.id.butUnit5);
				button.setText(unitName5);
				button.setTag(tag);
				
				if (isAdd) {
					button.setOnClickListener(new unity_add_clicker());
				}else {
					button.setOnClickListener(new unity_edit_clicker());
				}
				
				if (defUnit == 4) {
					button.setBackgroundColor(Color.rgb(0, 159, 227));
				}
			}else {
				dialogUnity.findViewById(R.id.layoutUnit5).setVisibility(View.GONE);
			}

			dialogUnity.setCanceledOnTouchOutside(true);

			dialogUnity.show();	
		} catch (Exception e) {
			Global.addError("Acc728", e);
		}
	}
	
	/**
	 * Adds one piece of the material in the unit whose button was pressed.
	 */
	private class unity_add_clicker implements View.OnClickListener{
        public  
        void onClick(View view){
            try {
				ArbDbClass.MaterialItems tag = (ArbDbClass.MaterialItems) 	view.getTag();
				String guidMat = 	tag.guid;
				int unitId = 	tag.unityID;
				String unitName = tag.unityName;
				String barcode = tag.barcode;

				double fact2 = 0;
				double fact3 = 0;
				double fact4 = 0;
				double fact5 = 0;

				double price = 0;
				double price2 = 0;
				double price3 = 0;
				double price4 = 0;
				double price5 = 0;

				String barcode1 = "";
				String barcode2 = "";
				String barcode3 = "";
				String barcode4 = "";
				String barcode5 = "";

				ArbDbCursor cursor = null;
				try {
					// Rereads factors, prices and barcodes with the current price field, so a
					// price-field change after the dialog opened is honoured.
					String sql = " select " +
							" Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, " +
							" Barcode, Barcode2, Barcode3, Barcode4, Barcode5, " +

							getPriceField() + " as Price1, "  + getPriceField() + "2 as Price2, " + getPriceField() + "3 as Price3, "  +
							 	 getPriceField() + "4 as Price4, " + getPriceField() + "5 as Price5 ";

					sql += " from Materials ";
					sql += " where GUID = '" + guidMat + "' ";
				    cursor = Global.conSync().rawQuery(sql);
				    cursor.moveToFirst();
					if(!cursor.isAfterLast()){
						fact2 = cursor.getDouble("Unit2Fact");
						fact3 = cursor.getDouble("Unit3Fact");
						fact4 = cursor.getDouble("Unit4Fact");
						fact5 = cursor.getDouble("Unit5Fact");

						price = cursor.getDouble("Price1");
						price2 = cursor.getDouble("Price2");
						price3 = cursor.getDouble("Price3");
						price4 = cursor.getDouble("Price4");
						price5 = cursor.getDouble("Price5");

						barcode1 = cursor.getStr("Barcode");
						barcode2 = cursor.getStr("Barcode2");
						barcode3 = cursor.getStr("Barcode3");
						barcode4 = cursor.getStr("Barcode4");
						barcode5 = cursor.getStr("Barcode5");
					}
				}catch (Exception e) {
					Global.addError("Acc024", e);
				}finally{
					if (cursor != null) cursor.close();
				}

				double fact = 1;
				double tempPrice = price;
				// Unit 0 uses factor 1 with the base price and barcode; indexes 1 to 4 use the
				// numbered columns; any other index gets price 1.
				if (tag.unityID == 0) {
					fact = 1;
					barcode = barcode1;
				}else if (tag.unityID == 1) {
					fact = fact2;
					tempPrice = price2;
					barcode = barcode2;
				}else if (tag.unityID == 2) {
					fact = fact3;
					tempPrice = price3;
					barcode = barcode3;
				}else if (tag.unityID == 3) {
					fact = fact4;
					tempPrice = price4;
					barcode = barcode4;
				}else if (tag.unityID == 4) {
					fact = fact5;
					tempPrice = price5;
					barcode = barcode5;
				}else {
					tempPrice = 1;
				}

				if (Setting.isUsePriceDistribution) {
					if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
						tempPrice = Materials.getPriceBranch(guidMat, getPriceFieldID(), tag.unityID, tempPrice);
					}
				}

				// Added at quantity 1 with isAdd false, so accumulation can merge it into an
				// existing row of the same unit.
				addMaterial(guidMat, 1, tempPrice, unitId, unitName, barcode, fact, "", false);
				dialogUnity.dismiss();
            } catch (Exception e) {
            	Global.addError("Acc714", e);
            }
        }
    }

	/**
	 * Switches the selected row to the pressed unit without changing its quantity. For example, 3
	 * pieces at 1 become 3 boxes at the box price when the box unit is picked. The unit name,
	 * factor, barcode and price are reread from Materials, branch pricing applies as on add, and
	 * VAT is recalculated when enabled.
	 */
	private class unity_edit_clicker implements View.OnClickListener{
        public  
        void onClick(View view){
            try {
            	ArbDbClass.MaterialItems tag = (ArbDbClass.MaterialItems) 	view.getTag();
				String guidMat = 	tag.guid;
				String unitName = 	tag.unityName;
				String barcode = 	tag.barcode;
				
				double fact2 = 0;
				double fact3 = 0;
				double fact4 = 0;
				double fact5 = 0;

				double price = 0;
				double price2 = 0;
				double price3 = 0;
				double price4 = 0;
				double price5 = 0;

				String barcode1 = "";
				String barcode2 = "";
				String barcode3 = "";
				String barcode4 = "";
				String barcode5 = "";

				String unityName1 = "";
				String unityName2 = "";
				String unityName3 = "";
				String unityName4 = "";
				String unityName5 = "";

				ArbDbCursor cursor = null;
				try {
					String sql = " select " +
							" Unity, Unit2, Unit3, Unit4, Unit5, " +
							" Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, " +
							" Barcode, Barcode2, Barcode3, Barcode4, Barcode5, " +

							getPriceField() + " as Price1, "  + getPriceField() + "2 as Price2, " + getPriceField() + "3 as Price3, "  +
								getPriceField() + "4 as Price4, " + getPriceField() + "5 as Price5 ";

					sql += " from Materials ";
					sql += " where GUID = '" + guidMat + "' ";
					
				    cursor = Global.conSync().rawQuery(sql);
				    cursor.moveToFirst();
					if(!cursor.isAfterLast()){
						fact2 = cursor.getDouble("Unit2Fact");
						fact3 = cursor.getDouble("Unit3Fact");
						fact4 = cursor.getDouble("Unit4Fact");
						fact5 = cursor.getDouble("Unit5Fact");

						price = cursor.getDouble("Price1");
						price2 = cursor.getDouble("Price2");
						price3 = cursor.getDouble("Price3");
						price4 = cursor.getDouble("Price4");
						price5 = cursor.getDouble("Price5");

						barcode1 = cursor.getStr("Barcode");
						barcode2 = cursor.getStr("Barcode2");
						barcode3 = cursor.getStr("Barcode3");
						barcode4 = cursor.getStr("Barcode4");
						barcode5 = cursor.getStr("Barcode5");

						unityName1 = cursor.getStr("Unity");
						unityName2 = cursor.getStr("Unit2");
						unityName3 = cursor.getStr("Unit3");
						unityName4 = cursor.getStr("Unit4");
						unityName5 = cursor.getStr("Unit5");
					}
				}catch (Exception e) {
					Global.addError("Acc024", e);
				}finally{
					if (cursor != null) cursor.close();
				}
				
				double fact = 1;
				double tempPrice = price;
				if (tag.unityID == 0) {
					fact = 1;
					barcode = barcode1;
					unitName = unityName1;
				}else if (tag.unityID == 1) {
					fact = fact2;
					tempPrice = price2;
					barcode = barcode2;
					unitName = unityName2;
				}else if (tag.unityID == 2) {
					fact = fact3;
					tempPrice = price3;
					barcode = barcode3;
					unitName = unityName3;
				}else if (tag.unityID == 3) {
					fact = fact4;
					tempPrice = price4;
					barcode = barcode4;
					unitName = unityName4;
				}else if (tag.unityID == 4) {
					fact = fact5;
					tempPrice = price5;
					barcode = barcode5;
					unitName = unityName5;
				}else {
					tempPrice = 1;
				}

				if (Setting.isUsePriceDistribution) {
					if (!User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
						tempPrice = Materials.getPriceBranch(guidMat, getPriceFieldID(), tag.unityID, tempPrice);
					}
				}

				detailsAdapter.row[detailsAdapter.selectRow].unityID = 	tag.unityID;
				detailsAdapter.row[detailsAdapter.selectRow].fact = 	fact;
				detailsAdapter.row[detailsAdapter.selectRow].unityName = unitName;
				detailsAdapter.row[detailsAdapter.selectRow].barcode = 	barcode;
				detailsAdapter.row[detailsAdapter.selectRow].price = 	tempPrice;
				if(posPatterns.isCalVAT){
					detailsAdapter.row[detailsAdapter.selectRow].updateVAT(true);
				}
				
				detailsAdapter.refresh();
				
				dialogUnity.dismiss();
            } catch (Exception e) {
            	Global.addError("Acc714", e);
            }
        }
    }
	
	/**
	 * Patterns whose typeMerge is 1 act as returned sales throughout: negative quantities, no
	 * negative-stock check, no state or cancel.
	 */
	public boolean isReturnedSale () {
		return posPatterns.typeMerge == 1;
	}

	/**
	 * Doubles single quotes for SQL text literals, so it's becomes it''s; a null value becomes the
	 * text "null" through String.valueOf.
	 */
	private static
	String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	/**
	 * Next bill number is the maximum plus one, taken across all Pos bills or only this pattern's,
	 * following the consolidation setting; a maximum of 41 gives 42.
	 */
	@Override
	public 
	int getNewNumber() throws Exception {
		int numberMax;
		if (Setting.isConsolidateNumberPOS) {
			numberMax = Global.getMaxNumber("Pos"); 
		}else {
			numberMax = Global.getMaxNumber("Pos", "PosPatternsGUID = '" + sqlText(posPatternsGUID) + "'");
		}
		return ++numberMax;
	}

	/**
	 * Validates the details and inserts a new Pos header with bound parameters, then saves the
	 * adapter rows under the new GUID. It returns false with a message on no rows, on
	 * negative-stock items for non-returned sales, on a failed adapter balance check, on the zero
	 * customer GUID, or on a failed user discount check. Exceptions from the statement propagate
	 * to the caller.
	 */
	public boolean addRow(boolean isAddNew, boolean isPrint, 
			double disc, double discCelsius, double extra, double extraCelsius,
			double tax, double taxCelsius, double payment, double net, 
			String dateAcc, String dateEntry, String deliveryDate, 
			String customerGUID, String hostGUID, String tableGUID, 
			int typeBill, 
			int payType, String notes, int stateBill, 
			double disc1, double tax1
	) throws Exception {
		
		int countRow = 0;
		final double totalFinal;
		countRow = detailsAdapter.getTotalRows();
		if (countRow == 0) {
			Global.showMes(R.string.no_material);
			return false;
		}
		if (Setting.isCheckNegativeItemsPos && !isReturnedSale()) {
			if (detailsAdapter.checkNegativeItemsPos()) {
				return false;
			}
		}
		if (!detailsAdapter.checkBalance()) {
			return false;
		}
		if (customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
			Global.showMes(R.string.meg_check_customer);
			return false;
		} 

		// The stored Total comes from the adapter's item sum, not from the editTotal text.
		totalFinal = detailsAdapter.getTotal();

		if (!checkUserDisc(totalFinal, disc, discCelsius, disc1, tax1)) {
			return false;
		}
		
		String editorGUID = editEditor.getGUID();
		if (editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
			editorGUID = Global.userGUID;
		}
		if (!posPatterns.isShowEditor) {
			editorGUID = Global.userGUID;
		}
		
		sendCustomerLCD(getLang(R.string.total), ArbDbFormat.price(net));
		
		// A fresh GUID is stored in lastSaveGuid before the insert; afterAdd reads it to check the
		// number.
		lastSaveGuid = Global.newGuid();

		int numberDay = Global.getNumberDay(dateAcc, posPatternsGUID);
		int numberAdd = getNewNumber();

		String notesTemp = notes;
		// On the offline connection, an empty note on a bill for a non-default customer is filled
		// with that customer's name.
		if (Global.isConOffline1 && !customerGUID.equals(posPatterns.defCustGUID)) {
			if(notesTemp.equals(""))
				notesTemp = Global.conSync().
						getValue("Customers", Global.getFieldName(), "GUID = '" + customerGUID + "'", "");
		}
		
		String sql = " insert into " + tableName +
                " (Number, NumberDay, GUID, CustomerGUID, AddressID, StateBill, HostGUID, TableGUID, " +
                " Date, DateTime, DeliveryDate, Total, TotalNet, Payment, Disc, DiscCelsius, Extra, ExtraCelsius, " +
                " Tax, TaxCelsius, Paid, Printer, TypeBill, PayType, Notes, PosPatternsGUID, " +
                " IsExport, ExportGUID, WebGUID, CloseType, " +
                " DeviceSave, UserCreateGUID, EditorGUID, ModifiedDate, UserGUID) values (" +
				" ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
				") ";
		
		// The placeholders are positional and follow the column list order; adding a column means
		// adding a placeholder and shifting every bind index after it.
		ArbDbStatement st = Global.con().compileStatement(sql);
		

		st.bindInt	(1,		numberAdd);
		st.bindInt	(2,		numberDay);
		st.bindGuid	(3,		lastSaveGuid);
		st.bindGuid	(4,		customerGUID);
		st.bindInt	(5,		addressID);
		st.bindInt	(6,		stateBill);
		st.bindGuid	(7,		hostGUID);
		st.bindGuid	(8,		tableGUID);
		// Saving with the printing date stamps both Date and DateTime with the current moment.
		if (isSaveDatePrinting) {
			st.bindDate	(9,		Global.getDateNow());
		}else {
			st.bindDate	(9,		dateAcc);
		}
		if (isSaveDatePrinting) {
			st.bindDateTime	(10,	Global.getDateTimeNow());
		}else {
			st.bindDateTime	(10,	dateEntry);
		}
		st.bindDateTime	(11,	deliveryDate);
		st.bindDouble(12,	totalFinal);
		st.bindDouble(13,	net);
		st.bindDouble(14,	payment);
		st.bindDouble(15,	disc);
		st.bindDouble(16,	discCelsius);
		st.bindDouble(17,	extra);
		st.bindDouble(18,	extraCelsius);
		st.bindDouble(19,	tax);
		st.bindDouble(20,	taxCelsius);
		st.bindDouble(21,	amountPaid);
		// New bills start with printer 0, not exported, zero export and web GUIDs, and close type
		// 0.
		st.bindInt	(22,	0);
		st.bindInt	(23,	typeBill);
		st.bindInt	(24,	payType);
		st.bindStr	(25,	notesTemp);
		st.bindGuid	(26,	posPatternsGUID);
		st.bindInt	(27,	0);
		st.bindGuid	(28,	"00000000-0000-0000-0000-000000000000");
		st.bindGuid	(29,	"00000000-0000-0000-0000-000000000000");
		st.bindInt	(30,	0);
		st.bindInt	(31,	Global.getDeviceSave());
		st.bindGuid	(32,	Global.userGUID);
		st.bindGuid	(33,	editorGUID);
		st.bindDateTime	(34,	Global.getDateTimeNow());
		st.bindGuid	(35,	Global.userGUID);
		st.executeInsert();

		// The lines are saved only after the header insert has succeeded.
		detailsAdapter.saveDetails(lastSaveGuid);

		addStateRow(numberAdd, lastSaveGuid, 0, net, countRow);
		// currentGuid and currentNumber move to the new bill only when no new bill follows or when
		// printing, so afterAdd can reload it.
		if (!isAddNew || isPrint) {
			currentGuid = lastSaveGuid;
			currentNumber = numberAdd;
		}

		Global.showMes(R.string.meg_added_successfully);
		startChangeCard();
		return true;
	}

	/**
	 * Renumbers a saved bill when another bill in the same numbering scope already has its number.
	 * For example, if another GUID holds 42 and the maximum is 42, this bill becomes 43. Negative
	 * numbers and the zero GUID are ignored.
	 */
	public
	void ckeckNumberAdd(int number, String guidAdd) {
		try {
			if (guidAdd.equals("00000000-0000-0000-0000-000000000000") || (number < 0)) return;
			String whereField = " GUID <> '" + guidAdd + "' and ";
			whereField += "Number = " + Integer.toString(number) ;
			
			if (!Setting.isConsolidateNumberPOS) {
				whereField += " and (PosPatternsGUID = '" + sqlText(posPatternsGUID) + "') ";
			}

			int Count = Global.con().getCount(tableName, whereField);
			if (Count > 0) {
				int newNumber = getNewNumber();
				
				String sql = " update " + tableName + " set " +
						" Number = " + Integer.toString(newNumber) + 
						" where GUID = '" + guidAdd + "'"; 
				Global.con().execSQL(sql);
			}
		} catch (Exception e) {
			Global.addError("Acc024", e);
		}
	}
	
	/**
	 * Checks the number after the base hook, then on the UI thread either clears the screen for a
	 * new bill or reloads the saved one for printing.
	 */
	@Override
	public 
	void afterAdd(final boolean isAddNew, final boolean isPrint) {
		super.afterAdd(isAddNew, isPrint);
		
		ckeckNumberAdd(currentNumber, lastSaveGuid);
		
		runOnUiThread(new Runnable() {
			public void run() {
				if (isAddNew && Setting.isNewAfterAdd) {
					clearRow();
				}else if (isPrint) {
					getRecord(currentNumber, lastSaveGuid);
				}
			}
		});
	}
	
	/**
	 * Updates the current bill's header and lines. Validation matches addRow, except that it has
	 * no adapter balance check. With isSaveDatePrinting, a bill dated before today moves to
	 * today's date and time. In Distribution mode, exported bills cannot be changed.
	 */
	public
	boolean modifiedRow(boolean isAddNew, boolean isPrint, double disc,
			double discCelsius, double extra, double extraCelsius, 
			double tax, double taxCelsius, double payment, 
			double net, String dateAcc, String dateEntry,
			String deliveryDate, String customerGUID, String hostGUID,
			String tableGUID, int typeBill,
			int payType, String notes, int stateBill,
			double disc1, double tax1
		) throws Exception {

		int countRow = 0;
		countRow = detailsAdapter.getTotalRows();
		if (countRow == 0) {
			Global.showMes(R.string.no_material);
			return false;
		}
		if (Setting.isCheckNegativeItemsPos && !isReturnedSale()) {
			if (detailsAdapter.checkNegativeItemsPos()) {
				return false;
			}
		}
		if (customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
			Global.showMes(R.string.meg_check_customer);
			return false;
		} 

		if (isSaveDatePrinting) {
			String dateNow = Global.getDateNow();
			if (!dateAcc.equals(dateNow)) {
				dateAcc = Global.getDateNow();
				dateEntry = Global.getDateTimeNow();
			}
		}

		String notesTemp = notes;
		if (Global.isConOffline1 && !customerGUID.equals(posPatterns.defCustGUID)) {
			if(notesTemp.equals(""))
				notesTemp = Global.conSync().
						getValue("Customers", Global.getFieldName(), "GUID = '" + customerGUID + "'", "");
		}

		double totalFinal = detailsAdapter.getTotal();
		
		if (!checkUserDisc(totalFinal, disc, discCelsius, disc1, tax1)) return false;

		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
			if (Global.con().getValueBool(tableName, "IsExport", "GUID = '" + currentGuid + "'", false)) {
				showMes(R.string.mes_can_not_modify_merged_invoice);
				return false;
			}
		}
		
		String editorGUID = editEditor.getGUID();
		if (editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
			editorGUID = Global.userGUID;
		}
		if (!posPatterns.isShowEditor) {
			editorGUID = Global.userGUID;
		}
		
		sendCustomerLCD(getLang(R.string.total), ArbDbFormat.price(net));
		
		String sql = " update " + tableName + " set ";

		sql += " CustomerGUID = ?, AddressID = ?, HostGUID = ?, TableGUID = ?, StateBill = ?, " +
				" Notes = ?, Date = ?, DateTime = ?, DeliveryDate = ?, Total = ?, TotalNet = ?, " +
				" Payment = ?, Disc = ?, DiscCelsius = ?, Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, " +
				" Paid = ?, TypeBill = ?, PayType = ?, DeviceSave = ?, PosPatternsGUID = ?, EditorGUID = ?, ModifiedDate = ?, UserGUID = ? " +
				" where GUID = ? ";
		
		// lastSaveGuid follows the modified bill so later save hooks see the right GUID.
		lastSaveGuid = currentGuid;
		
		ArbDbStatement st = Global.con().compileStatement(sql);
		st.bindGuid	(1,		customerGUID);
		st.bindInt	(2,		addressID);
		st.bindGuid	(3,		hostGUID);
		st.bindGuid	(4,		tableGUID);
		st.bindInt	(5,		stateBill);
		st.bindStr	(6,		notesTemp);
		st.bindDate	(7,		dateAcc);
		st.bindDateTime	(8,	dateEntry);
		st.bindDateTime	(9,	deliveryDate);
		st.bindDouble(10,	totalFinal);
		st.bindDouble(11,	net);
		st.bindDouble(12,	payment);
		st.bindDouble(13,	disc);
		st.bindDouble(14,	discCelsius);
		st.bindDouble(15,	extra);
		st.bindDouble(16,	extraCelsius);
		st.bindDouble(17,	tax);
		st.bindDouble(18,	taxCelsius);
		st.bindDouble(19,	amountPaid);
		st.bindInt	(20,	typeBill);
		st.bindInt	(21,	payType);
		st.bindInt	(22,	Global.getDeviceSave());
		st.bindStr	(23,	posPatternsGUID);
		st.bindGuid	(24,	editorGUID);
		st.bindDateTime	(25,	Global.getDateTimeNow());
		st.bindGuid	(26,	Global.userGUID);
		// The final parameter is the WHERE key, so the update touches only currentGuid.
		st.bindGuid	(27,	currentGuid);
		st.executeUpdate();
		
		detailsAdapter.saveDetails(currentGuid);
		
		addStateRow(currentNumber, currentGuid, 1, net, countRow);
		
		Global.showMes(R.string.meg_update_successfully);
		startChangeCard();
		return true;
	}
	/**
	 * Clears the screen when a new bill should follow a modification; otherwise it reloads the
	 * bill only when printing.
	 */
	@Override
	public 
	void afterModified(final boolean isAddNew, final boolean isPrint) {
		super.afterModified(isAddNew, isPrint);
		
		runOnUiThread(new Runnable() {
			public void run() {
				if (isAddNew && Setting.isNewAfterModified) {
					clearRow();
				}else {
					if (isPrint) {
						getRecord(currentNumber, currentGuid);
					}
				}
			}
		});
	}
	/**
	 * A final-delete pattern removes the lines and then lets the base delete the header. Otherwise
	 * the bill's item quantities go through Global.deleteMaterialQty and the bill is marked state
	 * 3, which the list filter hides unless deleted bills are shown.
	 */
	@Override
	public 
	void deleteRow() throws Exception {
		if(posPatterns.isDeleteFinal){
			
			detailsAdapter.deleteDetails(currentGuid);

            super.deleteRow();
		}else{
			Global.deleteMaterialQty("PosItems", currentGuid, false, true);

			String sql = " update " + tableName + " set " +
	    			" StateBill = " + Integer.toString(3) + " where GUID = '" + currentGuid + "' "; 
		
			deleteRow(sql);
		}
	}

	/**
	 * Builds the bill search query. Typed text is matched against customer name, phone and mobile,
	 * table name, bill number and day number, and the result is combined with whereField. The row
	 * cap is written as TOP for MSSQL and as LIMIT for the other engines. Errors are logged
	 * together with the partial SQL.
	 */
	@Override
	public
	String getSqlAdapter(String where) {
		String sql = "";
		super.getSqlAdapter(where);
		
		try {
			String whereAdapter = getwhereAdapter();
			String whereStateView = "";
			
			if (!where.equals("")) {
				// Quotes are doubled before the text goes into any LIKE or equality test.
				String text = where.replace("'", "''");
				whereStateView = " ((Customers." + Global.getFieldName() + " LIKE '%" + text + "%') ";
				whereStateView += " or (Customers.Phone = '" + text + "') ";
				whereStateView += " or (Customers.Mobile = '" + text + "') ";
				whereStateView += " or (Tables." + Global.getFieldName() + " LIKE '%" + text + "%') ";

				// MSSQL needs CONVERT to compare the numeric columns with the text; other engines
				// compare directly.
				if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
					whereStateView += " or (CONVERT(varchar, Pos.Number) = '" + text + "') ";
					whereStateView += " or (CONVERT(varchar, Pos.NumberDay) = '" + text + "') ";
				}else {
					whereStateView += " or (Pos.Number = '" + text + "') ";
					whereStateView += " or (Pos.NumberDay = '" + text + "') ";
				}
				// With QR or barcode invoices, a 9-character entry is also tried as a number
				// ("000000042" looks up bill 42), and a 36-character entry as a bill GUID.
				if(Setting.isPrintQrInvoice || Setting.isPrintBarcodeInvoice){
					if (where.length() == 9) {
						int tempNumber = ArbConvert.StrToInt(where);
						if (tempNumber != 0) {
							whereStateView += " or (Pos.Number = '" + Integer.toString(tempNumber) + "') ";
						}
					}
					if (where.length() == 36) {
						whereStateView += " or (Pos.GUID = '" + text + "') ";
					}
				}
				whereStateView += " ) ";
			}
			
			sql = " select ";
			if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
				sql = " select  top " + Integer.toString(Setting.showMaxSearch);
			}
			sql += " Pos.StateBill, Pos.TypeBill, Pos.Printer, ";
			sql += " Pos.Number as Number, Pos.GUID as GUID, '' as Code,  "; 
			
			// The display name joins number, day number, date, customer and table with the literal
			// text "/n", using each engine's own concatenation syntax.
			if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
				sql += "  CONVERT(varchar, Pos.Number) +  ' (' + CONVERT(varchar, Pos.NumberDay) + ')' + '/n' + SUBSTRING(CONVERT(varchar, Pos.Date), 1, 11) ";
				sql += " + '/n' + coalesce(Customers." + Global.getFieldName() + ", '') ";
				sql += " + '/n' + coalesce(Tables." + Global.getFieldName() + ", '') ";
			}else if ((Global.getTypeCon() == ArbSQLClass.TypeSQL.MySQL) || (Global.getTypeCon() == ArbSQLClass.TypeSQL.Web)) {
				sql += " CONCAT(  Pos.Number , ' (' , Pos.NumberDay , ')' , '/n' , substr(Pos.Date, 1, 10) ";
				sql += " , '/n' , coalesce(Customers." + Global.getFieldName() + ", '') ";
				sql += " , '/n' , coalesce(Tables." + Global.getFieldName() + ", '')) ";
			}else {
				sql += "(  Pos.Number || ' (' || Pos.NumberDay || ')' || '/n' || substr(Pos.Date, 1, 10) ";
				sql += " || '/n' || coalesce(Customers." + Global.getFieldName() + ", '') ";
				sql += " || '/n' || coalesce(Tables." + Global.getFieldName() + ", '') )";
			}
			
			sql += "  as Name, ";
			sql += " Pos.Notes as Notes ";
			sql += " from Pos ";
			sql += " left join Tables on Tables.GUID = Pos.TableGUID";
			sql += " left join Customers on Customers.GUID = Pos.CustomerGUID";

			if(!whereStateView.equals("")){
				sql += " where " + whereStateView;
				
				if(!whereAdapter.equals("")){
					sql += " and " + whereAdapter;
				}
			}else {
				if(!whereAdapter.equals("")){
					sql += " where " + whereAdapter;
				}
			}
			
			// Bills are grouped by state, newest date first, and by descending number within a
			// date.
			sql += " order by Pos.StateBill, Pos.Date DESC, Pos.Number DESC";

			if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
				sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
			}
		}catch(Exception e){
			Global.addError("Acc259", e);
			Global.addMes(sql);
		}
		
		return sql;
	}
	/**
	 * Picking a search result loads that bill by GUID and closes the search dialog.
	 */
	@Override
	public 
	ArbDbBoxAdapter getDBBoxAdapter(ArbDbStyleActivity act, Dialog dialog, String sql) {
		PosSearchAdapter mat = new PosSearchAdapter(); 
		mat.execute(act, dialog, Global.con(), sql, Setting.isShowCode, "", nameField, -1,Setting.isShowImageCard);
		
		mat.setOnSetRow(new ArbDbAdapter.OnSetRow() {
			public void onSetRow(ArbDbClass.ArRow row) {
				try {
					clickGetRecord(-1, row.guid);
					closeDialogSearch();
				} catch (Exception e) {
					Global.addError("Acc118", e);
				}
			}
		});

		return mat;
	}

	/**
	 * Opens the quick-price list for a material's price GUID when the pattern uses quick prices
	 * and the GUID is not the zero GUID. The picked row's name is parsed as a number and becomes
	 * either the selected row's total or its unit price, depending on isQuickPriceTotal.
	 */
	private 
	void showPrices(String priceGUID, String imageGUID) {
		if (!posPatterns.isUseQuickPrice) return;
		if (priceGUID.equals("00000000-0000-0000-0000-000000000000")) return;

		try {
			String sql = " select * from Prices  where GUID = '" + priceGUID + "'";

			ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
			PosPricesAdapter adapter = new PosPricesAdapter();
			adapter.imageGUID = imageGUID;
			adapter.execute(null, searchTable.dialog, Global.conSync(), sql, true, "", "Name", -1, Setting.isShowImageCard);
			searchTable.execute(adapter);

			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				public void onSetRow(ArbDbClass.ArRow row) {
					try {
						if (Setting.isQuickPriceTotal) {
							detailsAdapter.setTotal(ArbConvert.StrToDouble(row.name));
						}else {
							detailsAdapter.setPrice(ArbConvert.StrToDouble(row.name));
						}
						searchTable.close();
					} catch (Exception e) {
						Global.addError("Acc118", e);
					}
				}
			});
		} catch (Exception e) {
			Global.addError("Acc118", e);
		}
	}

	public 
	void previewLatin(View view) {
		
	}
	public 
	void previewBill(View view) {
		
	}
	public 
	void printingLatin(View view) {
		
	}
	
	/**
	 * Lets the user pick a cancel note after the base hook. Notes tied to the material or its
	 * group take priority; without them, only notes tied to neither are listed. Nothing opens when
	 * no visible note qualifies.
	 */
	@Override
	public void showNotesCancel (String guidMat) {
		super.showNotesCancel(guidMat);
		
		try {
			if (Global.conSync().getCount("NotesCancel", "IsView = 1") == 0) return;
			
			String whereNotes = "";

			if (Global.conSync().getCount("NotesCancel",
					"IsView = 1 and (MaterialGUID = '" + guidMat + "' or GroupGUID in " +
							"(select GroupGUID from Materials where GUID = '" + guidMat + "'))") > 0) {
				whereNotes = "IsView = 1 and (MaterialGUID = '" + guidMat + "' or GroupGUID in " +
						"(select GroupGUID from Materials where GUID = '" + guidMat + "'))";
			}else {
				whereNotes = "IsView = 1" +
						" and MaterialGUID = '00000000-0000-0000-0000-000000000000' and GroupGUID = '00000000-0000-0000-0000-000000000000' ";
			}
			
			if (Global.conSync().getCount("NotesCancel", whereNotes) == 0) {
				return;
			}
                   
			String sql = " select GUID, Number, " +
					" '' as Code, " +
					Global.getFieldName() + " as Name, Color as Color from NotesCancel ";

            sql += " where " + whereNotes;
     
				
            sql += " order by Ord " ;
			
			ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
			PosNotesAdapter adapter = new PosNotesAdapter();
			adapter.execute(null, searchTable.dialog, Global.conSync(), sql, true, Const.defPath, "Name", -1, Setting.isShowImageCard);
			searchTable.execute(adapter);
			
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				public void onSetRow(ArbDbClass.ArRow draw) { 
					detailsAdapter.setNotesFull(draw.name);
					
					searchTable.close();
				}
			});
		} catch (Exception e) {
			Global.addError("Acc828", e);
		}
	}

	/**
	 * Position of the current price field in Const.itemsPriceField, or -1 when it is not found; it
	 * is passed to the branch-price lookup.
	 */
	public int getPriceFieldID () {
		String filed = getPriceField();
		
		for (int i = 0 ; i < Const.itemsPriceField.length ; i++) {
			if (Const.itemsPriceField[i].equals(filed)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Called only for the first line of a bill; it does nothing in this class.
	 */
	public
	void checkDateAdd() {
		
	}

	/**
	 * Gives the total/tax block zero width and the given layout weight, so the weight alone sets
	 * its share of the row; a weight of 5 is ignored and leaves the layout as it is.
	 */
	public 
	void setLayoutTotalTax (int weight) {
		if(weight == 5) return;
		
		try {
			LinearLayout layout_total_tax = (LinearLayout) findViewById(R.id.layout_total_tax);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.MATCH_PARENT);

			param.weight = weight;
			layout_total_tax.setLayoutParams(param);
		} catch (Exception e) {
			Global.addError("Acc947", e);
		}
	}
	
	public
	void clickPrintPos2(View arg0, boolean click1, boolean onlyPrintBarcode, boolean isFromEdit) {
		
	}
	/**
	 * Shows the payment layout only for pay type 0 with cash enabled, 1 with future enabled, or 2
	 * with bank enabled; every other case, and Catalogue mode, hides it.
	 */
	public
	void changePayment(int payType) {
		try {
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
				findViewById(R.id.layoutPayment).setVisibility(View.GONE);
		       	return;
			}

			if ((payType == 0) && posPatterns.isShowPaymentCash) {
				findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
	       	}else if ((payType == 1) && posPatterns.isShowPaymentFuture) {
				findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
			}else if ((payType == 2) && posPatterns.isShowPaymentBank) {
				findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
			}else {
	       		findViewById(R.id.layoutPayment).setVisibility(View.GONE);
	       	}
		} catch (Exception e) {
			Global.addError("Acc520", e);
		}
	}
	
	public
	void setTypeBillRow(int mode) {
		
	}
	public
	void setPaymentRow(int mode) {
		
	}
	/**
	 * Mode 0 applies the pattern's internal VAT to the rows; any other mode restores what the rows
	 * had before.
	 */
	public
	void updateInternalVat(int mode) {
		try {
			if (mode == 0) {
				detailsAdapter.setInternalVat(posPatterns.defInternalVatGUID);
			}else {
				detailsAdapter.restartInternalVat();
			}
		} catch (Exception e) {
			Global.addError("Acc907", e);
		}
	}
	
	/**
	 * Recomputes and shows the totals. Gross comes from the adapter. A discount is taken first (a
	 * rate applies to the gross), extra is added, then tax (a rate applies to the total after
	 * extra), and the payment is subtracted for the shown net. Example: gross 200, discount 10% →
	 * 180, default extra 5% → 189, tax 10% → 207.9, payment 50 → net 157.9.
	 */
	public
	void reloadTotal() {
		try {
			// Returns until loadFontTotal has bound textTitle, which stands in for the total views
			// being ready.
			if (textTitle == null) {
				return;
			}
			if (isRateTax) {
				butTax.setText("%");
			}else {
				butTax.setText("$");
			}

			if (isRateDisc) {
				butDiscount.setText("%");
			}else {
				butDiscount.setText("$");
			}

			if (isRateDiscTable) {
				butDiscTable.setText("%");
			}else {
				butDiscTable.setText("$");
			}

			double qty = detailsAdapter.getTotalQty();
			double total = detailsAdapter.getTotal();
			double discount = editDiscount.getDouble();
			double extra = editExtra.getDouble();
			double tax = editTax.getDouble();
			double payment = editPayment1.getDouble();
			double vat = detailsAdapter.getVatItems();

			// Item VAT is shown as a hint in the tax box only when the separate VAT field is off.
			if(vat != 0 && !posPatterns.isFieldVAT){
				editTax.setHint(ArbDbFormat.price(vat));
			}

			editVAT.setPrice(vat);

			// With positive VAT, the total label shows the total before VAT instead of the word
			// "total".
			if(vat > 0) textTotal.setText(ArbDbFormat.price(total - vat));
			else 		textTotal.setText(getLang(R.string.total));

			
			editTotal.setText(ArbDbFormat.price(total));
				
			if (total != 0) {
				if(isRateDisc) discount = total * discount / 100;
				total -= discount;
				
				// A non-zero default extra from the pattern replaces whatever the user typed and
				// locks the field; a rate default is taken from the total after discount.
				if (posPatterns.extraDefSetting !=0 ){
					if (posPatterns.isRateExtraSetting) {
						extra = (total * posPatterns.extraDefSetting / 100);
					}else {
						extra = posPatterns.extraDefSetting;
					}
					editExtra.setPrice(extra);
					editExtra.setReadOnly();
				}
				total += extra; 
				
				if (isRateTax) {
					tax = total * tax / 100;
				}

				total += tax;
				
				editNet.setText(ArbDbFormat.price(total - payment));
			}else {
				editNet.setText("");
			}

			// The title shows the amount after payment whenever the total is non-zero, and the
			// pattern name otherwise; Distribution mode appends the item quantity in a colored
			// HTML span.
			if (!isHoldTotal) {
				String posName = posPatterns.posName;
				if (total != 0) {
					posName = ArbDbFormat.price(total - payment);
				}
				
				if(qty != 0 && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
					posName += "<font color='#00FFFF'>  ( " + ArbDbFormat.qty(qty) + " ) </font>";
					textTitle.setText(Html.fromHtml(posName, null, null));
				}else{
					textTitle.setText(posName);
				}

				// The offline connection is signalled by a fixed title color.
				if (Global.isConOffline1) {
					textTitle.setTextColor(0xFFEE9797);
				}
			}
		} catch (Exception e) {
			Global.addError("Acc764", e);
		}
	}
	public
	void getRecordHistory(){
		
	}
	
	/**
	 * Shows a non-cancelable password dialog for the current user. OK checks the entry on a worker
	 * thread by encrypting it and counting matching Users rows. A connection failure, a wrong
	 * password or an error reopens the dialog through lockScreenInThreed, and Cancel closes every
	 * activity.
	 */
	public 
	void lockScreen() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		
		alertDlg.setTitle(getLang(R.string.lock_screen));
		alertDlg.setCancelable(false);

		final ArbEditText editText = new ArbEditText(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		params.setMargins(10, 10, 10, 10);
		editText.setLayoutParams(params);
		alertDlg.setView(editText);
				
		alertDlg.setPositiveButton(getLang(R.string.arb_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new Thread(){
					public void run(){
						try {
							if (!Global.isCheckConnect(POS.this)) {
								Global.showMes(R.string.meg_error_connecting_database);
								
								lockScreenInThreed();
								
								return;
							}

							String tempPass = editText.getStr().trim();
							
							tempPass = Global.encrypt(tempPass);

							String whereField = " GUID = '" + Global.userGUID + "' and " +
									" Password = '" + tempPass.trim() + "' ";
							
							int Count = Global.con().getCount("Users", whereField);
							if (Count == 0) {
								showMes(R.string.meg_sure_password);
								
								lockScreenInThreed();
							}
						} catch (Exception e) {
							Global.addError("Acc914", e);
							
							lockScreenInThreed();
						}
					}
				}.start();
			}
		});
		alertDlg.setNegativeButton(getLang(R.string.arb_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Global.act.closeAll();
			}
		});
		alertDlg.create().show();
	}
	
	/**
	 * The password check runs on a worker thread, so reopening the lock dialog is posted to the UI
	 * thread.
	 */
	private 
	void lockScreenInThreed() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					lockScreen();
				} catch (Exception e) {
					Global.addError("Acc743", e);
				}
			}
		});
	}
	
	/**
	 * Each of these dialog helpers builds its dialog with this activity and keeps no reference to
	 * it.
	 */
	public 
	void showPayment(double total, View view, boolean showFuture, boolean showCash, boolean showBank, boolean showCustomer, boolean showSaveCopy) { 
		new PaymentDialog(this, total, view, showFuture, showCash, showBank, showCustomer, showSaveCopy);
	}  
	
	public 
	void showTypeBill(double total, View view, boolean showTable, boolean showHost, boolean showGift, int paymentType) {
		new TypeBillDialog(this, total, view, showTable, showHost, showGift, paymentType);
	}
	
	public
	void showCalculator(double field, View view, boolean isEnableX, boolean isEnablePer, boolean isEnableOne) {
		new CalculatorDialog(this, field, view, isEnableX, isEnablePer, isEnableOne);
	}
	
	/**
	 * Stores this screen in PosMenu.posMain before starting the menu activity, which receives the
	 * same pattern GUID.
	 */
	public 
	void showCatalogue() {
		try {
			PosMenu.posMain = this;
			
			Intent i = new Intent(this, PosMenu.class);
			i.putExtra("PatternsGUID", posPatternsGUID);
			startActivity(i);
		} catch (Exception e) {
			Global.addError("Acc743", e);
		}
	}
	
	/**
	 * Shows the cost, profit and profit ratio of the current items. It needs at least one row and
	 * stops in demo mode. On a worker thread it checks the connection, gets the cost at
	 * getDateBill from the adapter and compares it with the net field. Net 150 against cost 100
	 * shows profit 50 and ratio 50%; the ratio is left out when the cost is 0. The wait dialog is
	 * closed in finally.
	 */
	public 
	void showCostBill(){
		if(detailsAdapter.getTotalRows() == 0){
			Global.showMes(R.string.no_material);
			return;
		}

		if(Global.act.isDemoActivity()) return;
		
		showDialogWait(null, R.string.loading_please_wait);

		new Thread() {
			@Override
			public void run() { 
				try {
					if(Global.isCheckConnect(POS.this)){
						String dateBills = getDateBill();
						double cost, total;

						cost = detailsAdapter.getCostBill(dateBills);
						total = editNet.getDouble();

						String mes = getLang(R.string.mes_cost_items_invoice) + ": " + ArbDbFormat.price(cost);
						mes += "\n"; mes += "\n";
						mes += getLang(R.string.total_bill) + ": " + ArbDbFormat.price(total);
						mes += "\n"; mes += "\n";
						mes += getLang(R.string.profit) + ": " + ArbDbFormat.price(total - cost);
						
						if(cost != 0){
							mes += "\n"; mes += "\n";
							mes += getLang(R.string.profit_ratio) + ": " + ArbDbFormat.price((total - cost) * 100 / cost) + "%";	
						}
						
						showMesDialog(mes);
					}else{
						Global.showMes(R.string.meg_error_connecting_database);
					}
				} catch (Exception e) {
					Global.addError("Acc259", e);
				}finally {
					closeDialogWait(null);
				}
			}
		 }.start();
	}

	public
	void changeStylePos() {
		
	}

	public
	void closeDialogCust (String guidCust) {
		
	}
	
	/**
	 * Returns a fixed date string that showCostBill passes to the cost lookup.
	 */
	public
	String getDateBill() {
		return "2050-01-01";
	}

	@Override
	public
	double getNumberCal(){
		return 0;
	}

	@Override
	public
	void loadExtras() {
		
	}
	
	@Override
	public
	void reloadMats (String guid) {
		
	}
	
	// -9.999999E06 means no separate warehouse quantity: it is read with the material
	public
	double getWarehouseQty (String guidMat) {
		return -9.999999E06;
	}
	
	/**
	 * Opens the cash drawer through the global printer helper for the current user.
	 */
	public 
	void openCashDrawerNew() {
		Global.printerGlobal.openCashDrawer(this, Global.userGUID);
	}
	
	/**
	 * Returns whereField as built by reloadSettingPos, after the base hook runs.
	 */
	@Override
	public
	String getwhereAdapter() {
		super.getwhereAdapter();
		return whereField;
	}
	
	
	/**
	 * In Account or POS mode only, shows the web customer and web order buttons the user may see
	 * on a web-managed setup. Enabling orders also starts polling, the first check after half the
	 * normal interval.
	 */
	public 
	void startWebOrders () {
		if ((TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account) && (TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS)) {
			return;
		}
    	
		try {
			butWebBills = (Button) findViewById(R.id.butWebBills);
			butWebCustomers = (Button) findViewById(R.id.butWebCustomers);

			if (User.isView("register_customers") && Setting.isManagerWeb()) {
				findViewById(R.id.layoutWebCustomers).setVisibility(View.VISIBLE);
			}
			if (User.isView("register_order") && Setting.isManagerWeb()) {
				findViewById(R.id.layoutWebBills).setVisibility(View.VISIBLE);
				isEnableOrderWeb = true;
				Global.addMes("isEnableOrderWeb: true");

				checkOrderWebTime(Const.checkWebServer / 2);
			}
		}catch (Exception e) {
			Global.addError("Acc555", e);
		}
    }

	/**
	 * Opens the web customer import screen.
	 */
	public
	void clickWebCustomers (View view) {
		try {
			startActivity(new Intent(this, ImportCustomersWeb.class));
		} catch (Exception e) {
			Global.addError("Acc555", e);
		}
	}

    /**
     * Disables the pressed button, resets both labels to their plain text, and runs the web order
     * import on a new thread with the button passed along.
     */
    public
    void clickWebBills (final View v) {
    	try {
			v.setEnabled(false);
			butWebBills.setText(getLang(R.string.record_web_bills) );
			butWebCustomers.setText(getLang(R.string.web_customers_record));
			new Thread() {
				@Override
				public void run() {
					try {
						new ImportOrdersWeb(POS.this, true, v);
					} catch (Exception e) {
						Global.addError("Acc913", e);
					}
				}
			}.start();
		}catch (Exception e) {
			Global.addError("Acc555", e);
		}
    }

	/**
	 * Schedules one check after delayMils on a one-shot Timer that cancels itself when it fires.
	 * The check runs through a Handler created on the calling thread and then schedules the next
	 * one at the full interval. The chain stops once isEnableOrderWeb is false, which quit sets.
	 */
	private void checkOrderWebTime (int delayMils) {
		if (!isEnableOrderWeb) {
			return;
		}

		final Handler handler = new Handler();
		final Timer timer = new Timer();
		TimerTask delayedThreadStartTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (isEnableOrderWeb) {
								checkOrderWeb();
								checkOrderWebTime(Const.checkWebServer);
							}
						} catch (Exception e) {
							Global.addError("Acc1014", e);
						}
					}
				});
			}
		};
		timer.schedule(delayedThreadStartTask, delayMils);
	}
	
	/**
	 * Restarts the global screen after the base starts a new bill; failures are only logged.
	 */
	@Override
	public void clickNewRow() {
		super.clickNewRow();

		try {
			Global.act.restartScreen();
		} catch (Exception e) {
			Global.addError("Acc1018", e);
		}
	}

	/**
	 * Resets the address, amount paid, editor, tax hint and customer display after the base clears
	 * the bill.
	 */
	@Override
	public 
	void clearRow() {
		super.clearRow();

		try {
			addressID = 0;
			amountPaid = 0;
			if (editEditor != null) {
				editEditor.setGUID(Global.userGUID);
			}
			editTax.setHint("");

			Global.act.sendCustomer1(-1, "");

		} catch (Exception e) {
			Global.addError("Acc1022", e);
		}
	}

	/**
	 * Remembers the web bill and shows the delivery-state layout only for a GUID other than the
	 * zero GUID.
	 */
	public
	void setStateBill(String billGUID) {
		try {
			billWebGUID = billGUID;
			if (billWebGUID.equals("00000000-0000-0000-0000-000000000000")) {
				findViewById(R.id.layoutWebDelivery).setVisibility(View.GONE);
			}else {
				findViewById(R.id.layoutWebDelivery).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Global.addError("Acc1020", e);
		}
	}

	public 
	void clickWebDelivery (View view) {
		try {
			showStateWeb();
		} catch (Exception e) {
			Global.addError("Acc555", e);
		}
	}
	
	/**
	 * Builds the web order-state dialog; the buttons carry state codes -1, 3 and 4, and the send
	 * image carries 5, which sends the typed message as a note.
	 */
	private 
	void showStateWeb () {
		try {
			dialogStateWeb = new Dialog(this);
			dialogStateWeb.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogStateWeb.setContentView(R.layout.state_web);

			Global.setLayoutLang(dialogStateWeb, R.id.layout_main);
			Global.setColorLayout(null, dialogStateWeb, R.id.layout_main, true);
			((TextView)dialogStateWeb.findViewById(R.id.textTitle)).setText(getLang(R.string.order_status));

			Button button;

			button = (Button)dialogStateWeb.findViewById(R.id.butCancelling);
			button.setTag(Integer.valueOf(-1));
			button.setOnClickListener(new state_web_clicker());
			
			button = (Button)dialogStateWeb.findViewById(R.id.butSend);
			button.setTag(Integer.valueOf(3));
			button.setOnClickListener(new state_web_clicker());
			
			button = (Button)dialogStateWeb.findViewById(R.id.butDelivery);
			button.setTag(Integer.valueOf(4));
			button.setOnClickListener(new state_web_clicker());
			
			ImageView buttonImage = (ImageView)dialogStateWeb.findViewById(R.id.imageSend);
			buttonImage.setTag(Integer.valueOf(5));
			buttonImage.setOnClickListener(new state_web_clicker());

			dialogStateWeb.setCanceledOnTouchOutside(true);
			dialogStateWeb.show();
		} catch (Exception e) {
			Global.addError("Acc749", e);
		}
		
	}
	/**
	 * Sends the tagged state with its message; for code 5 only a non-empty message is sent. The
	 * dialog closes after any press.
	 */
	private class state_web_clicker implements View.OnClickListener{
        public  
        void onClick(View view){
            try {
            	int state = (Integer) view.getTag();
            	if (state == -1) {
					setStateBill(billWebGUID, state, R.string.cancelling_order);
				}else if (state == 3) {
					setStateBill(billWebGUID, state, R.string.send_order);
	            }else if (state == 4) {
					setStateBill(billWebGUID, state, R.string.order_delivery);
	            }else if (state == 5) {
					String stateText = ((ArbDBEditText)dialogStateWeb.findViewById(R.id.editMessage)).getStr();
					if (!stateText.equals("")) {
						setStateBill(billWebGUID, stateText);
					}
				}
            	dialogStateWeb.dismiss();
            } catch (Exception e) {
            	Global.addError("Acc729", e);
            }
        }
    }

	/**
	 * Request 6 is a product barcode scan, which is put into the box and searched; request 10 is a
	 * customer scan, and only a 36-character result reaches closeDialogCust. A cancelled scan
	 * shows a notice in both cases.
	 */
	@Override
	public
	void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			if (requestCode == 6) {
		        if (resultCode == RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT").trim();
					setBarcode(contents);
					searchBarcode(contents);
		        } else if (resultCode == RESULT_CANCELED) {
		        	showMes(getLang(R.string.cancel_barcode));
		        }
			}else if (requestCode == 10) {
		        if (resultCode == RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT").trim();

					if (contents.length() == 36) {
						Global.addMes("custGUID: " + contents);
						closeDialogCust(contents);
					}
		        } else if (resultCode == RESULT_CANCELED) {
		        	showMes(getLang(R.string.cancel_barcode));
		        }
			}
		} catch (Exception e) {
			Global.addError("Acc347", e);
		}
	}

	/**
	 * Stores the paid amount that the next insert or update writes to Paid.
	 */
	public
	void setAmountPaid(double paid){
		amountPaid = paid;

		Global.addMes("amountPaid: " + Double.toString(amountPaid));
	}

	/**
	 * Adds a material found from a scanned or typed code and returns true on success. The code is
	 * first passed through funGetBarcodeMat, keeping the raw text when that returns empty. It then
	 * tries the five barcode columns, then code, name or Latin name ignoring case, then composite
	 * barcodes. With the warehouse-hide setting, only materials with positive stock match.
	 */
	private
	boolean searchBarcode(String barcode){
		try {
			String tempBarcode = ArbDbMaterials.funGetBarcodeMat(barcode);
			if(tempBarcode.equals("")) tempBarcode = barcode;
			
			String whereWarehouse = "";
			if (Setting.isMatWarehouseHide) {
				whereWarehouse = " and (Qty > 0) ";
			}
		
			barcode = tempBarcode.trim();
	    	if (!barcode.equals("")) {
	    		String mat = "";
	    		String barcodeSql = barcode.replace("'", "''");
	    		
	    		String whereField = "(IsView = 1) and (IsViewPos = 1) and (Barcode = '" + barcodeSql + "' or Barcode2 = '" + barcodeSql +
	    				"' or Barcode3 = '" + barcodeSql + "' or Barcode4 = '" + barcodeSql + "' or Barcode5 = '" + barcodeSql + "') " + whereWarehouse;
	    		mat = Global.conSync().getValueGuid("Materials", "GUID", whereField);

	    		if (!mat.equals("00000000-0000-0000-0000-000000000000")) {
	    			// The pending number quantity is used, with 0 treated as 1.
	    			double qty = getNumberCul();
					if (qty == 0) {
						qty = 1;
					}
					
					// The matched barcode goes with the item so addMaterial picks the unit that
					// owns it.
					addMaterial(mat, qty, 0, barcode, false);

					editBarcode.setText("");
					clearNumberCul();
					
					return true;
	            }else {
					whereField = "(IsView = 1) and (IsViewPos = 1) and (UPPER(Code) = '" + barcodeSql.toUpperCase() + "' or UPPER(Name) = '" + barcodeSql.toUpperCase() + "' or UPPER(LatinName) = '" + barcodeSql.toUpperCase() + "')" + whereWarehouse;
					mat = Global.conSync().getValueGuid("Materials", "GUID", whereField);
					 
					if (!mat.equals("00000000-0000-0000-0000-000000000000")) { 
						double qty = getNumberCul();
						if (qty == 0) {
							qty = 1;
	        			} 
						// A match by code or name passes an empty barcode, so the material's
						// default unit is used.
						addMaterial(mat, qty, 0, "", false);
						
						editBarcode.setText("");
						clearNumberCul();
						
						return true;
					}
					
					if (searchCompositeBarcode(barcode)) {
						return true;
					}
	    			
					// When nothing matches, the text is selected so the next scan replaces it.
					editBarcode.selectAll();
	            }
			} 
		} catch (Exception e) {
			Global.addError("Acc401", e);
		}
		return false;
	}
	
	/**
	 * Decodes a composite barcode into code, quantity and price text and applies it. Demo mode and
	 * a barcode code of 0 disable it. The material is looked up by getCodeCal first and then by
	 * the decoded code. The price text is scaled by decimalNumberPrice: "1250" with setting 2
	 * gives 12.5.
	 */
	private
	boolean searchCompositeBarcode (String barcode) {
		try {
			if (ArbDbSecurity.isDemo()) 			return false;
			if (Setting.barcodeCode == 0) 			return false;
			
			ArbDbClass.BarcodeBalance barcodeBalance = Global.getBarcodeBalance(barcode);
			String code = barcodeBalance.code;
			if (code.equals("")) return false;
			
			String mat = "00000000-0000-0000-0000-000000000000";
			String codeCal = getCodeCal();
			
			if (!codeCal.equals("")) mat = Global.conSync().getValueGuid("Materials", "GUID", "Code = '" + codeCal + "'");
			
			if (mat.equals("00000000-0000-0000-0000-000000000000")) {
				mat = Global.conSync().getValueGuid("Materials", "GUID", "Code = '" + code + "'");
			}
			
			if (!mat.equals("00000000-0000-0000-0000-000000000000")) {
				double qty = 1;
				double price = 0;
				
				if (!barcodeBalance.qty.equals("")) {
					qty = ArbConvert.StrToDouble(barcodeBalance.qty);
				}
				
				if (!barcodeBalance.price.equals("")) {
					price = ArbConvert.StrToDouble(barcodeBalance.price);
					if (Setting.decimalNumberPrice == 1) {
						price /= 10;
					}else if (Setting.decimalNumberPrice == 2) {
						price /= 100;
					}else if (Setting.decimalNumberPrice == 3) {
						price /= 1000;
					}
				}
				
				// addMaterial turns a price with quantity 1 into a quantity at the unit price.
				addMaterial(mat, qty, price, "", false);
				
				editBarcode.setText("");
				clearNumberCul();
				
				// With no material and the grid option on, the values go to the selected row
				// instead: price 12.5 against an old price of 2.5 sets quantity 5, and any other
				// non-zero price sets the row price.
				return true;
			}else if (isBacodeGrid) {
				if (detailsAdapter.selectRow == -1) return false; 

				double qty = 1;
				double price = 0;

				if (!barcodeBalance.qty.equals("")) {
					qty = ArbConvert.StrToDouble(barcodeBalance.qty);
				}

				if (!barcodeBalance.price.equals("")) {
					price = ArbConvert.StrToDouble(barcodeBalance.price);

					if (Setting.decimalNumberPrice == 1) {
						price /= 10;
					}else if (Setting.decimalNumberPrice == 2) {
						price /= 100;
					}else if (Setting.decimalNumberPrice == 3) {
						price /= 1000;
					}
				}

				double priceOld = detailsAdapter.row[detailsAdapter.selectRow].price;
				
				if ((price != 0) && (qty == 1) && (priceOld != 0)) {
					qty = price / priceOld;
					price = priceOld;
					
					detailsAdapter.setQty(qty);
				}else if (price != 0) {
					detailsAdapter.setPrice(price);
				}
				
				editBarcode.setText("");
				clearNumberCul();
				
				return true;
			}
		} catch (Exception e) {
			Global.addError("Acc107", e);
		}
		return false;
	}

	/**
	 * The scan icon opens the barcode scanner for this activity.
	 */
	private class barcode_click implements View.OnClickListener{
        public  
        void onClick(View view){ 
        	Global.openBarcode(POS.this);
        }
    }
	
	/**
	 * Returns 1 in this class, so barcode adds use quantity 1.
	 */
	public double getNumberCul() {
		return 1;
	}
	
	public void clearNumberCul() {
		
	}
	
	public 
	String getCodeCal() {
		return "";
	}

	/**
	 * Consumes only the Enter key-down: it searches the trimmed box text and then refocuses the
	 * box. Every other key returns false so normal editing continues.
	 */
	private class barcode_enter implements View.OnKeyListener{
        public  
        boolean onKey(View view, int keyCode, KeyEvent event) {
            try {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						
							String contents = editBarcode.getStr().trim();
							searchBarcode(contents);
							setFocusBarcode();
							
							return true;
					}
				}
            }catch (Exception e) {
            	Global.addError("Acc294", e);
            }
            return false;
        }
    }

	/**
	 * These wrappers forward text to the customer display and only log failures, so a display
	 * error never stops a sale.
	 */
	public
	void sendCustomerLCD(String text) {
		try {
			CustomerScreen.sendText(text);
		}catch (Exception e) {
			Global.addError("Acc056", e);
		}
	}

	public
	void sendCustomerLCD(String text1, String text2){
		try {
			CustomerScreen.sendText(text1, text2);
		} catch (Exception e) {
			Global.addError("Acc108", e);
		}
	}

	/**
	 * The third argument passed on is always the zero GUID, not the material parameter.
	 */
	public
	void sendCustomerLCD(String text1, String text2, String material){
		try {
			CustomerScreen.sendText(text1, text2, "00000000-0000-0000-0000-000000000000");
		} catch (Exception e) {
			Global.addError("Acc108", e);
		}
	}

	/**
	 * Opens the customer presentation once per activity, only when the configured customer screen
	 * is secondaryScreen1 and the API level is at least 17, where DisplayManager appeared. One
	 * PosCustomer is shown on each presentation display, and the result is true when at least one
	 * was found.
	 */
	private
	boolean showCutomerScreen(){
		if(Setting.indexCustScreen != Const.secondaryScreen1) return false;
		if(!isStartCutomerScreen) return false;
		isStartCutomerScreen = false;

		try {
			if (Build.VERSION.SDK_INT < 17) {
				return false;
			}

			boolean isDog = false;
			DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
			Display[] presDisps = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

			PosCustomer posCustomer;
			for (Display display : presDisps) {

				addMes("---------------------CutomerScreen");
				addMes(display.getName());
				addMes("-------------------------------");
				posCustomer = new PosCustomer(this, display);
				posCustomer.show();

				isDog = true;
            }

			if (isDog) {
				return true;
			}
		}catch (Exception e) {
			Global.addError("Acc283", e);
		}
		return false;
	}

	/**
	 * Dismisses the global customer presentation only after a start attempt was made and only for
	 * the secondary-screen setting.
	 */
	private
	void closeCutomerScreen(){
		try {
			if (Setting.indexCustScreen != Const.secondaryScreen1) return;
			if (isStartCutomerScreen) return;
			if(Global.posCustomer != null){
				Global.posCustomer.dismiss();
				Global.posCustomer = null;
				Global.addMes("posCustomer: Close");
			}
		}catch (Exception e) {
			Global.addError("Acc285", e);
		}
	}
    /**
     * Gates web polling; startWebOrders sets it, and quit clears it to end the timer chain.
     */
    private boolean isEnableOrderWeb = false;   
    /**
     * Stays true until showCutomerScreen runs once, so the presentation is opened at most once.
     */
    private boolean isStartCutomerScreen = true;

	/**
	 * Stops web polling, resets the customer display and closes the presentation before the base
	 * quits.
	 */
	@Override
	public boolean quit() {
		try {
			if (isEnableOrderWeb) {
				Global.addMes("isEnableOrderWeb: false");
				isEnableOrderWeb = false;
			}
			CustomerScreen.startDisplay();
			closeCutomerScreen();

		} catch (Exception e) {
			Global.addError("Acc556", e);
		}
		return super.quit();
	}

	/**
	 * Updates a web bill's state on a worker thread and shows the given message when it succeeds;
	 * the zero GUID is ignored.
	 */
	public 
	void setStateBill(final String guid, final int state, final int mesID) {
		if (guid.equals("00000000-0000-0000-0000-000000000000")) {
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				try {
					if (setStateBill(guid, state)) {
						Global.showMes(mesID);
					}
				} catch (Exception e) {
					Global.addError("Acc259", e);
				}
			}
		}.start();
	}
	/**
	 * Sends a free-text note to a web bill on a worker thread and shows that text when it
	 * succeeds; the zero GUID is ignored.
	 */
	public 
	void setStateBill(final String guid, final String stateText) {
		if (guid.equals("00000000-0000-0000-0000-000000000000")) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					if (setStateBillNotes(guid, stateText)) {
						Global.showMes(stateText);
					}
				} catch (Exception e) {
					Global.addError("Acc259", e);
				}
			}
		}.start();
	}
	
	/**
	 * Opens the shop connection and sets the State of the matching statebill rows, returning false
	 * after logging any failure.
	 */
	public
	boolean setStateBill(String billGUID, int stateBill) {
		try {
			Global.openConnectionShop();
			
			String sql = " update statebill set State = " + Integer.toString(stateBill) + 
					" where BillGUID = '" + billGUID + "' ";
			Global.conShop.execSQL(sql);
			
			return true;
		}catch (Exception e) {
			Global.addError("Acc143", e);
		}
		return false;
	}
	
	public
	boolean setStateBillNotes(String billGUID, String notes) {
		try {
			Global.openConnectionShop();
			
			// Quotes in the note are doubled before it goes into the SQL text.
			String sql = " update statebill set Notes = '" + String.valueOf(notes).replace("'", "''") + "' " +
					"where BillGUID = '" + billGUID + "'";
			Global.conShop.execSQL(sql);
			return true;
		}catch (Exception e) {
			Global.addError("Acc143", e);
		}
		return false;
	}
    
	/**
	 * Plays the notification sound once and releases the player when playback ends.
	 */
	private
	void playSms() {
		MediaPlayer player = MediaPlayer.create(POS.this, R.raw.sms);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

    /**
     * On a worker thread, counts enabled web orders and registration rows on the shop connection,
     * then updates both button labels on the UI thread. Each non-zero count appends the number and
     * plays the sound, so both counts non-zero play it twice.
     */
    private 
	void checkOrderWeb () {
		new Thread() {
			@Override
			public void run() {
				try {
					if (!isEnableOrderWeb) {
						return;
					}
					
					Global.openConnectionShop();
					
					final int statBills = Global.conShop.getCount("orders", "IsEnable=1");
					final int statCustomers = Global.conShop.getCount("register");
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								if (statBills > 0) {
									butWebBills.setText(getLang(R.string.record_web_bills) + ": " +  Integer.toString(statBills));
									
									playSms();
								}else { 
									butWebBills.setText(getLang(R.string.record_web_bills));
								}
								
								if (statCustomers > 0) {
									butWebCustomers.setText(getLang(R.string.web_customers_record) + ": " +  Integer.toString(statCustomers));
									
									playSms();
								}else {
									butWebCustomers.setText(getLang(R.string.web_customers_record));
								}
							} catch (Exception e) {
								Global.addError("Acc1021", e);
							}
						}
					});
				} catch (Exception e) {
					Global.addError("Acc556", e);
				}
			}
		}.start();
	}
}
