package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PaymentSpinner extends ArbDbSpinner {

    public PaymentSpinner(Context context) {
        super(context);
    }

    public PaymentSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isNone puts "none" first, so index 0 means any payment and index n payment type n-1.
     * Without isCard the credit card entry, the last one, is left out.
     */
    public void execute(ArbDbStyleActivity act, boolean isNone, boolean isCard) {
        int[] items = isNone ? Const.itemsPaymentNone : Const.itemsPayment;
        if (!isCard) {
            int[] itemsCard = new int[items.length - 1];
            System.arraycopy(items, 0, itemsCard, 0, itemsCard.length);
            items = itemsCard;
        }
        execute(act, null, items);
    }
}
