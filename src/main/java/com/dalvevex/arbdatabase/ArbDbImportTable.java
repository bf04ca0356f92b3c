package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

import java.util.ArrayList;

/**
 * Copies the rows of a table from the open database (ArbDbGlobal.con()) into the same table of
 * another connection. The columns are those of the target table that the source rows also have,
 * written with the target's types.
 */
public class ArbDbImportTable {

    private final int rowsCommit = 1000;

    /**
     * isDelete: the target table is emptied first. isTransaction: the rows are written in
     * transactions of the target, committed every 1000 rows. isInsertOnly: the rows are only
     * inserted (a new target); otherwise a target row with the same GUID is replaced. parentGUID:
     * only the rows of that ParentGUID ("" for all). Answers false when a row or the table could
     * not be copied.
     */
    public boolean importTable(ArbDbSQL conTarget, String tableName, boolean isDelete, boolean isTransaction,
                               boolean isInsertOnly, String parentGUID) {
        boolean result = true;
        boolean isBegin = false;
        String sql = " select * from " + tableName;
        boolean isParent = parentGUID != null && !parentGUID.equals("");
        if (isParent)
            sql += " where ParentGUID = ?";
        String sqlInsert = "";
        ArbDbCursor cur = null;
        try {
            ArbSQLClass.FieldTable[] fieldsTarget = conTarget.getFieldTable(tableName);
            cur = isParent ? ArbDbGlobal.con().rawQuery(sql, parentGUID) : ArbDbGlobal.con().rawQuery(sql);

            ArrayList<ArbSQLClass.FieldTable> fields = new ArrayList<>();
            ArrayList<Integer> indexes = new ArrayList<>();
            int indexGUID = -1;
            for (ArbSQLClass.FieldTable field : fieldsTarget) {
                int index = cur.getColumnIndex(field.Name);
                if (index < 0)
                    continue;
                if (field.Name.equalsIgnoreCase("GUID"))
                    indexGUID = index;
                fields.add(field);
                indexes.add(index);
            }
            if (fields.size() == 0) {
                ArbDbGlobal.addMes("importTable: no fields " + tableName);
                return false;
            }

            String names = "";
            String values = "";
            for (int i = 0; i < fields.size(); i++) {
                names += (i == 0 ? "" : ", ") + fields.get(i).Name;
                values += (i == 0 ? "?" : ", ?");
            }
            sqlInsert = " insert into " + tableName + " (" + names + ") values (" + values + ") ";

            if (isTransaction) {
                conTarget.transactionBegin();
                isBegin = true;
            }
            if (isDelete)
                conTarget.execSQL("delete from " + tableName);

            ArbDbStatement statement = conTarget.compileStatement(sqlInsert);
            ArbDbStatement statementDelete = null;
            if (!isInsertOnly && indexGUID >= 0)
                statementDelete = conTarget.compileStatement(" delete from " + tableName + " where GUID = ? ");

            int count = 0;
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                try {
                    if (statementDelete != null) {
                        statementDelete.bindGuid(1, cur.getGuid(indexGUID));
                        statementDelete.executeUpdate();
                    }
                    for (int i = 0; i < fields.size(); i++)
                        bindField(statement, i + 1, fields.get(i), cur);
                    statement.executeInsert();
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB732", e, tableName);
                    result = false;
                }
                count++;
                if (isBegin && count >= rowsCommit) {
                    conTarget.transactionSuccess();
                    conTarget.transactionBegin();
                    count = 0;
                }
                cur.moveToNext();
            }
            if (isBegin) {
                conTarget.transactionSuccess();
                isBegin = false;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB733", e, sql + " / " + sqlInsert);
            if (isBegin)
                conTarget.transactionRollback();
            return false;
        } finally {
            if (cur != null)
                cur.close();
        }
        return result;
    }

    private void bindField(ArbDbStatement statement, int index, ArbSQLClass.FieldTable field, ArbDbCursor cur) {
        if (field.Type == ArbSQLClass.TypeField.Integer)
            statement.bindInt(index, cur.getInt(field.Name));
        else if (field.Type == ArbSQLClass.TypeField.Double)
            statement.bindDouble(index, cur.getDouble(field.Name));
        else if (field.Type == ArbSQLClass.TypeField.Boolean)
            statement.bindBool(index, cur.getBool(field.Name));
        else if (field.Type == ArbSQLClass.TypeField.GUID)
            statement.bindGuid(index, cur.getGuid(field.Name));
        else if (field.Type == ArbSQLClass.TypeField.DateTime) {
            // An empty date stays NULL
            String date = cur.getDateTime(field.Name);
            statement.bindDateTime(index, date.equals("") ? null : date);
        }
        else
            statement.bindStr(index, cur.getStr(field.Name));
    }
}
