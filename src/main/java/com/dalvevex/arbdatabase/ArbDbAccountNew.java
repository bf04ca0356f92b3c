package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * New accounts of the chart of accounts (Accounts): a sub-account under a parent account, coded
 * after its last sibling, and the parent of the customers for an empty chart.
 */
public class ArbDbAccountNew {

    private final String zeroGUID = "00000000-0000-0000-0000-000000000000";

    public String getAccountNew(String parentGUID, String name, String latinName, int typeBalance, boolean isShowAll) {
        return getAccountNew(parentGUID, name, latinName, typeBalance, isShowAll, zeroGUID, false);
    }

    /**
     * A sub-account of parentGUID under accountGUID (a new GUID when it is the zero GUID). Without
     * isShowAll, a user kept to his own accounts gets it under his customers account. When the
     * account already exists it is kept, and with isUpdate its names, parent and balance type are
     * set. Answers the GUID of the account, the zero GUID when there is no such parent or on error.
     */
    public String getAccountNew(String parentGUID, String name, String latinName, int typeBalance, boolean isShowAll,
                                String accountGUID, boolean isUpdate) {
        try {
            if (!isShowAll && !ArbDbUser.isAdmin && ArbDbUser.customize.isShowAccountOnly
                    && !ArbDbUser.customize.custAccGUID.equals(zeroGUID))
                parentGUID = ArbDbUser.customize.custAccGUID;

            if (parentGUID == null || parentGUID.equals(zeroGUID)
                    || getCountAccount("GUID", parentGUID) == 0)
                return zeroGUID;

            if (latinName == null || latinName.trim().equals(""))
                latinName = name;

            if (accountGUID == null || accountGUID.equals("") || accountGUID.equals(zeroGUID))
                accountGUID = ArbDbGlobal.newGuid();
            else if (getCountAccount("GUID", accountGUID) > 0) {
                if (isUpdate) {
                    ArbDbStatement statement = ArbDbGlobal.con().compileStatement(
                            " update Accounts set Name = ?, LatinName = ?, ParentGUID = ?, TypeBalance = ?, ModifiedDate = ? where GUID = ? ");
                    statement.bindStr(1, name);
                    statement.bindStr(2, latinName);
                    statement.bindGuid(3, parentGUID);
                    statement.bindInt(4, typeBalance);
                    statement.bindDateTime(5, ArbDbGlobal.getDateTimeNow());
                    statement.bindGuid(6, accountGUID);
                    statement.executeUpdate();
                }
                return accountGUID;
            }

            ArbDbCursor cur = ArbDbGlobal.con().rawQuery("select FinalGUID from Accounts where GUID = ?", parentGUID);
            String finalGUID = cur.getGuid("FinalGUID");
            cur.close();
            addAccount(accountGUID, getCodeParent(parentGUID), name, latinName, parentGUID, finalGUID, typeBalance);
            return accountGUID;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB729", e);
        }
        return zeroGUID;
    }

    // The parent of the customers accounts (parentCustomerDef), made at the top of the chart
    public void setAccountCustomer() {
        try {
            String guid = ArbDbSetting.parentCustomerDef;
            if (getCountAccount("GUID", guid) > 0)
                return;
            String name = ArbDbGlobal.getLang(R.string.customers);
            addAccount(guid, ArbDbGlobal.getCode("Accounts", "Code", " ParentGUID = '" + zeroGUID + "'"),
                    name, name, zeroGUID, zeroGUID, 1);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB730", e);
        }
    }

    // Code of the account cost center, the zero GUID when it has none
    public static String getCostAccount(String accGUID) {
        try {
            if (accGUID == null || accGUID.equals("") || accGUID.equals("00000000-0000-0000-0000-000000000000"))
                return "00000000-0000-0000-0000-000000000000";
            ArbDbCursor cur = ArbDbGlobal.con().rawQuery("select CostGUID from Accounts where GUID = ?", accGUID);
            String costGUID = cur.getGuid("CostGUID");
            cur.close();
            return costGUID;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB731", e);
        }
        return "00000000-0000-0000-0000-000000000000";
    }

    // Next code among the children of the parent; the first child is the parent's code and "1"
    private String getCodeParent(String parentGUID) {
        String where = " ParentGUID = '" + ArbDbGlobal.restoreCurrectSQL(parentGUID) + "'";
        String code = ArbDbGlobal.getCode("Accounts", "Code", where);
        if (code.equals("1") && getCountAccount("ParentGUID", parentGUID) == 0) {
            ArbDbCursor cur = ArbDbGlobal.con().rawQuery("select Code from Accounts where GUID = ?", parentGUID);
            code = cur.getStr("Code") + "1";
            cur.close();
        }
        return code;
    }

    private static int getCountAccount(String field, String guid) {
        ArbDbCursor cur = ArbDbGlobal.con().rawQuery("select count(*) as CountRow from Accounts where " + field + " = ?", guid);
        int count = cur.getInt("CountRow");
        cur.close();
        return count;
    }

    private void addAccount(String guid, String code, String name, String latinName, String parentGUID,
                            String finalGUID, int typeBalance) throws Exception {
        int number = ArbDbGlobal.getMaxNumber("Accounts") + 1;
        String sql = " insert into Accounts (Number, GUID, Code, Name, LatinName, IsView, ParentGUID, FinalGUID, Type, TypeBalance, "
                + " CostGUID, IsForceCostCenter, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        ArbDbStatement statement = ArbDbGlobal.con().compileStatement(sql);
        statement.bindInt(1, number);
        statement.bindGuid(2, guid);
        statement.bindStr(3, code);
        statement.bindStr(4, name);
        statement.bindStr(5, latinName);
        statement.bindBool(6, true);
        statement.bindGuid(7, parentGUID);
        statement.bindGuid(8, finalGUID);
        // Type 1: an account that takes entries (2 is a final account)
        statement.bindInt(9, 1);
        statement.bindInt(10, typeBalance);
        statement.bindGuid(11, zeroGUID);
        statement.bindBool(12, false);
        statement.bindDateTime(13, ArbDbGlobal.getDateTimeNow());
        statement.bindGuid(14, ArbDbGlobal.userGUID);
        statement.executeInsert();
    }
}
