/*
 * Shows an untitled dialog that asks which bill type to use and then hands control back to the POS
 * activity. The constructor stores the print arguments and wires three buttons to one shared click
 * handler. The handler records the chosen type on the activity, then either opens the calculator
 * or prints, and closes the dialog.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TypeBillDialog {
    private POS act;
    private Dialog dialog;
    public double total;
    public boolean isLatinName;
    public boolean isCloseBill;
    public boolean isPrintPreview;
    public View view;
    public int payment;

    public TypeBillDialog(POS act, double total, View v, boolean isLatinName,
                          boolean isPrintPreview, boolean isCloseBill, int payment) {
        try {
            if (dialog != null && dialog.isShowing())
                return;
            this.payment=payment;
            this.act = act;
            this.view = v;
            this.isLatinName = isLatinName;
            this.isCloseBill = isCloseBill;
            this.isPrintPreview = isPrintPreview;
            this.total = total;
            dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.show_typebill);
            Global.setLayoutLang(dialog, R.id.layout_main);
            Global.setColorLayout(null, dialog, R.id.layout_main, true);

            TextView txt = (TextView) dialog.findViewById(R.id.textTitle);
            txt.setText(Global.getLang(R.string.type_bill));

            // Each tag carries the bill type later passed to setTypeBillRow: 0, 1 and 3. No button
            // here uses 2.
            Button but = (Button) dialog.findViewById(R.id.butInternal);
            but.setTag(0);
            but.setOnClickListener(new num_clicker());
            but = (Button) dialog.findViewById(R.id.butExternal);
            but.setTag(1);
            but.setOnClickListener(new num_clicker());
            but = (Button) dialog.findViewById(R.id.butDelivery);
            but.setTag(3);
            but.setOnClickListener(new num_clicker());

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            // Only outside touches are blocked. Cancelable is left unchanged, so the back key can
            // still close the dialog without any type being set.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            Global.addError("Acc545", e);
        }
    }

    private class num_clicker implements android.view.View.OnClickListener {
        public void onClick(View v) {
            try {
                int type = (int) v.getTag();
                act.setTypeBillRow(type);
                // The calculator path is taken only when the setting is on and payment is 0. Any
                // other payment value goes straight to clickPrintPos2 with the same stored
                // arguments.
                if (Setting.isShowCalculatorAfterPrinting&&payment==0) {
                    act.showCalculator(total, view, isLatinName,
                            isPrintPreview, isCloseBill);
                } else {
                    act.clickPrintPos2(view, isLatinName, isCloseBill,
                            isPrintPreview);
                }
                // Dismissed only after the call returns. If it throws, the error is logged below
                // and the dialog stays open for another choice.
                dialog.dismiss();

            } catch (Exception e) {
                Global.addError("Acc639", e);
            }
        }
    }
}
