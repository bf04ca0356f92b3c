/*
 * Drives a monthly in-app subscription through IabHelper and records the result in ArbDbSetting.
 * startBilling creates the helper and starts setup. The setup listener then registers a
 * PURCHASES_UPDATED receiver and queries inventory, and the inventory listener hands any owned
 * purchase to setPurchase, which keeps the order ID and persists the flag through updateBill.
 * buySubscriptionMonthly launches the purchase flow, whose result goes through onActivityResult to
 * the helper and then to mPurchaseFinishedListener and setPurchase. The callbacks that touch the
 * helper return early once mHelper is null, which onDestroy sets after disposing the helper.
 */
package com.dalvevex.arbdatabase;

import android.content.Intent;
import android.content.IntentFilter;

import com.dalvevex.arbbilling.IabBroadcastReceiver;
import com.dalvevex.arbbilling.IabHelper;
import com.dalvevex.arbbilling.IabResult;
import com.dalvevex.arbbilling.Inventory;
import com.dalvevex.arbbilling.Purchase;
import com.dalvevex.arbbilling.SkuDetails;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbBillingAccounting extends ArbDbPartActivity implements
		IabBroadcastReceiver.IabBroadcastListener {
	/**
	 * Null until startBilling runs and again after onDestroy; the callbacks check it before using
	 * it.
	 */
	private IabHelper mHelper;
	private IabBroadcastReceiver mBroadcastReceiver;

	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult ignores every other code.
	 */
	private final int requestSubscription = 30;
	public boolean isBuyingSubscription = false;

	public String skuSubscriptionMonthly = "android.test.purchased";
	public String orderSubscriptionID = "ID:Subscription";

	/**
	 * Lets startBilling set up the helper at most once per activity instance. It is cleared before
	 * setup is tried, so a failed setup is not retried.
	 */
	private boolean isStartBilling = true;

	/**
	 * Set when the user starts a purchase, so onActivityResult shows the restart message after the
	 * helper has handled the result.
	 */
	private boolean isClickBuy = false;

	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	public ArbDbBillingAccounting() {
		super();
		// The listener fields are assigned here, and the setup listener reads
		// mGotInventoryListener only when it runs, by which point that field is set.
		mGotFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				try {
					if (!result.isSuccess()) {
						ArbDbGlobal.addMes("Problem setting up in-app billing: " + result);
						return;
					}

					// Setup can finish after onDestroy has disposed the helper; in that case stop
					// instead of registering a receiver.
					if (mHelper == null)
						return;

					// The receiver calls receivedBroadcast on this activity when purchases change,
					// which starts a fresh inventory query.
					mBroadcastReceiver = new IabBroadcastReceiver(ArbDbBillingAccounting.this);
					IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
					registerReceiver(mBroadcastReceiver, broadcastFilter);

					ArbDbGlobal.addMes("Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (Exception e) {
					ArbDbGlobal.addMes("Error querying inventory. Another async operation in progress.");
				}
			}
		};
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				try {
					if (mHelper == null)
						return;

					if (result.isFailure()) {
						ArbDbGlobal.addMes("Failed to query inventory: " + result);
						return;
					} else if (result.isSuccess()) {
						ArbDbGlobal.addMes("Success to query inventory");
						// A null purchase means the subscription is not owned; setPurchase then
						// only logs and leaves the stored flag as it is.
						setPurchase(inventory.getPurchase(skuSubscriptionMonthly));

						ArbDbGlobal.addMes("Result: " + result);

						SkuDetails skuDetails = inventory.getSkuDetails(skuSubscriptionMonthly);

						setPurchaseDetails(skuDetails);
					}
				} catch (Exception e) {
					ArbDbGlobal.addError("DB231", e);
				}
			}
		};
		// Callback for when a purchase is finished
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				try {
					ArbDbGlobal.addMes("Purchase finished: " + result + ", purchase: " + purchase);

					// if we were disposed of in the meantime, quit.
					if (mHelper == null) return;

					// On failure the stored flag is left unchanged.
					if (result.isFailure()) {
						ArbDbGlobal.addMes("Error purchasing: " + result);
						return;
					}

					ArbDbGlobal.addMes("Purchase successful.");

					setPurchase(purchase);
				} catch (Exception e) {
					ArbDbGlobal.addError("DB228", e);
				}
			}
		};
	}

	public void startBilling() {
		if (!ArbDbGlobal.isSubscriptionMonth()) {
			ArbDbGlobal.addMes("---------------not Subscription Month");
			return;
		}
		if (!isStartBilling)
			return;

		ArbDbGlobal.addMes("---------------startBilling");
		// The persisted flag is read into memory and then cleared on disk. Only a later
		// setPurchase writes it back, so it stays cleared when inventory shows no purchase.
		// updateBill(false) only logs.
		isBuyingSubscription = ArbDbSetting.isBuyingSubscription;

		if (isBuyingSubscription) {
			ArbDbGlobal.addMes("---------------startBilling: Reg");
			ArbDbSetting.isBuyingSubscription = false;
			ArbDbSetting.writeRegister();
			updateBill(false);
		}

		isStartBilling = false;
		try {
			// The SKU is derived from the package name; for example, package com.example.App gives
			// "com.example.app.subscription".
			skuSubscriptionMonthly = getApplicationContext().getPackageName().toLowerCase() + ".subscription";

			mHelper = new IabHelper(this, ArbDbTypeApp.base64PublicKey);
			mHelper.startSetup(mGotFinishedListener);
		} catch (Exception e) {
			ArbDbGlobal.addError("DB233", e);
		}

	}

	// Listener that's called when billing setup finishes
	private IabHelper.OnIabSetupFinishedListener mGotFinishedListener;

	/**
	 * Re-queries inventory when the receiver reports a change. If another helper call is still
	 * running, the query is skipped and the error is logged.
	 */
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		ArbDbGlobal.addMes("Received broadcast notification. Querying inventory.");
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			ArbDbGlobal.addMes("Error querying inventory. Another async operation in progress.");
			ArbDbGlobal.addError("DB230", e);
		}
	}

	/**
	 * Only results for requestSubscription reach the helper. Results that arrive before
	 * startBilling or after onDestroy are dropped.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (mHelper == null)
				return;

			if (requestCode != requestSubscription) {
				return;
			}

			ArbDbGlobal.addMes("onActivityResult(" + Integer.toString(requestCode)
					+ "," + Integer.toString(resultCode) + ")");

			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				ArbDbGlobal.addMes("onActivityResult handled by IABUtil. Yes");

				// Shows the restart notice ten times in a row, then passes the result on to the
				// base activity.
				for (int i = 0; i < 10; i++) {
					showMes(R.string.mes_must_restart_program_activated);
				}

				super.onActivityResult(requestCode, resultCode, data);
			} else {
				ArbDbGlobal.addMes("onActivityResult handled by IABUtil. No");

				if (isClickBuy) {
					for (int i = 0; i < 10; i++) {
						showMes(R.string.mes_must_restart_program_activated);
					}
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB229", e);
		}

	}

	/**
	 * Unregisters the receiver and disposes of the helper. Setting mHelper to null makes pending
	 * callbacks return early, and exceptions during teardown are ignored.
	 */
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
			}

			if (mHelper != null) {
				mHelper.disposeWhenFinished();
				mHelper = null;
			}
		} catch (Exception e) {
		}
	}

	private void setPurchaseDetails(SkuDetails skuDetails) {
		try {
			if (skuDetails == null) {
				ArbDbGlobal.addMes("skuDetails: Null");
				return;
			}
			ArbDbGlobal.addMes("CurrencyCode: " + skuDetails.getPriceCurrencyCode());
			ArbDbGlobal.addMes("Price: " + skuDetails.getPrice());
		} catch (Exception e) {
			ArbDbGlobal.addError("DB231", e);
		}
	}

	/**
	 * Only a purchase whose SKU matches skuSubscriptionMonthly counts. Its order ID is kept in
	 * orderSubscriptionID, and the subscription counts as bought only when that ID is exactly 24
	 * characters long. updateBill(true) then writes the result to ArbDbSetting.
	 */
	private void setPurchase(Purchase purchase) {
		try {

			if (purchase == null) {
				ArbDbGlobal.addMes("purchase: Null");
				return;
			}

			ArbDbGlobal.addMes("setPurchase: " + purchase.getSku());

			if (purchase.getSku().equals(skuSubscriptionMonthly)) {
				orderSubscriptionID = purchase.getOrderId();
				ArbDbGlobal.addMes(orderSubscriptionID);
				boolean isBuy = orderSubscriptionID.length() == 24;
				isBuyingSubscription = isBuy;
				updateBill(true);
			}
		} catch (Exception e) {
			showMes("Error launching purchase flow. Another async operation in progress.");
			ArbDbGlobal.addError("DB311", e);
			ArbDbGlobal.addMes("Error launching purchase flow. Another async operation in progress.");
		}

	}

	/**
	 * Does nothing when the subscription is already recorded as bought.
	 */
	public void buySubscriptionMonthly() {
		try {
			if (!isBuyingSubscription) {
				buyBill(skuSubscriptionMonthly, requestSubscription);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB232", e);
		}
	}

	/**
	 * Completion is reported through mPurchaseFinishedListener after onActivityResult passes the
	 * result to the helper. A launch failure, such as another helper call in progress, is shown to
	 * the user and logged.
	 */
	private void buyBill(final String sku, final int request) {

		// We will be notified of completion via mPurchaseFinishedListener
		ArbDbGlobal.addMes("Upgrade button clicked; launching purchase flow for upgrade.");
		ArbDbGlobal.addMes(sku);

		try {
			// Set before launching, so onActivityResult knows the result follows a purchase the
			// user started.
			isClickBuy = true;
			mHelper.launchPurchaseFlow(this, sku, request, mPurchaseFinishedListener, "");
		} catch (Exception e) {
			showMes("Error launching purchase flow. Another async operation in progress.");
			ArbDbGlobal.addError("DB312", e);
			ArbDbGlobal.addMes("Error launching purchase flow. Another async operation in progress.");
		}
	}

	/**
	 * With isUpdate true, copies the in-memory flag to ArbDbSetting and writes the register; with
	 * false it only logs.
	 */
	public void updateBill(boolean isUpdate) {
		try {
			ArbDbGlobal.addMes("---------updateBill: " + ArbConvert.BoolToSql(isUpdate));
			if (isUpdate) {
				ArbDbSetting.isBuyingSubscription = isBuyingSubscription;
				ArbDbSetting.writeRegister();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB232", e);
		}

	}

}
