/*
 * Edits rows of the Addy table that hold a parent reference and a default branch. The base card
 * drives the flow: startSetting configures the table and wires the two pickers, setStartFields
 * declares the ParentGUID and BranchGUID columns, getRecordFiled fills the pickers from a cursor,
 * and addAndModifiedRowFiled binds them back in that same order. isCheckBeforeAddModified stops a
 * save that would make a record its own parent.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.AddyEdit;
import com.taldavik.acclib.BranchsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardAddy extends ArbDbCardGeneral
{
    private AddyEdit editParent;
    private BranchsEdit editBranchDef;

    @Override
    public void loadCreate()
    {
        setContentView(R.layout.card_addy);
        startSetting();
    }

    @Override
    public void startSetting()
    {
        // All setup steps share one try, so the first failure skips the rest and is logged, and
        // super.startSetting below still runs.
        try
        {
            ((TextView)findViewById(R.id.textTitle)).setText(getLang(R.string.card_regions));
            tableName = "Addy";
            setAllowUser("card_address");
            isImageCard = false;
            isColorCard = false;
            isOrderCard = true;
            editParent = (AddyEdit) findViewById(R.id.editParent);
            editParent.execute(this);

            // The branch picker gets its label TextView before execute is called on it.
            editBranchDef = (BranchsEdit) findViewById(R.id.editBranchDef);
            editBranchDef.textViewID = (TextView) findViewById(R.id.textBranchDef);
            editBranchDef.execute(this);

            isEnableRefreshData = true;
        }
        catch (Exception ex)
        {
            Global.addError("Acc180", ex);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields()
    {
        try
        {
            addField("ParentGUID", TTypeField.Guid);
            addField("BranchGUID", TTypeField.Guid);
        }
        catch (Exception ex)
        {
            Global.addError("Acc540", ex);
        }
    }

    @Override
    public void clearRow(boolean isRuning)
    {
        super.clearRow(isRuning);
        try
        {
            editParent.clear();
            editBranchDef.clear();
        }
        catch (Exception ex)
        {
            Global.addError("Acc183", ex);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor)
    {
        try
        {
            editParent.setGUID(cursor.getGuid("ParentGUID"));
            editBranchDef.setGUID(cursor.getGuid("BranchGUID"));
        }
        catch (Exception ex)
        {
            Global.addError("Acc184", ex);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement sqLiteStatement, int index)
    {
        try
        {
            // Binds the parent and then the branch GUID, one ++index each, and returns the
            // advanced index: an index of 3 in gives 5 out.
            sqLiteStatement.bindGuid(++index, editParent.getGUID());
            sqLiteStatement.bindGuid(++index, editBranchDef.getGUID());
        }
        catch (Exception ex)
        {
            Global.addError("Acc578", ex);
        }
        return index;
    }

    @Override
    public boolean isCheckBeforeAddModified()
    {
        try
        {
            // The self-parent test is skipped when currentGuid is the all-zero value. Otherwise,
            // choosing this same record as its parent shows a message and refuses the save before
            // super is asked.
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                if (editParent.getGUID().equals(currentGuid))
                {
                    Global.showMes(R.string.meg_check_group);
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc847", ex);
        }
        return super.isCheckBeforeAddModified();
    }
}
