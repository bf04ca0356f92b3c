package com.dalvevex.arbprintermhm;

public class ArbPrinterMHMClass {

    // Where a printed barcode stands on the paper.
    public enum AlignmentPrinter {Left, Center, Right}
}
