package com.dalvevex.arbdatabase;

/**
 * The bill limit of the demo. Without a licence (ArbDbSecurity.isDemo) no new bill or POS sale
 * is saved once the bills made reach maxCountBillDemo. The bills of a database are counted by
 * ArbDbGlobal.getCountBill; the device keeps their history (ArbDbSecurity.saveHistoryBill), so a
 * new database or a new install does not start the count again.
 */
public class ArbDbDemo {

    public static final int maxCountBillDemo = 50;

    /**
     * Adds the bills made since the last count to the device history; run when a database is
     * opened and when the app leaves it.
     */
    public static void reloadHistoryBill() {
        try {
            if (ArbDbGlobal.con() == null)
                return;
            int countBill = ArbDbGlobal.getCountBill();
            ArbDbGlobal.countHistoryBill = ArbDbSecurity.saveHistoryBill(countBill);
            if (countBill != ArbDbSetting.lastCountBills)
                ArbDbSetting.setLastCountBills(countBill);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB470", e);
        }
    }

    /**
     * The bills counted against the demo: those of the open database or of the device history,
     * whichever is more.
     */
    public static int getCountBillDemo() {
        int countBill = ArbDbGlobal.getCountBill();
        int history = ArbDbSecurity.loadHistoryBill();
        if (countBill > ArbDbSetting.lastCountBills)
            history += countBill - ArbDbSetting.lastCountBills;
        return Math.max(countBill, Math.max(history, ArbDbGlobal.countHistoryBill));
    }

    /**
     * false, with the demo message, when a new row of tableName is a bill (Bills) or a POS sale
     * (Pos) and the demo has reached its limit. Any other table, or a licence, passes.
     */
    public static boolean isAllowAdd(String tableName) {
        try {
            if (!"Bills".equals(tableName) && !"Pos".equals(tableName))
                return true;
            if (!ArbDbSecurity.isDemo())
                return true;
            if (getCountBillDemo() < maxCountBillDemo)
                return true;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB471", e);
        }
        ArbDbGlobal.showMesLargerDemo();
        return false;
    }
}
