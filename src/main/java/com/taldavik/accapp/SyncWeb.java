/*
 * Lets the user edit the web message, the Latin message, the URL and a stop-orders flag, and pick
 * which of six parts to send, then runs an ExportWeb job to export, delete or send only the
 * options. Each part is a checkbox that startPart creates and that getCheckBoxPart finds by its
 * translated label, so startPart must run before readSetting. The checkbox choices are kept under
 * isSync* keys through Setting.getBool and Setting.setBool. Every action first saves the
 * checkboxes and the text fields, then builds a fresh ExportWeb from them.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbPartActivity;

public class SyncWeb extends ArbDbPartActivity {
	private ArbDBEditText editMessage, editLatinMessage, editUrl;
	private CheckBox checkStopOrders;
	/**
	 * Column expression passed to every ExportWeb and spliced directly into the offer SQL in
	 * clickDefaultOffer.
	 */
	private String priceField = Global.getPriceField(6);
	/**
	 * Filled in startPart with translated labels that serve both as the part names and as the
	 * lookup keys for getCheckBoxPart; they stay empty strings until startPart runs.
	 */
	private String customersID = "", groupsID = "";
	private String materialsID = "", galleryID = "", optionsID = "", imagesID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_web);

		try {
			Global.setLayoutLang(this, R.id.layout_main);
			
			TextView textTitle = (TextView) findViewById(R.id.textTitle);

			textTitle.setText(Global.getLang(R.string.sync_web));

			editMessage = (ArbDBEditText) findViewById(R.id.editMessage);
			editLatinMessage = (ArbDBEditText) findViewById(R.id.editLatinMessage);
			editUrl = (ArbDBEditText) findViewById(R.id.editUrl);
			checkStopOrders = (CheckBox) findViewById(R.id.checkStopOrders);

			// Each message is stored in two Setting fields; they are joined here and split again
			// at 255 characters in saveOptions.
			editMessage.setText(Setting.webMessage0 + Setting.webMessage1);
			editLatinMessage.setText(Setting.webLatinMessage0
					+ Setting.webLatinMessage1);
			editUrl.setText(Setting.webUrl);
			// The checkbox is the inverse of isWebReceive, so checked means orders are not
			// received; saveOptions inverts it back.
			checkStopOrders.setChecked(!Setting.isWebReceive);

			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());

			// readSetting looks up checkboxes by the labels that startPart assigns and the part
			// layout that it adds, so this order is required.
			startPart();
			readSetting();
			Global.setColorLayout(this, R.id.layout_main, true);
		} catch (Exception ex) {
			Global.addError("Acc337", ex);
		}
	}

	/**
	 * Closing goes through the overridden finish, so the part choices are saved on the way out.
	 */
	private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	public void startPart() {
		try {
			restartButtonMain();

			LinearLayout layoutParts = (LinearLayout) findViewById(R.id.layout_parts);
			customersID = Global.getLang(R.string.customers);
			groupsID = Global.getLang(R.string.groups);
			materialsID = Global.getLang(R.string.materials);
			galleryID = Global.getLang(R.string.gallery);
			optionsID = Global.getLang(R.string.acc_setting);
			imagesID = Global.getLang(R.string.images);

			String[] parts = { customersID, groupsID, materialsID, galleryID,
					optionsID, imagesID };
			LinearLayout option_layout = getPartMain(Global
					.getLang(R.string.options), parts, parts, false, false);
			layoutParts.addView(option_layout);

		} catch (Exception ex) {
			Global.addError("Acc138", ex);
		}
	}

	/**
	 * Each is* method reads the live state of one part's checkbox; writeSetting stores these
	 * values, and the ExportWeb flags are copied from them.
	 */
	private boolean isCustomers() {
		return getCheckBoxPart(customersID).isChecked();
	}

	private boolean isGroups() {
		return getCheckBoxPart(groupsID).isChecked();
	}

	private boolean isMaterials() {
		return getCheckBoxPart(materialsID).isChecked();
	}

	private boolean isGallery() {
		return getCheckBoxPart(galleryID).isChecked();
	}

	private boolean isOptions() {
		return getCheckBoxPart(optionsID).isChecked();
	}

	private boolean isImages() {
		return getCheckBoxPart(imagesID).isChecked();
	}

	/**
	 * Every key defaults to true, so on first use all six parts start checked.
	 */
	private void readSetting() {
		try {
			getCheckBoxPart(customersID).setChecked(
					Setting.getBool("isSyncCustomers", true));
			getCheckBoxPart(groupsID).setChecked(
					Setting.getBool("isSyncGroups", true));
			getCheckBoxPart(materialsID).setChecked(
					Setting.getBool("isSyncMaterials", true));
			getCheckBoxPart(galleryID).setChecked(
					Setting.getBool("isSyncGallery", true));
			getCheckBoxPart(optionsID).setChecked(
					Setting.getBool("isSyncOptions", true));
			getCheckBoxPart(imagesID).setChecked(
					Setting.getBool("isSyncImages", true));

		} catch (Exception ex) {
			Global.addError("Acc338", ex);
		}
	}

	private void writeSetting() {
		try {
			Setting.setBool("isSyncCustomers", isCustomers());
			Setting.setBool("isSyncGroups", isGroups());
			Setting.setBool("isSyncMaterials", isMaterials());
			Setting.setBool("isSyncGallery", isGallery());
			Setting.setBool("isSyncOptions", isOptions());
			Setting.setBool("isSyncImages", isImages());

		} catch (Exception ex) {
			Global.addError("Acc148", ex);
		}
	}

	/**
	 * Order: writeSetting stores the checkboxes, saveOptions stores the text fields and the stop
	 * flag, then a new ExportWeb gets the part flags and is executed. isAll is false from the
	 * export button and true from the export-all button.
	 */
	private void clickExport(boolean isAll) {
		writeSetting();
		try {
			saveOptions();

			ExportWeb obj = new ExportWeb(this, priceField);
			obj.isCustomers = isCustomers();
			obj.isGroups = isGroups();
			obj.isMaterials = isMaterials();
			obj.isGallery = isGallery();
			obj.isImages=isImages();
			obj.isOptions = isOptions();
			obj.isAll = isAll;
			
			obj.execute();
		} catch (Exception ex) {
			Global.addError("Acc137", ex);
		}
	}

	/**
	 * Same preparation as clickExport but ends in delete(); it is reached only from the confirmed
	 * dialog in clickDeleteAll, always with isAll true.
	 */
	private void clickDelete(boolean isAll) {
		writeSetting();
		try {

			saveOptions();

			ExportWeb obj = new ExportWeb(this, priceField);
			obj.isGallery = isGallery();
			obj.isCustomers = isCustomers();
			obj.isGroups = isGroups();
			obj.isMaterials = isMaterials();
			obj.isImages = isImages();
			obj.isOptions = isOptions();
			obj.isAll = isAll;
			obj.delete();
		} catch (Exception ex) {
			Global.addError("Acc137", ex);
		}
	}

	/**
	 * Sends only the options, whatever the checkboxes show, although their state is still saved
	 * first.
	 */
	private void clickSetting() {
		writeSetting();
		try {
			saveOptions();

			ExportWeb obj = new ExportWeb(this, priceField);
			obj.isGallery = false;
			obj.isCustomers = false;
			obj.isGroups = false;
			obj.isMaterials = false;
			obj.isImages = false;
			obj.isOptions = true;
			obj.isAll = false;
			obj.execute();
		} catch (Exception ex) {
			Global.addError("Acc137", ex);
		}
	}

	/**
	 * Example: a trimmed 300-character message puts characters 0–254 into webMessage0 and the
	 * remaining 45 into webMessage1. A message of 255 characters or fewer leaves webMessage1
	 * empty.
	 */
	private void saveOptions() {
		try {
			String value = editMessage.getText().toString().trim();

			String value1 = "";
			if (value.length() > 255) {
				value1 = value.substring(255, value.length());
				value = value.substring(0, 255);
			}
			Setting.webMessage0 = value;
			Setting.webMessage1 = value1;

			value = editLatinMessage.getText().toString().trim();
			value1 = "";
			if (value.length() > 255) {
				value1 = value.substring(255, value.length());
				value = value.substring(0, 255);
			}
			Setting.webLatinMessage0 = value;
			Setting.webLatinMessage1 = value1;

			value = editUrl.getText().toString().trim();
			Setting.webUrl = value;

			Setting.isWebReceive = !checkStopOrders.isChecked();

			// Called only after all the web fields above have been assigned.
			Setting.saveOptionWeb();
		} catch (Exception ex) {
			Global.addError("Acc137", ex);
		}
	}

	/**
	 * Overridden so that the part choices are written whenever the activity finishes, including
	 * through the menu image.
	 */
	@Override
	public void finish() {
		writeSetting();
		super.finish();
	}

	/**
	 * Public handlers that take a View match Android's onClick attribute signature; nothing in
	 * this class calls them.
	 */
	public void clickExport(View v) {
		clickExport(false);
	}

	public void clickExportAll(View v) {
		clickExport(true);
	}

	public void clickExportOptions(View v) {
		clickSetting();
	}

	/**
	 * The dialog cannot be cancelled by touching outside it; only the positive button deletes, and
	 * the negative one just closes it.
	 */
	public void clickDeleteAll(View v) {
		try {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setMessage(ArbDbGlobal.getLang(R.string.meg_delete_record));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(ArbDbGlobal
					.getLang(R.string.acc_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clickDelete(true);
						}
					});
			alertDialogBuilder.setNegativeButton(ArbDbGlobal
					.getLang(R.string.acc_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialogBuilder.create().show();
		} catch (Exception ex) {
			Global.addError("Acc137", ex);
		}
	}

	/**
	 * After confirmation, this sets Offer on every Materials row to the price plus one fifth of
	 * it, for example a price of 100 gives an Offer of 120.
	 */
	public void clickDefaultOffer(View v) {
		try {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setMessage(ArbDbGlobal
					.getLang(R.string.mes_presentations_materials));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(ArbDbGlobal
					.getLang(R.string.acc_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								String sql = "update Materials set Offer = "
										+ priceField + "+" + priceField
										+ "/5 ";
								Global.con().execute(sql);
							} catch (Exception ex) {
								Global.addError("Acc338", ex);
							}
						}
					});
			alertDialogBuilder.setNegativeButton(ArbDbGlobal
					.getLang(R.string.acc_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialogBuilder.create().show();
		} catch (Exception ex) {
			Global.addError("Acc137", ex);
		}
	}
}
