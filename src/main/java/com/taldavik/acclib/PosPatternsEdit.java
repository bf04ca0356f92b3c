package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPosPatterns;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTables;
import com.dalvevex.arbdatabase.ArbDbUser;

public class PosPatternsEdit extends ArbDbSearchEdit {

    public PosPatternsEdit(Context context) {
        super(context);
    }

    public PosPatternsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosPatternsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = ArbDbTables.posPatterns;
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        whereField = "(IsView=1)";
        // A non-admin limited to his patterns sees only the POS patterns he may view.
        if (isUserPatterns()) {
            whereField += " and (GUID in " + ArbDbUser.posListGUID + ")";
            setColorUsers();
        }
        execute(frm, Global.conSync(), 0);
    }

    private boolean isUserPatterns() {
        return User.customize.isShowPatternsOnly && !User.isAdmin && !ArbDbUser.posListGUID.equals("");
    }

    /**
     * With exactly one pattern open to the user, the report starts with it selected.
     */
    public void setDefaultReport() {
        clear(true);
    }

    /**
     * Report condition on the PosPatternsGUID column of tableAlias. With no pattern chosen, a
     * user limited to his patterns still gets only the bills of those patterns; otherwise "".
     */
    public String getReportGUID(String tableAlias) {
        if (!getGUID().equals("00000000-0000-0000-0000-000000000000"))
            return "";
        if (!isUserPatterns())
            return "";
        return " and (" + tableAlias + ".PosPatternsGUID in " + ArbDbUser.posListGUID + ") ";
    }

    @Override
    public Class<?> openCard() {
        if (ArbDbGlobal.isAppSync())
            return null;
        if (!ArbDbUser.isView("bills_patterns"))
            return null;
        return CardPosPatterns.class;
    }

    @Override
    public String getCardText() {
        return Global.getLang(R.string.pos_patterns);
    }
}
