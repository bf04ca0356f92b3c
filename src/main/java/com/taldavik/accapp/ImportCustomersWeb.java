/*
 * Runs the customer import off the UI thread and shows the result in a list. onCreate and the
 * refresh icon both call importWeb. importWeb posts the progress dialog, runs importCustomers on a
 * new thread, then closes the dialog and rebinds the list on the UI thread. customersAdded lasts
 * for the life of the screen, so each refresh adds to what earlier runs listed. Inside
 * importCustomers the shop cursor drives the loop: for each row there is a lookup, possibly an
 * insert, and a shop update.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbAccountNew;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import java.util.ArrayList;

/**
 * Moves the customers registered in the web shop (shop table customers, Flag = 1: not sent by the app) into Customers, each with
 * an account under the customers' parent account, keeping the shop GUID so its orders find the
 * customer. Each shop row is marked Flag = 0 once moved, as the app's own exports are. The customers added are listed.
 */
public class ImportCustomersWeb extends ArbDbStyleActivity {

    /**
     * Set by showDialog and read by dismissDialog, both on the UI thread; the show is posted
     * first, so the dismiss finds it set.
     */
    private ProgressDialog dialog;
    private ListView listCustomers;
    /**
     * Kept across runs and given to the adapter, so a refresh adds to the list instead of
     * replacing it.
     */
    private final ArrayList<String> customersAdded = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_customers_web);
        try {
            Global.setLayoutLang(this, R.id.layout_main);

            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.web_customers_record));

            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());
            ImageView imageRefresh = findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new refresh_click());

            listCustomers = findViewById(R.id.listCustomers);

            Global.setColorLayout(this, R.id.layout_main, true);

            importWeb();
        } catch (Exception e) {
            Global.addError("Acc1048", e);
        }
    }

    private void showDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    dialog = ProgressDialog.show(ImportCustomersWeb.this, "", Global.getLang(R.string.sync_please_wait), true);
                } catch (Exception e) {
                    Global.addError("Acc1049", e);
                }
            }
        });
    }

    private void dismissDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Global.addError("Acc1050", e);
                }
            }
        });
    }

    /**
     * Runs on a worker thread; the list is shown on the UI thread when it ends.
     */
    public void importWeb() {
        showDialog();
        new Thread() {
            public void run() {
                // Each run collects into its own list, used only by the worker until the UI post
                // copies it into customersAdded.
                final ArrayList<String> added = new ArrayList<String>();
                try {
                    importCustomers(added);
                } catch (Exception e) {
                    Global.addError("Acc1051", e);
                } finally {
                    // Placed in finally, so the dialog closes and the list refreshes even when the
                    // import throws.
                    dismissDialog();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                customersAdded.addAll(added);
                                listCustomers.setAdapter(new ArrayAdapter<String>(ImportCustomersWeb.this,
                                        android.R.layout.simple_list_item_1, customersAdded));
                            } catch (Exception e) {
                                Global.addError("Acc1052", e);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * A shop customer whose GUID is already in Customers is not added again; its shop row is
     * marked all the same. The customers added go to added.
     */
    public void importCustomers(ArrayList<String> added) throws Exception {
        // The shop connection is opened only on first use; if that fails, conShop stays null and
        // the query below throws into the worker's catch.
        Global.openConnectionShop();

        // Only rows with Flag = 1 are read, in Number order; setting each row to 0 below keeps a
        // later run from reading it again.
        ArbDbCursor cursor = Global.conShop.rawQuery(" select * from customers where Flag = 1 order by Number ");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String guid = cursor.getGuid("GUID");
                String name = cursor.getStr("Name");

                // The check runs on con() against the shop GUID, the same key the insert reuses.
                ArbDbCursor cur = Global.con().rawQuery(" select count(*) as CountRow from Customers where GUID = ? ", guid);
                int count = cur.getInt("CountRow");
                cur.close();
                if (count == 0) {
                    String latinName = cursor.getStr("LatinName");
                    String accountGUID = new ArbDbAccountNew().getAccountNew(ArbDbSetting.parentCustomerDef, name, latinName, 0, false);
                    // A zero GUID back means no account was made; the row is skipped without its
                    // Flag update, so the next run tries it again.
                    if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        cursor.moveToNext();
                        continue;
                    }
                    // A fresh code and the next Number (the maximum plus one) are taken just
                    // before the insert.
                    String code = Global.getCode("Customers", "Code", "");

                    ArbDbStatement st = Global.con().compileStatement(" insert into Customers "
                            + " (Number, GUID, Code, Name, LatinName, Password, Phone, Mobile, Address, Address2, Email, "
                            + " Notes, AccountGUID, IsWeb, IsViewPos, IsView, ModifiedDate, UserGUID) "
                            + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                    st.bindInt(1, Global.getMaxNumber("Customers") + 1);
                    st.bindGuid(2, guid);
                    st.bindStr(3, code);
                    st.bindStr(4, name);
                    st.bindStr(5, latinName);
                    st.bindStr(6, cursor.getStr("Password"));
                    st.bindStr(7, cursor.getStr("Phone"));
                    st.bindStr(8, cursor.getStr("Mobile"));
                    st.bindStr(9, cursor.getStr("Address"));
                    st.bindStr(10, cursor.getStr("Address2"));
                    st.bindStr(11, cursor.getStr("Email"));
                    st.bindStr(12, cursor.getStr("Notes"));
                    st.bindGuid(13, accountGUID);
                    // The flags IsWeb, IsViewPos and IsView are written as true for every imported
                    // customer.
                    st.bindBool(14, true);
                    st.bindBool(15, true);
                    st.bindBool(16, true);
                    st.bindDateTime(17, Global.getDateTimeNow());
                    st.bindGuid(18, Global.userGUID);
                    st.executeInsert();

                    // The list entry joins code, name and mobile with " - ".
                    added.add(code + " - " + name + " - " + cursor.getStr("Mobile"));
                }

                // Runs for new and existing customers alike, on the shop connection rather than
                // con().
                ArbDbStatement mark = Global.conShop.compileStatement(" update customers set Flag = 0 where GUID = ? ");
                mark.bindGuid(1, guid);
                mark.executeUpdate();

                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        // Shown once the loop ends, whether or not any customer was added.
        Global.showMes(R.string.meg_added_successfully);
    }

    private class menu_click implements View.OnClickListener {
        public void onClick(View view) {
            finish();
        }
    }

    private class refresh_click implements View.OnClickListener {
        public void onClick(View view) {
            // Runs the import again; rows already marked are not read again, and new ones are
            // added to the list.
            importWeb();
        }
    }
}
