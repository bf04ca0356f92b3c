/*
 * Box adapter for accounts that runs the base execute and then sets its image ID to the accounts
 * icon.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class AccountsAdapter extends ArbDbBoxAdapter {

    public AccountsAdapter() {
        super();
    }

    @Override
    public void execute(ArbDbStyleActivity frm, Dialog dlg, ArbDbSQL conSelect, String where,
                        boolean isShowCode, String path, String nameField,
                        int imageID, boolean isShowImage) {
        // After super.execute returns, imageID is replaced whatever value was passed in as the
        // imageID argument.
        super.execute(frm, dlg, conSelect, where,
                isShowCode, path, nameField, imageID, isShowImage);
        // Accounts without an image of their own show the accounts icon.
        this.imageID = R.drawable.but_accounts;
    }
}
