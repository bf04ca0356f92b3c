/*
 * Shows a dialog with this device's local IP, the active server ports, the connected clients of
 * both servers and a QR code holding the database name and IP. All setup happens in the
 * constructor, which ends by showing the dialog. The Refresh button asks Global.act to refresh the
 * servers and closes the dialog.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLServer;

public class InfoServer {
	
	public InfoServer(final ArbSQLServer serverSQL, final ArbSQLServer serverHosts) {
		try {
			
			final Dialog dialog =  new Dialog(Global.act);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.server_info); 
			Global.setLayoutLang(dialog, R.id.layout_main);
			Global.setColorLayout(null, dialog, R.id.layout_main, true);
			TextView textTitle = dialog.findViewById(R.id.textTitle);textTitle.setText(Global.getLang(R.string.information));
			
			String ip = ArbDbInternet.getLocalIpAddress(Global.act);
			TextView textServer = dialog.findViewById(R.id.textServer);textServer.setText(ip);

			ImageView imageQR = dialog.findViewById(R.id.imageQR);
			
			TextView textPort = dialog.findViewById(R.id.textPort);
			// Only enabled servers add a port: with both on the text reads SQL port, slash, hosts
			// port, e.g. 5000/6000, and with only the hosts server on it is just 6000.
			String port = "";
			if (Setting.isServerSQL) {
				port = Integer.toString(Setting.portSQL);
			}
			if (Setting.isServerHosts) {
				if (!port.equals(""))
					port += "/";
				port += Integer.toString(Setting.portHosts);
			}
			textPort.setText(port);

			ArbSQLClass.ClientSQL[] clientSQL = null;
			ArbSQLClass.ClientSQL[] clientHosts = null;
			// A null server leaves its client array null for ServerAdapter.
			if (serverSQL != null)
				clientSQL = serverSQL.client;
			if (serverHosts != null)
				clientHosts = serverHosts.client;

			ListView listClient = dialog.findViewById(R.id.listClient);
			ServerAdapter adapter = new ServerAdapter(clientSQL, clientHosts);
			listClient.setAdapter(adapter);

			Button buttonOK = dialog.findViewById(R.id.buttonOK);
			buttonOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			}); 

			Button buttonRefresh = dialog.findViewById(R.id.buttonRefresh);
			buttonRefresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Global.act.refreshServer();
					dialog.dismiss();
				}
			}); 

			// The QR text is separated by newlines: the database name, the IP, four lines holding
			// a single space, then one final fixed line.
			String text = Global.con().connection.database + "\n" + ip;
			text += "\n" + " ";
			text += "\n" + " ";
			text += "\n" + " ";
			text += "\n" + " ";
			text += "\n" + "4";


			Bitmap bitmap = Global.encodeQR(400, text);
			imageQR.setImageBitmap(bitmap);
			
			// Tapping outside the dialog closes it, as does OK.
			dialog.setCanceledOnTouchOutside(true);
			
			dialog.show();
		}
		catch (Exception ex) {
			Global.addError("Acc321", ex);
		}
	}
}
