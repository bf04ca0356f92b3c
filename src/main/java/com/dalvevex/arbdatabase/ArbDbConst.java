package com.dalvevex.arbdatabase;

import java.io.File;

/**
 * Folders of the app and the fields of the price list. The folders are relative to a storage root
 * (ArbDbSdcard) and end with a separator.
 */
public class ArbDbConst {

    public static String defGoldenPath = File.separator + "GoldenAccount" + File.separator;
    // Folder of the package (TypeApp sets it)
    public static String defPathDef = defGoldenPath;
    // Folder of the open database (defPathDef + database name)
    public static String defPath = defPathDef;
    public static String defSecurity = defGoldenPath + "Security" + File.separator;

    /**
     * Materials price column of each entry of Const.itemsPrice, by the same index: "0" is no price,
     * "Last" the last purchase cost and "LastCustom" the customer's last sale price.
     */
    public static final String[] itemsPriceField = {"0", "Wholesale", "WholesaleHalf", "Distributor", "Export",
            "Mafraq", "Consumer", "Offer", "Last", "LastCustom"};

    // Count of the bills made by the app (ArbDbSecurity.saveHistoryBill)
    public static String defSecurityFile() {
        return "history.txt";
    }

    // Block mark of the app (ArbDbSecurity.setBlockApp)
    public static String defSecurityBlock() {
        return "block.txt";
    }
}
