/*
 * Edits bond pattern rows, each holding two default account references, a set of boolean options,
 * a type and two colors. The integer Type extra sets the title, builds the whereField filter,
 * hides layouts for types other than general, and is written into every saved row. setStartFields
 * declares the columns, getRecordFiled loads them into the pickers, checkboxes and colors, and
 * addAndModifiedRowFiled binds them back in the same order. The colors are kept in colorCard1 and
 * colorCard2 and change only through setColor1 and setColor2, which are called on clear, on load
 * and from pickers that open only while a row is being added or modified.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbColorPickerDialog;

public class CardBondsPatterns extends ArbDbCardGeneral
{
    /**
     * Bond type read from the intent. It stays 0 when the extras are missing.
     */
    private int typeBond = 0;
    private AccountsEdit editDefAcc;
    private AccountsEdit editDefFace;
    private CheckBox checkFieldAccount;
    private CheckBox checkFieldDebit;
    private CheckBox checkFieldCredit;
    private CheckBox checkFieldNotes;
    private CheckBox checkFieldCurrency;
    private CheckBox checkFieldTie;
    private CheckBox checkFieldEquivalent;
    private CheckBox checkCostCenter;
    private CheckBox checkCostAccBoth;
    private CheckBox checkShowNumberRegester;
    private CheckBox checkCalVAT;
    private CheckBox checkMandatoryNumberRegester;
    private CheckBox checkEntryEachItem;
    private Button buttontColor1, buttontColor2;
    /**
     * Hold colors in the form returned by Global.getColorDB. The initial 0xFFFFFF is replaced as
     * soon as startSetting calls setColor1 and setColor2.
     */
    public int colorCard1 = 0xFFFFFF, colorCard2 = 0xFFFFFF;

    @Override
    public void loadCreate()
    {
        setContentView(R.layout.card_bondspatterns);
        startSetting();
    }

    @Override
    public void startSetting()
    {
        try
        {
            // Without extras this throws. The rest of the setup is then skipped, the error is
            // logged, and super.startSetting still runs with typeBond 0.
            typeBond = getIntent().getExtras().getInt("Type");
            String lang = Global.getLang(R.string.bonds_patterns);
            // The smart and movement types each get their own title; any other type keeps the
            // general bond patterns title.
            if (typeBond == Const.typeBondSmart)
            {
                lang = Global.getLang(R.string.smart_input_patterns);
            }
            else if (typeBond == Const.typeBondMovement)
            {
                lang = Global.getLang(R.string.movement_fund_patterns);
            }
            ((TextView)findViewById(R.id.textTitle)).setText(lang);
            tableName = "BondsPatterns";
            // Every type except the general one hides the currency, tie and equivalent options.
            if (typeBond != Const.typeBondGeneral)
            {
                findViewById(R.id.layoutFieldCurrency).setVisibility(View.GONE);
                findViewById(R.id.layoutFieldTie).setVisibility(View.GONE);
                findViewById(R.id.layoutFieldEquivalent).setVisibility(View.GONE);
            }
            // Builds a filter expression from the type, for example "Type = 2" when typeBond is 2.
            whereField = "Type = " + Integer.toString(typeBond);
            // The array is sized for exactly one entry, filled at index 0, which pairs the Bonds
            // table with its BondsPatternsGUID column.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Bonds", "BondsPatternsGUID");
            setAllowUser("bills_patterns");
            isOrderCard = true;

            editDefAcc = (AccountsEdit) findViewById(R.id.editDefAcc);
            editDefAcc.textViewID = (TextView) findViewById(R.id.textDefAcc);
            editDefAcc.execute(this);

            editDefFace = (AccountsEdit) findViewById(R.id.editDefFace);
            editDefFace.textViewID = (TextView) findViewById(R.id.textDefFace);
            // The face account picker is set up through executeParent, while the default account
            // picker uses execute.
            editDefFace.executeParent(this);

            checkFieldAccount = (CheckBox) findViewById(R.id.checkFieldAccount);
            checkFieldDebit = (CheckBox) findViewById(R.id.checkFieldDebit);
            checkFieldCredit = (CheckBox) findViewById(R.id.checkFieldCredit);
            checkFieldNotes = (CheckBox) findViewById(R.id.checkFieldNotes);
            checkFieldCurrency = (CheckBox) findViewById(R.id.checkFieldCurrency);
            checkFieldTie = (CheckBox) findViewById(R.id.checkFieldTie);
            checkFieldEquivalent = (CheckBox) findViewById(R.id.checkFieldEquivalent);
            checkCostCenter = (CheckBox) findViewById(R.id.checkCostCenter);
            checkCostAccBoth = (CheckBox) findViewById(R.id.checkCostAccBoth);
            checkShowNumberRegester = (CheckBox) findViewById(R.id.checkShowNumberRegester);
            checkCalVAT = (CheckBox) findViewById(R.id.checkCalVAT);
            checkMandatoryNumberRegester = (CheckBox) findViewById(R.id.checkMandatoryNumberRegester);
            checkEntryEachItem = (CheckBox) findViewById(R.id.checkEntryEachItem);

            buttontColor1 = (Button) findViewById(R.id.buttontColor1);
            buttontColor1.setOnClickListener(new color1_clicker());
            // The buttons must be assigned before setColor1 and setColor2 run, because those
            // methods paint the button backgrounds.
            setColor1(Color.WHITE);

            buttontColor2 = (Button) findViewById(R.id.buttontColor2);
            buttontColor2.setOnClickListener(new color2_clicker());
            setColor2(Color.WHITE);

            isEnableRefreshData = true;

            // The cost layouts are only made visible here. Without the cost part they keep
            // whatever visibility the layout gives them.
            if (Setting.isPartCost())
            {
                findViewById(R.id.layoutCostCenter).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutCostAccBoth).setVisibility(View.VISIBLE);
            }

            // In demo mode these four boxes are still checked from loaded rows and still saved
            // from their state, but the user cannot toggle them.
            if (ArbDbSecurity.isDemo())
            {
                checkShowNumberRegester.setEnabled(false);
                checkCalVAT.setEnabled(false);
                checkMandatoryNumberRegester.setEnabled(false);
                checkEntryEachItem.setEnabled(false);
            }

            // Only the general and employee types keep the entry-per-item option visible.
            if ((typeBond != Const.typeBondGeneral) && (typeBond != Const.typeBondEmployee))
            {
                findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc614", ex);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields()
    {
        addField("DefAccGUID", TTypeField.Guid);
        addField("DefAccFaceGUID", TTypeField.Guid);
        addField("IsFieldAccount", TTypeField.Boolean);
        addField("IsFieldDebit", TTypeField.Boolean);
        addField("IsFieldCredit", TTypeField.Boolean);
        addField("IsFieldNotes", TTypeField.Boolean);
        addField("IsFieldCurrency", TTypeField.Boolean);
        addField("IsFieldTie", TTypeField.Boolean);
        addField("IsFieldEquivalent", TTypeField.Boolean);
        addField("IsCostCenter", TTypeField.Boolean);
        addField("IsCostAccBoth", TTypeField.Boolean);
        addField("IsShowNumberRegester", TTypeField.Boolean);
        addField("IsCalVAT", TTypeField.Boolean);
        addField("IsMandatoryNumberRegester", TTypeField.Boolean);
        addField("IsEntryEachItem", TTypeField.Boolean);
        addField("Type", TTypeField.Int);
        addField("Color1", TTypeField.Int);
        addField("Color2", TTypeField.Int);
    }

    @Override
    public void clearRow(boolean isRuning)
    {
        super.clearRow(isRuning);
        try
        {
            // Both colors return to white on clear, and the button backgrounds follow because the
            // setters paint them as well.
            setColor1(Color.WHITE);
            setColor2(Color.WHITE);
        }
        catch (Exception ex)
        {
            Global.addError("Acc172", ex);
        }
    }

    @Override
    public void clickDeleteRow()
    {
        // One fixed GUID is refused with a message, compared after upper-casing so letter case
        // does not matter. Every other row goes through the base delete.
        if (currentGuid.toUpperCase().equals("8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2"))
        {
            ArbDbGlobal.showMes(R.string.meg_record_cannot_deleted);
        }
        else
        {
            super.clickDeleteRow();
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor)
    {
        try
        {
            editDefAcc.setGUID(cursor.getGuid("DefAccGUID"));
            editDefFace.setGUID(cursor.getGuid("DefAccFaceGUID"));
            checkFieldAccount.setChecked(cursor.getBool("IsFieldAccount"));
            checkFieldDebit.setChecked(cursor.getBool("IsFieldDebit"));
            checkFieldCredit.setChecked(cursor.getBool("IsFieldCredit"));
            checkFieldNotes.setChecked(cursor.getBool("IsFieldNotes"));
            checkFieldCurrency.setChecked(cursor.getBool("IsFieldCurrency"));
            checkFieldTie.setChecked(cursor.getBool("IsFieldTie"));
            checkFieldEquivalent.setChecked(cursor.getBool("IsFieldEquivalent"));
            checkCostCenter.setChecked(cursor.getBool("IsCostCenter"));
            checkCostAccBoth.setChecked(cursor.getBool("IsCostAccBoth"));
            checkShowNumberRegester.setChecked(cursor.getBool("IsShowNumberRegester"));
            checkCalVAT.setChecked(cursor.getBool("IsCalVAT"));
            checkMandatoryNumberRegester.setChecked(cursor.getBool("IsMandatoryNumberRegester"));
            checkEntryEachItem.setChecked(cursor.getBool("IsEntryEachItem"));
            // Loading the colors through the setters keeps the stored value and the button
            // background in step.
            setColor1(cursor.getColor("Color1"));
            setColor2(cursor.getColor("Color2"));
        }
        catch (Exception ex)
        {
            Global.addError("Acc171", ex);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement sqLiteStatement, int index)
    {
        try
        {
            // Binds eighteen values in the addField order of setStartFields: two account GUIDs,
            // thirteen checkbox states, the type and the two colors.
            sqLiteStatement.bindGuid(++index, editDefAcc.getGUID());
            sqLiteStatement.bindGuid(++index, editDefFace.getGUID());
            sqLiteStatement.bindBool(++index, checkFieldAccount.isChecked());
            sqLiteStatement.bindBool(++index, checkFieldDebit.isChecked());
            sqLiteStatement.bindBool(++index, checkFieldCredit.isChecked());
            sqLiteStatement.bindBool(++index, checkFieldNotes.isChecked());
            sqLiteStatement.bindBool(++index, checkFieldCurrency.isChecked());
            sqLiteStatement.bindBool(++index, checkFieldTie.isChecked());
            sqLiteStatement.bindBool(++index, checkFieldEquivalent.isChecked());
            sqLiteStatement.bindBool(++index, checkCostCenter.isChecked());
            sqLiteStatement.bindBool(++index, checkCostAccBoth.isChecked());
            sqLiteStatement.bindBool(++index, checkShowNumberRegester.isChecked());
            sqLiteStatement.bindBool(++index, checkCalVAT.isChecked());
            sqLiteStatement.bindBool(++index, checkMandatoryNumberRegester.isChecked());
            sqLiteStatement.bindBool(++index, checkEntryEachItem.isChecked());
            // Type comes from typeBond rather than from any control, so a row saved here always
            // keeps this card's type.
            sqLiteStatement.bindInt(++index, typeBond);
            // The colors are bound exactly as setColor1 and setColor2 stored them, already
            // converted by Global.getColorDB.
            sqLiteStatement.bindInt(++index, colorCard1);
            sqLiteStatement.bindInt(++index, colorCard2);
        }
        catch (Exception ex)
        {
            Global.addError("Acc174", ex);
        }
        return index;
    }

    /**
     * Keeps two forms of one color: colorCard1 gets the database form from Global.getColorDB, and
     * the button gets the display form from Global.getColorHex. If the button call throws,
     * colorCard1 has already changed and the error is only logged.
     */
    public void setColor1(int color)
    {
        try
        {
            colorCard1 = Global.getColorDB(color);
            buttontColor1.setBackgroundColor(Global.getColorHex(color));
        }
        catch (Exception ex)
        {
            Global.addError("Acc206", ex);
        }
    }

    /**
     * Works like setColor1, for the second color and its button.
     */
    public void setColor2(int color)
    {
        try
        {
            colorCard2 = Global.getColorDB(color);
            buttontColor2.setBackgroundColor(Global.getColorHex(color));
        }
        catch (Exception ex)
        {
            Global.addError("Acc206", ex);
        }
    }

    /**
     * Opens a color picker seeded with colorCard1, but only while a row is being added or
     * modified; in any other state the click does nothing. A chosen color is applied through
     * setColor1.
     */
    private class color1_clicker implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                if ((isAdd) || (isModified))
                {
                    ArbColorPickerDialog colorPickerDialog = new ArbColorPickerDialog(CardBondsPatterns.this, colorCard1, new ArbColorPickerDialog.OnColorSelectedListener()
                    {
                        @Override
                        public void colorSelected(Integer color)
                        {
                            setColor1(color);
                        }
                    });
                    colorPickerDialog.setTitle(getLang(R.string.pick_color));
                    colorPickerDialog.show();
                }
            }
            catch (Exception ex)
            {
                Global.addError("Acc206", ex);
            }
        }
    }

    /**
     * Mirrors color1_clicker for the second color, seeding the picker from colorCard2 and applying
     * the choice through setColor2.
     */
    private class color2_clicker implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                if ((isAdd) || (isModified))
                {
                    ArbColorPickerDialog colorPickerDialog = new ArbColorPickerDialog(CardBondsPatterns.this, colorCard2, new ArbColorPickerDialog.OnColorSelectedListener()
                    {
                        @Override
                        public void colorSelected(Integer color)
                        {
                            setColor2(color);
                        }
                    });
                    colorPickerDialog.setTitle(getLang(R.string.pick_color));
                    colorPickerDialog.show();
                }
            }
            catch (Exception ex)
            {
                Global.addError("Acc206", ex);
            }
        }
    }
}
