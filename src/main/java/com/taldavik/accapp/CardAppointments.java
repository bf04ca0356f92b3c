/*
 * Edits one appointment row: date, start and end times, state, type, the customer or patient it
 * belongs to, and price. Setting.isPartEMR decides which person picker is shown, and the same test
 * picks which picker reads and writes the PatientGUID column. A change to the start time
 * recomputes the end time through setEndTime, and isCheckBeforeAddModified rejects an end that is
 * not after the start. A date passed in the intent extras seeds only the first cleared row. Going
 * back finishes the card and asks the static appointments reference, when set, to reload its day.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PatientsEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeAppointmentsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardAppointments extends ArbDbCardGeneral
{
    /**
     * Shared by all instances. When it is non-null, onBackPressed calls its reloadDay after
     * finishing this card.
     */
    public static Appointments appointments;

    private CalendarEdit editDate;
    private TimeEdit editStartTime;
    private TimeEdit editEndTime;
    private TypeAppointmentsEdit editType;
    private CustomersEdit editCustomers;
    private PatientsEdit editPatients;
    private ArbDBEditText editPrice;
    private Spinner spinnerState;
    /**
     * Date taken from the intent's Date extra. The first clearRow consumes it and sets it back to
     * null.
     */
    private String currentDate;

    @Override
    public void loadCreate()
    {
        setContentView(R.layout.card_appointments);
        startSetting();
    }

    @Override
    public void startSetting()
    {
        try
        {
            ((TextView)findViewById(R.id.textTitle)).setText(Global.getLang(R.string.card_appointments));
            tableName = "Appointments";
            setAllowUser("card_appointments");
            isImageCard = false;
            isColorCard = false;

            editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
            editCustomers.textViewID = (TextView) findViewById(R.id.textCustomers);
            editCustomers.execute(this);

            editPatients = (PatientsEdit) findViewById(R.id.editPatients);
            editPatients.textViewID = (TextView) findViewById(R.id.textPatients);
            editPatients.execute(this);

            // With EMR the customer layout is hidden. Otherwise the patient and price layouts are
            // hidden and the type layout is shown.
            if (Setting.isPartEMR())
            {
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
            }
            else
            {
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutType).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
            }

            spinnerState = (Spinner) findViewById(R.id.spinnerState);
            Global.reloadAppointments(this, spinnerState);

            editPrice = (ArbDBEditText) findViewById(R.id.editPrice);

            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);

            editStartTime = (TimeEdit) findViewById(R.id.editStartTime);
            editStartTime.execute(this);

            editEndTime = (TimeEdit) findViewById(R.id.editEndTime);
            editEndTime.execute(this);

            editType = (TypeAppointmentsEdit) findViewById(R.id.editType);
            editType.textViewID = (TextView) findViewById(R.id.textType);
            editType.execute(this);

            // Every edit to the start time pushes a new end time, equal to the start plus
            // Setting.updateTime.
            editStartTime.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    setEndTime();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }
            });

            if (getIntent().getExtras() != null)
            {
                currentDate = getIntent().getExtras().getString("Date");
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc001", ex);
        }
        super.startSetting();
        startChangeCard();
    }

    @Override
    public void setStartFields()
    {
        addField("Date", TTypeField.DateTime);
        addField("StartTime", TTypeField.Time);
        addField("EndTime", TTypeField.Time);
        addField("State", TTypeField.Int);
        addField("TypeGUID", TTypeField.Guid);
        addField("PatientGUID", TTypeField.Guid);
        addField("Price", TTypeField.Price);
    }

    @Override
    public void clearRow(boolean isRuning)
    {
        super.clearRow(isRuning);
        try
        {
            // The intent date applies only once. After it is used currentDate is nulled, so later
            // clears fall back to today's date.
            if (currentDate != null)
            {
                editDate.setDate(currentDate);
                currentDate = null;
            }
            else
            {
                editDate.dateNow();
            }

            // The start is reset to now before setEndTime runs, so the end is computed from the
            // fresh start.
            editStartTime.timeNow();
            setEndTime();
            editCustomers.clear();
            editPatients.clear();
            editType.setText("");
            editPrice.setText("");
            spinnerState.setSelection(0);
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
            editDate.setDate(cursor.getDate("Date"));
            editStartTime.setDate(cursor.getDateTime("StartTime"));
            editEndTime.setDate(cursor.getDateTime("EndTime"));
            // Both branches read the same PatientGUID column; only the picker that receives it
            // differs.
            if (Setting.isPartEMR())
            {
                editPatients.setGUID(cursor.getGuid("PatientGUID"));
            }
            else
            {
                editCustomers.setGUID(cursor.getGuid("PatientGUID"));
            }
            editType.setGUID(cursor.getGuid("TypeGUID"));
            // The stored State integer is used directly as the spinner position, whereas saving
            // passes the spinner through Global.indexAppointments.
            spinnerState.setSelection(cursor.getInt("State"));
            editPrice.setText(cursor.getStr("Price"));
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
            // Seven values are bound in the addField order of setStartFields, one ++index each.
            // The start and end times are combined with the date from editDate.
            sqLiteStatement.bindStr(++index, editDate.getDate());
            sqLiteStatement.bindDateTime(++index, editStartTime.getDateTimeStart(editDate.getDate()));
            sqLiteStatement.bindDateTime(++index, editEndTime.getDateTimeEnd(editDate.getDate()));
            sqLiteStatement.bindInt(++index, Global.indexAppointments(spinnerState));
            sqLiteStatement.bindGuid(++index, editType.getGUID());
            // Whichever person picker is active writes into the single PatientGUID slot.
            if (Setting.isPartEMR())
            {
                sqLiteStatement.bindGuid(++index, editPatients.getGUID());
            }
            else
            {
                sqLiteStatement.bindGuid(++index, editCustomers.getGUID());
            }
            sqLiteStatement.bindDouble(++index, editPrice.getDouble());
        }
        catch (Exception ex)
        {
            Global.addError("Acc576", ex);
        }
        return index;
    }

    public void setEndTime()
    {
        // Adds Setting.updateTime minutes to the start and carries whole hours. With an update
        // time of 30, a start of 10:45 gives 75 minutes, which the loop turns into 11:15.
        int h = editStartTime.getHour();
        int m = editStartTime.getMinute() + Setting.updateTime;
        while (m >= 60)
        {
            m -= 60;
            h++;
        }
        // Clamp to the end of the day
        if (h > 23)
        {
            // With an update time of 30, a start of 23:50 carries to 24:20, which is past the last
            // hour, so the end becomes 23:59.
            h = 23;
            m = 59;
        }

        editEndTime.setTime(h, m);
    }

    /**
     * Returns true only when the end is strictly later than the start, comparing hours first and
     * minutes on a tie. For example, 9:30 to 9:30 and 10:00 to 9:45 both fail.
     */
    public boolean isCheckTime()
    {
        if (editStartTime.getHour() > editEndTime.getHour())
        {
            return false;
        }
        if (editStartTime.getHour() == editEndTime.getHour())
        {
            if (editStartTime.getMinute() >= editEndTime.getMinute())
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isCheckBeforeAddModified()
    {
        try
        {
            // A failed time check shows a message and blocks the save. Otherwise this returns true
            // without consulting the base check.
            if (!isCheckTime())
            {
                Global.showMes(R.string.meg_check_time);
                return false;
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc848", ex);
        }
        return true;
    }

    @Override
    public void deforeSave()
    {
        super.deforeSave();

        // Before the save, the code text is copied into both the name field and the Latin name
        // field.
        editName.setText(editCode.getStr());
        editLatinName.setText(editCode.getStr());
    }

    @Override
    public void onBackPressed()
    {
        // The card is finished first, and then the screen held in appointments, if any, reloads
        // its day.
        finish();
        if (appointments != null)
        {
            appointments.reloadDay();
        }
    }
}
