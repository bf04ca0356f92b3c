/*
 * Builds a menu of up to four rows, one for each caption that is not null, and sends the chosen
 * row back to the ArbDbSearchEdit given to excute. Callers set the captions and then call excute.
 * excute stores the edit before the menu opens, so clickMenu has a target. Row IDs are fixed for
 * each caption, not given by position.
 */
package com.dalvevex.arbdatabase;

import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbMenu;

/**
 * Menu of the card and report screens an ArbDbSearchEdit offers. A caption left null hides its
 * row; a chosen row opens that screen through the edit.
 */
public class ArbDbMenuCards extends ArbMenu {

    public String cardName = null;
    public String cardReport = null;
    public String cardReport2 = null;
    public String cardReport3 = null;

    /**
     * Fixed IDs keep a row tied to its caption: if only cardReport2 is set, its row still has ID 3
     * and opens openReport2Menu.
     */
    private final int cardID = 1;
    private final int reportID = 2;
    private final int report2ID = 3;
    private final int report3ID = 4;

    private ArbDbSearchEdit edit;

    /**
     * The edit is stored before execute because clickMenu calls back into it when a row is chosen.
     */
    public void excute(ArbDbStyleActivity act, View view, ArbDbSearchEdit edit) {
        this.edit = edit;
        isListMenu = false;
        execute(act, view);
    }

    @Override
    public void startMenu() {
        menu = "";
        if (cardName != null)
            addRow(cardID, cardName);
        if (cardReport != null)
            addRow(reportID, cardReport);
        if (cardReport2 != null)
            addRow(report2ID, cardReport2);
        if (cardReport3 != null)
            addRow(report3ID, cardReport3);
    }

    @Override
    public void clickMenu(int id) {
        try {
            // An ID matching none of the four rows does nothing.
            if (id == cardID)
                edit.openCardMenu();
            else if (id == reportID)
                edit.openReportMenu();
            else if (id == report2ID)
                edit.openReport2Menu();
            else if (id == report3ID)
                edit.openReport3Menu();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB712", e);
        }
    }

    @Override
    public void setSizeTextView(TextView txt) {
        // Rows use the app-wide text size, the same as the app's other screens.
        ArbDbGlobal.setSizeTextView(txt);
    }
}
