package com.dalvevex.arbdatabase;

import android.widget.TextView;

import com.dalvevex.arbstandard.ArbMenu;

/**
 * Menu of the user's favourite buttons of the main screen. A chosen row is clicked on the main
 * screen (ArbDbGlobal.activity.clickPart), as its own button would be; "setting" and "sync" are
 * the keys of the two fixed rows.
 */
public class AppMenuFav extends ArbMenu {

    public ArbDbClass.TButton[] button;

    @Override
    public void startMenu() {
        isListMenu = false;
        menu = ArbDbGlobal.getLang("Favorites");
        if (button == null)
            return;
        // Rows the user may not view leave null slots at the end
        for (int i = 0; i < button.length; i++) {
            if (button[i] != null)
                addRow(i, button[i].name);
        }
    }

    @Override
    public void clickMenu(int id) {
        try {
            ArbDbGlobal.activity.clickPart(button[id]);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB713", e);
        }
    }

    @Override
    public void setSizeTextView(TextView txt) {
        ArbDbGlobal.setSizeTextView(txt);
    }
}
