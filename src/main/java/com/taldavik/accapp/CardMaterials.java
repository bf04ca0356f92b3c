/*
 * Edits rows of the Materials table: the group, part and tax pickers, and five units that each
 * have a name, a barcode, two prices and, from the second unit on, a factor. startSetting finds
 * every unit's views by walking parallel arrays of resource ids, hides the units above
 * Setting.showUnityCount(), and then builds the tabs. setStartFields, clearRow, getRecordFiled and
 * addAndModifiedRowFiled walk the same unit loop, so column names and bind order stay in step.
 * Unit 0 always differs: its name column is Unity, it has no factor, and its factor slot is
 * skipped wherever i is 0.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.TaxesEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Card for "Materials": group, part and tax, and for each of the five units its name, its factor
 * to the first unit, its barcode and its consumer and wholesale prices, each a Materials column
 * (Unity, Barcode, Consumer, Wholesale for the first unit; Unit2, Unit2Fact, Barcode2, Consumer2,
 * Wholesale2 for the second, and so on). Only as many units as Setting.showUnityCount() are shown.
 */
public class CardMaterials extends ArbDbCardGeneral {

	/**
	 * Sets the length of every per-unit array and loop; each id array below must hold exactly this
	 * many entries.
	 */
	private static final int countUnits = 5;
	/**
	 * Appended to the column names: i = 2 gives Barcode3, Consumer3 and Unit3Fact, while i = 0
	 * gives Barcode and Consumer.
	 */
	private static final String[] suffix = {"", "2", "3", "4", "5"};

	public GroupsEdit editGroups;
	public PartsEdit editParts;
	private TaxesEdit editTaxes;

	// The fields of the first two units, by their own names.
	public ArbDBEditText editUnity;
	public ArbDBEditText editUnit2;
	public ArbDBEditText editUnit2Fact;
	public ArbDBEditText editBarcode;
	public ArbDBEditText editConsumer;
	public ArbDBEditText editWholesale;

	// Index 0 is the first unit; the first unit has no factor (it is 1).
	private final ArbDBEditText[] editUnits = new ArbDBEditText[countUnits];
	/**
	 * editFacts[0] is never assigned and stays null; every loop that touches it guards with i > 0.
	 */
	private final ArbDBEditText[] editFacts = new ArbDBEditText[countUnits];
	private final ArbDBEditText[] editBarcodes = new ArbDBEditText[countUnits];
	private final ArbDBEditText[] editConsumers = new ArbDBEditText[countUnits];
	private final ArbDBEditText[] editWholesales = new ArbDBEditText[countUnits];

