/*
 * Edits one row of the Reviews table through a form of malady, treatment, drug, price, date and
 * patient fields. loadCreate inflates the layout and then runs startSetting, which finds the views
 * and hands the date and patient pickers this card. The base card then drives clearRow to reset
 * the form, getRecordFiled to load a row, isCheckBeforeAddModified to gate a save and
 * addAndModifiedRowFiled to bind values. The six columns are declared in setStartFields, read in
 * getRecordFiled and bound in addAndModifiedRowFiled in the same order, so a new column has to be
 * added to all three.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.PatientsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardReviews extends ArbDbCardGeneral {

    private PatientsEdit editPatients;
    private ArbDBEditText editMalady;
    private ArbDBEditText editTreatment;
    private CalendarEdit editDate;
    private ArbDBEditText editDrug;
    private ArbDBEditText editPrice;

    @Override
    public void loadCreate() {
        // The layout has to be set before startSetting runs, because startSetting looks up every
        // view with findViewById.
        setContentView(R.layout.card_reviews);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.reviews));
            tableName = "Reviews";
            setAllowUser("reviews");
            isImageCard = true;
            isColorCard = false;

            editMalady = (ArbDBEditText) findViewById(R.id.editMalady);
            editTreatment = (ArbDBEditText) findViewById(R.id.editTreatment);
            editDrug = (ArbDBEditText) findViewById(R.id.editDrug);
            editPrice = (ArbDBEditText) findViewById(R.id.editPrice);

            editDate = (CalendarEdit) findViewById(R.id.editDate);
            // Each picker gets this card right after its view is found. An exception anywhere in
            // this block is only logged, and super.startSetting still runs.
            editDate.execute(this);
            editPatients = (PatientsEdit) findViewById(R.id.editPatients);
            editPatients.execute(this);


        } catch (Exception ex) {
            Global.addError("Acc015", ex);
        }
        super.startSetting();
    }

    @Override
    public void clearRow(boolean clearAdded) {
        super.clearRow(clearAdded);
        try {
            editMalady.setText("");
            editTreatment.setText("");
            editDrug.setText("");
            editPrice.setText("");
            editPatients.setText("");
            // The date is reset to the current date instead of being blanked, so a cleared form
            // still holds a date.
            editDate.dateNow();

        } catch (Exception ex) {
            Global.addError("Acc183", ex);
        }
    }

    @Override
    public void setStartFields() {
        addField("Malady", TTypeField.String);
        addField("Treatment", TTypeField.String);
        addField("Drug", TTypeField.String);
        addField("Price", TTypeField.Int);
        addField("Date", TTypeField.DateTime);
        addField("PatientGUID", TTypeField.Guid);

    }

    @Override
    public void getRecordFiled(ArbDbCursor rec) {
        try {
            editMalady.setText(rec.getStr(rec.getColumnIndex("Malady")));
            editTreatment.setText(rec.getStr(rec.getColumnIndex("Treatment")));
            editDrug.setText(rec.getStr(rec.getColumnIndex("Drug")));
            // Price is read as a string for the text field, whatever the column's stored type.
            editPrice.setText(rec.getStr(rec.getColumnIndex("Price")));

            editDate.setDate(rec.getDate(rec.getColumnIndex("Date")));
            editPatients.setGUID(rec.getGuid(rec.getColumnIndex("PatientGUID")));
        } catch (Exception ex) {
            Global.addError("Acc184", ex);
        }
    }

    @Override
    public boolean isCheckBeforeAddModified() {
        try {
            // If the patient picker's GUID equals this fixed GUID string, a message is shown and
            // false blocks the add or modify. If the check itself throws, the error is logged and
            // true lets the save go on.
            if (editPatients.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_patient);
                return false;
            }
        } catch (Exception ex) {
            Global.addError("Acc851", ex);
        }
        return true;
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement st, int index) {
        // index arrives as the last slot the base card filled and is advanced before each bind.
        // Called with 3, the six values go to slots 4 through 9 and 9 is returned. If a bind
        // throws, the slot reached so far is returned.
        index++;
        try {
            st.bindStr(index, editMalady.getStr());
            index++;
            st.bindStr(index, editTreatment.getStr());
            index++;
            st.bindStr(index, editDrug.getStr());
            index++;
            st.bindStr(index, editPrice.getStr());
            index++;
            st.bindDate(index, editDate.getDate());
            index++;
            st.bindGuid(index, editPatients.getGUID());
        } catch (Exception ex) {
            Global.addError("Acc583", ex);
        }
        return index;
    }


    @Override
    public void deforeSave() {
        // After the base pre-save step, the text of the code field is copied into both name
        // fields.
        super.deforeSave();
        editName.setText(editCode.getStr());
        editLatinName.setText(editCode.getStr());
    }
}
