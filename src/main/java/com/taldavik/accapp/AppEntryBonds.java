/*
 * Creates an entry bond header for the current user and the given account, then writes its item
 * lines against that header's GUID through ArbDbEntryBondItems on the shared connection, and
 * returns the header GUID.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;

public class AppEntryBonds {

    public String createBonds(String des, String title, String accountGUID, double total, ArbDbClass.BondItems[] items, int count) throws Exception {
        String _guidEntryBonds = ArbDbEntryBonds.addEntryBonds(des, title, Global.userGUID, accountGUID, total);
        ArbDbEntryBondItems BondsItems = new ArbDbEntryBondItems(Global.con());
        BondsItems.execute(_guidEntryBonds, items, count, accountGUID, total);
        return _guidEntryBonds;
    }

}
