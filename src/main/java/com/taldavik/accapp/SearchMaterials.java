/*
 * Shows a modal dialog for picking a material. The constructor builds and shows the dialog, and
 * each change to the search text or search mode builds a new SQL query over Materials and a new
 * list adapter. The four mode buttons, OK and Cancel share one click handler, which tells them
 * apart by the int stored in each view's tag. Tapping a list row passes that row's GUID to the
 * registered OnSetGuid listener and closes the dialog.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.taldavik.acclib.GroupsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class SearchMaterials {

    /**
     * Tag values stored on the dialog buttons. The click handler compares each tag against them,
     * and the four search values also choose which column the search text is matched against.
     */
    private final int searchOK = 0;
    private final int searchCancel = 1;
    private final int searchCode = 2;
    private final int searchName = 3;
    private final int searchBarcode = 4;
    private final int searchPrice = 5;
    /**
     * Current search mode, read by setAdapterMaterial. It starts as name search, and only
     * setButton changes it.
     */
    private int typeSearch = searchName;
    private Dialog dialogMaterials;
    private ListView listMaterial;
    private ArbDBEditText editSearch;
    private GroupsEdit editGroups;
    private Button butCode,butName,butBarcode,butPrice;
    private ArbDbStyleActivity act;
    public  OnSetGuid mOnSetGuid;
    /**
     * Column expression placed into the select list under the alias Price, so the caller chooses
     * which price the list shows.
     */
    private String priceField0;

    public SearchMaterials(ArbDbStyleActivity act, String priceField0) {
        try {
            this.act = act;
            this.priceField0 = priceField0;
            if (dialogMaterials != null && dialogMaterials.isShowing())
                return;

            dialogMaterials = new Dialog(this.act);
            dialogMaterials.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMaterials.setContentView(R.layout.search_materials);
            Global.setLayoutLang(dialogMaterials, R.id.layout_main);
            Global.setColorLayout(null, dialogMaterials, R.id.layout_main, true);
            dialogMaterials.setTitle(Global.act.getLang(R.string.search));
            listMaterial = dialogMaterials.findViewById(R.id.listMaterial);
            butCode = dialogMaterials.findViewById(R.id.butCode);
            // Each button gets its constant as its tag, which lets one mat_clicker class serve all
            // six buttons.
            butCode.setTag(searchCode);
            butCode.setOnClickListener(new mat_clicker());
            butName = dialogMaterials.findViewById(R.id.butName);
            butName.setTag(searchName);
            butName.setOnClickListener(new mat_clicker());
            butBarcode = dialogMaterials.findViewById(R.id.butBarcode);
            butBarcode.setTag(searchBarcode);
            butBarcode.setOnClickListener(new mat_clicker());
            butPrice = dialogMaterials.findViewById(R.id.butPrice);
            butPrice.setTag(searchPrice);
            butPrice.setOnClickListener(new mat_clicker());
            Button buttonOK = dialogMaterials.findViewById(R.id.buttonOK);
            buttonOK.setTag(searchOK);
            buttonOK.setOnClickListener(new mat_clicker());
            Button buttonCancel = dialogMaterials.findViewById(R.id.buttonCancel);
            buttonCancel.setTag(searchCancel);
            buttonCancel.setOnClickListener(new mat_clicker());

            editSearch = dialogMaterials.findViewById(R.id.editSearch);
            // Each completed edit of the search text runs the query again with the new text.
            editSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    setAdapterMaterial(editSearch.getStr());
                }
            });
            editGroups = dialogMaterials.findViewById(R.id.editGroups);
            editGroups.execute(act, true);
            editGroups.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            dialogMaterials.setCanceledOnTouchOutside(false);
            dialogMaterials.show();
            // Runs last because it calls setAdapterMaterial, which reads editSearch, editGroups
            // and listMaterial. It also fills the list once before the user types.
            setButton(searchName);
        }catch (Exception ex)
        {
            // Any failure while building the dialog is logged under this code and swallowed, so
            // the constructor does not throw.
            Global.addError("Acc298",ex);
        }
    }
    private void setAdapterMaterial(String string) {
        try {
            // Each optional block below appends one more and-clause, so this base where clause
            // must come first.
            String sql = "select GUID, Code, "+Global.getFieldName()+" as Name, "+priceField0+" as Price, Qty + QtyPos as Qty from Materials ";
            sql += " where (IsView = 1) and (IsViewPos = 1) ";
            //------ pos groups and not show groups
            if (!Setting.groupsPosDef.equals("00000000-0000-0000-0000-000000000000")) {
                // With isNotShowGroups, the default POS group and its direct children (one level
                // through ParentGUID) are excluded; otherwise the list is limited to them.
                if (Setting.isNotShowGroups)
                    sql += " and (GroupGUID <> '" + Setting.groupsPosDef + "' and GroupGUID not in (select GUID from Groups where ParentGUID = '" + Setting.groupsPosDef + "') )";
                else
                    sql += " and (GroupGUID = '" + Setting.groupsPosDef + "' or GroupGUID in (select GUID from Groups where ParentGUID = '" + Setting.groupsPosDef + "') )";
            }
            //-------- show account only
            if (User.customize.isShowAccountOnly && !User.isAdmin && !User.customize.groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // Non-admin users limited to one account group see only materials of that group
                // and its direct children.
                sql += " and (GroupGUID = '" + User.customize.groupGUID + "' or GroupGUID in (select GUID from Groups where ParentGUID = '" + User.customize.groupGUID + "') )";
            }
            //--- MatWarehouseHide -----
            if (Setting.isMatWarehouseHide) {
                // Hides materials whose combined stock Qty + QtyPos is zero or negative.
                sql += " and (Qty + QtyPos > 0) ";
            }
            //-------- groups ------
            String groupGUID= editGroups.getGUID();
            // The group chosen in the dialog must match GroupGUID exactly, so its child groups are
            // not included.
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and (GroupGUID = '" + groupGUID + "') ";
            }

            // With empty search text, every material that passes the filters above is listed.
            if (!string.equals("")) {
                // escape quotes so the search text stays inside the SQL literal
                String search = string.replace("'", "''");
                // Typing O'Neil in name mode, for example, appends like '%O''Neil%', a substring
                // match on the column named by Global.getFieldName().
                if (typeSearch == searchCode)
                    sql += " and (Code like '%" + search + "%') ";
                 if (typeSearch == searchName)
                    sql += " and ("+Global.getFieldName()+" like '%" + search + "%') ";
                if (typeSearch == searchBarcode)
                    sql += " and (Barcode like '%" + search + "%') ";
                if (typeSearch == searchPrice)
                    sql += " and (Price like '%" + search + "%') ";
            }

            // A new adapter and click listener are made on each call, so the listener reads the
            // row array of the adapter that is currently shown.
            SearchMaterialAdapter adapter =new SearchMaterialAdapter(act,dialogMaterials,sql);
            listMaterial.setAdapter(adapter);
            listMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows the adapter has not filled are ignored. For other rows, the GUID is
                    // reported before the dialog closes.
                    if (adapter.row[position] == null)
                        return;
                    setCurrentGuid(adapter.row[position].guid);
                    dialogMaterials.dismiss();
                }
            });
        }
        catch (Exception ex)
        {
            Global.addError("Acc103",ex);
        }
    }

    private class mat_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The cast expects each button using this handler to carry one of the int tags set
                // in the constructor.
                int tag = (int) view.getTag();
                if (tag == searchCode) {
                    setButton(searchCode);
                } else if (tag == searchName) {
                    setButton(searchName);
                } else if (tag == searchBarcode) {
                    setButton(searchBarcode);
                } else if (tag == searchPrice) {
                    setButton(searchPrice);
                } else if (tag == searchOK) {
                    // OK and Cancel both only close the dialog; a choice is reported only by
                    // tapping a row.
                    dialogMaterials.dismiss();
                } else {
                    dialogMaterials.dismiss();
                }
            }catch (Exception ex)
            {
                Global.addError("Acc300",ex);
            }
        }
    }

    public void setOnSetGuid(OnSetGuid mOnSetGuid) {
        this.mOnSetGuid = mOnSetGuid;
    }

    public interface OnSetGuid {
        public void onSetGuid(String guid);
    }
    private void setButton(int code)
    {
        try {
            // Disables the button of the active mode to show which mode is selected. typeSearch is
            // set before the query runs again because setAdapterMaterial reads it.
            butCode.setEnabled(code != searchCode);
            butName.setEnabled(code != searchName);
            butBarcode.setEnabled(code != searchBarcode);
            butPrice.setEnabled(code != searchPrice);
            typeSearch = code;
            setAdapterMaterial(editSearch.getStr());
        }catch (Exception ex)
        {
            Global.addError("Acc299",ex);
        }
    }

    /**
     * Passes the GUID to the listener set through setOnSetGuid; if none is set, the choice is
     * dropped. The listener can be attached after construction because it is read only when a row
     * is tapped.
     */
    public void setCurrentGuid(String value) {
        try {
            if (mOnSetGuid != null)
                mOnSetGuid.onSetGuid(value);
        }catch (Exception ex)
        {
            Global.addError("Acc300",ex);
        }
    }
}
