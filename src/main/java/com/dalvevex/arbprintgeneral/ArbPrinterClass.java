package com.dalvevex.arbprintgeneral;

public class ArbPrinterClass {

    public enum PrinterCompany {General, Golden, Epson, Bixolon}

    // In the order of the stored Contact value: 0 Bluetooth, 1 Network, 2 USB.
    public enum TypeConnection {Bluetooth, Network, USB}

    public enum TAlignment {Left, Center, Right}

    /**
     * One line of a text-mode receipt. With a value, the text and the value share the line, one at
     * each side. A null alignment takes the printer's alignmentDef. isBig prints double width and
     * height, so half as many characters fit. isLine prints a dashed line.
     */
    public static class PrintText {
        public String text = "";
        public String value = "";
        public TAlignment alignment = null;
        public boolean isBold = false;
        public boolean isBig = false;
        public boolean isLine = false;

        public PrintText() {
        }

        public PrintText(String text, TAlignment alignment, boolean isBold, boolean isBig) {
            this.text = text;
            this.alignment = alignment;
            this.isBold = isBold;
            this.isBig = isBig;
        }

        public PrintText(String text, String value) {
            this.text = text;
            this.value = value;
        }
    }

    /**
     * Any value other than 0 (Bluetooth) and 2 (USB) is a network printer.
     */
    public static TypeConnection getTypeConnection(int index) {
        if (index == 0)
            return TypeConnection.Bluetooth;
        else if (index == 2)
            return TypeConnection.USB;
        return TypeConnection.Network;
    }
}
