/*
 * Copies reference tables from the main database into a local sync database and pushes rows
 * recorded offline in that sync database into the app master database. `executeSync` does the work
 * on a background thread in this order. It opens and creates or upgrades the sync schema through
 * `openConSync1`, pushes newly added offline customers, and refreshes a fixed list of tables
 * through `importTable1` and `importTable`. It then recomputes warehouse quantities, records the
 * version and master identity in `setVersionCodeSync`, and finally copies offline `Pos`,
 * `PosBonds`, entries, bills, bonds and manufacture rows into the app master. `executeImage` and
 * `syncOfflineCard` are separate background jobs that save row images to local storage and refresh
 * single tables. All connections, flags and settings they share are static members of
 * `ArbDbGlobal`, `ArbDbSetting` and `ArbSQLClient`.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLClient;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbGlobal;

/**
 * Has no fields of its own. Every method reaches data through the static connections
 * `conSyncMaster()`, `conSync()`, `con()` and `conAppMaster()`, so instances can be created
 * freely, as `showSyncOffline2` does.
 */
public class ArbDbSyncOffline {

	/**
	 * Returns true once the sync connection is open and its schema matches this app version, and
	 * false when opening fails or any step throws. The stored Version value decides the path.
	 * Anything other than "data" means the schema was never built, so the tables script runs.
	 * "data" with an older stored version code means only the update script runs, starting from
	 * that code.
	 */
	public boolean openConSync1(ArbDbStyleActivity act) {
		try {
			// `executeSync` sets `isBigSync` to true just before calling this method. In Waiter1
			// mode this line clears it again, so that mode imports with the flag off.
			if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1)
				ArbSQLClient.isBigSync = false;

			ArbDbGlobal.ArbDbSQLSync(act, "sync_offline");
			// Set before the open attempt and left set even when opening fails; `showSyncOffline2`
			// does nothing until this flag is true.
			ArbDbGlobal.isSyncStartup = true;
			
			if (!ArbDbGlobal.conSyncMaster().open()) {
				ArbDbGlobal.showMes(R.string.meg_error_in_the_database);
				return false;
			}

			// Index 0 holds the stored Version text and index 1 the stored version code, so
			// `getVersion` must return at least two entries.
			String[] arr = ArbDbSetting.getVersion(ArbDbGlobal.conSyncMaster());
			ArbDbGlobal.addMes("VersionSync: "+arr[0]);
			ArbDbGlobal.addMes("VersionCodeSync: "+arr[1]);
			
			String VersionSync = arr[0];
			int VersionCodeSync = ArbConvert.StrToInt(arr[1]);
			
			// Example: stored Version "data", code 12 and app code 15 take the update branch,
			// which applies `update_sqlite` from 12 and then saves 15. A fresh database without
			// "data" gets the full tables script instead.
			if (!VersionSync.equals("data")) {
				ArbDbGlobal.addMes("---------------------create Table: " + "sync_offline");
				ArbDbGlobal.conSyncMaster().executeFile(R.raw.tables_sqlite);
				
				// Writing Version = "data" here is what sends every later call past the create
				// branch.
				setVersionCodeSync(act,false);
			} else if (VersionCodeSync < ArbGlobal.getVersionCode(act)) {
				ArbDbGlobal.addMes("---------------setUpdateFileSync");
				ArbDbGlobal.conSyncMaster().updateFile(R.raw.update_sqlite, VersionCodeSync);

				setVersionCodeSync(act,false);

				// The file upload and the block check run only on the upgrade path, not after a
				// fresh create or when versions already match.
				ArbDbGlobal.activity.uploadFileInfo();
				ArbDbActiveWeb arbweb = new ArbDbActiveWeb();
				arbweb.isChackBlock(act);
			}
			return true;
		} catch (Exception e) {
			ArbDbGlobal.addError("DB199", e);
		}
		return false;
	}

	/**
	 * Writes Version = "data", which `openConSync1` tests, the current app version code, and the
	 * master identity that `checkIsFastSync` compares on the next start. When `isUpdateSync` is
	 * true it also stores the largest `Customers.Number` now in the sync database as
	 * `maxCardCustomerSync`. `syncOfflineCust` later treats customers above that number as added
	 * offline.
	 */
	private void setVersionCodeSync(ArbDbStyleActivity act,boolean isUpdateSync){
		// When the identity cannot be read this is an empty string, and that empty value is what
		// gets stored.
		String s = getMasterNameUserNow();
		ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "Version", "data", "00000000-0000-0000-0000-000000000000");
		ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "VersionCode", Integer.toString(ArbGlobal.getVersionCode(act)),
				"00000000-0000-0000-0000-000000000000");
		ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "masterNameUser", s,"00000000-0000-0000-0000-000000000000");
		if(isUpdateSync) {
			try {
				// Called with true only at the end of `executeSync`, after `Customers` has been
				// re-imported, so the stored maximum reflects the freshly copied rows. A failure
				// here is only logged; the three settings above are already written.
				int max = ArbDbGlobal.conSyncMaster().getValueMax("Customers", "Number", "");
				ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "maxCardCustomerSync", Integer.toString(max),"00000000-0000-0000-0000-000000000000");
			} catch (Exception e) {
				ArbDbGlobal.addError("DB199", e);
			}
		}
	}

	/**
	 * Shows a modal progress dialog on the calling thread and returns at once; all work runs on a
	 * new thread, and the dialog is dismissed in the finally block whatever happens. `isFast` only
	 * takes effect together with `isStartApp`. Results reach the user only through messages and,
	 * on a failed startup sync, the restart dialog.
	 */
	public void executeSync(ArbDbStyleActivity act, boolean isFast , boolean isStartApp) {
		final ProgressDialog dialog = ProgressDialog.show(act, "", ArbDbGlobal.getLang(R.string.sync_please_wait),
				true);
		new Thread() {
			public void run() {
				try {
					// A local copy is needed because the anonymous class can only read the
					// captured parameter, while the fast choice may be switched off below.
					boolean isFastSync = isFast;
					// Without an app master connection nothing can be synced; the early return
					// still reaches the finally block, so the dialog closes.
					if (ArbDbGlobal.conAppMaster() == null) {
						ArbDbGlobal.showMes(R.string.mes_must_restart_program);
						return;
					}
					if (!ArbDbGlobal.conAppMaster().checkConnect())
						return;

					// Set before `openConSync1`, which clears it again in Waiter1 mode.
					ArbSQLClient.isBigSync = true;
					if (!openConSync1(act))
						return;
					
					// When offline mode is flagged, the sync database is opened and upgraded
					// above, but no table is copied or pushed.
					if (ArbDbGlobal.isConOffline1)
						return;

					// Stays true only if every import below reports `enable`. A failed table does
					// not stop the tables after it, so one bad table still lets the rest refresh.
					boolean isGood = true;
					
					// A fast sync is downgraded to a full one when the stored master identity
					// differs from the current connection. Example: stored "Sales_srv1" against
					// current "Sales_srv2" copies every table in full.
					if (isFastSync && isStartApp) {
						// A fast sync is only valid against the same master database
						if (!checkIsFastSync()) {
							isFastSync = false;
						}
					}
					if (isFastSync && isStartApp)
						ArbDbGlobal.showMes(R.string.sync_fast);
					else
						ArbDbGlobal.showMes(R.string.mes_sync_all);

					// Offline customers must be pushed before `Customers` is imported below. That
					// import clears the sync table, which would drop the locally added rows before
					// they reach the app master.
					if (ArbDbSetting.isAppOffline) {
						syncOfflineCust();
					}
					
					// `Options` is filtered to the current user's rows unless all users are
					// synced. Filtered tables are never skipped by the fast check, so this one is
					// always copied.
					ArbDbClass.ReturnSync rser = importTable1("Options", isFastSync && isStartApp,true,false);
					if (!rser.enable)
						isGood = false;
					if (!importTable1("Groups", isFastSync && isStartApp).enable)
						isGood = false;
					// Its row count is kept to decide below whether `BarcodeMat` is refreshed.
					ArbDbClass.ReturnSync rserMat = importTable1("Materials", isFastSync && isStartApp);
					if (!rserMat.enable)
						isGood = false;
					if (!importTable1("Notes", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("NotesCancel", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Prices", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Currency", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("CurrencyBulletin", isFastSync && isStartApp,true,false).enable)
						isGood = false;
					if (!importTable1("Tables", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Showrooms", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Parts", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Printers", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Hosts", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Stores", isFastSync && isStartApp).enable)
						isGood = false;
					// Its row count is kept to decide below whether `CostItems` is refreshed.
					ArbDbClass.ReturnSync rserCost = importTable1("Cost", isFastSync && isStartApp);
					if (!rserCost.enable)
						isGood = false;
					if (!importTable1("Taxes", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Employees", isFastSync && isStartApp).enable)
						isGood = false;

					if (!importTable1("Accounts", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Customers", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Patients", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Branchs", isFastSync && isStartApp).enable)
						isGood = false;
					// `PriceBranch` is always copied in full, with no fast check and no filter.
					if (!importTable1("PriceBranch", false, false, false).enable)
						isGood = false;
					// `BarcodeMat` is refreshed, always in full, only when the `Materials` result
					// reports a positive count.
					if (rserMat.count > 0) {
						if (!importTable1("BarcodeMat", false,false,false).enable)
							isGood = false;
					}

					if (!importTable1("BillsPatterns", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("BondsPatterns", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("PosPatterns", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("PosBondsPatterns", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("TransferPatterns", isFastSync && isStartApp).enable)
						isGood = false;
					
					if (!importTable1("OffersForm", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("OffersFormItems", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("OffersFormWithout", isFastSync && isStartApp).enable)
						isGood = false;
					if (!importTable1("Addy", isFastSync && isStartApp).enable)
						isGood = false;

					// Manufacturing forms are copied only in the Account, Business1 and POS modes.
					if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
							|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
							|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
						if (!importTable1("ManufactureForm", isFastSync && isStartApp).enable)
							isGood = false;
						if (!importTable1("ManufactureFormItems", isFastSync && isStartApp).enable)
							isGood = false;
					}

					// `rser` is reused here. From now on it holds the `Users` result, whose count
					// gates `UserOptions` and `UserAcc`.
					rser = importTable1("Users", isFastSync && isStartApp);
					if (!rser.enable)
						isGood = false;
					if (ArbDbSetting.isAppOffline) {
						if (rser.count > 0) {
							// `UserOptions` is filtered by `ParentGUID` equal to the current user,
							// and only in offline app mode.
							if (!importTable1("UserOptions", isFastSync && isStartApp, false,true).enable)
								isGood = false;
						}
					}
					if (rser.count > 0) {
						if (!importTable1("UserAcc", isFastSync && isStartApp,true,false).enable)
							isGood = false;
					}
					// `CostItems` is copied in full only when the `Cost` import reported rows.
					if (rserCost.count > 0) {
						if (!importTable1("CostItems", false, false, false).enable)
							isGood = false;
					}
					// Passing false for both filters makes this equivalent to the two-argument
					// overload.
					if (!importTable1("Translation", isFastSync && isStartApp, false, false).enable)
						isGood = false;

					if (ArbDbSetting.isAppOffline) {
						if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
								|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
								|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
							if (!importTable1("Fav", isFastSync && isStartApp, true, false).enable)
								isGood = false;
						}
					}
					// Runs after `Materials` has been re-imported, because it overwrites `Qty` and
					// `QtyPos` in those freshly copied rows.
					syncStoresInventory();
					
					// Runs after `Customers` and `Users` are imported, so the stored customer
					// maximum and the master identity match this completed sync.
					setVersionCodeSync(act,true);

					// Offline documents are pushed last, after all reference tables they may point
					// to are refreshed.
					if (ArbDbSetting.isAppOffline) {
						// Sync Offline
						syncOffline();
					}

					// The restart prompt is shown only for a startup sync with at least one failed
					// table. It is posted to the UI thread because the dialog cannot be built on
					// this worker thread.
					if (!isGood && isStartApp) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								errorSyncRestart(act);
							}
						});
					}
				} catch (Exception e) {
					ArbDbGlobal.addError("DB273", e);
				} finally {
					// Only Waiter1 clears the flag here; in other modes `isBigSync` stays true
					// after the sync ends.
					if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1) {
						ArbSQLClient.isBigSync = false;
						ArbDbGlobal.addMes("isBigSync: False");
					}
					// A failure while dismissing the dialog is logged rather than thrown out of
					// the worker thread.
					try {
						dialog.dismiss();
					} catch (Exception e) {
						ArbDbGlobal.addError("DB336", e);
					}
				}

			}
		}.start();
	}

	/**
	 * Shows a dialog that cannot be cancelled: OK restarts the app and Cancel closes everything.
	 * Right after showing it, and before the user chooses, every table listed in
	 * `ArbDbTables.tablesAll` is dropped from the sync database.
	 */
	private void errorSyncRestart(final ArbDbStyleActivity act){
		try {
			ArbDbGlobal.showMes(R.string.meg_sync_error_restart);

			AlertDialog.Builder builder = new AlertDialog.Builder(act);

			builder.setMessage(ArbDbGlobal.getLang(R.string.meg_sync_error_restart));

			builder.setCancelable(false);

			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					ArbDbGlobal.activity.restartApp();

				}
			});

			builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					ArbDbGlobal.activity.closeAll();

				}
			});

			AlertDialog alert11 = builder.create();

			alert11.show();

			// Drop the sync tables so they are rebuilt on restart
			for (int i = 0; i < ArbDbTables.tablesAll.length; i++) {
				ArbDbGlobal.conSyncMaster().execute("DROP TABLE " + ArbDbTables.tablesAll[i]);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB337", e);
		}
	}

	/**
	 * Builds the master identity as database name, underscore, server name; database "Sales" on
	 * server "srv1" gives "Sales_srv1". Returns an empty string when the connection cannot be
	 * read, for example when `conAppMaster()` is null.
	 */
	private String getMasterNameUserNow() {
		try {
			return ArbDbGlobal.conAppMaster().connection.database + "_" + ArbDbGlobal.conAppMaster().connection.server;
		} catch (Exception e) {
			ArbDbGlobal.addError("DB337", e);
		}
		return "";
	}
	
	/**
	 * Returns false only when the current identity and the stored `masterNameUser` setting differ.
	 * An exception while reading either one returns true, so the fast path is kept.
	 */
	private boolean checkIsFastSync() {
		try {
			String masterNameUserNow = getMasterNameUserNow();
			String masterNameUserOld = ArbDbSetting.getStr(ArbDbGlobal.conSyncMaster(), "masterNameUser", "",
					"00000000-0000-0000-0000-000000000000", false);
			
			ArbDbGlobal.addMes("masterNameUserNow: "+masterNameUserNow);
			ArbDbGlobal.addMes("masterNameUserOld: "+masterNameUserOld);
			
			if (!masterNameUserNow.equals(masterNameUserOld)) 
				return false;
			
		} catch (Exception e) {
			ArbDbGlobal.addError("DB338", e);
		}
		return true;
	}
	
	/**
	 * Recomputes stock in the sync `Materials` table for users bound to a store. It runs only when
	 * warehouse quantities are automatic and the main database is MSSQL. `Qty` comes from the main
	 * `StoresInventory` rows of the user's store. `QtyPos` is the negated sum of this user's POS
	 * item quantities not yet exported and not in `StateBill` 3.
	 */
	private void syncStoresInventory() {
		try {
			// Cleared first, so every early return below leaves `isStoreUser` false; it becomes
			// true only once a store GUID is found.
			ArbDbGlobal.isStoreUser = false;
			// Only when warehouse quantities are automatic
			if (!ArbDbSetting.isMatWarehouseAuto)
				return;

			if (ArbDbGlobal.getTypeMain() != ArbSQLClass.TypeSQL.MSSQL)
				return;

			ArbDbGlobal.addMes("syncStoresInventory");

			// store user
			String guidStores = ArbDbGlobal.conSync().getValueGuid("Users", "StoreGUID",
					"GUID = '" + ArbDbGlobal.userGUID + "'");

			// A user whose `StoreGUID` is the all-zero GUID gets no stock recalculation and stays
			// a non-store user.
			if (guidStores.equals("00000000-0000-0000-0000-000000000000"))
				return;

			ArbDbGlobal.isStoreUser = true;

			// Zeroing a number
			ArbDbGlobal.conSync().execSQL(" update Materials set  Qty = 0, QtyPos = 0 ");

			ArbDbCursor cur = null;

			try {
				// Reads from the main connection and writes into `conSync()`, one update per
				// material found in the store.
				String str = " select MaterialGUID, Qty from StoresInventory  Where StoreGUID = '" + guidStores + "'";
				cur = ArbDbGlobal.con().rawQuery(str);
				cur.moveToFirst();
				while (!cur.isAfterLast()) {

					String matGUID = cur.getGuid("MaterialGUID");

					str = " update Materials set  Qty = " + Double.toString(cur.getDouble("Qty")) + " Where GUID = '"
							+ matGUID + "'";
					
					ArbDbGlobal.conSync().execSQL(str);
					
					// Next
					cur.moveToNext();
				}
			} finally {
				if (cur != null)
					cur.close();
			}

			cur = null;

			// Pos
			try {
				// Sums item quantities per material across the current user's open, unexported POS
				// documents in the main database.
				String str = " select  MaterialGUID,  sum(PosItems.Qty) as Qty from PosItems "
						+ " inner join Pos on Pos.Guid = PosItems.ParentGUID " + " where (Pos.IsExport = 0) and "
						+ " (Pos.StateBill <> " + Integer.toString(3) + ") "
						+ " and (Pos.UserGUID = '" + ArbDbGlobal.userGUID + "' ) "
						+ " group by MaterialGUID ";
				
				cur = ArbDbGlobal.con().rawQuery(str);
				cur.moveToFirst();
				while (!cur.isAfterLast()) {

					String matGUID = cur.getGuid("MaterialGUID");
					
					// The sum is stored negated. Example: two open documents holding 2 and 3 of
					// one material give `QtyPos` = -5.
					str = " update Materials set  QtyPos = " + Double.toString(cur.getDouble("Qty") * -1)
							+ " where GUID = '" + matGUID + "'";
					
					ArbDbGlobal.conSync().execSQL(str);

					
					// Next
					cur.moveToNext();
				}
			} finally {
				if (cur != null)
					cur.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB314", e);
		}
	}

	// Compares row count, max number and last modification between the sync and the main table
	private boolean isUpdateTable(String tableName) {
		int sync_cou = 0;
		int sync_num = 0;
		String sync_max = "";

		int main_cou = 0;
		int main_num = 0;
		String main_max = "";

		String strSQL = "";
		try {
			strSQL = " select COUNT(*) as Cou, MAX(Number) as Num, MAX(ModifiedDate) as ModifiedDate from " + tableName;
			ArbDbCursor cur = ArbDbGlobal.conSyncMaster().rawQuery(strSQL);
			try {
				cur.moveToFirst();
				if (!cur.isAfterLast()) {
					sync_cou = cur.getInt("Cou");
					sync_num = cur.getInt("Num");
					sync_max = ArbDbFormat.datetime(cur.getDateTime("ModifiedDate"));
				}
			} finally {
				if (cur != null)
					cur.close();
			}

			// main

			strSQL = " select COUNT(*) as Cou, MAX(Number) as Num, MAX(ModifiedDate) as ModifiedDate from " + tableName;

			ArbDbCursor cur1 = ArbDbGlobal.con().rawQuery(strSQL);
			try {
				cur1.moveToFirst();
				if (!cur1.isAfterLast()) {
					main_cou = cur1.getInt("Cou");
					main_num = cur1.getInt("Num");
					main_max = ArbDbFormat.datetime(cur1.getDateTime("ModifiedDate"));
				}
			} finally {
				if (cur1 != null)
					cur1.close();
			}

			// Two empty tables count as unchanged, so nothing is copied.
			if (sync_cou == 0 && main_cou == 0)
				return false;

			// Any difference triggers a copy. Example: sync 120 rows with max number 130 against
			// main 121 rows with max 131 returns true and logs "120_121_130_131".
			boolean isUpdate = sync_cou != main_cou || sync_num != main_num || !sync_max.equals(main_max);

			if (isUpdate) {
				ArbDbGlobal.addMes(tableName + ":" + Integer.toString(sync_cou) + "_" + Integer.toString(main_cou) + "_"
						+ Integer.toString(sync_num) + "_" + Integer.toString(main_num));
				ArbDbGlobal.addMes(tableName + ":" + sync_max + "_" + main_max);
			}
			return isUpdate;
		} catch (Exception e) {
			ArbDbGlobal.addError("DB329", e);
		}
		// When the comparison throws, for example because a column is missing, the table is
		// treated as changed and copied in full.
		return true;
	}

	/**
	 * Copies without user or parent filtering.
	 */
	private ArbDbClass.ReturnSync importTable1(String tableName, boolean isFast) {
		return importTable1(tableName, isFast, false, false);
	}

	/**
	 * Skips the copy in fast mode only when no filter applies. `isUpdateTable` compares whole
	 * tables, and a filtered sync copy would not match the full main table anyway. A skipped table
	 * returns a fresh `ReturnSync` and leaves the sync rows untouched.
	 */
	private ArbDbClass.ReturnSync importTable1(String tableName, boolean isFast,boolean with_UserGUID,boolean with_ParentGUID) {
		if (isFast) {
			if (!with_UserGUID && !with_ParentGUID) {
				if (!isUpdateTable(tableName))
					return new ArbDbClass.ReturnSync();
			}
		}

		ArbDbGlobal.addMes(tableName + ": Update");


		return importTable(tableName, with_UserGUID,with_ParentGUID);
	}

	/**
	 * Replaces the sync table's rows with the main table's rows. The column list is taken from the
	 * sync table, and each value is read from the same-named column of `select *` on the main
	 * connection. An insert that fails for a single row is logged and clears `enable` while the
	 * loop continues. Any other failure rolls back and returns a new result with `enable` false.
	 * `count` reports rows read, failed inserts included.
	 */
	public ArbDbClass.ReturnSync importTable(String tableName,boolean with_UserGUID,boolean with_ParentGUID) {
		ArbDbClass.ReturnSync stream = new ArbDbClass.ReturnSync();
		String strValues = "";
		String sql = "";

		try {
			int c = 0;

			// The flag is reset in the finally block, so it is cleared on both the success and the
			// failure path.
			ArbDbGlobal.conSyncMaster().isTransaction = true;
			ArbDbGlobal.conSyncMaster().transactionBegin();
			// Clear the table
			ArbDbGlobal.conSyncMaster().execSQL("delete from " + tableName);

			ArbSQLClass.FieldTable[] arr = ArbDbGlobal.conSyncMaster().getFieldTable(tableName);
			String nameField = "";
			String valField = "";
			// Builds matching name and placeholder lists. Example: fields `GUID`, `Number`, `Name`
			// give "insert into T (GUID, Number, Name) values (?, ?, ?)".
			for(int i=0;i<arr.length;i++){
				if(i==0) {
					nameField = arr[i].Name;
					valField = "?";
				}else {
					nameField += ", " + arr[i].Name;
					valField += ", ?";
				}
			}
			strValues = " insert into " + tableName + " (" + nameField + ") values  (" + valField + ") ";
			

			ArbDbStatement st = ArbDbGlobal.conSyncMaster().compileStatement(strValues);

			sql = " select * from " + tableName;

			if(with_UserGUID) {
				if(!ArbDbSetting.isSyncAllUsers) {
					// Keeps rows whose `UserGUID` is either the all-zero GUID or the current
					// user's GUID.
					sql += " where (UserGUID = '" + "00000000-0000-0000-0000-000000000000" + "') or (UserGUID = '" + ArbDbGlobal.userGUID + "')";
				}
			}
			if(with_ParentGUID) {
				if(!ArbDbSetting.isSyncAllUsers) {
					// Keeps only rows whose `ParentGUID` is the current user's GUID.
					sql += " where (ParentGUID = '" + ArbDbGlobal.userGUID + "')";
				}
			}

			ArbDbGlobal.con().checkConnect();

			ArbDbCursor cur = null;
			try {
				cur = ArbDbGlobal.con().rawQuery(sql);
				ArbDbGlobal.addMes(tableName + ":" + Integer.toString(cur.getCountRow()));
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					int i = 0;
					int index =0;
					// `i` walks the field array from 0 while `index` is the 1-based statement
					// parameter, so parameter 1 binds field 0.
					for (i = 0; i < arr.length; i++) {
						index++;
						// The sync column's declared type picks both the cursor getter and the
						// binder. Any type not listed is copied as a string.
						if (arr[i].Type == ArbSQLClass.TypeField.Integer) {
							st.bindInt(index, cur.getInt(arr[i].Name));
						} else if (arr[i].Type == ArbSQLClass.TypeField.DateTime) {
							st.bindDateTime(index, cur.getDateTime(arr[i].Name));
						} else if (arr[i].Type == ArbSQLClass.TypeField.Double) {
							st.bindDouble(index, cur.getDouble(arr[i].Name));
						} else if (arr[i].Type == ArbSQLClass.TypeField.Boolean) {
							st.bindBool(index, cur.getBool(arr[i].Name));
						} else if (arr[i].Type == ArbSQLClass.TypeField.GUID) {
							st.bindGuid(index, cur.getGuid(arr[i].Name));
						} else {
							st.bindStr(index, cur.getStr(arr[i].Name));
						}
					}
					// A per-row failure logs the row's `GUID` and `Number` and continues, so one
					// bad row does not discard the whole table.
					try
					{
						st.executeInsert();
					} catch (Exception e) {
						ArbDbGlobal.addMes("Error: " + tableName);
						ArbDbGlobal.addMes(cur.getStr("GUID"));
						ArbDbGlobal.addMes(cur.getStr("Number"));
						
						ArbDbGlobal.addError("DB208", e);
						
						stream.enable =false;
					}
					c++;
					// Commit in batches of rows
					if (c > 1000) {
						ArbDbGlobal.conSyncMaster().transactionSuccess();
						ArbDbGlobal.conSyncMaster().transactionBegin();
						c = 0;
					}
					stream.count++;
					cur.moveToNext();
				}
			} finally {
				if (cur != null)
					cur.close();
			}

			ArbDbGlobal.conSyncMaster().transactionSuccess();
		} catch (Exception e) {
			ArbDbGlobal.addError("DB328", e);
			ArbDbGlobal.addMes(tableName);
			ArbDbGlobal.addMes(sql);
			ArbDbGlobal.addMes(strValues);
			// The rollback only undoes work since the last batch commit. Earlier batches,
			// including the delete of old rows, stay committed.
			ArbDbGlobal.conSyncMaster().transactionRollback();
			ArbDbClass.ReturnSync streamError = new ArbDbClass.ReturnSync();
			streamError.enable = false;
			return streamError;
		} finally {
			ArbDbGlobal.conSyncMaster().isTransaction = false;
		}

		return stream;
	}

	// Imports a single table into the sync database
	private boolean importTable1(String tableName, boolean isFast, boolean isOnly, String parentGUID) {
		ArbDbImportTable arbimporttable = new ArbDbImportTable();
		return arbimporttable.importTable(ArbDbGlobal.conSyncMaster(), tableName, isFast, isOnly, false, parentGUID);
	}

	/**
	 * Downloads images on a background thread behind a progress dialog: first the company image,
	 * then images for visible `Groups`, `Materials`, `Notes` and `Branchs` rows, with `Branchs`
	 * also using its `ScreenGUID`. Returns at once if the main connection check fails; the dialog
	 * closes in the finally block either way.
	 */
	public void executeImage(ArbDbStyleActivity act) {
		final ProgressDialog dialog = ProgressDialog.show(act, "", ArbDbGlobal.getLang(R.string.sync_please_wait),
				true);
		new Thread() {
			public void run() {
				try {
					if (!ArbDbGlobal.con().checkConnect())
						return;

					syncImageGuidServer(ArbDbSetting.companyGUID);

					syncImageTableServer("Groups", "",false);
					syncImageTableServer("Materials", "",false);
					syncImageTableServer("Notes", "",false);
					syncImageTableServer("Branchs", "ScreenGUID",false);
					
					
				} catch (Exception e) {
					ArbDbGlobal.addError("DB316", e);
				} finally {
					dialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Lists the GUIDs of rows with `IsView` = 1 from `conSync()`, narrowed to `IsWeb` = 1 when
	 * `isOLine` is set, and fetches the image for each GUID and each extra-column value. Returns
	 * false only when the query or its iteration throws. Failures on single images are absorbed
	 * inside `syncImageGuidServer` and do not change the result.
	 */
	private boolean syncImageTableServer(String tableName, String fieldNamePlus,boolean isOLine) {

		try {
			// Read data from the database
			String strSQL = "";
			if (!fieldNamePlus.equals(""))
				strSQL = "select GUID , " + fieldNamePlus;
			else
				strSQL = "select GUID ";

			strSQL += " from " + tableName;

			strSQL += " Where (IsView=1) ";
			if(isOLine)
				strSQL += " and (IsWeb=1) ";

			ArbDbCursor cur = null;

			try {
				cur = ArbDbGlobal.conSync().rawQuery(strSQL);

				cur.moveToFirst();
				while (!cur.isAfterLast()) {

					syncImageGuidServer(cur.getGuid("GUID"));

					if (!fieldNamePlus.equals(""))
						syncImageGuidServer(cur.getGuid(fieldNamePlus));

					cur.moveToNext();
				}

			} catch (Exception e) {
				ArbDbGlobal.addError("DB226", e);
				return false;
			} finally {
				if (cur != null)
					cur.close();
			}
			return true;
		} catch (Exception e3) {
			ArbDbGlobal.addError("DB217", e3);
		}
		return false;
	}

	/**
	 * Saves one image under its GUID. An MSSQL main database returns the bitmap straight from the
	 * `Images` table. Other types return a Base64 string that is decoded here. All-zero GUIDs are
	 * skipped before any query, and every failure is logged without being rethrown.
	 */
	private void syncImageGuidServer(final String guidImages) {
		if (guidImages.equals("00000000-0000-0000-0000-000000000000"))
			return;
		try {
			// Read data from the database

			if (ArbDbGlobal.getTypeMain() == ArbSQLClass.TypeSQL.MSSQL) {
				String strSQL = "select Data from Images where GUID = '" + guidImages + "'";
				ArbDbCursor cur = null;
				try {
					cur = ArbDbGlobal.con().rawQuery(strSQL);
					cur.moveToFirst();
					if (!cur.isAfterLast()) {
						Bitmap b = cur.getBitmap("Data");
						if (b != null) {
							ArbDbSdcard.saveImageSystem(b, guidImages);
							ArbDbGlobal.freeBitmap(b);
						}
						Thread.sleep(10);
					}
				} catch (Exception e) {
					ArbDbGlobal.addError("DB226", e);
				} finally {
					if (cur != null)
						cur.close();
				}
			} else {
				String image = ArbDbGlobal.con().getImage(guidImages);
				// A null or empty reply means the server has no image, so nothing is saved.
				if (image != null && !image.equals("")) {
					// Decode the bitmap you got from the server
	                byte[] imageAsBytes = Base64.decode(image, Base64.DEFAULT);
					// `BitmapFactory` returns null for bytes it cannot decode, in which case
					// nothing is saved.
					Bitmap b = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
					if (b != null) {
						ArbDbSdcard.saveImageSystem(b, guidImages);
					}
					Thread.sleep(10);
				}

			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB203", e);
		}
	}

	// True if there are offline Pos or PosBonds
	private boolean checkSyncOffline(final ArbDbStyleActivity act) {
		try {

			int cou = ArbDbGlobal.conSyncMaster().getCount("Pos");
			int couBond = ArbDbGlobal.conSyncMaster().getCount("PosBonds");

			if (cou != 0 || couBond != 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(act);

				builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_sync_invoices));

				builder.setCancelable(false);

				builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

				builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

				AlertDialog alert11 = builder.create();

				alert11.show();

				return true;
			}
			return false;
		} catch (Exception e) {
			ArbDbGlobal.addError("DB161", e);
		}
		return true;
	}

	/**
	 * Pushes offline customers only when the sync table's largest `Number` has grown past the
	 * stored `maxCardCustomerSync`. Example: stored 150 and current 153 push rows 151 to 153.
	 * Before that setting exists, its default is the current maximum, so nothing is pushed.
	 */
	private void syncOfflineCust() {
		try {
			int maxCardSync = ArbDbGlobal.conSyncMaster().getValueMax("Customers", "Number", "");
			int maxCard = ArbConvert.StrToInt(ArbDbSetting.getStr(ArbDbGlobal.conSyncMaster(), "maxCardCustomerSync",
					Integer.toString(maxCardSync), "00000000-0000-0000-0000-000000000000"));

			ArbDbGlobal.addMes("syncOfflineCust: "+Integer.toString(maxCardSync)+"_"+Integer.toString(maxCard));
			
			if (maxCardSync <= maxCard)
				return;

			syncOfflineCust(maxCard);
		} catch (Exception e) {
			ArbDbGlobal.addError("DB161", e);
		}
	}

	/**
	 * Counts each offline table before copying and runs a copier only for non-empty tables. `Pos`
	 * and `PosBonds` are handled in every mode. Entries, bills, bonds and manufacture operations
	 * are handled only in the Account, Business1 and POS modes.
	 */
	private void syncOffline() {
		try {

			int cou = ArbDbGlobal.conSyncMaster().getCount("Pos");
			int couBond = ArbDbGlobal.conSyncMaster().getCount("PosBonds");
			if (cou > 0) {
				syncOfflinePos();
			}
			if (couBond > 0) {
				syncOfflinePosBonds();
			}
			if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
					|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
					|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
				int couEntry = ArbDbGlobal.conSyncMaster().getCount("EntryBonds");
				int couBills = ArbDbGlobal.conSyncMaster().getCount("Bills");
				int couBonds = ArbDbGlobal.conSyncMaster().getCount("Bonds");
				int couManu = ArbDbGlobal.conSyncMaster().getCount("ManufactureOperation");

				if (couEntry > 0) {
					syncOfflineEntry();
				}

				if (couBills > 0) {
					syncOfflineBills();
				}
				if (couBonds > 0) {
					syncOfflineBonds();
				}
				if (couManu > 0) {
					syncOfflineManufacture();
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB161", e);
		}
	}

	/**
	 * Next POS number is the current maximum plus one, counted across all POS documents when
	 * numbering is consolidated and within pattern `T` otherwise. Example: maximum 41 gives 42.
	 */
	public int getNewNumberPOS(String T) throws Exception {
		int max;
		if (ArbDbSetting.isConsolidateNumberPOS) {
			max = ArbDbGlobal.getMaxNumber("Pos");
		} else {
			max = ArbDbGlobal.getMaxNumber("Pos", "PosPatternsGUID = '" + T + "'");
		}
		max++;
		return max;
	}

	/**
	 * Next per-day number for a POS document. The period start comes from
	 * `getStartDateMigrate(date)` and moves back one day when it lies after now. The highest
	 * `NumberDay` since that start, in the app master, is then incremented. The start and now are
	 * compared as strings, so both must be in the same sortable date-time format.
	 */
	public static int getNumberDay(String date,String patGUID) throws Exception {
		
		final String s=ArbDbGlobal.getStartDateMigrate(date);
		
		String sStart = s;
		if(sStart.compareTo(ArbDbGlobal.getDateTimeNow())>0)
			sStart = ArbDateTime.incDay(s,-1);
		
		int max;
		if (ArbDbSetting.isConsolidateNumberPOS) {
			max = ArbDbGlobal.conAppMaster().getValueMax("Pos", "NumberDay", "DateTime >= '" + sStart + "'");
		} else {
			max = ArbDbGlobal.conAppMaster().getValueMax("Pos", "NumberDay",
					"DateTime >= '" + sStart + "' and PosPatternsGUID = '" + patGUID + "'");
		}
		max++;
		return max;
	}

	/**
	 * Bond numbers are always counted within the bond pattern; there is no consolidated option
	 * here.
	 */
	public int getNewNumberBond(String T) throws Exception {
		int max;
		// Bond
		max = ArbDbGlobal.getMaxNumber("PosBonds", "BondsPatternsGUID = '" + T + "'");
		max++;
		return max;
	}

	/**
	 * Copies sync customers numbered above `maxCard` that the app master lacks. Each gets a fresh
	 * number, a fresh code and a new account under `parentCustomerDef`, and that account replaces
	 * the row's own `AccountGUID` on insert. Sync rows are not deleted here; the later `Customers`
	 * import replaces them.
	 */
	private void syncOfflineCust(int maxCard) {
		try {
			String strSQL = " SELECT GUID "
					+ ",Code ,Name ,LatinName ,Password ,Phone ,Mobile ,Address ,Address2 ,Email ,Latitude ,Longitude "
					+ ", Fingerprint, Notes " + ",AccountGUID ,IsWeb ,IsViewPos ,IsView ,ModifiedDate ,UserGUID"
					+ " from Customers " + " where Number > " + Integer.toString(maxCard);
			ArbDbCursor cur = null;

			try {
				cur = ArbDbGlobal.conSyncMaster().rawQuery(strSQL);
				cur.moveToFirst();

				while (!cur.isAfterLast()) {

					String guid = cur.getGuid("GUID");

					// Customers whose GUID already exists in the app master are skipped, so a
					// repeated run adds no duplicates.
					int cou = ArbDbGlobal.conAppMaster().getCount("Customers", "GUID = '" + guid + "'");

					if (cou == 0) {
						// new number
						int max = ArbDbGlobal.getMaxNumber("Customers");
						max++;
						// new code
						String code = ArbDbGlobal.getCode("Customers", "Code", "");

						// new Account
						String Name = cur.getStr("Name");
						String LatinName = cur.getStr("LatinName");
						ArbDbAccountNew accn = new ArbDbAccountNew();
						String accGuid = accn.getAccountNew(ArbDbSetting.parentCustomerDef, Name, LatinName, 0, false,
								cur.getGuid("AccountGUID"), false);

						// SQL
						strSQL = " insert into Customers  (Number, GUID , Code ,Name ,LatinName ,Password ,Phone ,Mobile ,Address ,Address2 ,Email ,Latitude ,Longitude ,Fingerprint, Notes ,AccountGUID ,IsWeb ,IsViewPos ,IsView ,ModifiedDate ,UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
						ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(strSQL);

						st.bindInt(1, max);

						st.bindGuid(2, cur.getGuid("GUID"));

						st.bindStr(3, code);
						st.bindStr(4, cur.getStr("Name"));
						st.bindStr(5, cur.getStr("LatinName"));
						st.bindStr(6, cur.getStr("Password"));
						st.bindStr(7, cur.getStr("Phone"));
						st.bindStr(8, cur.getStr("Mobile"));
						st.bindStr(9, cur.getStr("Address"));
						st.bindStr(10, cur.getStr("Address2"));
						st.bindStr(11, cur.getStr("Email"));
						st.bindStr(12, cur.getStr("Latitude"));
						st.bindStr(13, cur.getStr("Longitude"));
						st.bindStr(14, cur.getStr("Fingerprint"));
						st.bindStr(15, cur.getStr("Notes"));
						st.bindGuid(16, accGuid);
						st.bindBool(17, cur.getBool("IsWeb"));
						st.bindBool(18, cur.getBool("IsViewPos"));
						st.bindBool(19, cur.getBool("IsView"));
						st.bindDateTime(20, cur.getDateTime("ModifiedDate"));
						st.bindGuid(21, cur.getGuid("UserGUID"));

						try {
							// The insert is skipped when account creation returned the all-zero
							// GUID, so no customer is added without an account.
							if (!accGuid.equals("00000000-0000-0000-0000-000000000000")) {
								st.executeInsert();
							}
						} catch (Exception e) {
							ArbDbGlobal.addError("DB275", e);
						}
					}
					cur.moveToNext();
				}
			} finally {
				if (cur != null)
					cur.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB188", e);
		}
	}

	/**
	 * Copies each offline POS document, in offline `Number` order, into the app master with a new
	 * `Number` and `NumberDay`. The header is inserted first and then its items. Only after both
	 * succeed are the sync items and header deleted. A failure leaves the sync rows for the next
	 * run and moves on to the next document.
	 */
	private void syncOfflinePos() {
		try {
			String strSQL = " SELECT Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, "
					+ "DateTime, DeviceSave, DeliveryDate, Total, TotalNet, Payment, Disc, DiscCelsius, Extra, ExtraCelsius, "
					+ "Tax, TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID, WebGUID, "
					+ "CloseType, UserCreateGUID, ModifiedDate, EditorGUID, UserGUID "
					+ "from Pos  order by Number ";
			ArbDbCursor cur = null;

			try {
				cur = ArbDbGlobal.conSyncMaster().rawQuery(strSQL);
				cur.moveToFirst();

				while (!cur.isAfterLast()) {

					String strPat = cur.getGuid("PosPatternsGUID");
					// Numbers are computed per document from the live maximum, so documents keep
					// their offline order when renumbered.
					int MaxNum = getNewNumberPOS(strPat);
					
					int NumberDay = getNumberDay(cur.getDate("Date"),strPat);
					
					String guidPos = cur.getGuid("GUID");
					
					// SQL
					strSQL = " insert into Pos  (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, "
							+ "TableGUID, Date, DateTime, DeliveryDate, Total, TotalNet, "
							+ "Payment, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, "
							+ "TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, "
							+ "IsExport, ExportGUID, WebGUID, CloseType, DeviceSave, UserCreateGUID, ModifiedDate, "
							+ "EditorGUID, UserGUID) values "
							+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
							+ " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
					
					ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(strSQL);
					
					st.bindInt(1, MaxNum);
					st.bindInt(2, NumberDay);

					st.bindGuid(3, guidPos);

					st.bindGuid(4, cur.getGuid("CustomerGUID"));
					st.bindInt(5, cur.getInt("StateBill"));
					st.bindGuid(6, cur.getGuid("HostGUID"));
					st.bindGuid(7, cur.getGuid("TableGUID"));
					st.bindDate(8, cur.getDate("Date"));
					st.bindDateTime(9, cur.getDateTime("DateTime"));
					st.bindDateTime(10, cur.getDateTime("DeliveryDate"));
					st.bindDouble(11, cur.getDouble("Total"));
					st.bindDouble(12, cur.getDouble("TotalNet"));
					st.bindDouble(13, cur.getDouble("Payment"));
					st.bindDouble(14, cur.getDouble("Disc"));
					st.bindDouble(15, cur.getDouble("DiscCelsius"));
					st.bindDouble(16, cur.getDouble("Extra"));
					st.bindDouble(17, cur.getDouble("ExtraCelsius"));
					st.bindDouble(18, cur.getDouble("Tax"));
					st.bindDouble(19, cur.getDouble("TaxCelsius"));
					st.bindInt(20, cur.getInt("Printer"));
					st.bindInt(21, cur.getInt("TypeBill"));
					st.bindInt(22, cur.getInt("PayType"));
					st.bindStr(23, cur.getStr("Notes"));
					st.bindGuid(24, cur.getGuid("PosPatternsGUID"));
					st.bindBool(25, cur.getBool("IsExport"));
					st.bindGuid(26, cur.getGuid("ExportGUID"));
					st.bindGuid(27, cur.getGuid("WebGUID"));
					st.bindInt(28, cur.getInt("CloseType"));
					st.bindInt(29, cur.getInt("DeviceSave"));
					st.bindGuid(30, cur.getGuid("UserCreateGUID"));
					st.bindDateTime(31, cur.getDateTime("ModifiedDate"));
					st.bindGuid(32, cur.getGuid("EditorGUID"));
					st.bindGuid(33, cur.getGuid("UserGUID"));
					

					// True only between a successful header insert and the end of the item copy.
					// An exception in that window removes the partly copied document from the app
					// master. A header insert failure leaves nothing to undo.
					boolean isHeaderOnly = false;
					try {
						st.executeInsert();
						isHeaderOnly = true;
						syncOfflinePosItems(guidPos);
						isHeaderOnly = false;
						
						// Sync rows are removed only after the header and all items are inserted.
						// If an item insert fails, they stay for the next sync, and the header and
						// items already inserted in conAppMaster() are removed again.
						ArbDbGlobal.conSyncMaster().execSQL("delete from PosItems where ParentGUID = '"+guidPos+"'");
						
						ArbDbGlobal.conSyncMaster().execSQL("delete from Pos where GUID = '"+guidPos+"'");
						
					} catch (Exception e) {
						ArbDbGlobal.addError("DB281", e);
						if (isHeaderOnly) deleteMaster("Pos", "PosItems", guidPos);
					}

					cur.moveToNext();
				}
			} finally {
				if (cur != null)
					cur.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB178", e);
		}
	}

	/**
	 * Takes a header and the items already copied back out of conAppMaster() after an item failed,
	 * so the sync rows, which stay, are copied whole on the next sync.
	 */
	private void deleteMaster(String tableName, String itemsName, String guid) {
		try {
			// Items are removed before their header, and the GUID is bound as a parameter. Any
			// failure is only logged.
			ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement("delete from " + itemsName + " where ParentGUID = ?");
			st.bindGuid(1, guid);
			st.executeUpdate();
			st = ArbDbGlobal.conAppMaster().compileStatement("delete from " + tableName + " where GUID = ?");
			st.bindGuid(1, guid);
			st.executeUpdate();
		} catch (Exception e) {
			ArbDbGlobal.addError("DB281", e);
		}
	}

	/**
	 * Copies every item of one POS document in `Number` order, keeping item numbers and GUIDs. The
	 * first failing insert throws to `syncOfflinePos`, which then undoes the document; sync rows
	 * are not deleted here.
	 */
	private void syncOfflinePosItems(String guidPos) throws Exception {

		String strSQL = " SELECT Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, BonusQty, "
				+ "Disc, DiscCelsius, Extra, ExtraCelsius, Notes, Printer, Unity, IndexOffer, ModifiedDate, "
				+ "UserGUID, ParentGUID from PosItems " + "where ParentGUID = '" + guidPos + "'  order by Number";
		ArbDbCursor cur = null;

		try {
			cur = ArbDbGlobal.conSyncMaster().rawQuery(strSQL);
			cur.moveToFirst();

			while (!cur.isAfterLast()) {

				// SQL
				strSQL = " insert into PosItems  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, "
						+ "BonusQty, Disc, DiscCelsius, Extra, ExtraCelsius, Notes, Printer, Unity, IndexOffer, "
						+ "ModifiedDate, UserGUID, ParentGUID) values "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(strSQL);

				st.bindInt(1, cur.getInt("Number"));
				st.bindInt(2, cur.getInt("NumberOrder"));
				st.bindGuid(3, cur.getGuid("GUID"));
				st.bindGuid(4, cur.getGuid("MaterialGUID"));
				st.bindDouble(5, cur.getDouble("Price"));
				st.bindDouble(6, cur.getDouble("Qty"));
				st.bindDouble(7, cur.getDouble("VAT"));
				st.bindDouble(8, cur.getDouble("BonusQty"));
				st.bindDouble(9, cur.getDouble("Disc"));
				st.bindDouble(10, cur.getDouble("DiscCelsius"));
				st.bindDouble(11, cur.getDouble("Extra"));
				st.bindDouble(12, cur.getDouble("ExtraCelsius"));
				st.bindStr(13, cur.getStr("Notes"));
				st.bindInt(14, cur.getInt("Printer"));
				st.bindInt(15, cur.getInt("Unity"));
				st.bindInt(16, cur.getInt("IndexOffer"));
				st.bindDateTime(17, cur.getDateTime("ModifiedDate"));
				st.bindGuid(18, cur.getGuid("UserGUID"));
				st.bindGuid(19, cur.getGuid("ParentGUID"));

				st.executeInsert();
				cur.moveToNext();
			}
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Copies each offline POS bond with a new number within its bond pattern and deletes the sync
	 * row right after its insert. An insert failure is not caught per row: it ends the loop, and
	 * the remaining bonds stay in the sync table for a later run.
	 */
	private void syncOfflinePosBonds() {
		try {

			String sTable = "PosBonds";
			String strSQL = " SELECT Number, Date, Notes, BondsPatternsGUID, AccountGUID, ContraAccGUID, Debit, Credit, "
					+ "IsExport, ExportGUID, GUID, DeviceSave, ModifiedDate, EditorGUID, UserGUID "
					+ "from " + sTable + "  order by Number ";
			ArbDbCursor cur = null;

			try {
				cur = ArbDbGlobal.conSyncMaster().rawQuery(strSQL);
				cur.moveToFirst();

				while (!cur.isAfterLast()) {
					int maxBond = getNewNumberBond(cur.getGuid("BondsPatternsGUID"));
					
					String guidBond = cur.getGuid("GUID");
					
					// SQL
					strSQL = " insert into " + sTable + " (Number, Date, Notes, BondsPatternsGUID, AccountGUID, "
							+ "ContraAccGUID, Debit, Credit, IsExport, ExportGUID, GUID, DeviceSave, "
							+ "ModifiedDate, EditorGUID, UserGUID) values "
							+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
					
					ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(strSQL);

					st.bindInt(1, maxBond);
					st.bindDate(2, cur.getDate("Date"));
					st.bindStr(3, cur.getStr("Notes"));
					st.bindGuid(4, cur.getGuid("BondsPatternsGUID"));
					st.bindGuid(5, cur.getGuid("AccountGUID"));
					st.bindGuid(6, cur.getGuid("ContraAccGUID"));
					st.bindDouble(7, cur.getDouble("Debit"));
					st.bindDouble(8, cur.getDouble("Credit"));
					st.bindBool(9, cur.getBool("IsExport"));
					st.bindGuid(10, cur.getGuid("ExportGUID"));
					st.bindGuid(11, guidBond);
					st.bindInt(12, cur.getInt("DeviceSave"));
					st.bindDateTime(13, cur.getDateTime("ModifiedDate"));
					st.bindGuid(14, cur.getGuid("EditorGUID"));
					st.bindGuid(15, cur.getGuid("UserGUID"));

					st.executeInsert();
					ArbDbGlobal.conSyncMaster().execSQL("delete from PosBonds where GUID = '"+guidBond+"'");
					cur.moveToNext();
				}
			} finally {
				if (cur != null)
					cur.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB022", e);
		}
	}

	/**
	 * Same header, items and cleanup sequence as `syncOfflinePos`, applied to bills. The new
	 * number is the maximum within the bill pattern plus one.
	 */
	private void syncOfflineBills() {
		try {
			String strSQL = " SELECT Number, Date,Notes ,BillsPatternsGUID,PayType,CustGUID,CustAccGUID,StoreGUID,CostGUID,CurrencyGUID,CurrencyVal,Total,TotalNet,Disc,DiscCelsius,Extra,ExtraCelsius,Tax,TaxCelsius,Payment,Color,IsPrinted,IsImport,EntryGUID,GUID, DeviceSave, ModifiedDate, EditorGUID, UserGUID"
					+ " from Bills " + " order by Number";
			ArbDbCursor cur = null;

			try {
				cur = ArbDbGlobal.conSyncMaster().rawQuery(strSQL);
				cur.moveToFirst();

				while (!cur.isAfterLast()) {

					String strPat = cur.getGuid("BillsPatternsGUID");
					int MaxNum = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '" + strPat + "'");
					MaxNum++;
					
					String guidBill = cur.getGuid("GUID");
					
					// SQL
					strSQL = " insert into Bills  (Number, Date, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID,"
							+ " CostGUID, CurrencyGUID, CurrencyVal, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius,"
							+ " Tax, TaxCelsius, Payment, Color, IsPrinted, IsImport, EntryGUID, GUID, DeviceSave, ModifiedDate, EditorGUID, UserGUID) values "
							+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
					ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(strSQL);

					st.bindInt(1, MaxNum);
					
					st.bindDate(2, cur.getDate("Date"));
					st.bindStr(3, cur.getStr("Notes"));
					st.bindGuid(4, cur.getGuid("BillsPatternsGUID"));
					st.bindInt(5, cur.getInt("PayType"));
					st.bindGuid(6, cur.getGuid("CustGUID"));
					st.bindGuid(7, cur.getGuid("CustAccGUID"));
					st.bindGuid(8, cur.getGuid("StoreGUID"));
					st.bindGuid(9, cur.getGuid("CostGUID"));
					st.bindGuid(10, cur.getGuid("CurrencyGUID"));
					st.bindDouble(11, cur.getDouble("CurrencyVal"));
					st.bindDouble(12, cur.getDouble("Total"));
					st.bindDouble(13, cur.getDouble("TotalNet"));
					st.bindDouble(14, cur.getDouble("Disc"));
					st.bindDouble(15, cur.getDouble("DiscCelsius"));
					st.bindDouble(16, cur.getDouble("Extra"));
					st.bindDouble(17, cur.getDouble("ExtraCelsius"));
					st.bindDouble(18, cur.getDouble("Tax"));
					st.bindDouble(19, cur.getDouble("TaxCelsius"));
					st.bindInt(20, cur.getInt("Payment"));
					st.bindInt(21, cur.getInt("Color"));
					st.bindBool(22, cur.getBool("IsPrinted"));
					st.bindBool(23, cur.getBool("IsImport"));
					st.bindGuid(24, cur.getGuid("EntryGUID"));
					st.bindGuid(25, guidBill);
					st.bindInt(26, cur.getInt("DeviceSave"));
					st.bindDateTime(27, cur.getDateTime("ModifiedDate"));
					st.bindGuid(28, cur.getGuid("EditorGUID"));
					st.bindGuid(29, cur.getGuid("UserGUID"));

					boolean isHeaderOnly = false;
					try {
						st.executeInsert();
						isHeaderOnly = true;
						syncOfflineBillItems(guidBill);
						isHeaderOnly = false;
						
						ArbDbGlobal.conSyncMaster().execSQL("delete from BillItems where ParentGUID = '"+guidBill+"'");
						
						ArbDbGlobal.conSyncMaster().execSQL("delete from Bills where GUID = '"+guidBill+"'");
						
					} catch (Exception e) {
						ArbDbGlobal.addError("DB277", e);
						if (isHeaderOnly) deleteMaster("Bills", "BillItems", guidBill);
					}
					

					cur.moveToNext();
				}
			} finally {
				if (cur != null)
					cur.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB187", e);
		}
	}

	/**
	 * Copies the items of one bill and throws on the first failed insert so the caller can undo
	 * the bill. `ParentGUID` is bound from the argument, which equals each row's value because of
	 * the where clause.
	 */
	private void syncOfflineBillItems(String guidBill) throws Exception {
		String strSQL = " SELECT Number ,MaterialGUID ,Unity ,Qty ,Price ,VAT ,BonusQty, Disc, DiscCelsius, Extra, ExtraCelsius, Notes ,CostGUID,Printer,GUID,ParentGUID,ExpireDate,ModifiedDate,UserGUID"
				+ " from BillItems" + " where ParentGUID = '" + guidBill + "'  order by Number";
		ArbDbCursor cur = null;

		try {
			cur = ArbDbGlobal.conSyncMaster().rawQuery(strSQL);
			cur.moveToFirst();

			while (!cur.isAfterLast()) {

				// SQL
				strSQL = " insert into BillItems  (Number ,MaterialGUID ,Unity ,Qty ,Price ,VAT ,BonusQty, Disc, DiscCelsius, Extra, ExtraCelsius ,Notes ,CostGUID, Printer, GUID, ParentGUID, ExpireDate, ModifiedDate, UserGUID ) values "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(strSQL);

				st.bindInt(1, cur.getInt("Number"));
				st.bindGuid(2, cur.getGuid("MaterialGUID"));
				st.bindInt(3, cur.getInt("Unity"));
				st.bindDouble(4, cur.getDouble("Qty"));
				st.bindDouble(5, cur.getDouble("Price"));
				st.bindDouble(6, cur.getDouble("VAT"));
				st.bindDouble(7, cur.getDouble("BonusQty"));
				st.bindDouble(8, cur.getDouble("Disc"));
				st.bindDouble(9, cur.getDouble("DiscCelsius"));
				st.bindDouble(10, cur.getDouble("Extra"));
				st.bindDouble(11, cur.getDouble("ExtraCelsius"));
				st.bindStr(12, cur.getStr("Notes"));
				st.bindGuid(13, cur.getGuid("CostGUID"));
				st.bindInt(14, cur.getInt("Printer"));
				st.bindGuid(15, cur.getGuid("GUID"));
				st.bindGuid(16, guidBill);
				st.bindDateTime(17, cur.getDateTime("ExpireDate"));
				st.bindDateTime(18, cur.getDateTime("ModifiedDate"));
				st.bindGuid(19, cur.getGuid("UserGUID"));

				st.executeInsert();
				cur.moveToNext();
			}
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Same header, items and cleanup sequence as `syncOfflinePos`, for journal entries. Numbers
	 * run across all entries regardless of pattern.
	 */
	private void syncOfflineEntry() {
		try {
			String strSQL = " SELECT Number, Date, Notes, GUID, CurrencyGUID, CurrencyVal, IsEntryStart, ModifiedDate, UserGUID"
					+ " from EntryBonds " + " order by Number";
			ArbDbCursor cur = null;

			try {
				cur = ArbDbGlobal.conSyncMaster().rawQuery(strSQL);
				cur.moveToFirst();

				while (!cur.isAfterLast()) {
					int num = ArbDbGlobal.getMaxNumber("EntryBonds", "");
					num++;
					
					String guidEntry = cur.getGuid("GUID");
					
					// SQL
					strSQL = " insert into EntryBonds  (Number, Date, Notes, GUID, CurrencyGUID, CurrencyVal, IsEntryStart, ModifiedDate, UserGUID) values "
							+ "(?, ?, ?, ?, ?, ?, ?, ?, ?) ";
					
					ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(strSQL);

					st.bindInt(1,num);
					st.bindDate(2, cur.getDate("Date"));
					st.bindStr(3, cur.getStr("Notes"));
					st.bindGuid(4, guidEntry);
					st.bindGuid(5, cur.getGuid("CurrencyGUID"));
					st.bindDouble(6, cur.getDouble("CurrencyVal"));
					st.bindBool(7, cur.getBool("IsEntryStart"));
					st.bindDateTime(8, cur.getDateTime("ModifiedDate"));
					st.bindGuid(9, cur.getGuid("UserGUID"));

					boolean isHeaderOnly = false;
					try {
						st.executeInsert();
						isHeaderOnly = true;
						syncOfflineEntryItems(guidEntry);
						isHeaderOnly = false;
						
						ArbDbGlobal.conSyncMaster().execSQL("delete from EntryBondsItems where ParentGUID = '"+guidEntry+"'");
						
						ArbDbGlobal.conSyncMaster().execSQL("delete from EntryBonds where GUID = '"+guidEntry+"'");
						
					} catch (Exception e) {
						ArbDbGlobal.addError("DB277", e);
						if (isHeaderOnly) deleteMaster("EntryBonds", "EntryBondsItems", guidEntry);
					}
					cur.moveToNext();
				}
			} finally {
				if (cur != null)
					cur.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB187", e);
		}
	}

	/**
	 * Copies the lines of one entry in `Number` order and throws on the first failed insert, which
	 * makes `syncOfflineEntry` remove the partly copied entry.
	 */
	private void syncOfflineEntryItems(String guidEntry) throws Exception {
		String strSQL = " SELECT Number, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID"
				+ ", CurrencyGUID, CurrencyVal, Notes, GUID, ParentGUID, ModifiedDate, UserGUID"
				+ " from EntryBondsItems" + " where ParentGUID = '" + guidEntry + "'  order by Number";
		ArbDbCursor cur = null;

		try {
			cur = ArbDbGlobal.conSyncMaster().rawQuery(strSQL);
			cur.moveToFirst();

			while (!cur.isAfterLast()) {

				// SQL
				strSQL = " insert into EntryBondsItems  (Number, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID"
						+ ", CurrencyGUID, CurrencyVal, Notes, GUID, ParentGUID, ModifiedDate, UserGUID) values "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(strSQL);

				st.bindInt(1, cur.getInt("Number"));
				st.bindGuid(2, cur.getGuid("AccountGUID"));
				st.bindGuid(3, cur.getGuid("ContraAccGUID"));
				st.bindDouble(4, cur.getDouble("Debit"));
				st.bindDouble(5, cur.getDouble("Credit"));
				st.bindGuid(6, cur.getGuid("CostGUID"));
				st.bindGuid(7, cur.getGuid("CurrencyGUID"));
				st.bindDouble(8, cur.getDouble("CurrencyVal"));
				st.bindStr(9, cur.getStr("Notes"));
				st.bindGuid(10, cur.getGuid("GUID"));
				st.bindGuid(11, guidEntry);
				st.bindDateTime(12, cur.getDateTime("ModifiedDate"));
				st.bindGuid(13, cur.getGuid("UserGUID"));

				st.executeInsert();
				cur.moveToNext();
			}
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Bonds have no item rows here. Each row gets the next number within its pattern, and a failed
	 * insert is logged while its sync row stays and the loop continues.
	 */
	private void syncOfflineBonds() {
		try {
			String strSQL = " SELECT Number, Date, Notes, BondsPatternsGUID, AccountGUID, EntryGUID, CurrencyGUID, CurrencyVal, GUID, DeviceSave, ModifiedDate, EditorGUID, UserGUID"
					+ " from Bonds " + " order by Number";
			ArbDbCursor cur = null;

			try {
				cur = ArbDbGlobal.conSyncMaster().rawQuery(strSQL);
				cur.moveToFirst();

				while (!cur.isAfterLast()) {
					
					String strPat = cur.getGuid("BondsPatternsGUID");
					int MaxNum = ArbDbGlobal.getMaxNumber("Bonds", "BondsPatternsGUID = '" + strPat + "'");
					MaxNum++;
					
					String guid = cur.getGuid("GUID");
					
					// SQL
					strSQL = " insert into Bonds  (Number, Date, Notes, BondsPatternsGUID, AccountGUID, EntryGUID, CurrencyGUID, CurrencyVal, GUID, DeviceSave, ModifiedDate, EditorGUID, UserGUID) values "
							+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
					ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(strSQL);

					st.bindInt(1,MaxNum );
					st.bindDate(2, cur.getDate("Date"));
					st.bindStr(3, cur.getStr("Notes"));
					st.bindGuid(4, cur.getGuid("BondsPatternsGUID"));
					st.bindGuid(5, cur.getGuid("AccountGUID"));
					st.bindGuid(6, cur.getGuid("EntryGUID"));
					st.bindGuid(7, cur.getGuid("CurrencyGUID"));
					st.bindDouble(8, cur.getDouble("CurrencyVal"));
					st.bindGuid(9, guid);
					st.bindInt(10, cur.getInt("DeviceSave"));
					st.bindDateTime(11, cur.getDateTime("ModifiedDate"));
					st.bindGuid(12, cur.getGuid("EditorGUID"));
					st.bindGuid(13, cur.getGuid("UserGUID"));

					try {
						st.executeInsert();
						ArbDbGlobal.conSyncMaster().execSQL("delete from Bonds where GUID = '"+guid+"'");
					} catch (Exception e) {
						ArbDbGlobal.addError("DB277", e);
					}
					cur.moveToNext();
				}
			} finally {
				if (cur != null)
					cur.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB187", e);
		}
	}

	/**
	 * Operations are numbered across the whole table. A failed insert is logged, its sync row kept
	 * and the loop continues.
	 */
	private void syncOfflineManufacture() {
		try {
			String strSQL = " SELECT Number, Date, AccountInGUID, AccountOutGUID, BillInGUID, BillOutGUID, StoreInGUID"
					+ ", StoreOutGUID, Notes, GUID, ModifiedDate, UserGUID" + " from ManufactureOperation "
					+ " order by Number";
			ArbDbCursor cur = null;

			try {
				cur = ArbDbGlobal.conSyncMaster().rawQuery(strSQL);
				cur.moveToFirst();

				while (!cur.isAfterLast()) {
					int num = ArbDbGlobal.getMaxNumber("ManufactureOperation", "");
					num++;
					
					String guid = cur.getGuid("GUID");
					
					// SQL
					strSQL = " insert into ManufactureOperation  (Number, Date, AccountInGUID, AccountOutGUID, BillInGUID, BillOutGUID, StoreInGUID"
							+ ", StoreOutGUID, Notes, GUID, ModifiedDate, UserGUID) values "
							+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
					
					ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(strSQL);

					st.bindInt(1,num);
					st.bindDate(2, cur.getDate("Date"));
					st.bindGuid(3, cur.getGuid("AccountInGUID"));
					st.bindGuid(4, cur.getGuid("AccountOutGUID"));
					st.bindGuid(5, cur.getGuid("BillInGUID"));
					st.bindGuid(6, cur.getGuid("BillOutGUID"));
					st.bindGuid(7, cur.getGuid("StoreInGUID"));
					st.bindGuid(8, cur.getGuid("StoreOutGUID"));
					st.bindStr(9, cur.getStr("Notes"));
					st.bindGuid(10, guid);
					
					st.bindDateTime(11, cur.getDateTime("ModifiedDate"));
					st.bindGuid(12, cur.getGuid("UserGUID"));

					try {
						st.executeInsert();
						ArbDbGlobal.conSyncMaster().execSQL("delete from ManufactureOperation where GUID = '"+guid+"'");
					} catch (Exception e) {
						ArbDbGlobal.addError("DB277", e);
					}
					cur.moveToNext();
				}
			} finally {
				if (cur != null)
					cur.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB187", e);
		}
	}

	/**
	 * Single-table form: passes an empty second table name, which `syncOfflineCard` skips.
	 */
	public static void showSyncOffline2(final ArbDbStyleActivity a, final String tableName1,
			final String historyGUID) {
		showSyncOffline2(a, tableName1, "", historyGUID);
	}

	/**
	 * Does nothing until `openConSync1` has set `isSyncStartup`, and nothing on an `SQLite2`
	 * connection; otherwise starts `syncOfflineCard`.
	 */
	public static void showSyncOffline2(final ArbDbStyleActivity a, final String tableName1, final String tableName2,
			final String historyGUID) {
		try {

			if (!ArbDbGlobal.isSyncStartup)
				return;
			if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.SQLite2)
				return;

			ArbDbSyncOffline dbsyncoffline = new ArbDbSyncOffline();

			dbsyncoffline.syncOfflineCard(a, tableName1, tableName2, historyGUID);
		} catch (Exception e) {
			ArbDbGlobal.addError("DB193", e);
		}
	}

	/**
	 * Refreshes up to two tables on a background thread through `ArbDbImportTable`, with the
	 * "only" flag set. The first table uses `historyGUID` as its parent GUID and the second an
	 * empty string. Empty table names are skipped. Afterwards the activity is quit on the UI
	 * thread. If an import throws, the quit is skipped and only the dialog is dismissed.
	 */
	private void syncOfflineCard(final ArbDbStyleActivity a, final String tableName1, final String tableName2,
			final String historyGUID) {

		final ProgressDialog dialog = ProgressDialog.show(a, "", ArbDbGlobal.getLang(R.string.sync_please_wait),
				true);
		new Thread() {
			public void run() {
				try {
					ArbDbGlobal.addMes("SyncOffline: " + tableName1);
					ArbDbGlobal.addMes("SyncOffline: " + tableName2);

					if (!tableName1.equals(""))
						importTable1(tableName1, false,true, historyGUID);

					if (!tableName2.equals(""))
						importTable1(tableName2, false,true, "");

					a.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {

								a.quit();

							} catch (Exception e) {
								ArbDbGlobal.addError("DB197", e);
							}
						}
					});

				} catch (Exception e3) {
					ArbDbGlobal.addError("DB197", e3);
				} finally {
					dialog.dismiss();
				}
			}
		}.start();
	}

}
