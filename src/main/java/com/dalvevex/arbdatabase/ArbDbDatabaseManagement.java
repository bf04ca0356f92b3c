/*
 * Shows the databases stored in table db of the database list connection in a dialog. Picking a
 * row saves it as the main connection and the remembered choice, then calls the main activity's
 * openDatabase. A long press opens an edit or delete menu, and Add opens a blank form. reloadList
 * fills rows and rowsGUID side by side from getDatabases, so a list position indexes both lists.
 * Every handler relies on that, which is why the list is reloaded after each write. execute must
 * run first, because the other instance methods use its dialog, while getDatabaseAutomatically
 * picks a connection without showing the list.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.ArrayList;

/**
 * The list of databases (table db of the database list, ArbDbGlobal.conDB): add, edit, delete
 * and pick one of any TypeSQL. The pick fills ArbDbGlobal.typeConnectionMain and hands on to
 * the main screen (ArbDbGlobal.activity.openDatabase).
 */
public class ArbDbDatabaseManagement {

    // Names of the TypeSQL values, by the Type code of table db
    private final int[] typeNames = {R.string.arb_db_type_sqlite, R.string.arb_db_type_mysql, R.string.arb_db_type_mssql,
            R.string.arb_db_type_web, R.string.arb_db_type_client};

    /**
     * Created in execute; reloadList, showOptions, showEdit and deleteDatabase all read it, so
     * they work only after execute has run.
     */
    private Dialog dialog = null;
    private boolean isCancel = false;
    /**
     * Filled together with rowsGUID by reloadList in the same order, so one list position gives
     * both the connection and the GUID of its db row.
     */
    private final ArrayList<ArbSQLClass.TConnection> rows = new ArrayList<>();
    private final ArrayList<String> rowsGUID = new ArrayList<>();

    /**
     * isCancel: the list can be closed without a pick, and the database open before is opened
     * again. mes: a message shown above the list ("" none).
     */
    public void execute(boolean isCancel, String mes) {
        try {
            this.isCancel = isCancel;
            // Kept final so the Cancel handler can call openDatabase on the same activity after
            // the dialog is gone.
            final ArbDbMainActivity act = ArbDbGlobal.activity;
            dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_db_database_management);
            // The back key cannot close the list, so it is left only by picking a row or by the
            // Cancel button, and both paths call openDatabase.
            dialog.setCancelable(false);
            ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
            ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);

            TextView textTitle = dialog.findViewById(R.id.textTitle);
            textTitle.setText(ArbDbGlobal.getLang(R.string.databases_management));
            TextView textMessage = dialog.findViewById(R.id.textMessage);
            if (mes == null || mes.equals("")) {
                textMessage.setVisibility(View.GONE);
            } else {
                textMessage.setText(mes);
                textMessage.setVisibility(View.VISIBLE);
            }
            CheckBox checkLog = dialog.findViewById(R.id.checkLogAutomatically);
            // The check starts from the saved setting and is read again only when a row is picked,
            // so toggling it alone changes nothing.
            checkLog.setChecked(ArbDbSetting.isLogAutomaticallyDB);

