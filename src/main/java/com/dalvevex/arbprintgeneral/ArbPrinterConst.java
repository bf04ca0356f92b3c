package com.dalvevex.arbprintgeneral;

public class ArbPrinterConst {

    // Port of a receipt printer on the network when the server gives none.
    public static final int portNetwork = 9100;
    // Milliseconds to wait for a printer to answer a connection.
    public static final int timeoutConnect = 5000;
    // Rows sent in one raster command.
    public static final int heightRaster = 256;

    // An A4 page in pixels (the size the PDF pages use too).
    public static int pageWidthA4() {
        return 1190;
    }

    public static int pageHeightA4() {
        return 1684;
    }
}
