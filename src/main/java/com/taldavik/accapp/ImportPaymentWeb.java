/*
 * Screen that pulls payments from the shop database into the local PaymentsWeb table and lists
 * them. onCreate wires the buttons and starts importWeb. importWeb shows a progress dialog, then
 * copies and deletes the shop payments on a worker thread. It then builds an ImportPaymentAdapter
 * from the local table and attaches it on the UI thread. Refresh repeats the whole import.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ImportPaymentWeb extends ArbDbStyleActivity {

	private ProgressDialog dialog;
	private ListView listPayment;
	private ImportPaymentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_payment_web);
		try {
			Global.setLayoutLang(this, R.id.layout_main);

			TextView textTitle = findViewById(R.id.textTitle);textTitle.setText(Global.getLang(R.string.web_customers_record));

			ImageView imageMenu = findViewById(R.id.imageMenu);imageMenu.setOnClickListener(new menu_click());
			ImageView imageRefresh = findViewById(R.id.imageRefresh);imageRefresh.setOnClickListener(new refresh_click());
			ImageView imageSave = findViewById(R.id.imageSave);imageSave.setOnClickListener(new save_click());

			listPayment=findViewById(R.id.listPayment);

			Global.setColorLayout(this, R.id.layout_main, true);

			importWeb();
		} 
		catch (Exception ex) {
			Global.addError("Acc337", ex);
		}
	}
	
	/**
	 * importWeb calls this from the UI thread, where runOnUiThread runs the task at once, so
	 * dialog is set before the worker thread starts and can later dismiss it.
	 */
	private void showDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					dialog = ProgressDialog.show(ImportPaymentWeb.this, "", Global.getLang(R.string.sync_please_wait), true);
				} 
				catch (Exception ex) {
					Global.addError("Acc927", ex);
				}
			}
		});
    }

    private void dismissDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					dialog.dismiss();
				} 
				catch (Exception ex) {
					Global.addError("Acc926", ex);
				}
			}
		});
    }

    
	public void importWeb() {
		showDialog();
		Thread tread = new Thread() {
			public void run() {
				ArbDbCursor cursor = null;
				try {
					String custGUID;
					String billGUID;
					String reference;
					double amount;

					// New rows continue from the current maximum number: if it is 7, the next two
					// payments get 8 and 9.
					int maxNumber = Global.getMaxNumber("PaymentsWeb");

					Global.openConnectionShop();

					cursor = Global.conShop.rawQuery(" select * from payments Order by ID ");

					while (cursor.isAfterLast() == false) {
						int id = cursor.getInt("ID");
						custGUID = cursor.getGuid("CustGUID");
						billGUID = cursor.getGuid("BillGUID");
						reference = cursor.getStr("Reference");
						amount = cursor.getDouble("Money");
						
						ArbDbStatement statement = Global.con().compileStatement(" insert into PaymentsWeb "
			                      + " (Number, GUID, CustomerGUID, BillGUID, Reference, Amount, Notes, ModifiedDate, UserGUID) "
			                      + " values "
			                      + " (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
          
						maxNumber++;
						statement.bindInt(1, maxNumber);
						statement.bindGuid(2, Global.newGuid());
						statement.bindStr(3, custGUID);
						statement.bindStr(4, billGUID);
						statement.bindStr(5, reference);
						statement.bindDouble(6, amount);
						// Notes are stored empty; the shop's payment text goes into Reference.
						statement.bindStr(7, "");
						statement.bindDateTime(8, Global.getDateTimeNow());
						statement.bindGuid(9, Global.userGUID);
	            			
						statement.executeInsert();

						// Each shop payment is deleted right after its copy is inserted, so a
						// later refresh does not import it again.
						Global.conShop.execSQL(" delete from payments where ID = " + Integer.toString(id));

						cursor.moveToNext();
					}

					// The adapter runs its query here on the worker thread; only setAdapter is
					// posted to the UI thread.
					adapter = new ImportPaymentAdapter(ImportPaymentWeb.this);
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								listPayment.setAdapter(adapter);
							}
							catch (Exception ex) {
								Global.addError("Acc925", ex);
							}
						}
					});
				}
				catch (Exception ex) {
					Global.addError("Acc924", ex);
				}
				finally {
					// The cursor is closed and the dialog dismissed whether the import succeeded
					// or failed.
					if (cursor != null)
						cursor.close();
					dismissDialog();
				}
			}
		};
		tread.start();
	}	

    private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The menu button only closes the screen.
			finish();
		}
	}

	private class refresh_click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Refresh imports any new shop payments and builds a new adapter, so the list also
			// starts again with no rows marked for deletion.
			importWeb();
		}
	}

	private class save_click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				if (adapter.rowCount == 0)
					return;
			}
			catch (Exception ex) {
				Global.addError("Acc337", ex);
			}
		}
	}

}
