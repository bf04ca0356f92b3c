package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbUser;

/**
 * The signed-in user: ArbDbUser's permissions plus the limits a restricted user puts on the
 * account and customer pickers.
 */
public class User extends ArbDbUser {

    /**
     * "" or a clause starting with " and " that keeps a user who sees only his own accounts to
     * his cash, bank and customer accounts.
     */
    public static String getAccountWhere() {
        if (isAdmin || !customize.isShowAccountOnly)
            return "";
        return " and (GUID in (" + Global.getParentAcccount(customize.cashAccGUID) + "," + Global.getParentAcccount(customize.bankAccGUID)
                + "," + Global.getParentAcccount(customize.custAccGUID) + ")) ";
    }

    /**
     * "" or a clause starting with " and " that keeps such a user to the customers under his
     * customers account.
     */
    public static String getCustomerWhere() {
        if (isAdmin || !customize.isShowAccountOnly || customize.custAccGUID.equals("00000000-0000-0000-0000-000000000000"))
            return "";
        return " and (AccountGUID in (" + Global.getParentAcccount(customize.custAccGUID) + ")) ";
    }

    public static boolean isAllowPriceChangeID() {
        return isView(Const.allowPriceChangeID);
    }
}
