package com.taldavik.accapp;

import android.app.Presentation;
import android.os.Bundle;
import android.view.Display;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * The customer's screen of a POS on a second display: the lines of the bill with their total,
 * the material just sold, and between bills the materials one after another (AppPosScreen). The
 * POS sends the lines through MainServer.sendCustomer1 as "selected line;lines".
 */
public class PosCustomer extends Presentation {

    private POS act;
    private AppPosScreen posScreen;
    private PosAdapter detailsAdapter;
    private ListView listDetails;

    public PosCustomer(POS act, Display display) {
        super(act, display);
        this.act = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_customer);
            // The lines adapter inflates its rows through this screen, so it is known first.
            Global.posCustomer = this;

            listDetails = (ListView) findViewById(R.id.listDetails);
            detailsAdapter = new PosAdapter(null, listDetails);
            detailsAdapter.isScreenCust = true;
            detailsAdapter.startSetting(null, "00000000-0000-0000-0000-000000000000", R.layout.box_details_touch,
                    act.getPriceField(), false, act.posPatterns, true);
            listDetails.setAdapter(detailsAdapter);

            posScreen = new AppPosScreen(null, this, act.getPriceField());
            restartScreen();
        } catch (Exception e) {
            Global.addError("Acc1037", e);
        }
    }

    /**
     * text is "line;lines" as PosAdapter.getCustomerScreen writes the lines. No lines starts the
     * screen again.
     */
    public void showMaterials1(String text) {
        try {
            int index = text.indexOf(";");
            if (index < 0)
                return;
            int line = ArbConvert.StrToInt(text.substring(0, index));
            String lines = text.substring(index + 1);
            if (lines.equals("")) {
                restartScreen();
                return;
            }
            String selectGUID = detailsAdapter.setCustomerScreen(line, lines);
            detailsAdapter.notifyDataSetChanged();
            if (detailsAdapter.selectRow >= 0)
                listDetails.setSelection(detailsAdapter.selectRow);

            // The material sold stays shown until the next bill.
            posScreen.isRefreshMat = false;
            posScreen.showMats(selectGUID);
            posScreen.textTotal.setText(ArbDbFormat.price(detailsAdapter.getTotal()));
        } catch (Exception e) {
            Global.addError("Acc1038", e);
        }
    }

    /**
     * A new bill: no lines, no total, and the materials shown one after another again.
     */
    public void restartScreen() {
        try {
            detailsAdapter.rowCount = 0;
            detailsAdapter.selectRow = -1;
            detailsAdapter.notifyDataSetChanged();
            posScreen.textTotal.setText("");
            posScreen.isRefreshMat = true;
            posScreen.restartTextLogo();
        } catch (Exception e) {
            Global.addError("Acc1039", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            if (posScreen != null)
                posScreen.finish();
        } catch (Exception e) {
            Global.addError("Acc1040", e);
        }
        super.dismiss();
    }
}
