package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

/**
 * Dialog that lists the boxes of an ArbDbBoxAdapter to pick one. The dialog exists from the
 * constructor on, so the adapter can be built on it before execute shows it.
 */
public class ArbDbSearchTable {

    public Dialog dialog;

    public ArbDbSearchTable(ArbDbStyleActivity act) {
        dialog = new ArbDbDialog(act, R.layout.arb_db_search_table, 0);
        try {
            // Boxes only: no search text
            View search = dialog.findViewById(R.id.layoutArbSearch);
            if (search != null)
                search.setVisibility(View.GONE);
            View searchBox = dialog.findViewById(R.id.layoutArbSearchBox);
            if (searchBox != null)
                searchBox.setVisibility(View.GONE);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB709", e);
        }
    }

    public void execute(ArbDbBoxAdapter adapter) {
        execute(adapter, true, true);
    }

    // isCancelable false: the dialog closes only by picking a box (or close())
    public void execute(ArbDbBoxAdapter adapter, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        try {
            ListView list = (ListView) dialog.findViewById(R.id.listArbSearch);
            list.setAdapter(adapter);
            list.setCacheColorHint(0);
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            if (adapter.rowCount > 0) {
                dialog.show();
            } else {
                ArbDbGlobal.showMes(R.string.meg_no_details);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB710", e);
        }
    }

    public void close() {
        try {
            if (dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB711", e);
        }
    }
}
