/*
 * An inventory settlement screen that lists materials filtered by group, store, date and unit, and
 * posts stock-in or stock-out bills to correct each store's quantities. Filter changes and refresh
 * call execute, which builds a ListMaterialsAdapter on a worker thread behind a progress dialog
 * and then hands it to execute2 on the UI thread to attach it and reposition a row. When a row's
 * balance is set, the adapter calls back into setBalance, which appends a line to that store's
 * BillLast accumulator, rebuilds the store's in or out bill and reloads the list. startBalance
 * fills billLast from the Stores table in onCreate, so the accumulators exist before any balance
 * is posted. A long press on refresh posts every listed row through clearAllMaterials, and
 * printing renders the current adapter to bitmaps off the UI thread.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbMaterials;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ListMaterials extends ArbDbStyleActivity {

	private ListView listView;
	/**
	 * Replaced on each execute call, on a worker thread; search, printing, barcode lookup and
	 * clearAllMaterials all use whichever adapter was built last.
	 */
	private ListMaterialsAdapter adapter;
	public GroupsEdit editGroups;
	public StoresEdit editStores;
	public CalendarEdit editDate;

	/**
	 * The 10 passed to its execute call matches the request code that onActivityResult handles for
	 * scan results.
	 */
	private ArbDbBarcodeEdit editSearch;
	private UnitySpinner spinnerUntiy ;
	/**
	 * Lets execute2 attach the search TextWatcher only once. execute2 runs after every reload, and
	 * without this flag each reload would add another watcher, so searchEdit would run several
	 * times per keystroke.
	 */
	private boolean searchWatcherAdded = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_materials);

		try{
			// Language and colours are applied to the root layout before any listener is wired.
			Global.setLayoutLang(this, R.id.layout_main);
			
			Global.setColorLayout(ListMaterials.this, R.id.layout_main, true);

			ImageView item = (ImageView) findViewById(R.id.imageMenu);
			item.setOnClickListener(new close_click());

			item = (ImageView) findViewById(R.id.imageRefresh);
			item.setOnClickListener(new refresh_click());
			item.setOnLongClickListener(new refresh_long_click()) ;
			
			LinearLayout itemPrint = (LinearLayout) findViewById(R.id.layoutPrintTitle);
			itemPrint.setOnClickListener(new print_click());
			itemPrint.setVisibility(View.VISIBLE);
			
			item = (ImageView) findViewById(R.id.imageFavorites);
			item.setOnClickListener(new fav_clicker());
			item.setOnLongClickListener(new fav_delete_clicker());
			
			// The favorites bar is shown only in Account and Business1 modes.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
					||
					TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
					) {
				findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
			}

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			// Each custom edit is bound to this activity through execute before the listeners
			// below or the first execute read its value.
			editDate.execute(this);
			
			editSearch = (ArbDbBarcodeEdit) findViewById(R.id.editArbSearch);
			editSearch.execute(this, 10);

			editGroups = (GroupsEdit) findViewById(R.id.editGroups);
			editGroups.execute(this);
			
			editStores = (StoresEdit) findViewById(R.id.editStores);
			editStores.execute(this);
			
			listView = (ListView) findViewById(R.id.listTree);
			
			TextView itemTitle = (TextView) findViewById(R.id.textTitle);
			itemTitle.setText(getLang(R.string.inventory_settlement));
			itemTitle.setOnClickListener(new clear_mes_click());
			itemTitle.setOnLongClickListener(new processor_click());

			spinnerUntiy = (UnitySpinner) findViewById(R.id.spinnerUntis);
			spinnerUntiy.execute(this);

			// Simplified mode hides the unit choice and Distribution mode hides the store choice.
			// The hidden controls still supply their values to execute.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
				spinnerUntiy.setVisibility(View.GONE);
			}
			
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
				editStores.setVisibility(View.GONE);
			}
			
			editSearch.setOnEditorActionListener(new edit_search());

			// Changing the unit reloads the list with pos -1, so no row is repositioned
			// afterwards.
			spinnerUntiy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { execute(-1); }
			    @Override
			    public void onNothingSelected(AdapterView<?> parent) {}
			});

			editDate.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					execute(-1);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
			
			// Uses the guid from the callback together with the store control's getGUID, whereas
			// execute(int) reads getReportGUID from both controls.
			editGroups.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String txt) {
					execute(-1, guid, editStores.getGUID(), editDate.getDate());
				}
			}) ;
			
			editStores.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String txt) {
					execute(-1, editGroups.getGUID(), guid, editDate.getDate());
				}
			}) ;

			// Loads the list first. startBalance then runs synchronously on the UI thread while
			// the adapter is being built on the worker.
			execute(-1);

			startBalance();
			
		}
		catch (Exception e)
		{
			Global.addError("Acc800", e);
		}
	}

	/**
	 * Posts a settlement for every loaded row, using the row's own qty as the difference. For
	 * example, a row with qty 5 becomes a stock-out line of 5 times its fact, and a row with qty
	 * -2 becomes a stock-in line. reExecute is false, so the list is not reloaded for each row;
	 * one reload with pos 0 follows the loop on the UI thread. Rows with qty 0 are skipped inside
	 * setBalance.
	 */
	public void clearAllMaterials() {

		final ProgressDialog myProgressDialog = ProgressDialog.show(this, "",
				getLang(R.string.loading_please_wait), true);

		new Thread() {
			public void run() {
				int i = 0;
				try {
					for (i = 0; i < adapter.rowCount; i++) {
						Global.addMes("clearAllMaterials:" + Integer.toString(i));
						setBalance(
								adapter.rows[i].qty, adapter.rows[i], 
								i, adapter.rows[i].unityID, adapter.rows[i].fact, false);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							execute(0);
						}
					});
				} catch (Exception e) {
					Global.addError("Acc346", e);
				} finally {
					// Runs in finally, so the dialog closes whether or not the loop fails partway.
					myProgressDialog.cancel();
				}
			}
		}.start();

	}

	/**
	 * Reads the current group, store and date filters. A pos of -1 means no row is repositioned
	 * after loading.
	 */
	public void execute(final int pos) {
		execute(pos, editGroups.getReportGUID(), 
				editStores.getReportGUID(),
				editDate.getDate());
	}
	
	/**
	 * The adapter is constructed on the worker thread. Only attaching it and positioning the row
	 * happen in execute2 on the UI thread, because Android views may only be touched there.
	 */
	public void execute(final int pos, final String groupsGUID, final String storeGUID,
			final String date) {

		final ProgressDialog myProgressDialog = ProgressDialog.show(this, "",
				getLang(R.string.loading_please_wait), true);

		new Thread() {
			public void run() {
				try {
					
					adapter = new ListMaterialsAdapter(ListMaterials.this, listView,
							 groupsGUID,
							storeGUID, getUnity(), date);
					// Balance changes made in the list come back here with reExecute true, so each
					// posted row reloads the list and returns to that row's position.
					adapter.setOnSetBalance(new ListMaterialsAdapter.OnSetBalance() {
						@Override
						public void onSetBalance(double qty,
								ListMaterialsAdapter.TListRow row,
								int pos, int unity, double fact) {
							ListMaterials.this.setBalance(qty, row, pos, unity, fact, true);
						}
					}) ;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							execute2(pos);
						}
					});
				} catch (Exception e) {
					// If building the adapter throws, execute2 is never called and the list keeps
					// its previous adapter.
					Global.addError("Acc346", e);
				} finally {
					myProgressDialog.cancel();
				}
			}
		}.start();

	}

	public void execute2(int pos){
		try{
			
		    listView.setAdapter(adapter);

			if (!searchWatcherAdded) {
			searchWatcherAdded = true;
			editSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					searchEdit() ;
				}
		
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
		
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
			}

			// Only -1 skips repositioning. The 0 from clearAllMaterials and the row position from
			// setBalance are both passed to setPosRow.
			if (pos != -1) {
				adapter.setPosRow(pos);
			} 
		} catch (Exception e) {
			Global.addError("Acc802", e);
		}

	}
	
	/**
	 * Filters the current adapter with the trimmed search text.
	 */
	private boolean searchEdit() {
		return adapter.setSearch(editSearch.getText().toString().trim());
	}
	
	/**
	 * Index 0 maps to the column expression "Materials.DefUnit". Other indices shift down by one
	 * and are passed as a number string; for example, index 1 gives "0" and index 3 gives "2".
	 */
	private String getUnity() {
		String ret ;
		int pos;
		pos = spinnerUntiy.getIndex();
		if (pos == 0) {
			ret = "Materials.DefUnit";
		}
		else {
			pos--;
			ret = Integer.toString(pos); 
		}
		return ret;
	}

	
	/**
	 * Per-store accumulator holding one pending stock-in bill and one stock-out bill. Each has a
	 * guid fixed at creation, an AppBills builder, an item array, and the index of the last filled
	 * slot, which is -1 while empty.
	 */
	public class BillLast {
		public String storeGUID = ("00000000-0000-0000-0000-000000000000") ; 
		private String guidBillsIn;
		private AppBills billsIn;
		ArbDbClass.BillItems[] billItemsIn;
		private int indexItemsIn;

		private String guidBillsOut;
		private AppBills billsOut;
		ArbDbClass.BillItems[] billItemsOut;
		private int indexItemsOut;
		
	}
	/**
	 * Holds one entry per Stores row, in cursor order. It is null until startBalance runs; in that
	 * case getBillLast's loop throws, logs Acc768 and returns null.
	 */
	public BillLast[] billLast ;
	
	private void startBalance() {
		ArbDbCursor c = null;
		try {
			c = Global.conSync().rawQuery(" select GUID from Stores ");
			// The array is sized from the cursor's row count before it is filled, so i never
			// passes its end.
			billLast = new BillLast[c.getCountRow()];
			c.moveToFirst();
			int i = -1 ;
			while(!c.isAfterLast()) {
				i++ ;
				billLast[i] = new BillLast() ;
				billLast[i].storeGUID = c.getGuid("GUID") ;
				billLast[i].indexItemsIn = -1;
				// Bill guids are created once here, so every bill posted for a store while this
				// activity lives reuses the same two guids.
				billLast[i].guidBillsIn = Global.newGuid();
				billLast[i].billsIn = new AppBills();
				billLast[i].billItemsIn = new ArbDbClass.BillItems[1000];
				for(int j = 0; j < billLast[i].billItemsIn.length; j++) {
					billLast[i].billItemsIn[j] = null;
				}
				billLast[i].indexItemsOut = -1;
				billLast[i].guidBillsOut = Global.newGuid();
				billLast[i].billsOut = new AppBills();
				billLast[i].billItemsOut = new ArbDbClass.BillItems[1000];
				for(int j = 0; j < billLast[i].billItemsOut.length; j++) {
					billLast[i].billItemsOut[j] = null;
				}
				
				c.moveToNext();
			}
			
		}catch (Exception e) {
			Global.addError("Acc767", e);
		} finally {
			// The cursor is closed even when reading a row fails.
			if (c != null) {
				c.close();
			}
		}
	}
	/**
	 * Linear search by store guid. Null means no matching store, and setBalance then returns
	 * without posting.
	 */
	private BillLast getBillLast(String storeGUID) {
		try {
			for(int i = 0; i < billLast.length; i++) {
				if (billLast[i].storeGUID.equals(storeGUID)) {
					return billLast[i];
				}
			}
		}catch (Exception e) {
			Global.addError("Acc768", e);
		}
		return null ;
	}
	

	
	/**
	 * qty is the difference to post, and its sign chooses the bill type. unity and fact describe
	 * the row's unit. reExecute decides whether the list reloads at pos afterwards.
	 */
	public void setBalance(double qty, 
			ListMaterialsAdapter.TListRow row,
			int pos,
			int unity,
			double fact,
			boolean reExecute) {
		try {
			Global.addMes("setBalance:00");
			// If either the stock-in or stock-out pattern setting still holds the zero guid, the
			// user is asked to check settings and nothing is posted for either direction.
			if ( Setting.patternsStoreIn.equals("00000000-0000-0000-0000-000000000000")
			||
				Setting.patternsStoreOut.equals("00000000-0000-0000-0000-000000000000")
				) {
				Global.showMes(R.string.mes_please_check_the_settings) ; 
				return ;
			}
			
			String storeGUID = row.storeGUID;
				
			BillLast billLast = getBillLast(storeGUID) ;
			if(billLast == null) {
				return ;
			}
			
			// A zero difference posts nothing and does not reload the list.
			if (qty == 0) {
				return ;
			}
			
			String billPatrernGUID ;
			int typeBill ;
			
			String currencyGUID = Global.getCurrencyDef();
			Global.addMes("setBalance:01");
			String date = editDate.getDate();
			String note = getLang(R.string.inventory_settlement);

			Global.addMes("setBalance:02");
			// 1 = stock-in bill (shortage), 0 = stock-out bill (surplus)
			if (qty < 0) {
				// The sign is dropped once the bill type is chosen, and the stored qty is in base
				// units. For example, qty -3 with fact 12 becomes a stock-in line of 36, with
				// unity and fact kept alongside.
				qty = -1 * qty ;
				billPatrernGUID = Setting.patternsStoreIn ;
				typeBill = 1 ;
				
				// Lines pile up in the store's array, and each call rebuilds the whole bill under
				// the same guidBillsIn. So every shortage posted on this screen for one store ends
				// up as one bill that grows by a line each time. The array starts at 1000 lines
				// and grows when full.
				billLast.indexItemsIn++ ;
				if (billLast.indexItemsIn == billLast.billItemsIn.length) {
					billLast.billItemsIn = Arrays.copyOf(billLast.billItemsIn, billLast.billItemsIn.length * 2);
				}
				billLast.billItemsIn[billLast.indexItemsIn] = new ArbDbClass.BillItems();
				billLast.billItemsIn[billLast.indexItemsIn].matGUID = row.matGUID ;
				// Settlement lines carry no price.
				billLast.billItemsIn[billLast.indexItemsIn].price = 0 ;
				billLast.billItemsIn[billLast.indexItemsIn].qty = qty * fact ;
				billLast.billItemsIn[billLast.indexItemsIn].unity = unity ;
				billLast.billItemsIn[billLast.indexItemsIn].fact = fact ;
				
			} else {
				// A positive difference is added to the store's stock-out lines under
				// guidBillsOut, just as shortages are added to the stock-in lines. For example,
				// qty 2 with fact 1 gives a line of 2.
				billPatrernGUID = Setting.patternsStoreOut ;
				typeBill = 0 ;

				billLast.indexItemsOut++ ;
				if (billLast.indexItemsOut == billLast.billItemsOut.length) {
					billLast.billItemsOut = Arrays.copyOf(billLast.billItemsOut, billLast.billItemsOut.length * 2);
				}
				billLast.billItemsOut[billLast.indexItemsOut] = new ArbDbClass.BillItems();
				billLast.billItemsOut[billLast.indexItemsOut].matGUID = row.matGUID ;
				billLast.billItemsOut[billLast.indexItemsOut].price = 0 ;
				billLast.billItemsOut[billLast.indexItemsOut].qty = qty * fact ;
				billLast.billItemsOut[billLast.indexItemsOut].unity = unity ;
				billLast.billItemsOut[billLast.indexItemsOut].fact = fact ;

			}
			Global.addMes("setBalance:03");
			String debitAccount;
			boolean isAutoEntry = false;
			ArbDbCursor tab = null;
			try{
				// Reads the pattern's default cash account, which becomes the bill's debit
				// account, and its auto-entry flag. When no pattern row is found, isAutoEntry
				// stays false and the debit account is the zero guid.
				String sql = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, IsAutoEntry from BillsPatterns "
					+ " where GUID = '" + billPatrernGUID + "'";
				tab = Global.con().rawQuery(sql);
				tab.moveToFirst();
				if (!tab.isAfterLast()) {
					debitAccount = tab.getGuid("DefCashAccGUID");
					isAutoEntry = tab.getBool("IsAutoEntry");
					
				} else {
					debitAccount = "00000000-0000-0000-0000-000000000000" ; 
				}
			} finally {
				if (tab != null) {
					tab.close();
				}
			}
			
			Global.addMes("setBalance:04");
			// Passes the store's full item array under its fixed guid, so the bill is rebuilt with
			// every line accumulated so far for that direction.
			if (typeBill == 1) {
				billLast.billsIn.createBill(
						billLast.guidBillsIn, 
						isAutoEntry, false, false,
						billPatrernGUID, 
						date,
						note,
						0,
						"00000000-0000-0000-0000-000000000000",
						debitAccount,
						storeGUID, 0, 0, 0,0, 0, 0, 0, 0, 0, false,
						Global.userGUID, currencyGUID, 1, billLast.billItemsIn);
			} else {
				billLast.billsOut.createBill(
						billLast.guidBillsOut, 
						isAutoEntry, false, false,
						billPatrernGUID, 
						date,
						note,
						0,
						"00000000-0000-0000-0000-000000000000",
						debitAccount,
						storeGUID, 0, 0, 0,0, 0, 0, 0, 0, 0, false,
						Global.userGUID, currencyGUID, 1, billLast.billItemsOut);
			}

			Global.addMes("setBalance:05");
			
			// clearAllMaterials passes false here so that it reloads only once, after all rows are
			// posted.
			if (reExecute) {
				execute(pos) ;
			}
			
		} catch (Exception e) {
			// A line appended above stays in the store's array even if createBill fails, so the
			// next rebuild includes it.
			Global.addError("Acc134",e) ;
		}
	}
	
	
	
	
	public class refresh_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			execute(-1) ;
		}
	}
	/**
	 * Available only in Account or Business1 mode and only to admins. Every path returns true, so
	 * the long press is consumed in all cases.
	 */
	public class refresh_long_click implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			
        	if (
        			(ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account)
        			&&
        			(ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1)
        		) {
        	      return true;
        	}
			
			if (!User.isAdmin) {
				return true;
			}

			AlertDialog.Builder builder;
			AlertDialog alertDialog; 

			builder = new AlertDialog.Builder(ListMaterials.this);
			builder.setMessage(getLang(R.string.meg_want_empty_warehouse));
			builder.setCancelable(false);
			// OK posts every loaded row through clearAllMaterials; Cancel just dismisses the
			// dialog.
			builder.setPositiveButton(getLang(R.string.acc_ok), new  DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	clearAllMaterials() ;
			    }
			});
			builder.setNeutralButton(getLang(R.string.acc_cancel),new  DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    }
			});
			alertDialog = builder.create();
			alertDialog.show();

        	return true;
		}
	}


	/**
	 * Set by print_click on the UI thread before the worker thread reads it in getBitmapFromView.
	 */
	private String date ;
	/**
	 * Builds a ListMaterialsPrint from the title, the formatted print date and the current
	 * adapter, then renders it with the report font settings. Returns null on error, so
	 * print_click skips the preview.
	 */
	public Bitmap[] getBitmapFromView() {
		ListMaterialsPrint p = new ListMaterialsPrint() ;
		
		try {
			p.title = getLang(R.string.inventory_settlement) ;
			p.date = ArbDbFormat.date(date) ;
			p.details = adapter ;
			
			return p.Excute(this, Setting.sizeFontPrintReport, Setting.isPrintBoldFontReport);
		} catch (Exception e) {
			Global.addError("Acc453", e);
		}
		return null ;
	}
	
	public class print_click implements View.OnClickListener {
		@Override
		public void onClick(View v) 
		{
        	try {
        		
        		date = editDate.getDate() ;

    			final ProgressDialog myProgressDialog = ProgressDialog.show(
    					ListMaterials.this, "",
    					getLang(R.string.report_please_wait), true);

    			new Thread() {
    		         public void run() {
    		        	 try{
    		        		 // Rendering runs on the worker thread; only the preview is opened on
    		        		 // the UI thread.
    		        		 final Bitmap[] bitmaps = getBitmapFromView() ;
    		        		 if (bitmaps != null) {
    		        			 runOnUiThread(new Runnable() {
    		        				 @Override
    		        				 public void run() {
    		        					 try {
		   		        				 GeneralPreview.execute(ListMaterials.this,
		   		    		        			Setting.printerReportsDef, null, 
		   		    		        			bitmaps, 
		   		    		        			false, 1,
		   		    		        			getLang(R.string.inventory_settlement)) ;
    		        					 } catch (Exception e) {
    		        						 Global.addError("Acc454", e);
    		        					 }
    		        				 }
    		        			 });
    		        		 }
    		        	 } catch (Exception e) {
    		            	 Global.addError("Acc454", e);
    		        	 } finally {
    		        		 myProgressDialog.cancel();
    		        	 }
    		         }
    			}.start();
        	} catch (Exception e) {
            	Global.addError("Acc454", e);
        	}
		}
	}
	

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    // Request code 10 carries the barcode scan result.
	    if (requestCode == 10) {
	    	try {
		        if (resultCode == RESULT_OK) {
		            String scanResult = intent.getStringExtra("SCAN_RESULT").trim().trim();
		            // Setting the text triggers the search watcher, once execute2 has attached it,
		            // with the raw scan. The material barcode lookup below then searches again if
		            // it returns a non-empty string.
		            editSearch.setText(scanResult);
		            String barcode = ArbDbMaterials.funGetBarcodeMat(scanResult);
		            if (!barcode.equals("")) {
		            	adapter.setSearch(barcode);
		            }
		        } else if (resultCode == RESULT_CANCELED) {
		           // A cancelled scan only shows a message.
		           Global.showMes(R.string.cancel_barcode);
		        }
	    	}catch (Exception e) {
				Global.addError("Acc347", e);
			}
	    }
	}


    /**
     * Handles the keyboard search action: the trimmed text is replaced by the material barcode
     * when funGetBarcodeMat returns a non-empty string, and the result is sent to setSearch.
     */
    private class edit_search implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		    	try {
					String text = editSearch.getText().toString().trim();
					String barcode = ArbDbMaterials.funGetBarcodeMat(text);
					if (!barcode.equals("")) {
						text = barcode ;
					}
					adapter.setSearch(text);
					return true ;
				} catch (Exception e) {
					Global.addError("Acc800", e);
				}
		    }
			// Other actions, and any exception, return false so the default editor handling still
			// runs.
			return false ;
		}
    }
}