            ListView listDatabase = dialog.findViewById(R.id.listDatabase);
            listDatabase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectDatabase(position);
                }
            });
            listDatabase.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    showOptions(position);
                    // Returning true consumes the long press, so the item click (selectDatabase)
                    // does not also fire.
                    return true;
                }
            });

            Button buttonAdd = dialog.findViewById(R.id.buttonAdd);
            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEdit(-1);
                }
            });
            Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
            // Cancel closes the list without touching typeConnectionMain, so openDatabase opens
            // whatever connection was already set.
            buttonCancel.setVisibility(isCancel ? View.VISIBLE : View.GONE);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    act.openDatabase();
                }
            });
            // The adapter is filled before show, so the list is never shown empty while a query
            // runs.
            reloadList();
            dialog.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB490", e);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private String getTypeName(ArbSQLClass.TypeSQL type) {
        // The enum ordinal indexes typeNames, so the order of TypeSQL values must match the order
        // of that array; ordinal 2, for example, gives the arb_db_type_mssql string.
        return ArbDbGlobal.getLang(typeNames[type.ordinal()]);
    }

    /**
     * The databases shown (IsView = 1), in their order.
     */
    public static ArrayList<ArbSQLClass.TConnection> getDatabases(ArrayList<String> guids) {
        ArrayList<ArbSQLClass.TConnection> list = new ArrayList<>();
        ArbDbCursor cur = null;
        try {
            // Database is bracketed and read back through the alias DatabaseName, so getStr below
            // uses the alias.
            cur = ArbDbGlobal.conDB.rawQuery(" select Number, Text, Server, [Database] as DatabaseName, Username, Password, Type, Port, GUID "
                    + " from db where IsView = 1 order by Number ");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                ArbSQLClass.TConnection con = new ArbSQLClass.TConnection(cur.getInt("Number"));
                int type = cur.getInt("Type");
                // A Type code outside the enum falls back to 0, the first TypeSQL value; a stored
                // -1, for example, becomes value 0.
                if (type < 0 || type >= ArbSQLClass.TypeSQL.values().length)
                    type = 0;
                con.type = ArbSQLClass.TypeSQL.values()[type];
                con.text = cur.getStr("Text");
                con.server = cur.getStr("Server");
                con.database = cur.getStr("DatabaseName");
                con.username = cur.getStr("Username");
                con.password = cur.getStr("Password");
                con.port = cur.getInt("Port");
                // An empty database name falls back to the display text, the same rule
                // saveDatabase applies to SQLite rows.
                if (con.database.equals(""))
                    con.database = con.text;
                list.add(con);
                if (guids != null)
                    guids.add(cur.getGuid("GUID"));
                cur.moveToNext();
            }
        } catch (Exception e) {
            // On a read error, the rows read so far are still returned.
            ArbDbGlobal.addError("DB491", e);
        } finally {
            if (cur != null)
                cur.close();
        }
        return list;
    }

    /**
     * The database picked last (ArbDbSetting.indexSelectDB), else the only one; null when the
     * user has to pick.
     */
    public static ArbSQLClass.TConnection getDatabaseAutomatically() {
        ArrayList<ArbSQLClass.TConnection> list = getDatabases(null);
        // The saved choice is used only when automatic login is on; it matches on key, the Number
        // column, so indexSelectDB 3 picks the row with Number 3.
        if (ArbDbSetting.isLogAutomaticallyDB) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).key == ArbDbSetting.indexSelectDB)
                    return list.get(i);
            }
        }
        // A single database is returned even when automatic login is off; no rows, or several with
        // no match, give null.
        if (list.size() == 1)
            return list.get(0);
        return null;
    }

    private void reloadList() {
        // Both lists are cleared before the refill; otherwise old entries would shift the
        // positions the handlers use.
        rowsGUID.clear();
        rows.clear();
        rows.addAll(getDatabases(rowsGUID));
        String[] names = new String[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            ArbSQLClass.TConnection con = rows.get(i);
            // Label example: a SQLite row named Shop shows "Shop  (" plus its type name and ")",
            // and a server row also gets two spaces and the server name appended.
            names[i] = con.text + "  (" + getTypeName(con.type) + ")";
            if (!con.server.equals(""))
                names[i] += "  " + con.server;
        }
        ListView listDatabase = dialog.findViewById(R.id.listDatabase);
        listDatabase.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_1, names));
    }

    private void selectDatabase(int position) {
        try {
            ArbSQLClass.TConnection con = rows.get(position);
            CheckBox checkLog = dialog.findViewById(R.id.checkLogAutomatically);
            // The connection, key and check state are stored and written before dismiss and
            // openDatabase, so the opened database sees the new choice.
            ArbDbGlobal.typeConnectionMain = con;
            ArbDbSetting.indexSelectDB = con.key;
            ArbDbSetting.isLogAutomaticallyDB = checkLog.isChecked();
            ArbDbSetting.writeRegister();
            dialog.dismiss();
            ArbDbGlobal.activity.openDatabase();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB492", e);
        }
    }

    private void showOptions(final int position) {
        String[] items = {ArbDbGlobal.getLang(R.string.arb_db_edit), ArbDbGlobal.getLang(R.string.delete)};
        AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
        builder.setTitle(rows.get(position).text);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Item 0 is the edit entry; any other item is delete.
                if (which == 0)
                    showEdit(position);
                else
                    deleteDatabase(position);
            }
        });
        builder.create().show();
    }

    private void deleteDatabase(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
        builder.setMessage(ArbDbGlobal.getLang(R.string.meg_delete_record) + ": " + rows.get(position).text);
        builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                try {
                    // The row is deleted by its GUID taken from rowsGUID at the same position, not
                    // by Number.
                    ArbDbStatement st = ArbDbGlobal.conDB.compileStatement(" delete from db where GUID = ? ");
                    st.bindGuid(1, rowsGUID.get(position));
                    st.executeUpdate();
                    // The list is reloaded so the positions match the remaining rows.
                    reloadList();
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB493", e);
                }
            }
        });
        builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), null);
        builder.create().show();
    }

    /**
     * The form of a database: position -1 adds one.
     */
    private void showEdit(final int position) {
        try {
            final Dialog dialogEdit = new Dialog(dialog.getContext());
            dialogEdit.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogEdit.setContentView(R.layout.arb_db_database_edit);
            ArbDbGlobal.setLayoutLang(dialogEdit, R.id.layout_main);
            ArbDbGlobal.setColorLayout(null, dialogEdit, R.id.layout_main, true);
            TextView textTitle = dialogEdit.findViewById(R.id.textTitle);
            textTitle.setText(ArbDbGlobal.getLang(R.string.database));

            final EditText editName = dialogEdit.findViewById(R.id.editName);
            final EditText editServer = dialogEdit.findViewById(R.id.editServer);
            final EditText editDatabase = dialogEdit.findViewById(R.id.editDatabase);
            final EditText editUsername = dialogEdit.findViewById(R.id.editUsername);
            final EditText editPassword = dialogEdit.findViewById(R.id.editPassword);
            final EditText editPort = dialogEdit.findViewById(R.id.editPort);
            // The radio order matches typeNames and the TypeSQL ordinals; the index of the checked
            // radio is what saveDatabase stores as Type.
            final RadioButton[] radioType = {dialogEdit.findViewById(R.id.radioSqlite), dialogEdit.findViewById(R.id.radioMysql),
                    dialogEdit.findViewById(R.id.radioMSSQL), dialogEdit.findViewById(R.id.radioWeb), dialogEdit.findViewById(R.id.radioClient)};
            for (int i = 0; i < radioType.length; i++)
                radioType[i].setText(ArbDbGlobal.getLang(typeNames[i]));
            final View layoutServer = dialogEdit.findViewById(R.id.layoutServerFields);
            RadioGroup radioGroupType = dialogEdit.findViewById(R.id.radioGroupType);
            radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Server, user, password and port fields are hidden only for the SQLite radio,
                    // since saveDatabase clears them for that type anyway.
                    layoutServer.setVisibility(checkedId == R.id.radioSqlite ? View.GONE : View.VISIBLE);
                }
            });

            if (position >= 0) {
                ArbSQLClass.TConnection con = rows.get(position);
                editName.setText(con.text);
                editServer.setText(con.server);
                editDatabase.setText(con.database);
                editUsername.setText(con.username);
                // The password is stored encrypted; it is decrypted for display and encrypted
                // again by saveDatabase.
                editPassword.setText(ArbDbGlobal.decrypt(con.password));
                // A port of 0 is shown as an empty field.
                editPort.setText(con.port == 0 ? "" : Integer.toString(con.port));
                radioType[con.type.ordinal()].setChecked(true);
            } else {
                radioType[0].setChecked(true);
            }
            // Sets the server fields to match the type checked when the form opens, whatever the
            // listener did.
            layoutServer.setVisibility(radioType[0].isChecked() ? View.GONE : View.VISIBLE);

            Button buttonOK = dialogEdit.findViewById(R.id.buttonOK);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type stays 0 (SQLite) unless a radio is checked; the loop keeps the last
                    // checked index.
                    int type = 0;
                    for (int i = 0; i < radioType.length; i++) {
                        if (radioType[i].isChecked())
                            type = i;
                    }
                    // The form closes and the list reloads only when saveDatabase returns true; on
                    // false it stays open with its message shown.
                    if (saveDatabase(position, editName.getText().toString().trim(), type, editServer.getText().toString().trim(),
                            editDatabase.getText().toString().trim(), editUsername.getText().toString().trim(),
                            editPassword.getText().toString().trim(), ArbConvert.StrToInt(editPort.getText().toString().trim()))) {
                        dialogEdit.dismiss();
                        reloadList();
                    }
                }
            });
            Button buttonCancel = dialogEdit.findViewById(R.id.buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogEdit.dismiss();
                }
            });
            dialogEdit.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB494", e);
        }
    }

    /**
     * Adds (position -1) or modifies a row of db. A SQLite database is a file of this device
     * named by its database name (its name when none is given).
     */
    public boolean saveDatabase(int position, String text, int type, String server, String database, String username,
                                String password, int port) {
        try {
            if (text.equals("")) {
                ArbDbGlobal.showMes(R.string.meg_check_name);
                return false;
            }
            // For SQLite the server fields are cleared and an empty database name takes the
            // display name, so "Shop" with no database name is saved as database "Shop".
            if (type == ArbSQLClass.TypeSQL.SQLite2.ordinal()) {
                server = "";
                username = "";
                password = "";
                port = 0;
                if (database.equals(""))
                    database = text;
            } else if (server.equals("")) {
                ArbDbGlobal.showMes(R.string.meg_please_check_connection_settings);
                return false;
            }
            // A ClientSQL row with port 0 gets the app's default port before it is saved.
            if (type == ArbSQLClass.TypeSQL.ClientSQL.ordinal() && port == 0)
                port = ArbDbSetting.getPortAppDef();
            if (position < 0) {
                // Number is max + 1, so a table whose highest Number is 4 gets 5; this Number is
                // the key that indexSelectDB is matched against.
                int number = ArbDbGlobal.conDB.getValueMax("db", "Number", "") + 1;
                ArbDbStatement st = ArbDbGlobal.conDB.compileStatement(" insert into db "
                        + " (Number, Text, Server, [Database], Username, Password, Date, Type, Port, IsView, GUID) "
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                st.bindInt(1, number);
                st.bindStr(2, text);
                st.bindStr(3, server);
                st.bindStr(4, database);
                st.bindStr(5, username);
                // The password is encrypted before it is stored, for adds and for edits alike.
                st.bindStr(6, ArbDbGlobal.encrypt(password));
                st.bindStr(7, ArbDbGlobal.getDateNow());
                st.bindInt(8, type);
                st.bindInt(9, port);
                // IsView 1 makes the new row visible to getDatabases.
                st.bindInt(10, 1);
                st.bindStr(11, ArbDbGlobal.newGuid());
                st.executeInsert();
            } else {
                // The update leaves Number, Date, IsView and GUID untouched, so a remembered
                // indexSelectDB still points at the same row.
                ArbDbStatement st = ArbDbGlobal.conDB.compileStatement(" update db set "
                        + " Text = ?, Server = ?, [Database] = ?, Username = ?, Password = ?, Type = ?, Port = ? "
                        + " where GUID = ? ");
                st.bindStr(1, text);
                st.bindStr(2, server);
                st.bindStr(3, database);
                st.bindStr(4, username);
                st.bindStr(5, ArbDbGlobal.encrypt(password));
                st.bindInt(6, type);
                st.bindInt(7, port);
                st.bindGuid(8, rowsGUID.get(position));
                st.executeUpdate();
            }
            return true;
        } catch (Exception e) {
            // An error returns false, so the edit form stays open.
            ArbDbGlobal.addError("DB495", e);
        }
        return false;
    }
}
