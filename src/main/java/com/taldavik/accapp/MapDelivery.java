/*
 * Lists Pos bills of type 3 for this host, plus bills whose HostGUID is still the zero GUID, and
 * lets the user act on them. onCreate reads the host's print, close and delivery flags from Hosts
 * and starts a one-second tick loop. onResume, the refresh button and every action reload the list
 * on a worker thread behind a progress dialog, then swap the adapter on the UI thread. Tapping a
 * row or scanning a code opens a dialog whose buttons the flags enable. Every updateTime+1 ticks
 * the loop compares a row count with the adapter and reloads on change, and finish stops the loop.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.PosMapAdapter;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbInternet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialogs are created only on the UI thread; worker threads return to it through runOnUiThread or
 * the Handler.
 */
public class MapDelivery extends ArbDbStyleActivity {

    private TextView textTitle;
    private ListView listBills;

    /**
     * The most recently loaded adapter. Each reload replaces it on the UI thread, and
     * reloadDetails2 reads its rowCountFull.
     */
    private PosMapAdapter adapter;

    /**
     * Host permissions, read once in onCreate from the Hosts row; all stay false when no row
     * matches hostGUID. They decide which dialog buttons are enabled and whether print,
     * receiveOrder and deliveryOrder do anything.
     */
    private boolean isPrintMain = false;
    private boolean isCloseMain = false;
    /**
     * True when the host row has IsDelivery set or the app runs in Delivery mode; when false,
     * showDialog returns without opening anything.
     */
    private boolean isDeliveryMain = false;

    /**
     * Keeps the tick loop alive; finish clears it, so the next tick neither polls nor reschedules.
     */
    public boolean isEnableOrder = true;
    /**
     * While true, ticks still reschedule but do not advance indexRefresh, so no count poll
     * happens.
     */
    public boolean isHoldRefresh = false;
    /**
     * Counts ticks since the last poll; it is only touched on the UI thread through the Handler.
     */
    private int indexRefresh = 0;



    /** Called when the Activity is first created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_delivery);

        try {
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);

            ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new close_click());

            ImageView imageRefresh = (ImageView)findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new refresh_click());

            ImageView imageQR = (ImageView)findViewById(R.id.imageQr);
            imageQR.setOnClickListener(new qr_click());

            textTitle = (TextView) findViewById(R.id.textTitle);

            textTitle.setText(Global.getLang(R.string.order_delivery));
            
            listBills = (ListView)findViewById(R.id.listBills);

            // The host's flags are read synchronously before the tick loop starts; finally closes
            // the cursor even when the query throws, and the outer catch logs the error.
            ArbDbCursor cursor = null;
            try {
                String q = " select IsPrint, IsClose, IsDelivery from Hosts " +
                        " where GUID = '" + Global.hostGUID + "'";
                Global.addMes("Hosts hostGUID:" + Global.hostGUID);
                cursor = Global.conSync().rawQuery(q);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    isPrintMain = cursor.getBool("IsPrint");
                    isCloseMain = cursor.getBool("IsClose");
                    isDeliveryMain = false;
                    if (cursor.getBool("IsDelivery") || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery)) {
                        isDeliveryMain = true;
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }

            // The loop starts only after the flags are known; the list itself is first loaded by
            // onResume, which Android calls after onCreate.
            checkOrderTime();

        } catch (Exception e) {
            Global.addError("Acc948", e);
        }
    }

    /**
     * Manual refresh, the same background reload that onResume runs.
     */
    public class refresh_click implements View.OnClickListener {
        public void onClick(View v) {
            reloadBillsThread();
        }
    }
    /**
     * Starts the barcode scanner with request code 6, which onActivityResult matches to look up
     * the scanned bill.
     */
    public class qr_click implements View.OnClickListener {
        public void onClick(View v) {
            Global.openBarcode(MapDelivery.this, 6);
        }
    }

