package com.dalvevex.arbbilling;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dalvevex.arbactivity.ArbBaseActivity;
import com.dalvevex.arbactivity.ArbLangGlobal;

/**
 * Activity with in-app billing (version 3) support for the "pro" upgrade.
 */
public class ArbBillingActivity extends ArbBaseActivity implements IabBroadcastReceiver.IabBroadcastListener {
	public String base64PublicKey = "Test Key";

	// SKUs for our products: the premium upgrade (non-consumable item)
	public String skuPro = "android.test.purchased";

	// request code for the purchase flow
    private final int requestFull = 2000;

	// The helper object
	private IabHelper mHelper;

	// Provides purchase notification while this app is running
	private IabBroadcastReceiver mBroadcastReceiver;


	// Does the user have the premium upgrade?
	private Purchase premiumPurchasePro;

	public boolean isBuyingPro = false;

	public String orderIdPro = "";
	
	// Tag for logging
	private static final String TAG = "TrivialDrive";
	
	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			try {
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				// Is it a failure?
				if (result.isFailure()) {
					ErrorMes(3, "Failed to query inventory: " + result);
					return;
				}

				// Do we have the premium upgrade?
				premiumPurchasePro = inventory.getPurchase(skuPro);
				isBuyingPro = (premiumPurchasePro != null);
				if (isBuyingPro){
					addMesBill("isBuyingPro: true");

					orderIdPro = premiumPurchasePro.getOrderId();
					addMesBill(orderIdPro);
				}else{
					addMesBill("isBuyingPro: false");
				}

				updateBill();
			} catch (java.lang.Exception e) {
				Error(22, e);
			}
		}

	};


	public void startBilling() {
		try {
			skuPro = getApplicationContext().getPackageName().toLowerCase() + ".pro";

			mHelper = new IabHelper(this, base64PublicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					try {
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							ErrorMes(1, "Problem setting up in-app billing: " + result);
							return;
						}

						// Have we been disposed of in the meantime? If so, quit.
						if (mHelper == null) return;

						// Dynamically register for broadcast messages about updated purchases.
						// The receiver must be registered after IabHelper is setup,
						// but before the first inventory query.
						mBroadcastReceiver = new IabBroadcastReceiver(ArbBillingActivity.this);
						IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
						registerReceiver(mBroadcastReceiver, broadcastFilter);

						// IAB is fully set up. Now, let's get an inventory of stuff we own.
						addMesBill("Setup successful. Querying inventory.");
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						ErrorMes(2, "Error querying inventory. Another async operation in progress.");
					}
				}
			});

		} catch (java.lang.Exception e) {
			Error(20, e);
		}
	}


	public void autoBill(){
		try{
			// Bill buy
			if(!isBuyingPro){
				buyBill(skuPro);
			}
		} catch (Exception e) {
			Error(21, e);
		}
	}
	
	
	@Override
	public void receivedBroadcast() {
		addMesBill("Received broadcast notification. Querying inventory.");
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			ErrorMes(4, "Error querying inventory. Another async operation in progress.");
			Error(4, e);
		}
	}

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			try {
				addMesBill("Purchase finished: " + result + ", purchase: " + purchase);

				// if we were disposed of in the meantime, quit.
				if (mHelper == null) return;

				if (result.isFailure() && !skuPro.equals("android.test.purchased")) {
					ErrorMes(6, "Error purchasing: " + result);
					return;
				}
				addMesBill("Purchase successful.");

				if (purchase.getSku().equals(skuPro)) {
					// bought the premium upgrade!
					showMes("Purchase is premium upgrade. Congratulating user.");
					showMes("Thank you for upgrading to premium!");
					addMesBill("Bill: Full");
					isBuyingPro = true;

					updateBill();
				}

			} catch (java.lang.Exception e) {
				Error(25, e);
			}
		}
	};
	
	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {

			if (mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
			}

			Log.d(TAG, "Destroying helper.");
			if (mHelper != null) {
				mHelper.disposeWhenFinished();
				mHelper = null;
			}

		} catch (Exception e) {

		}
	}
	
	private void buyBill(String sku) {
		// launch the premium upgrade purchase flow

		addMesBill("Upgrade button clicked; launching purchase flow for upgrade.");

		addMesBill(sku);

		try {
			mHelper.launchPurchaseFlow(this, sku, requestFull, mPurchaseFinishedListener, "");
		} catch (IabHelper.IabAsyncInProgressException e) {
			ErrorMes(5, "Error launching purchase flow. Another async operation in progress.");
			showMes("Error launching purchase flow. Another async operation in progress.");
			Error(5, e);
		}
	}

	// updates UI to reflect model
	public void updateBill() {
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		try {
			if (mHelper == null) return;

			// purchase flow
			if (requestCode != requestFull) {
				return;
			}

			addMesBill("onActivityResult(" + Integer.toString(requestCode) + "," + Integer.toString(resultCode) + ")");


			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				addMesBill("onActivityResult handled by IABUtil.");
			}

		} catch (java.lang.Exception e) {
			Error(23, e);
		}
	}

	
	private void ErrorMes(int id, String E){
		addMesBill("Error" + Integer.toString(id) + ": " + E);
	}
	
	private void Error(int id, java.lang.Exception e){
		addMesBill("Error" + Integer.toString(id) + ": " + e.getMessage());
	}


	public void addMesBill(String st) {
		ArbLangGlobal.addMes(st);
	}
}
