package com.taldavik.accapp;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbFormat;

/**
 * Asks how a POS bill is paid before it prints: cash (the amount handed over, with the change),
 * on the customer's account (the amount is the first payment) or by card. It then prints with the
 * values captured at construction.
 */
public class PaymentDialog {
    private POS act;
    private Dialog dialog;
    public double total;
    public View view;
    public boolean isLatinName;
    public boolean isPrintPreview;
    public boolean isCloseBill;

    private ArbDBEditTotal editTotal;
    private ArbDBEditTotal editAmount;
    private ArbDBEditTotal editRemaining;

    /**
     * isCustomer: the bill has a customer of its own, so it can go on the customer's account.
     * isCardPayment: the pattern has a card account, so it can be paid by card.
     */
    public PaymentDialog(POS act, double total, View v, boolean isLatinName, boolean isPrintPreview,
                         boolean isCloseBill, boolean isCustomer, boolean isCardPayment) {
        try {
            this.act = act;
            this.total = total;
            this.view = v;
            this.isLatinName = isLatinName;
            this.isPrintPreview = isPrintPreview;
            this.isCloseBill = isCloseBill;

            dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.payment_dialog);
            Global.setLayoutLang(dialog, R.id.layout_main);
            Global.setColorLayout(null, dialog, R.id.layout_main, true);

            TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.payment));

            editTotal = (ArbDBEditTotal) dialog.findViewById(R.id.editTotal);
            editAmount = (ArbDBEditTotal) dialog.findViewById(R.id.editAmount);
            editRemaining = (ArbDBEditTotal) dialog.findViewById(R.id.editRemaining);
            editTotal.setText(ArbDbFormat.price(total));
            editTotal.setReadOnly();
            editRemaining.setReadOnly();
            editAmount.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    reloadRemaining();
                }
            });

            // Tags are the pay types of the bill: 0 cash, 1 on account, 2 card.
            Button butCash = (Button) dialog.findViewById(R.id.butCash);
            butCash.setTag(0);
            butCash.setOnClickListener(new pay_clicker());
            Button butFutures = (Button) dialog.findViewById(R.id.butFutures);
            butFutures.setTag(1);
            butFutures.setOnClickListener(new pay_clicker());
            if (!isCustomer)
                butFutures.setVisibility(View.GONE);
            Button butBank = (Button) dialog.findViewById(R.id.butBank);
            butBank.setTag(2);
            butBank.setOnClickListener(new pay_clicker());
            if (!isCardPayment)
                butBank.setVisibility(View.GONE);
            Button butCancel = (Button) dialog.findViewById(R.id.butCancel);
            butCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            Global.addError("Acc1034", e);
        }
    }

    /**
     * What is left to give back: the amount handed over minus the total.
     */
    private void reloadRemaining() {
        try {
            if (editAmount.getStr().equals("")) {
                editRemaining.setText("");
                return;
            }
            editRemaining.setText(ArbDbFormat.price(editAmount.getDouble() - total));
        } catch (Exception e) {
            Global.addError("Acc1035", e);
        }
    }

    /**
     * Sets the pay type of the bill and what was paid, then prints. Cash with no amount is paid
     * in full; on account the amount is the first payment and the rest stays on the customer.
     */
    public void setPayment(int payType) {
        double amount = editAmount.getDouble();
        act.setPaymentRow(payType);
        if (payType == 0) {
            if (amount == 0)
                amount = total;
            act.setAmountPaid(amount);
        } else if (payType == 1) {
            act.editPayment1.setPrice(amount);
            act.setAmountPaid(amount);
            act.reloadTotal();
        } else {
            act.setAmountPaid(total);
        }
        act.clickPrintPos2(view, isLatinName, isCloseBill, isPrintPreview);
        dialog.dismiss();
    }

    private class pay_clicker implements View.OnClickListener {
        public void onClick(View v) {
            try {
                setPayment((Integer) v.getTag());
            } catch (Exception e) {
                Global.addError("Acc1036", e);
            }
        }
    }
}
