package com.taldavik.accapp;

import android.os.Bundle;

import com.dalvevex.arbsqlserver.ArbDbCursor;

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
            ArbDbCursor cur = Global.conSync().rawQuery(" select IsClose from Hosts where GUID = ? ", Global.hostGUID);
            this.isWaiterPaymentMain = cur.getBool("IsClose");
            cur.close();
        } catch (Exception e) {
            Global.addError("Acc1043", e);
        }
        super.onCreate(savedInstanceState);
    }
}
