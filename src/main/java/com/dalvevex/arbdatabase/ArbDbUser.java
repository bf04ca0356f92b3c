/*
 * Holds the signed-in user's permission flags and customization in static state, and answers view,
 * add, modify and delete checks for a key. reload copies the customization, sets isAdmin and
 * clears the four pattern lists. For a non-admin it then loads that user's UserOptions rows into
 * memory and builds the pattern lists, which call isView and so depend on the rows being loaded
 * first. isField answers true for an admin, otherwise from the in-memory rows, otherwise from the
 * database, and failures are logged through ArbDbGlobal.addError rather than thrown.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ArbDbUser {
    /**
     * One UserOptions row; every flag defaults to true and is overwritten only by
     * reloadMemoryUser.
     */
    public static class UserOptions {
        private String keyName = "";
        private boolean isView = true;
        private boolean isAdd = true;
        private boolean isModified = true;
        private boolean isDelete = true;
    }

    /**
     * Null until the first non-admin reload; each load replaces the whole array.
     */
    private static UserOptions[] userOptions;
    public static ArbDbClass.CustomizeUsers customize = new ArbDbClass.CustomizeUsers();
    public static String posListGUID = "", posBondsListGUID = "", billListGUID = "", accBondsListGUID = "";
    public static boolean isAdmin = true;

    public static void reloadMemoryUser(String  parentGUID) {
        try {
            String sql = " select KeyName, IsView, IsAdd, IsModified, IsDelete from UserOptions where ParentGUID = '" + parentGUID + "' ";
            ArbDbCursor c = null;
            try {
                c = ArbDbGlobal.con().rawQuery(sql);
                // Sized from the row count, so the index stays in range only while the cursor
                // yields that many rows.
                userOptions = new UserOptions[c.getCountRow()];

                c.moveToFirst();
                int index = -1;
                while (!c.isAfterLast()) {
                    index++;
                    userOptions[index] = new UserOptions();
                    userOptions[index].keyName = c.getStr("KeyName");
                    userOptions[index].isView = c.getBool("IsView");
                    userOptions[index].isAdd = c.getBool("IsAdd");
                    userOptions[index].isModified = c.getBool("IsModified");
                    userOptions[index].isDelete = c.getBool("IsDelete");

                    c.moveToNext();
                }

            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception ex) {
            // The error is swallowed, so userOptions keeps whatever was assigned before the
            // failure, possibly an array with unfilled slots.
            ArbDbGlobal.addError("DB056", ex);
        }
    }

    /**
     * The first entry with a matching keyName decides; a fieldName other than the four flag names
     * falls through and the search goes on. When no entry answers, the database is asked with
     * ArbDbGlobal.userGUID, which need not equal the parentGUID last loaded, and true comes back
     * only for a value of 1.
     */
    public static boolean isField(String fieldName, String keyName) {
        if (isAdmin) return true;

        try {
            if (userOptions != null) {
                for (int i = 0; i < userOptions.length; i++) {
                    if (userOptions[i].keyName.equals(keyName)) {
                        if (fieldName.equals("IsView"))
                            return userOptions[i].isView;
                        else if (fieldName.equals("IsAdd"))
                            return userOptions[i].isAdd;
                        else if (fieldName.equals("IsModified"))
                            return userOptions[i].isModified;
                        else if (fieldName.equals("IsDelete"))
                            return userOptions[i].isDelete;
                    }
                }
            }
            String condition = " ParentGUID = '" + ArbDbGlobal.userGUID + "' and KeyName = '" + keyName + "'";
            return ArbDbGlobal.con().getValueInt("UserOptions", fieldName, condition, 1) == 1;
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB056", ex);
        }
        // Reached only after an exception, so a failed check denies.
        return false;
    }

    public static boolean isView(String keyName) {
        return isField("IsView", keyName);
    }

    public static boolean isAdd(String keyName) {
        return isField("IsAdd", keyName);
    }

    public static boolean isModified(String keyName) {
        return isField("IsModified", keyName);
    }

    public static boolean isDelete(String keyName) {
        return isField("IsDelete", keyName);
    }

    public static void reload(boolean isAdmin, String parentGUID, ArbDbClass.CustomizeUsers cs) {
        // Fields are copied one by one, so later changes to cs do not reach customize.
        customize.costGUID = cs.costGUID;
        customize.storeGUID = cs.storeGUID;
        customize.branchGUID = cs.branchGUID;
        customize.custAccGUID = cs.custAccGUID;
        customize.bankAccGUID = cs.bankAccGUID;
        customize.cashAccGUID = cs.cashAccGUID;
        customize.groupGUID = cs.groupGUID;
        customize.storeAccGUID = cs.storeAccGUID;
        customize.maxDiscRate = cs.maxDiscRate;
        customize.isShowAccountOnly = cs.isShowAccountOnly;
        customize.isShowPatternsOnly = cs.isShowPatternsOnly;

        // Set before setDefaultPatterns runs, since both it and isView return early for an admin.
        ArbDbUser.isAdmin = isAdmin;
        posListGUID = "";
        posBondsListGUID = "";
        billListGUID = "";
        accBondsListGUID = "";

        if (isAdmin) {
            ArbDbGlobal.addMes("isAdmin: true");
        } else {
            ArbDbGlobal.addMes("isAdmin: false");
            reloadMemoryUser(parentGUID);
            setDefaultPatterns();
        }
    }

    private static void setDefaultPatterns() {
        try {
            if (isAdmin) return;

            // Cleared first so that, if one lookup throws, the lists after it stay empty while
            // earlier ones keep their new values.
            posListGUID = "";
            posBondsListGUID = "";
            billListGUID = "";
            accBondsListGUID = "";

            posListGUID = getListGUID("PosPatterns");
            posBondsListGUID = getListGUID("PosBondsPatterns");
            billListGUID = getListGUID("BillsPatterns");
            accBondsListGUID = getListGUID("BondsPatterns");
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB056", ex);
        }
    }

    // GUIDs of one pattern table that are shown (IsView) and that this user may view, in
    // brackets, or "" when there are none.
    private static String getListGUID(String tableName) {
        String list = "";
        // Rows are read through conSync, not con. For example, viewable GUIDs A and B build
        // 'A','B' and the method returns ('A','B').
        ArbDbCursor c = ArbDbGlobal.conSync().rawQuery(" select GUID from " + tableName + " where IsView = 1");
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String guid = c.getGuid("GUID");
                if (isView(guid)) {
                    if (!list.equals("")) list += ",";
                    list += "'" + guid + "'";
                }
                c.moveToNext();
            }
        } finally {
            c.close();
        }
        if (!list.equals("")) list = "(" + list + ")";
        return list;
    }

    public static void updateSyncUsers() {
        try {
            // Does nothing while ArbDbGlobal.isConOffline1 is set; otherwise it stamps
            // ModifiedDate on every Users row, as the update has no where clause.
            if (ArbDbGlobal.isConOffline1) return;

            String sql = " update Users set ModifiedDate = '" + ArbDbGlobal.getDateTimeNow() + "'";
            ArbDbGlobal.con().execSQL(sql);
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB108", ex);
        }
    }
}
