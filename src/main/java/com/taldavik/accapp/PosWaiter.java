package com.taldavik.accapp;

import android.os.Bundle;

/**
 * A delivery bill opened from the delivery board (MapDelivery, extras GUID and PatternsGUID) in
 * the touch POS. No table is asked for before its orders are sent, and the payment views show
 * when the host may close bills.
 */
public class PosWaiter extends PosTouchBase {

    public PosWaiter() {
        super();
        this.isDeliveryMain = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            this.isWaiterPaymentMain = Global.conSync().getValueBool("Hosts", "IsClose",
                    "GUID = '" + Global.restoreCurrectSQL(Global.hostGUID) + "'", false);
        } catch (Exception e) {
            Global.addError("Acc1043", e);
        }
        super.onCreate(savedInstanceState);
    }
}
