package com.taldavik.accapp;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * The devices connected to the device's database server, then those connected to the hosts
 * server, one line each: address, device name, database and the time it connected.
 */
public class ServerAdapter extends BaseAdapter {

	private ArbSQLClass.ClientSQL[] row;

	/**
	 * Either list may be null when its server is off.
	 */
	public ServerAdapter(ArbSQLClass.ClientSQL[] clientSQL, ArbSQLClass.ClientSQL[] clientHosts) {
		int countSQL = clientSQL == null ? 0 : clientSQL.length;
		int countHosts = clientHosts == null ? 0 : clientHosts.length;
		row = new ArbSQLClass.ClientSQL[countSQL + countHosts];
		for (int i = 0; i < countSQL; i++)
			row[i] = clientSQL[i];
		for (int i = 0; i < countHosts; i++)
			row[countSQL + i] = clientHosts[i];
	}

	public int getCount() {
		return row.length;
	}

	public Object getItem(int position) {
		return row[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView instanceof TextView)
			text = (TextView) convertView;
		else {
			text = new TextView(parent.getContext());
			text.setPadding(8, 8, 8, 8);
			text.setTextColor(Color.BLACK);
		}
		try {
			ArbSQLClass.ClientSQL client = row[position];
			text.setText(client.ip + "  " + client.name + "\n" + client.database + "  " + client.date);
			text.setBackgroundColor(position % 2 == 0 ? Color.WHITE : Global.getRowDefaultColor());
		} catch (Exception ex) {
			Global.addError("Acc1621", ex);
		}
		return text;
	}
}