    /**
     * Shows an indeterminate progress dialog and runs reloadBills on a new thread, cancelling the
     * dialog in finally whether or not the load throws. It must be called on the UI thread because
     * it creates a dialog, so worker threads use reloadBillsApp instead.
     */
    private void reloadBillsThread() {
        try {
            final ProgressDialog dialog = ProgressDialog.show(MapDelivery.this, "", getLang(R.string.loading_please_wait), true);
            Thread thread = new Thread()
            {
                public void run() {
                    try {
                        reloadBills();
                    } catch (Exception e) {
                        Global.addError("Acc526", e);
                    } finally {
                        dialog.cancel();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            Global.addError("Acc621", e);
        }
    }

    /**
     * Runs on the worker thread: it builds a dialect-specific query, fills a fresh PosMapAdapter
     * there, and only then hands the adapter to the list on the UI thread, so the old rows stay
     * visible until the new data is ready.
     */
    private void reloadBills() {
        try {
            // With no connection it shows the error message and keeps the current adapter.
            if (!Global.isCheckConnect(this)) {
                Global.showMes(R.string.meg_error_saving);
                return;
            }

            String q = "";
            // The row limit depends on the dialect: MSSQL gets select top N here, the others get
            // LIMIT N at the end. With showMaxSearch 50 that is select top 50 ... or ... LIMIT 50.
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
                q += " select " + " top " + Integer.toString(Setting.showMaxSearch);
            else
                q += " select ";
            q += " Pos.StateBill, Pos.Number, Pos.GUID, '' as Code, ";
            q += " coalesce(Pos.DateTime, '') as Time, ";
            q += " coalesce(Pos.TotalNet, 0) as Price, ";
            // The Name column is built per dialect. MSSQL turns Pos.Number into text and appends
            // customer and host names with +. MySQL and Web concat the customer and host names.
            // The rest open a parenthesis around customer || host, which the branch below closes.
            // A host name missing from the left join falls back to the none label.
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
                q += " CONVERT(varchar, Pos.Number) ";
            else if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MySQL || Global.getTypeCon() == ArbSQLClass.TypeSQL.Web)
                q += " concat(coalesce(Customers." + Global.getFieldName() +  ", '') , '/n' , coalesce(Hosts." + Global.getFieldName() +  ", '" + getLang(R.string.none) + "')) ";
            else
                q += " (coalesce(Customers." + Global.getFieldName() +  ", '') ";
            // This is the second half of the Name expression; MySQL and Web add nothing here
            // because concat already produced the full value.
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                q += " + '/n' + coalesce(Customers." + Global.getFieldName() + ", '') ";
                q += " + '/n' + coalesce(Hosts." + Global.getFieldName() + ", '" + getLang(R.string.none) + "') ";
            } else if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MySQL && Global.getTypeCon() != ArbSQLClass.TypeSQL.Web) {
                q += " || '/n' || coalesce(Hosts." + Global.getFieldName() + ", '" + getLang(R.string.none) + "') )";
            }
            q += " as Name, ";
            // The row handler below passes rowView.extra0GUID, extra1GUID and extra2GUID to
            // showDialog as the customer, host and pattern GUIDs, matching these aliases.
            q += " Customers.GUID as Extra0GUID, ";
            q += " Pos.HostGUID as Extra1GUID, ";
            q += " Pos.PosPatternsGUID as Extra2GUID ";
            q += " from Pos ";
            q += " inner join Customers on Pos.CustomerGUID = Customers.GUID ";
            // The inner join drops bills with no matching customer; the left join keeps bills
            // whose host has no Hosts row, which is why the host name is coalesced.
            q += " left join Hosts on Pos.HostGUID = Hosts.GUID ";
            // This host sees its own bills plus those whose HostGUID is still the zero GUID;
            // receiveOrder moves such a bill to this host.
            q += " where (Pos.HostGUID = '" + Global.hostGUID + "' or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
            q += " and TypeBill = " + Integer.toString(3);
            // Only in Delivery mode are bills with StateBill 2 or higher hidden, so a bill marked
            // by deliveryOrder drops off the list on the next reload; in other modes it stays.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery)
                q += " and StateBill < " + Integer.toString(2);
            q += " and (IsExport = 0) ";
            // Sorting by state, then newest date and number, means the row limit keeps the most
            // recent bills of the lowest states.
            q += " order by Pos.StateBill, Pos.Date DESC, Pos.Number DESC";
            if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
                q += " LIMIT " + Integer.toString(Setting.showMaxSearch);

            // A new adapter is built and filled here on the worker thread; the adapter field is
            // replaced only after loading.
            final PosMapAdapter newAdapter = new PosMapAdapter();
            newAdapter.execute(this, null, Global.con(), q, true,
                    Const.defPath, "Name", -1, Setting.isShowImageCard);

            // The ListView may only be changed on the UI thread, so the swap is posted there.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        adapter = newAdapter;
                        listBills.setAdapter(newAdapter);
                    } catch (Exception e) {
                        Global.addError("Acc464", e);
                    }
                }
            });
            // Tapping a row opens showDialog with the bill GUID, the three extra GUIDs and the
            // bill number as text.
            newAdapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                public void onSetRow(ArbDbClass.ArRow rowView) {
                    try {
                        showDialog(rowView.guid, rowView.extra0GUID, rowView.extra1GUID, rowView.extra2GUID,
                                Integer.toString(rowView.number));
                    } catch (Exception e) {
                        Global.addError("Acc481", e);
                    }
                }
            });

        } catch (Exception e) {
            Global.addError("Acc464", e);
        }
    }
    /**
     * Builds and shows a bill's action dialog, but only when isDeliveryMain. It reads the
     * customer's contact fields and coordinates synchronously. It wires message-on-tap phone
     * fields, a map button and the details, card, print and close buttons. Each button is enabled
     * from the host flags.
     */
    private void showDialog(final String posGUID, String customerGUID, final String hostGUID,
                            final String patternsGUID, String number) {
        try {
            if (!isDeliveryMain)
                return;

            Global.addMes("open: " + posGUID);

            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.customer_info);

            Global.setLayoutLang(dialog, R.id.layout_main);
            Global.setColorLayout(null, dialog, R.id.layout_main, true);

            TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
            // An empty number gives the generic information title instead of number: N.
            if (number.equals(""))
                textTitle.setText(getLang(R.string.information));
            else
                textTitle.setText(getLang(R.string.number) + ": " + number);

            final TextView editName = (TextView) dialog.findViewById(R.id.editName);
            final TextView editPhone = (TextView) dialog.findViewById(R.id.editPhone);
            final TextView editMobile = (TextView) dialog.findViewById(R.id.editMobile);
            final TextView editAddress = (TextView) dialog.findViewById(R.id.editAddress);
            TextView editAddress2 = (TextView) dialog.findViewById(R.id.editAddress2);

            // The coordinates default to empty, so the map button stays disabled when the customer
            // row is missing or has no position.
            String latitude = "";
            String longitude = "";
            ArbDbCursor cursor = null;
            try {
                String q = " select Customers." + Global.getFieldName() + " as Name, "
                        + "Phone, Mobile, Address, Address2, Latitude, Longitude "
                        + "from Customers ";
                q += " where (GUID = '" + customerGUID + "') ";
                cursor = Global.conSync().rawQuery(q);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    editName.setText(cursor.getStr("Name"));
                    editPhone.setText(cursor.getStr("Phone"));
                    editMobile.setText(cursor.getStr("Mobile"));
                    editAddress.setText(cursor.getStr("Address"));
                    editAddress2.setText(cursor.getStr("Address2"));

                    latitude = cursor.getStr("Latitude");
                    longitude = cursor.getStr("Longitude");

                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // Both phone fields read their text when tapped and pass it to callNumber, which
            // ignores blank values.
            editPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callNumber(editPhone.getText().toString());
                }
            });
            editMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callNumber(editMobile.getText().toString());
                }
            });

            Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
            // The coordinates are copied into finals so the click handler can capture them.
            final String finalLatitude = latitude;
            final String finalLongitude = longitude;
            buttonOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens a map URL built from the customer's latitude and longitude.
                    String url = "http://maps.google.com/maps?q=loc:" + finalLatitude + "," + finalLongitude;
                    ArbInternet.openURL(MapDelivery.this, url);
                }
            });
            if (latitude.equals("") || longitude.equals(""))
                buttonOK.setEnabled(false);

            Button buttonDetails = (Button) dialog.findViewById(R.id.buttonDetails);
            buttonDetails.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openDetails(posGUID, patternsGUID);
                }
            });

            final String finalCustomerGUID = customerGUID;
            Button buttonCard = (Button) dialog.findViewById(R.id.buttonCard);
            buttonCard.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent myIntent = new Intent(MapDelivery.this, CardCustomers.class);
                        myIntent.putExtra("GUID", finalCustomerGUID);
                        startActivity(myIntent);
                    } catch (Exception e) {
                        Global.addError("Acc754", e);
                    }
                }
            });
            // In Delivery mode the card button stays usable even without print permission; in
            // other modes it needs isPrintMain.
            if (!isPrintMain && (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Delivery))
                buttonCard.setEnabled(false);

            Button buttonPrint = (Button) dialog.findViewById(R.id.buttonPrint);
            buttonPrint.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // print reloads the list itself; the dialog is dismissed once the print call
                    // returns.
                    print(posGUID);

                    dialog.dismiss();
                }
            });

            Button buttonCloseBill = (Button) dialog.findViewById(R.id.buttonCloseBill);
            // The zero host GUID decides both the label and the action. Such bills get the receive
            // label and receiveOrder, which assigns them to this host; all others get the delivery
            // label and deliveryOrder.
            if (hostGUID.equals("00000000-0000-0000-0000-000000000000"))
                buttonCloseBill.setText(getLang(R.string.order_receive));
            else
                buttonCloseBill.setText(getLang(R.string.order_delivery));
            buttonCloseBill.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (hostGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        receiveOrder(posGUID);
                    } else {
                        deliveryOrder(posGUID);
                    }
                    dialog.dismiss();
                }
            });

            // Print needs both print and delivery rights, and the close button needs isCloseMain;
            // receiveOrder and deliveryOrder check both flags again.
            if (!isPrintMain || !isDeliveryMain)
                buttonPrint.setEnabled(false);
            if (!isCloseMain)
                buttonCloseBill.setEnabled(false);

            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Tapping outside closes the dialog, just as Cancel does.
            dialog.setCanceledOnTouchOutside(true);

            dialog.show();
        } catch (Exception e) {
            Global.addError("Acc757", e);
        }
    }

    /**
     * Opens the PosWaiter screen for the bill, passing its GUID and pattern GUID as the GUID and
     * PatternsGUID extras.
     */
    private void openDetails(String posGUID, String patternsGUID) {
        try {
            Global.addMes("patternsGUID: " + patternsGUID);
            Intent myIntent = new Intent(MapDelivery.this, PosWaiter.class);
            myIntent.putExtra("GUID", posGUID);
            myIntent.putExtra("PatternsGUID", patternsGUID);
            startActivity(myIntent);
        } catch (Exception e) {
            Global.addError("Acc465", e);
        }
    }

    /**
     * Trims the number and opens an ACTION_VIEW intent on an sms: URI for it; blank input does
     * nothing, and an exception from startActivity is caught and logged.
     */
    private void callNumber(String mobile) {
        try {
            String phone = mobile.trim();
            if (phone.equals(""))
                return;
            startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse("sms:" + phone )));
        } catch (Exception e) {
            Global.addError("Acc466", e);
        }
    }

    /**
     * Repeats the dialog's permission checks, so it does nothing without both flags. It runs on
     * the UI thread from the button: it marks the bill through setPrintPos with isCloseMain,
     * prints it, then reloads the list in the background.
     */
    private void print(String posGUID) {
        if (!isPrintMain)
            return;
        if (!isDeliveryMain)
            return;

        try {
            Global.setPrintPos(posGUID, isCloseMain);
            Global.printerGlobal.printPOS1(this, posGUID, "00000000-0000-0000-0000-000000000000", Setting.isPriceOrder,
                    false, Global.userGUID, Setting.isPrintRemoteSystem, Setting.isPrintPreview);
            reloadBillsThread();
        } catch (Exception e) {
            Global.addError("Acc466", e);
        }
    }

    /**
     * Claims a bill for this host on a worker thread. The where clause also requires HostGUID to
     * still be the zero GUID, so if another host claimed the bill first, the update changes no
     * row. The dialog is cancelled and the list reloaded in finally, even after a failure or a
     * missing connection.
     */
    private void receiveOrder(final String guid) {
        if (!isCloseMain)
            return;
        if (!isDeliveryMain)
            return;

        final ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (Global.isCheckConnect(MapDelivery.this)) {
                        String qUp = "";
                        qUp += " update Pos set ";
                        qUp += " HostGUID = '" + Global.hostGUID + "' ";
                        qUp += " where GUID = '" + guid + "' ";
                        qUp += " and HostGUID = '00000000-0000-0000-0000-000000000000' ";
                        Global.con().execute(qUp);
                    } else
                        Global.showMes(R.string.meg_error_saving);
                } catch (Exception e) {
                    Global.addError("Acc058", e);
                } finally {
                    dialog.cancel();

                    // reloadBillsThread creates a dialog, so reloadBillsApp routes it onto the UI
                    // thread.
                    reloadBillsApp();
                }
            }
        };
        thread.start();
    }
    /**
     * Sets StateBill to 2 and stamps this host and the current user as editor and user. It matches
     * only by GUID, so it applies whichever host held the bill. In Delivery mode the bill then
     * leaves the reloaded list because of the StateBill < 2 filter.
     */
    private void deliveryOrder(final String guid) {
        if (!isCloseMain)
            return;
        if (!isDeliveryMain)
            return;

        final ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (Global.isCheckConnect(MapDelivery.this)) {
                        String qUp = "";
                        qUp += " update Pos set ";
                        qUp += " StateBill = " + Integer.toString(2) + " ";
                        qUp += ",HostGUID = '" + Global.hostGUID + "' ";
                        qUp += ", EditorGUID = '" + Global.userGUID + "' ";
                        qUp += ", UserGUID = '" + Global.userGUID + "' ";
                        qUp += " where GUID = '" + guid + "' ";
                        Global.con().execute(qUp);
                    } else
                        Global.showMes(R.string.meg_error_saving);
                } catch (Exception e) {
                    Global.addError("Acc058", e);
                } finally {
                    dialog.cancel();

                    reloadBillsApp();
                }
            }
        };
        thread.start();
    }

    /**
     * Entry point for worker threads: posts reloadBillsThread to the UI thread.
     */
    public void reloadBillsApp() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    reloadBillsThread();
                } catch (Exception e) {
                    Global.addError("Acc464", e);
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) {
                    String posGuid = intent.getStringExtra("SCAN_RESULT").trim();
                    int number = 0;
                    if (posGuid.length() == 9) {
                        number = ArbConvert.StrToInt(posGuid);
                        // Setting posGuid to the zero GUID is what selects the Number query below;
                        // a conversion result of 0 leaves the text to be tried as a GUID.
                        if (number != 0)
                            posGuid = "00000000-0000-0000-0000-000000000000";
                    }
                    ArbDbCursor cursor = null;
                    try {
                        String q = "";
                        if (posGuid.equals("00000000-0000-0000-0000-000000000000") && (number != 0))
                            q = " select Number, NumberDay, CustomerGUID, GUID, HostGUID, PosPatternsGUID " +
                                    " from Pos " +
                                    " where (Number = " + Integer.toString(number) + ") ";
                        else
                            // the scanned text is untrusted, so quotes are escaped
                            q = " select Number, NumberDay, CustomerGUID, GUID, HostGUID, PosPatternsGUID " +
                                    " from Pos " +
                                    " where (GUID = '" + posGuid.replace("'", "''") + "') ";
                        // This runs on the UI thread, and only the first matching row is used, so
                        // a Number shared by several bills opens just one of them.
                        cursor = Global.con().rawQuery(q);
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            String guid = cursor.getGuid("GUID");
                            String customerGUID = cursor.getGuid("CustomerGUID");
                            String hostGUID = cursor.getGuid("HostGUID");
                            String number2 = cursor.getStr("Number");
                            String patternsGUID = cursor.getGuid("PosPatternsGUID");
                            Global.converNumberDay(cursor.getInt("NumberDay"));

                            // The dialog opens only for a row whose GUID is not the zero GUID; no
                            // match opens nothing, and a cancelled scan shows its own message
                            // instead.
                            if (!guid.equals("00000000-0000-0000-0000-000000000000"))
                                showDialog(guid, customerGUID, hostGUID, patternsGUID, number2);
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
                else if (resultCode == RESULT_CANCELED) {
                    ArbDbGlobal.showMes(R.string.cancel_barcode);
                }
            } catch (Exception e) {
                Global.addError("Acc058", e);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();

        // The list reloads every time the screen returns to the front, including after the card or
        // details screens close.
        reloadBillsThread();
    }
    @Override
    public void onStop() {
        super.onStop();
    }




    /**
     * Called from the tick loop on the UI thread. It counts the bills that pass the list's
     * filters, without the row limit, and compares the count with the adapter's rowCountFull. A
     * different, non-zero count starts a background reload and plays the sms sound; a change to
     * zero does neither.
     */
    private void reloadDetails2() {
        try {
            String q = "";
            q += " select count(*) as Num from Pos ";
            q += " inner join Customers on Pos.CustomerGUID = Customers.GUID ";
            q += " where (Pos.HostGUID = '" + Global.hostGUID + "' or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
            q += " and TypeBill = " + Integer.toString(3);
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery)
                q += " and StateBill < " + Integer.toString(2);
            q += " and (IsExport = 0) ";

            int count = Global.con().getIntSQL(q, "Num", 0);
            if (adapter.rowCountFull != count) {
                if (count != 0) {
                    reloadBillsThread();
                    // The player releases itself when playback ends, so each alert creates and
                    // frees its own instance.
                    MediaPlayer mp = MediaPlayer.create(MapDelivery.this, R.raw.sms);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                }
            }

        } catch (Exception e) {
            Global.addError("Acc058", e);
        }
    }
    /**
     * Runs one tick. A single-shot Timer fires after 1000 ms, cancels itself and posts the work to
     * a Handler bound to the calling thread, which is the UI thread. Each tick calls
     * checkOrderTime again, so the loop goes on until isEnableOrder is false.
     */
    private void checkOrderTime() {
        if (!isEnableOrder)
            return;

        final Handler handler = new Handler();
        final Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (!isEnableOrder)
                                return;

                            if (!isHoldRefresh) {
                                // A poll happens only when the counter exceeds updateTime; with
                                // updateTime 5 it polls on the sixth tick, about every six
                                // seconds.
                                indexRefresh++;
                                if (indexRefresh > Setting.updateTime) {
                                    indexRefresh = 0;

                                    reloadDetails2();
                                }
                            }
                            checkOrderTime();
                        } catch (Exception e) {
                            Global.addError("Acc270", e);
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 1000); //runs once after 1000 ms; the task schedules the next run
    }

    @Override
    public void finish() {
        // Clearing the flag ends the tick loop: the next posted tick returns before polling or
        // rescheduling.
        isEnableOrder = false;

        super.finish();
    }

}
