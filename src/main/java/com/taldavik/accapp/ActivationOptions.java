package com.taldavik.accapp;

import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * What the activation report and the activation manager share: the connection to the activation
 * server's database, the agents an activation is filed under, and the product name of an
 * activated package.
 */
public class ActivationOptions {

	/**
	 * The activation server's database, opened by the activation report; null while it can't be
	 * opened, and the report then closes with a message.
	 */
	public static ArbDbSQL conExport = null;

	public static final String[] itemsAgent = {"none"};

	/**
	 * The product of an activation by its package name. With isBills, the activation kind (the
	 * "Bills" value: pos, acc, accpos...) narrows the account package to what was activated.
	 */
	public static int getTypeApp(String packageName, String bills, boolean isBills) {
		if (packageName.equals("com.taldavik.account")) {
			if (isBills && bills.equals("pos"))
				return R.string.type_app_pos;
			if (isBills && bills.equals("acc"))
				return R.string.type_app_accounting;
			return R.string.type_app_account;
		}
		if (packageName.equals("com.taldavik.business"))
			return R.string.type_app_business;
		if (packageName.equals("com.taldavik.pos"))
			return R.string.type_app_pos;
		if (packageName.equals("com.taldavik.smartpos"))
			return R.string.type_app_smart_pos;
		if (packageName.equals("com.taldavik.waiter"))
			return R.string.type_app_waiter;
		if (packageName.equals("com.taldavik.distribution"))
			return R.string.type_app_distribution;
		if (packageName.equals("com.taldavik.delivery"))
			return R.string.type_app_delivery;
		if (packageName.equals("com.taldavik.menu"))
			return R.string.type_app_catalogue;
		if (packageName.equals("com.taldavik.admin"))
			return R.string.type_app_admin;
		if (packageName.equals("com.taldavik.display"))
			return R.string.type_app_display;
		if (packageName.equals("com.taldavik.orders"))
			return R.string.type_app_orders;
		if (packageName.equals("com.taldavik.simplifiedacc"))
			return R.string.type_app_simplified;
		if (packageName.equals("com.taldavik.windows"))
			return R.string.type_app_windows;
		return R.string.none;
	}
}
