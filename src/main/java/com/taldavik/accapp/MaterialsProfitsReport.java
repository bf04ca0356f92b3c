/*
 * Collects the materials-profit filters from the form and launches MaterialsProfitsPreview with a
 * query and settings. startReport binds the form widgets and shows or hides sections according to
 * settings. reloadColumn declares the result columns, and their order fixes the indices the
 * preview reads. clickOK either builds a call to the proMaterialsProfits stored procedure, in
 * report-window mode, or builds an inline SELECT over bill items. It then passes the SQL plus the
 * cost, date, tax and empty-materials flags as extras whose keys must match
 * MaterialsProfitsPreview.reloadExtras. changePrice enables the price-policy spinner only for the
 * first price entry.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class MaterialsProfitsReport extends GeneralReport {
	private UsersEdit editUsers;
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private StoresEdit editStores;
	private PartsEdit editParts;
	private PriceSpinner spinnerPrice;
	private PricePolicySpinner spinnerPricePolicy;
	private CurrencySpinner spinnerCurrency;
	private UnitySpinner spinnerUntiy;
	private TextView textPricePolicy;
	private CostEdit editCost;
	private CheckBox checkTaxProfits;
	private CheckBox checkEmptyMaterials;
	private CheckBox checkServiceMaterials;

	@Override
	public int getTitleID() {
		return R.string.materials_profits_report;
	}

	@Override
	public int getLayoutID() {
		// The layout getter also sets the key under which this report's options are saved.
		optionSaveGUID = "materials_profits_report";
		return R.layout.materials_profits_report;
	}

	@Override
	public void startReport(View view) {
		super.startReport(view);

		editUsers = (UsersEdit) view.findViewById(R.id.editUsers);
		editUsers.execute(this);
		editGroups = (GroupsEdit) view.findViewById(R.id.editGroups);
		editGroups.execute(this);
		editMaterials = (MaterialsEdit) view.findViewById(R.id.editMaterials);
		editMaterials.execute(this);
		editStores = (StoresEdit) view.findViewById(R.id.editStores);
		editStores.execute(this);
		editParts = (PartsEdit) view.findViewById(R.id.editParts);
		editParts.execute(this);
		textPricePolicy = (TextView) view.findViewById(R.id.textPricePolicy);
		spinnerPrice = (PriceSpinner) view.findViewById(R.id.spinnerPrice);
		spinnerPrice.execute(this, true);
		// The price spinner starts on index 0, the entry whose choice is sent as "PriceNull"; that
		// value turns on isCost and makes the price-policy spinner matter.
		spinnerPrice.setSelection(0);
		editCost = (CostEdit) view.findViewById(R.id.editCost);
		editCost.execute(this);
		checkTaxProfits = (CheckBox) view.findViewById(R.id.checkTaxProfits);
		checkEmptyMaterials = (CheckBox) view
				.findViewById(R.id.checkEmptyMaterials);
		checkServiceMaterials = (CheckBox) view
				.findViewById(R.id.checkServiceMaterials);

		// The listener runs changePrice on every selection, so the policy spinner's enabled state
		// always matches the current price choice.
		spinnerPrice
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						changePrice();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		spinnerPricePolicy = (PricePolicySpinner) view
				.findViewById(R.id.spinnerPricePolicy);
		spinnerPricePolicy.execute(this);
		// The policy spinner defaults to its second entry; its index is sent as indexCost and, in
		// report-window mode, added into typePrice.
		spinnerPricePolicy.setSelection(1);
		spinnerCurrency = (CurrencySpinner) view
				.findViewById(R.id.spinnerCurrency);
		spinnerCurrency.execute(this);
		spinnerUntiy = (UnitySpinner) view.findViewById(R.id.spinnerUntis);
		spinnerUntiy.execute(this);

		// The unit selector is hidden when fewer than two units are shown, and the Simplified mode
		// hides the store selector.
		if (Setting.showUnityCount() < 2) {
			view.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
		}
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			view.findViewById(R.id.layoutStores).setVisibility(View.GONE);
		}

		// The currency choice appears only in report-window mode, the only path that sends it to
		// the query.
		if (Setting.isPartCurrency() && isUseReportWin) {
			view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
		}

		if (Setting.isPartCost()) {
			view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		} else {
			// When cost parts are off the cost editor stays hidden and its tag is cleared.
			editCost.setTag(null);
		}

	    // The option list is filled with bill patterns; getOption and getOptionMSSQL later return
	    // the chosen ones as a query filter.
	    startOption(Global.conSync(), Global.getBillPatternsList(""), R.string.bills_patterns);
	}

	@Override
	public void setEndHistory() {
		super.setEndHistory();
	    // A material GUID held over from history is copied into the material editor unless it is
	    // the all-zero value.
	    if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000")) {
	      editMaterials.setGUID(materialHoldGUID);
	    }
	}

	@Override
	public void reloadColumn() {
		super.reloadColumn();

		// The 18 columns must stay in this order: MaterialsProfitsPreview reads them by index (for
		// example 5 and 6 for the quantities, 12 for the material GUID, 13 for the unit factor and
		// 15 for the price).
		startColumn(18);
		addColumnStr(1, "MaterialCode", R.string.code).isView = false;
		addColumnStr(1, "MaterialBarcode", R.string.barcode).isView = false;
		addColumnStr(2, "MaterialName", R.string.acc_name);
		addColumnStr(1, "Unity", R.string.unity);
		addColumnQty(1, "Balance", R.string.balance);
		addColumnQty(1, "PurchasesQty", R.string.purchases_qty);
		addColumnQty(1, "SalesQty", R.string.sales_qty);
		addColumnQty(1, "PurchasesCost", R.string.purchases_cost);
		addColumnPrice(1, "SalesCost", R.string.average_sales);
		addColumnPrice(1, "Profit", R.string.profit);
		addColumnPrice(1, "ProfitRatio", R.string.profit_ratio).isView = false;
		addColumnStr(1, "UserName", R.string.users).isView = false;
		addColumnGuid("MaterialGUID");
		addColumnGuid("UnitFact");
		// In Simplified mode StoreName is declared as a GUID column instead of a text column, so
		// it stays in the same position and the indices after it are unchanged.
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			addColumnGuid("StoreName");
		} else {
			addColumnStr(1, "StoreName", R.string.store).isView = false;
		}
		addColumnGuid("MaterialPrice");
		addColumnGuid("TaxPrice");
		addColumnGuid("TaxType");
	}

	@Override
	public void clickOK(boolean isLatin) {
		super.clickOK(isLatin);

		try {
			// The name column is chosen once and reused in the select, group by and order by,
			// which must all name the same column.
			String nameFild = Global.getFieldName();
			if (isLatin) {
				nameFild = Global.getFieldLatinName();
			}

			String startDate = editStartDate.getDate();
			// The end date comes from getDateEnd, not getDate, and serves both as the query's
			// upper bound and as an extra for the preview.
			String endDate = editEndDate.getDateEnd();
			String groupGUID = editGroups.getReportGUID();
			String materialGUID = editMaterials.getGUID();
			String storeGUID = editStores.getReportGUID();
			String userGUID = editUsers.getGUID();
			String costGUID = editCost.getReportGUID();
			String partGUID = editParts.getGUID();
			boolean isTaxProfits = checkTaxProfits.isChecked();
			boolean isEmptyMaterials = checkEmptyMaterials.isChecked();
			String sql = "";
			String title = "";
			// The title suffix uses the group name when a group is chosen and otherwise the
			// material name, and it gets a ": " prefix only when it is not empty.
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
				title = editGroups.getName();
			} else if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
				title = editMaterials.getName();
			}
			if (!title.equals(""))
				title = ": " + title;

			// User and store grouping default to on and are turned off only by an option checkbox
			// found by its label text.
			boolean isUser = true;
			CheckBox check = getCheckBoxPart(Global.getLang(R.string.users));
			if (check != null) {
				isUser = check.isChecked();
			}
			boolean isStore = true;
			check = getCheckBoxPart(Global.getLang(R.string.store));
			if (check != null) {
				isStore = check.isChecked();
			}

			String priceName = spinnerPrice.getGUID();
			int indexCost = spinnerPricePolicy.getIndex();
			boolean isCost = false;
			// The "PriceNull" choice sets isCost, so the preview computes cost itself; any other
			// choice becomes a Materials column selected as MaterialPrice.
			if (priceName.equals("PriceNull")) {
				isCost = true;
			} else {
				priceName = "Materials." + priceName;
			}

			String currency = "";
			if (isUseReportWin) {
				int typePrice = spinnerPrice.getIndex();
				// The first price entry is shifted past the whole price list by the policy index;
				// for example 5 entries and policy index 1 send 6.
				if (typePrice == 0) {
					typePrice += spinnerPrice.getCount()
							+ spinnerPricePolicy.getIndex();
				}
				Global.addMes("typePrice: " + typePrice);
				// The procedure's arguments are positional, so their order here must match its
				// parameter list.
				sql = "EXECUTE proMaterialsProfits '" + startDate + "', '"
						+ endDate + "' ";
				sql += ", " + Conv.quotedGuid(storeGUID);
				sql += ", " + Conv.quotedGuid(groupGUID);
				sql += ", " + Conv.quotedGuid(materialGUID);
				sql += ", " + Conv.quotedGuid(userGUID);
				sql += ", " + Conv.quotedInt32(typePrice);
				// The unit spinner's index is sent reduced by one.
				sql += ", " + Conv.quotedInt32(spinnerUntiy.getIndex() - 1);
				sql += ", " + Conv.quotedGuid(costGUID);
				sql += ", " + Conv.quotedGuid(spinnerCurrency.getGUID());
				sql += ", " + Conv.quotedBool(getColumn("StoreName").isView);
				sql += ", " + Conv.quotedBool(getColumn("UserName").isView);
				sql += ", " + Conv.quotedGuidGroup(getOptionMSSQL());
				sql += ", " + Conv.quotedBool(isLatin);
				sql += ", " + Conv.quotedBool(isEmptyMaterials);
				sql += ", " + Conv.quotedBool(checkServiceMaterials.isChecked());
				sql += ", " + Conv.quotedBool(true);
				sql += ", " + Conv.quotedGuid(partGUID);
				sql += ", " + Conv.quotedBool(checkTaxProfits.isChecked());

				// The currency and cost-centre header text is built only in report-window mode and
				// stays empty for the local query.
				currency = getLang(R.string.currency) + ": "
						+ spinnerCurrency.getName();
				if (!editCost.getName().equals("")) {
					currency += " / " + getLang(R.string.cost_center) + ": "
							+ editCost.getName();
				}
			} else {
				// Quantities are summed per input or non-input pattern and divided by the factor
				// of the chosen unit; for example 24 items with a factor of 12 give 2. SalesCost
				// adds, for non-input items, the quantity in the item's own unit times the price
				// plus (Extra - Disc) spread per unit: 24/12 = 2 units at 30 with a discount of 6
				// gives 2*(30 - 6/2) = 54. Zero quantities add nothing and zero factors count as
				// 1, which avoids division by zero.
				sql = " select "
						+ " Materials.Code as MaterialCode "
						+ ",Case "
						+ getUnity()
						+ "   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as MaterialBarcode"
						+ ",  Materials." + nameFild
						+ " as MaterialName, 0 as Balance "
						+ ",sum(  Case BillsPatterns.IsInput    When 0 then 0    else BillItems.Qty  end  /  Case "
						+ getUnity()
						+ "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as PurchasesQty"
						+ ",sum(  Case BillsPatterns.IsInput    When 0 then BillItems.Qty    else 0  end  /  Case "
						+ getUnity()
						+ "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as SalesQty  , 0 as PurchasesCost "
						+ ",sum( "
						+ " Case BillsPatterns.IsInput    When 0 then BillItems.Qty     /     Case BillItems.Unity       When 1 then Materials.Unit2Fact       When 2 then Materials.Unit3Fact       When 3 then Materials.Unit4Fact       When 4 then Materials.Unit5Fact       else 1     end      * (         BillItems.Price         +         case BillItems.Qty            When 0 then 0            else (BillItems.Extra-BillItems.Disc)/                (BillItems.Qty                /                case BillItems.Unity                  when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end                  when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end                  when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end                  when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end                  else 1                end                )           end ";
				// With tax profits on, VAT is spread per unit the same way and added to the sales
				// price.
				if (isTaxProfits) {
					sql += "       +case BillItems.Qty            When 0 then 0            else (BillItems.VAT)/                (BillItems.Qty                /                case BillItems.Unity                  when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end                  when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end                  when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end                  when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end                  else 1                end                )           end ";
				}
				// Balance, PurchasesCost, Profit and ProfitRatio are returned as 0 and filled or
				// recomputed by MaterialsProfitsPreview.
				sql += "      )    else 0  end  ) as SalesCost  , 0 as Profit  , 0 as ProfitRatio "
						+ ",Case "
						+ getUnity()
						+ "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity ";
				// When user grouping is off an empty UserName is returned and no Users join or
				// group by column is added.
				if (isUser)
					sql += " , Coalesce(Users." + nameFild
							+ ", '') as UserName ";
				else
					sql += " , '' as UserName ";
				sql += " , Materials.Guid as MaterialGUID ";
				sql += ",Case "
						+ getUnity()
						+ "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as UnitFact";
				// Store works the same way; the select, the join and the group by must change
				// together or the query no longer matches its grouping.
				if (isStore)
					sql += " , Coalesce(Stores." + nameFild
							+ ", '') as StoreName ";
				else
					sql += " , '' as StoreName ";
				sql += " , " + priceName + " as MaterialPrice ";
				sql += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
				sql += " , Coalesce(Taxes.Type, 0) as TaxType ";
				// Taxes is left-joined, and the selected tax price and type fall back to 0 when a
				// material has no tax.
				sql += " from BillItems "
						+ " inner join Bills on Bills.Guid = BillItems.ParentGUID "
						+ " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
						+ " inner join Materials on Materials.Guid = BillItems.MaterialGUID "
						+ " left join Taxes on Taxes.GUID = TaxGUID ";
				if (isStore)
					sql += " left join Stores on Stores.Guid = Bills.StoreGUID ";
				if (isUser)
					sql += " left join Users on Users.Guid = BillItems.UserGUID ";
				sql += " where Bills.Date >= '" + startDate + "'";
				sql += " and Bills.Date <= '" + endDate + "'";
				// Only bill patterns flagged IsAutoWarehouses contribute rows.
				sql += " and BillsPatterns.IsAutoWarehouses = 1 ";
				// Each optional filter is added only when its GUID is not the all-zero value; the
				// group, store and cost filters include the GUIDs returned by the matching Global
				// helpers.
				if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (Materials.GroupGUID in ("
							+ Global.getParentGroup(groupGUID) + ")) ";
				if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and BillItems.MaterialGUID = '" + materialGUID
							+ "'";
				if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and Bills.UserGUID = '" + userGUID + "'";
				if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (Bills.StoreGUID in ("
							+ Global.getParentStore(storeGUID) + ")) ";
				if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (Bills.CostGUID in ("
							+ Global.getParentCost(costGUID) + ")) ";
				// Materials of type 0 always pass; other types depend on the value Conv.quotedBool
				// gives for the service-materials checkbox.
				sql += " and (Materials.Type = 0 or "
						+ Conv.quotedBool(checkServiceMaterials.isChecked())
						+ " = 1) ";
				if (!partGUID.equals("00000000-0000-0000-0000-000000000000")) {
					sql += " and Materials.PartGUID = '" + partGUID + "' ";
				}
				// Materials whose chosen unit has a factor of 0 are excluded, because the quantity
				// sums divide by that factor.
				sql += " and (Case "
						+ getUnity()
						+ "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end <> 0)";
				// An empty option string adds no bill-pattern filter.
				String option = getOption();
				if (!option.equals("")) {
					sql += " and BillsPatternsGUID in (" + option + ")";
				}
				// The group by repeats every non-aggregated selected column, including the price
				// column and, when on, the user and store names, so each material, user and store
				// combination gives its own row.
				sql += " group by Taxes.Price, Taxes.Type, Materials.Guid, Materials.Code, Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5, Materials."
						+ nameFild
						+ " , Materials.DefUnit, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5 , "
						+ priceName;
				if (isUser)
					sql += " , Users." + nameFild;
				if (isStore)
					sql += ", Bills.StoreGUID , Stores." + nameFild;

				sql += " order by Materials." + nameFild;
			}
			// The extra keys must match the names read in MaterialsProfitsPreview.reloadExtras,
			// including the capitalised StartDate and EndDate.
			Intent intent = new Intent(this, MaterialsProfitsPreview.class);
			intent.putExtra("title", Global.getLang(R.string.materials_profits_preview)
					+ title);
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("currency", currency);
			intent.putExtra("sql", sql);
			intent.putExtra("isCost", isCost);
			intent.putExtra("indexCost", indexCost);
			intent.putExtra("StartDate", startDate);
			intent.putExtra("EndDate", endDate);
			intent.putExtra("isTaxProfits", isTaxProfits);
			intent.putExtra("isEmptyMaterials", isEmptyMaterials);
			startActivity(intent);
		} catch (Exception e) {
			Global.addError("Acc460", e);
		}
	}

	private String getUnity() {
		// Returns the SQL expression for the chosen unit that the query's CASE expressions test
		// against 1 to 4.
		return spinnerUntiy.getUnity();
	}

	private void changePrice() {
		try {
			// Only the first price entry uses a price policy, so the policy spinner and its label
			// are enabled and shown in full colour for it and greyed out otherwise.
			if (spinnerPrice.getIndex() == 0) {
				spinnerPricePolicy.setEnabled(true);
				textPricePolicy.setEnabled(true);
				spinnerPricePolicy.adapter.setColorText(0xFF000000);
			} else {
				spinnerPricePolicy.setEnabled(false);
				textPricePolicy.setEnabled(false);
				spinnerPricePolicy.adapter.setColorText(0xFFA0A0A0);
			}
		} catch (Exception e) {
			Global.addError("Acc460", e);
		}
	}
}
