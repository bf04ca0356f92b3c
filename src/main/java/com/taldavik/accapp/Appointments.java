/*
 * Lists the appointments of the date in the calendar field, each with its time span, person, type
 * and state. reloadDay queries the database, fills the rows array and sets a fresh adapter over
 * it. It runs at start and on each change of the date text. While this screen lives, it is
 * registered in a static field of CardAppointments and removed from there on destroy.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * The appointments of one day by start time. A tap opens the appointment's card, "add" opens a
 * new card on the day; the card reloads the day when it closes.
 */
public class Appointments extends ArbDbStyleActivity {

	private CalendarEdit editDate;
	private ListView listAppointments;

	private static class TRow {
		/**
		 * This default GUID is the same value openCard reads as a request for a new appointment.
		 */
		String guid = "00000000-0000-0000-0000-000000000000";
		String time = "";
		String name = "";
		String type = "";
		int state = 0;
	}

	/**
	 * It starts empty so the adapter has a valid array before the first read; reloadDay replaces
	 * the array whole rather than editing it.
	 */
	private TRow[] rows = new TRow[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointments);
		try {
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);

			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(getLang(R.string.appointments));
			textTitle.setOnLongClickListener(new processor_click());

			listAppointments = (ListView) findViewById(R.id.listAppointments);
			listAppointments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes rows, the array the current adapter was built over.
					openCard(rows[position].guid);
				}
			});

			findViewById(R.id.butAdd).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCard("00000000-0000-0000-0000-000000000000");
				}
			});

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			editDate.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every edit of the date text triggers a reload, so each change to the field
					// runs one query.
					reloadDay();
				}
			});

			// Registering this screen lets CardAppointments reach it. onDestroy clears the field
			// only if it still points to this instance, so a newer screen is not unhooked.
			CardAppointments.appointments = this;
			reloadDay();
		} catch (Exception e) {
			Global.addError("Acc1711", e);
		}
	}

	@Override
	protected void onDestroy() {
		if (CardAppointments.appointments == this)
			CardAppointments.appointments = null;
		super.onDestroy();
	}

	/**
	 * An appointment by its GUID, or a new one on the day shown.
	 */
	private void openCard(String guid) {
		try {
			Intent intent = new Intent(this, CardAppointments.class);
			// A new card gets the shown day instead of a GUID, so it starts on that date.
			if (guid.equals("00000000-0000-0000-0000-000000000000"))
				intent.putExtra("Date", editDate.getDate());
			else
				intent.putExtra("GUID", guid);
			startActivity(intent);
		} catch (Exception e) {
			Global.addError("Acc1712", e);
		}
	}

	/**
	 * Reads the appointments of the day shown. The person is a patient with the EMR part, else a
	 * customer (CardAppointments keeps either in PatientGUID).
	 */
	public void reloadDay() {
		ArbDbCursor cursor = null;
		try {
			String field = Global.getFieldName();
			// The same PatientGUID column joins to Patients or Customers depending on the EMR
			// setting. Left joins keep appointments whose person or type row is missing, and
			// Coalesce shows those names as empty.
			String person = Setting.isPartEMR() ? "Patients" : "Customers";
			String sql = " select Appointments.GUID, Appointments.StartTime, Appointments.EndTime, Appointments.State, "
					+ " coalesce(" + person + "." + field + ", '') as PersonName, coalesce(TypeApp." + field + ", '') as TypeName "
					+ " from Appointments "
					+ " left join " + person + " on " + person + ".GUID = Appointments.PatientGUID "
					+ " left join TypeApp on TypeApp.GUID = Appointments.TypeGUID "
					+ " where Appointments.Date >= ? "
					+ " and Appointments.Date <= ? "
					+ " order by Appointments.StartTime ";
			// Both bounds come from the same calendar field and are compared inclusively, so only
			// that day's appointments are returned, ordered by start time.
			cursor = Global.con().rawQuery(sql, editDate.getDate(), editDate.getDateEnd());
			// The array is sized from the row count and then filled in cursor order. i starts at
			// -1, so the first row lands at index 0.
			rows = new TRow[cursor.getCountRow()];
			int i = -1;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				i++;
				rows[i] = new TRow();
				rows[i].guid = cursor.getGuid("GUID");
				rows[i].time = ArbDbFormat.time(cursor.getDateTime("StartTime")) + " - " + ArbDbFormat.time(cursor.getDateTime("EndTime"));
				rows[i].name = cursor.getStr("PersonName");
				rows[i].type = cursor.getStr("TypeName");
				rows[i].state = cursor.getInt("State");
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Global.addError("Acc1713", e);
			// A failed read leaves an empty list rather than a partly filled array with null
			// entries.
			rows = new TRow[0];
		} finally {
			if (cursor != null)
				cursor.close();
		}
		try {
			// A new adapter is set even after a failed read, so the list always shows the current
			// rows array.
			listAppointments.setAdapter(new AppointmentsAdapter());
		} catch (Exception e) {
			Global.addError("Acc1714", e);
		}
	}

	private class AppointmentsAdapter extends BaseAdapter {

		public int getCount() {
			return rows.length;
		}

		public Object getItem(int position) {
			return rows[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// Views are reused as they are; each text view is looked up by id on every call.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.box_appointments, null);
				TRow row = rows[position];
				((TextView) convertView.findViewById(R.id.textTime)).setText(row.time);
				((TextView) convertView.findViewById(R.id.textName)).setText(row.name);
				((TextView) convertView.findViewById(R.id.textType)).setText(row.type);
				String state = "";
				// A state outside the known names shows as blank instead of throwing, for example
				// -1 or any value at or past Const.itemsAppointments.length.
				if (row.state >= 0 && row.state < Const.itemsAppointments.length)
					state = Const.itemsAppointments[row.state];
				((TextView) convertView.findViewById(R.id.textState)).setText(state);
				convertView.setBackgroundColor(position % 2 == 0 ? Color.WHITE : Global.getRowDefaultColor());
			} catch (Exception e) {
				Global.addError("Acc1715", e);
			}
			return convertView;
		}
	}
}
