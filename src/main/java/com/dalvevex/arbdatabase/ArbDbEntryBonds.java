package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Header of a new accounting entry (EntryBonds), numbered after the last entry that is not an
 * opening entry. Its items are written by ArbDbEntryBondItems.
 */
public class ArbDbEntryBonds {

    public static String addEntryBonds(String date, String notes, String currencyGUID, double currencyVal) {
        return addEntryBonds(date, notes, ArbDbGlobal.userGUID, currencyGUID, currencyVal);
    }

    // Answers the GUID of the entry, the zero GUID when it was not written
    public static String addEntryBonds(String date, String notes, String userGUID, String currencyGUID, double currencyVal) {
        try {
            int number = ArbDbGlobal.getMaxNumber("EntryBonds", "IsEntryStart = 0") + 1;
            String guid = ArbDbGlobal.newGuid();
            String sql = " insert into EntryBonds (Number, GUID, Date, Notes, CurrencyGUID, CurrencyVal, IsEntryStart, ModifiedDate, UserGUID) "
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            ArbDbStatement statement = ArbDbGlobal.con().compileStatement(sql);
            statement.bindInt(1, number);
            statement.bindGuid(2, guid);
            statement.bindDate(3, date);
            statement.bindStr(4, notes);
            statement.bindGuid(5, currencyGUID);
            statement.bindDouble(6, currencyVal);
            statement.bindBool(7, false);
            statement.bindDateTime(8, ArbDbGlobal.getDateTimeNow());
            statement.bindGuid(9, userGUID);
            statement.executeInsert();
            return guid;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB728", e);
        }
        return "00000000-0000-0000-0000-000000000000";
    }
}