	private final int[] idUnits = {R.id.editUnity, R.id.editUnit2, R.id.editUnit3, R.id.editUnit4, R.id.editUnit5};
	/**
	 * The first entries of idFacts and idLayoutUnits are never read, because they are used only
	 * for i > 0.
	 */
	private final int[] idFacts = {0, R.id.editUnit2Fact, R.id.editUnit3Fact, R.id.editUnit4Fact, R.id.editUnit5Fact};
	private final int[] idBarcodes = {R.id.editBarcode, R.id.editBarcode2, R.id.editBarcode3, R.id.editBarcode4, R.id.editBarcode5};
	private final int[] idConsumers = {R.id.editConsumer, R.id.editConsumer2, R.id.editConsumer3, R.id.editConsumer4, R.id.editConsumer5};
	private final int[] idWholesales = {R.id.editWholesale, R.id.editWholesale2, R.id.editWholesale3, R.id.editWholesale4, R.id.editWholesale5};
	private final int[] idLayoutUnits = {0, R.id.layoutUnit2, R.id.layoutUnit3, R.id.layoutUnit4, R.id.layoutUnit5};
	/**
	 * Every unit, the first included, has a price layout, so with showUnityCount at 0 even the
	 * first unit's prices are hidden.
	 */
	private final int[] idLayoutPrices = {R.id.layoutPrice1, R.id.layoutPrice2, R.id.layoutPrice3, R.id.layoutPrice4, R.id.layoutPrice5};

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_materials);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			titleText = Global.getLang(R.string.card_materials);
			tableName = "Materials";
			deleteTable = new ArbDbSearchActivity.DeleteTables[3];
			addDeleteTable(0, "BillItems", "MaterialGUID");
			addDeleteTable(1, "PosItems", "MaterialGUID");
			addDeleteTable(2, "ManufactureFormItems", "MaterialGUID");
			setAllowUser("card_materials");
			isOrderCard = true;
			isColorCard = true;
			isImageCard = Setting.isShowImageCard;
			isLatinCard = Setting.isShowLatinName;

			editGroups = (GroupsEdit) findViewById(R.id.editGroups);
			editGroups.textViewID = (TextView) findViewById(R.id.textGroups);
			editGroups.execute(this);

			editParts = (PartsEdit) findViewById(R.id.editParts);
			editParts.textViewID = (TextView) findViewById(R.id.textParts);
			editParts.execute(this);
			// Kitchen parts serve the restaurant POS only.
			if (!Setting.isPosRestaurant()
					|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
					|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
				findViewById(R.id.layoutParts).setVisibility(View.GONE);

			editTaxes = (TaxesEdit) findViewById(R.id.editTaxes);
			editTaxes.textViewID = (TextView) findViewById(R.id.textTaxes);
			editTaxes.execute(this);

			// Every unit's views are found even when hidden, so the later loops can run over all
			// five. With showUnits = 2, indices 2 to 4 get their unit and price layouts set to
			// GONE.
			int showUnits = Setting.showUnityCount();
			for (int i = 0; i < countUnits; i++) {
				editUnits[i] = (ArbDBEditText) findViewById(idUnits[i]);
				if (i > 0)
					editFacts[i] = (ArbDBEditText) findViewById(idFacts[i]);
				editBarcodes[i] = (ArbDBEditText) findViewById(idBarcodes[i]);
				editConsumers[i] = (ArbDBEditText) findViewById(idConsumers[i]);
				editWholesales[i] = (ArbDBEditText) findViewById(idWholesales[i]);
				if (i >= showUnits) {
					if (i > 0)
						findViewById(idLayoutUnits[i]).setVisibility(View.GONE);
					findViewById(idLayoutPrices[i]).setVisibility(View.GONE);
				}
			}
			// These named fields point at the same views as the array slots and are not separate
			// copies.
			editUnity = editUnits[0];
			editUnit2 = editUnits[1];
			editUnit2Fact = editFacts[1];
			editBarcode = editBarcodes[0];
			editConsumer = editConsumers[0];
			editWholesale = editWholesales[0];

			// Runs after the views are found.
			setTab();
			isEnableRefreshData = true;
		} catch (Exception e) {
			Global.addError("Acc1681", e);
		}
		// Outside the try, so the base setup runs even if a lookup above threw.
		super.startSetting();
	}

	/**
	 * The tabs of the card: general, units (when more than one unit is shown) and prices.
	 */
	public void setTab() {
		try {
			TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
			tabHost.setup();
			TabHost.TabSpec spec = tabHost.newTabSpec("tabGeneral");
			spec.setIndicator(getLang(R.string.general));
			spec.setContent(R.id.tabGeneral);
			tabHost.addTab(spec);
			// With a single unit shown, the units tab is left out, and the prices tab becomes
			// index 1 instead of 2.
			if (Setting.showUnityCount() >= 2) {
				spec = tabHost.newTabSpec("tabUnity");
				spec.setIndicator(getLang(R.string.units));
				spec.setContent(R.id.tabUnity);
				tabHost.addTab(spec);
			}
			spec = tabHost.newTabSpec("tabPrice");
			spec.setIndicator(getLang(R.string.price));
			spec.setContent(R.id.tabPrice);
			tabHost.addTab(spec);
			// Opens on the general tab.
			tabHost.setCurrentTab(0);
		} catch (Exception e) {
			Global.addError("Acc1682", e);
		}
	}

	@Override
	public void setStartFields() {
		// Bound in this same order by addAndModifiedRowFiled.
		addField("GroupGUID", TTypeField.Guid);
		addField("PartGUID", TTypeField.Guid);
		addField("TaxGUID", TTypeField.Guid);
		// Fields per unit, in order: name, factor (not for the first unit), barcode, consumer and
		// wholesale. That gives 3 GUIDs + 4 + 4 × 5 = 27 fields.
		for (int i = 0; i < countUnits; i++) {
			addField(i == 0 ? "Unity" : "Unit" + suffix[i], TTypeField.String);
			if (i > 0)
				addField("Unit" + suffix[i] + "Fact", TTypeField.Price);
			addField("Barcode" + suffix[i], TTypeField.String);
			addField("Consumer" + suffix[i], TTypeField.Price);
			addField("Wholesale" + suffix[i], TTypeField.Price);
		}
	}

	@Override
	public void clearRow(boolean isClear) {
		super.clearRow(isClear);
		try {
			editGroups.clear();
			// Part resets to the default part from the settings, while group and tax are emptied.
			editParts.setGUID(Setting.partDef);
			editTaxes.clear();
			for (int i = 0; i < countUnits; i++) {
				editUnits[i].setText("");
				if (i > 0)
					editFacts[i].setText("");
				editBarcodes[i].setText("");
				editConsumers[i].setText("");
				editWholesales[i].setText("");
			}
		} catch (Exception e) {
			Global.addError("Acc1683", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor cursor) {
		try {
			editGroups.setGUID(cursor.getGuid("GroupGUID"));
			editParts.setGUID(cursor.getGuid("PartGUID"));
			editTaxes.setGUID(cursor.getGuid("TaxGUID"));
			// Column names are built as in setStartFields. Factors load through setQty and prices
			// through setPrice.
			for (int i = 0; i < countUnits; i++) {
				editUnits[i].setText(cursor.getStr(i == 0 ? "Unity" : "Unit" + suffix[i]));
				if (i > 0)
					editFacts[i].setQty(cursor.getDouble("Unit" + suffix[i] + "Fact"));
				editBarcodes[i].setText(cursor.getStr("Barcode" + suffix[i]));
				editConsumers[i].setPrice(cursor.getDouble("Consumer" + suffix[i]));
				editWholesales[i].setPrice(cursor.getDouble("Wholesale" + suffix[i]));
			}
		} catch (Exception e) {
			Global.addError("Acc1684", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement statement, int index) {
		try {
			statement.bindGuid(++index, editGroups.getGUID());
			statement.bindGuid(++index, editParts.getGUID());
			statement.bindGuid(++index, editTaxes.getGUID());
			// Binds in exactly the setStartFields order; names and barcodes are trimmed first. An
			// index of 0 coming in returns 27.
			for (int i = 0; i < countUnits; i++) {
				statement.bindStr(++index, editUnits[i].getStr().trim());
				if (i > 0)
					statement.bindDouble(++index, editFacts[i].getDouble());
				statement.bindStr(++index, editBarcodes[i].getStr().trim());
				statement.bindDouble(++index, editConsumers[i].getDouble());
				statement.bindDouble(++index, editWholesales[i].getDouble());
			}
		} catch (Exception e) {
			Global.addError("Acc1685", e);
		}
		// The last slot used, so the caller can go on binding from there.
		return index;
	}
}
