/*
 * Draws printed bills and reports as pixels onto an Android Canvas, then crops or pads the
 * finished bitmap for output. setBigSize is called first: it fixes pageWidth and pageRowHeight
 * from a size index and refreshes the static branchsInfo cache from the Branchs table. Most
 * drawing helpers take a Rect cell and draw bordered or aligned text in it; the section methods
 * (drawHeading, drawSpace, drawTypeBill) take or return a running vertical position canvasHeight,
 * advanced in multiples of pageRowHeight. Layout depends on instance flags (isBold, isLatinName,
 * isPrintBillA4) and on many static Setting values, which are read on each call rather than
 * copied.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbprintgeneral.ArbPrinterConst;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Each drawing call builds its own Paint, so the only state carried between calls is the public
 * fields below and the static branchsInfo.
 */
public class GeneralPrint {

    public final float fontSize = 0.40f;
    /**
     * Number of spacer rows that drawSpace draws and getSpaceHeight counts; the default of 3 at a
     * row height of 50 gives 150 px.
     */
    public int footerPrint=3;
    /**
     * Height in pixels of one printed row; almost every vertical step and image size here is a
     * multiple of it, and setBigSize recomputes it from the page width.
     */
    public int pageRowHeight = 50;
    public int pageWidth = 500;
    /**
     * Set only through setPageHeight in this class.
     */
    public int pageHeight = 10000;
    /**
     * Applies a bold typeface to text and makes getBorder return 2 instead of 1, so both text
     * weight and line width depend on it.
     */
    public boolean isBold = false;
    /**
     * When true, getFieldName and getFieldLatinName swap their columns, getLangName uses the
     * printer-language strings, and isUseRightLang can flip direction.
     */
    public boolean isLatinName=false;
    /**
     * Static, so one cached branch record is shared by every instance; reloadInfoBranchs reuses it
     * while its guid matches the wanted branch.
     */
    public static ArbDbClass.BranchsInfo branchsInfo=new ArbDbClass.BranchsInfo();

    /**
     * Base of getFontSize: the text size is previewSize + 10, so the default 5 gives 15.
     */
    public int previewSize = 5;
    /**
     * Set to true only by setBigSize(-1), and setBigSize never sets it back to false, so a later
     * call with another index keeps the A4 layout on the same instance.
     */
    public boolean isPrintBillA4 = false;
    public boolean isPrintNotesBill = false;
    public boolean isPrintUnityBill = false;


    /**
     * Line separator used when composing branch information, which printInfoText later splits on
     * "\n" into rows.
     */
    private final String codeLine = "\n";

    public GeneralPrint(){
    }

    /**
     * Maps a paper-size index to pixel sizes and then refreshes the branch cache; callers should
     * invoke it before drawing, since fonts, rows and logo sizes all scale from the values set
     * here.
     */
    public void setBigSize(int indexValue) {
        try {
            // Copied from Setting on every call; the A4 branch below can force both to true
            // regardless of the setting.
            isPrintNotesBill = Setting.isPrintNotesBill;
            isPrintUnityBill = Setting.isPrintUnityBill;
            // Index -1 leaves pageWidth alone and marks A4; 0 to 6 choose widths such as 384, 500
            // or 600; any other index also keeps the current pageWidth, but the row height below
            // is still recomputed from it.
            if (indexValue == -1) {
                isPrintBillA4 = true;
            } else if (indexValue == 0) {
                pageWidth = 384;
            } else if (indexValue == 1) {
                pageWidth = 385;
            } else if (indexValue == 2) {
                pageWidth = 500;
            } else if (indexValue == 3) {
                pageWidth = 535;
            } else if (indexValue == 4) {
                pageWidth = 575;
            } else if (indexValue == 5) {
                pageWidth = 600;
            } else if (indexValue == 6) {
                pageWidth = 570;
            }
            // Integer division: index 1 gives 385/7 = 55, index 2 gives 500/10 = 50, index 0 gives
            // 384/10 = 38.
            if (indexValue == 1)
                pageRowHeight = pageWidth / 7;
            else
                pageRowHeight = pageWidth / 10;

            // A4 overrides the values set above: the width comes from ArbPrinterConst.pageWidthA4,
            // the row height becomes a fixed 45, and notes and unity lines are always printed.
            if (isPrintBillA4) {
                pageWidth = ArbPrinterConst.pageWidthA4();
                pageRowHeight = 45;
                isPrintNotesBill = true;
                isPrintUnityBill = true;
            }
        } catch (Exception ex) {
        Global.addError("Acc354", ex);
        }
        // Called outside the try block, so branch info is refreshed even if the size mapping
        // reported an error.
        reloadInfoBranchs();
    }

    /**
     * Chooses the string table by isLatinName so that labels such as phone and email follow the
     * language of the field returned by getFieldName.
     */
    public String getLangName(int id){
        if (isLatinName)
            return Global.getLangPrinter(id);
        else
            return Global.getLang(id);
    }
    /**
     * Returns the column name used for the display name, selecting the Latin column when
     * isLatinName is set.
     */
    public String getFieldName(){
        if (isLatinName)
            return Global.getFieldLatinName();
        else
            return Global.getFieldName();
    }
    /**
     * Mirror of getFieldName: returns whichever name column getFieldName does not, so the pair
     * always names two different columns.
     */
    public String getFieldLatinName(){
        if (!isLatinName)
            return Global.getFieldLatinName();
        else
            return Global.getFieldName();
    }
    /**
     * Reloads branchsInfo only when the wanted branch differs from the cached guid, so repeated
     * calls for the same branch cost no query.
     */
    public void reloadInfoBranchs(){
        String branchTempGUID=ArbDbUser.customize.branchGUID;
        // The user's customised branch GUID is used unless it equals the fixed GUID constant, in
        // which case Setting.branchDef is used; either way an early return keeps the cache when
        // the guid already matches.
        if (branchTempGUID.equals("00000000-0000-0000-0000-000000000000")) {
            if (Setting.branchDef.equals(branchsInfo.guid))
                return;
            branchTempGUID=Setting.branchDef;
        }
        else {
            if (ArbDbUser.customize.branchGUID.equals(branchsInfo.guid))
                return;
            branchTempGUID=ArbDbUser.customize.branchGUID;
        }

        // The new record and its guid are stored before the query runs, so if the query fails the
        // guid still matches and later calls for the same branch return early without retrying.
        branchsInfo=new ArbDbClass.BranchsInfo();
        branchsInfo.guid=branchTempGUID;
        ArbDbCursor Con=null;
        try {
            // The GUID is placed into the SQL text inside quotes; the Name alias comes from
            // getFieldName, so the branch name follows isLatinName.
            String Query="select "+getFieldName()+" as Name, Address, Phone, Mobile, Email, PrintInfo" +
                    " from Branchs where GUID = '"+branchTempGUID+"'";
            Con=Global.conSync().rawQuery(Query);
            Con.moveToFirst();
            // When no row matches, branchsInfo keeps the fresh record with only its guid set, and
            // its other fields stay at whatever ArbDbClass.BranchsInfo gives by default.
            if (!Con.isAfterLast()) {
                branchsInfo.CompanyInfo = Con.getGuid("CompanyInfo");
                branchsInfo.PrintInfo = Con.getGuid("PrintInfo");
                String BranchName = Con.getStr("Name");
                String BranchAddress = Con.getStr("Address");
                String BranchPhone = Con.getStr("Phone");
                String BranchMobile = Con.getStr("Mobile");
                String BranchEmail = Con.getStr("Email");
                // Builds newline-separated text from the non-empty parts, each contact line
                // labelled in the print language; a newline goes in only between parts, so there
                // is no leading or trailing blank line.
                String BranchInformation = "";
                if (!BranchAddress.equals(""))
                    BranchInformation += BranchAddress;
                if (!BranchPhone.equals("")) {
                    if (!BranchInformation.equals(""))
                        BranchInformation += codeLine;
                    BranchInformation += getLangName(R.string.phone) + ": " + BranchPhone;
                }
                if (!BranchMobile.equals("")) {
                    if (!BranchInformation.equals(""))
                        BranchInformation += codeLine;
                    BranchInformation += getLangName(R.string.mobile) + ": " + BranchMobile;
                }
                if (!BranchEmail.equals("")) {
                    if (!BranchInformation.equals(""))
                        BranchInformation += codeLine;
                    BranchInformation += getLangName(R.string.email) + ": " + BranchEmail;
                }
                // The name is put in front only when at least one detail exists. Address "Main St"
                // with phone "123" gives "Name\nMain St\nPhone: 123", while a branch with no
                // details leaves the text empty.
                if (!BranchInformation.equals(""))
                    BranchInformation = BranchName + codeLine + BranchInformation;
                // The composed text is a fallback used only when the cursor's CompanyInfo value is
                // empty; drawInformationTop then prints whichever text ends up here.
                if (branchsInfo.CompanyInfo.equals(""))
                    branchsInfo.CompanyInfo=BranchInformation;
            }
        }
        catch (Exception ex) {
            Global.addError("Acc606", ex);
        }
        finally {
            // Closes the cursor whether the query succeeded or not; a failure while closing is
            // reported under the same error code rather than thrown.
            try {
                if (Con!=null)
                    Con.close();
                Con=null;
            } catch (Exception ex) {
                Global.addError("Acc606", ex);
            }
        }

    }
    /**
     * Index 0 gives the system default typeface; any other index loads an asset file each time it
     * is called, e.g. index 2 with indexLangUser not 1 loads fonts/print_en2.ttf, and print_ar is
     * used when indexLangUser is 1.
     */
    public Typeface getPrintFont() {
        if (Setting.indexPrintFont == 0)
            return Typeface.DEFAULT;
        else
            if (Setting.indexLangUser==1)
                return Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_ar" +Integer.toString(Setting.indexPrintFont)+".ttf");
            else
                return Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_en" +Integer.toString(Setting.indexPrintFont)+".ttf");
    }

    /**
     * With the default previewSize of 5 this returns 15, the base size that the text methods scale
     * by f, 1.35 or 1.2.
     */
    public int getFontSize() {
            return previewSize + 10;
    }

    // Border width, thicker when bold
    public int getBorder() {
        return isBold ? 2 : 1;
    }

    /**
     * Integer truncation: a row height of 55 gives (int)82.5 = 82.
     */
    public int getPageRowHeightLatin() {
        return (int)(pageRowHeight*1.5);
    }
    /**
     * Half a row, rounded down: 55 gives 27.
     */
    public int getPageRowHeightDisk() {
        return pageRowHeight/2;
    }

    /**
     * Draws a filled title cell with centred text; reverse takes precedence over select when both
     * are true, and otherwise colours come from select.
     */
    public void rectTitle(Canvas canvas, Rect border, String text,
                          boolean select, boolean reverse) {
        try {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(10);
            // The Paint keeps its default fill style, so this fills the whole cell black and the
            // inset fill below leaves a 1 px black frame.
            canvas.drawRect(border, paint);
            if (reverse)
                paint.setColor(Color.BLACK);
            else if (select)
                paint.setColor(0xFFEEEEEE);
            else
                paint.setColor(0xFF7788AA);
            paint.setStrokeWidth(10);
            // This changes the caller's Rect in place: it shrinks by 1 px on each side, and the
            // text below is measured and centred against the shrunk cell.
            border.set(border.left + 1, border.top + 1, border.right - 1,
                    border.bottom - 1);
            canvas.drawRect(border, paint);
            // Write Text
            paint.setTypeface(getPrintFont());
            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(getFontSize());
            if (reverse)
                paint.setColor(Color.WHITE);
            else if (select)
                paint.setColor(Color.BLACK);
            else
                paint.setColor(Color.WHITE);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Baseline for vertically centred text: centre plus 40% of the text height. A cell
            // centred at y = 100 with text 20 px high gives a baseline of 108.
            float canvasHeight = border.centerY() + bounds.height() * 0.4f;
            // test size
            Rect boundsTest = new Rect();
            // Measured with the same paint as bounds, so this equals bounds; only the width check
            // uses it.
            paint.getTextBounds(text, 0, text.length(), boundsTest);
            if (boundsTest.width() <= border.width()) {
                canvas.drawText(text, border.left + (border.right - border.left)
                        / 2, canvasHeight, paint);
            } else {
                // find space
                int indexSpace = -1;
                // Searches for a break only from one third of the length onward, so the first line
                // is never very short. For "Total Net Amount" (16 chars) the search starts at
                // index 5, which is the space, giving "Total" and " Net Amount".
                for (int i = text.length() / 3; i < text.length(); i++) {
                    if (text.substring(i, i + 1).equals(" ")) {
                        indexSpace = i;
                        break;
                    }
                }
                if (indexSpace != -1) {
                    // First tries one line at the size divided by 1.35 (15 becomes about 11.1); it
                    // wraps only if even the smaller text is too wide.
                    paint.setTextSize((float) ((getFontSize()) / 1.35));
                    paint.getTextBounds(text, 0, text.length(), boundsTest);
                    if (boundsTest.width() > border.width()) {
                        // 2 Lines
                        String str1 = text.substring(0, indexSpace);
                        // The second part starts at the space itself, so it keeps a leading space,
                        // which adds a little to its centred width.
                        String str2 = text.substring(indexSpace, text.length());

                        Rect bounds1 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds1);
                        Rect rect1 = new Rect(border);
                        rect1.bottom -= rect1.height() / 2;
                        // Each half of the cell gets its own centred baseline using the same 40%
                        // rule; the height is measured on the whole text, so both lines use the
                        // same offset.
                        float canvasHeight1 = rect1.centerY() + bounds1.height() * 0.4f;
                        canvas.drawText(str1, rect1.left + (rect1.right - rect1.left) / 2,
                                canvasHeight1, paint);

                        Rect bounds2 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds2);
                        Rect rect2 = new Rect(border);
                        rect2.top += rect2.height() / 2;
                        float canvasHeight2 = rect2.centerY() + bounds2.height() * 0.4f;
                        canvas.drawText(str2, rect2.left + (rect2.right - rect2.left) / 2,
                                canvasHeight2, paint);
                    } else {
                        canvas.drawText(text, border.left + (border.right - border.left)
                                / 2, canvasHeight, paint);
                    }
                } else {
                    // With no space to break at, the text is drawn at size / 1.2 on one line even
                    // if it still overflows, keeping the baseline computed at full size.
                    paint.setTextSize((float) ((getFontSize()) / 1.2));
                    canvas.drawText(text, border.left + (border.right - border.left)
                            / 2, canvasHeight, paint);
                }
            }
        } catch (Exception ex) {
        Global.addError("Acc151", ex);
        }
    }

    /**
     * Picks the alignment for report cells: Setting.isReportCenter wins, and otherwise
     * Setting.isUseRightLang chooses right over left alignment.
     */
    public void rectItemReport(Canvas canvas, Rect border, String text, int colWith, int color) {
        if (Setting.isReportCenter)
            rectItemCenter(canvas, border, text, colWith, color);
        else
            if (Setting.isUseRightLang)
                rectItemRight(canvas, border, text, colWith, color);
            else
                rectItemLeft(canvas, border, text, colWith, color);
    }

    /**
     * Draws the cell border, then colour-given text centred, wrapping at a space when it is too
     * wide.
     */
    public void rectItemCenter(Canvas canvas, Rect border, String text, int colWith, int color) {
        try {
            Paint paint = new Paint();
            // rectBorder may shrink border in place when bold borders are on, so the text below is
            // fitted to the inner area.
            rectBorder(canvas, border);
            paint.setTypeface(getPrintFont());
            // Write Text
            paint.setColor(color);
            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(getFontSize());
            if (isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float canvasHeight = border.centerY() + bounds.height() * 0.4f;

            Rect boundsTest = new Rect();
            paint.getTextBounds(text, 0, text.length(), boundsTest);
            // Get height after test size
            if (boundsTest.width() > border.width()) {
                // find space
                int indexSpace = -1;
                for (int i = text.length() / 3; i < text.length(); i++) {
                    if (text.substring(i, i + 1).equals(" ")) {
                        indexSpace = i;
                        break;
                    }
                }
                if (indexSpace != -1) {
                    // Sets the size back to the same getFontSize value, so the new measurement
                    // matches the first and the two-line branch is taken whenever a break space
                    // exists, at full size.
                    paint.setTextSize(getFontSize());
                    paint.getTextBounds(text, 0, text.length(), boundsTest);
                    if (boundsTest.width() > border.width()) {
                        String str1 = text.substring(0, indexSpace);
                        String str2 = text.substring(indexSpace, text.length());

                        Rect bounds1 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds1);
                        Rect rect1 = new Rect(border);
                        rect1.bottom -= rect1.height() / 2;
                        float canvasHeight1 = rect1.centerY() + bounds1.height() * 0.4f;
                        canvas.drawText(str1, rect1.left + (rect1.right - rect1.left) / 2,
                                canvasHeight1, paint);

                        Rect bounds2 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds2);
                        Rect rect2 = new Rect(border);
                        rect2.top += rect2.height() / 2;
                        float canvasHeight2 = rect2.centerY() + bounds2.height() * 0.4f;
                        canvas.drawText(str2, rect2.left + (rect2.right - rect2.left) / 2,
                                canvasHeight2, paint);
                    } else {
                        canvas.drawText(text, border.left + (border.right - border.left) / 2,
                                canvasHeight, paint);
                    }
                } else {
                    paint.setTextSize(getFontSize());
                    canvas.drawText(text, border.left + (border.right - border.left) / 2,
                            canvasHeight, paint);
                }
            } else {
                canvas.drawText(text, border.left + (border.right - border.left) / 2,
                        canvasHeight, paint);
            }
        } catch (Exception ex) {
        Global.addError("Acc152", ex);
        }
    }
    /**
     * Same flow as rectItemCenter but left-aligned, and here the wrap test does shrink the text by
     * 1.35, as in rectTitle.
     */
    public void rectItemLeft(Canvas canvas, Rect border, String text, int colWith, int color) {
        try {
            Paint paint = new Paint();
            rectBorder(canvas, border);
            paint.setTypeface(getPrintFont());
            // Write Text
            paint.setColor(color);
            paint.setTextAlign(Align.LEFT);
            paint.setTextSize(getFontSize());
            if (isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float canvasHeight = border.centerY() + bounds.height() * 0.4f;

            Rect boundsTest = new Rect();
            paint.getTextBounds(text, 0, text.length(), boundsTest);
            // Get height after test size
            if (boundsTest.width() > border.width()) {
                // find space
                int indexSpace = -1;
                for (int i = text.length() / 3; i < text.length(); i++) {
                    if (text.substring(i, i + 1).equals(" ")) {
                        indexSpace = i;
                        break;
                    }
                }
                if (indexSpace != -1) {
                    paint.setTextSize((float) ((getFontSize()) / 1.35));
                    paint.getTextBounds(text, 0, text.length(), boundsTest);
                    if (boundsTest.width() > border.width()) {
                        // 2 Lines
                        String str1 = text.substring(0, indexSpace);
                        String str2 = text.substring(indexSpace, text.length());

                        Rect bounds1 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds1);
                        Rect rect1 = new Rect(border);
                        rect1.bottom -= rect1.height() / 2;
                        float canvasHeight1 = rect1.centerY() + bounds1.height() * 0.4f;
                        canvas.drawText(str1, rect1.left, canvasHeight1, paint);

                        Rect bounds2 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds2);
                        Rect rect2 = new Rect(border);
                        rect2.top += rect2.height() / 2;
                        float canvasHeight2 = rect2.centerY() + bounds2.height() * 0.4f;
                        canvas.drawText(str2, rect2.left, canvasHeight2, paint);
                    } else {
                        canvas.drawText(text, border.left, canvasHeight, paint);
                    }
                } else {
                    paint.setTextSize((float) ((getFontSize()) / 1.2));
                    // A 1 px inset keeps left-aligned text off the border line; the wrapped and
                    // shrunk-single-line paths above draw at border.left with no inset.
                    canvas.drawText(text, border.left + 1, canvasHeight, paint);
                }
            } else {
                canvas.drawText(text, border.left + 1, canvasHeight, paint);
            }
        } catch (Exception ex) {
                 Global.addError("Acc152", ex);
        }
    }

    /**
     * Right-aligned version of rectItemLeft: x positions are the cell's right edge, with a 1 px
     * inset on the unwrapped and no-space paths.
     */
    public void rectItemRight(Canvas canvas, Rect border, String text, int colWith, int color) {
        try {
            Paint paint = new Paint();
            rectBorder(canvas, border);
            paint.setTypeface(getPrintFont());
            // Write Text
            paint.setColor(color);
            paint.setTextAlign(Align.RIGHT);
            paint.setTextSize(getFontSize());
            if (isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float canvasHeight = border.centerY() + bounds.height() * 0.4f;

            Rect boundsTest = new Rect();
            paint.getTextBounds(text, 0, text.length(), boundsTest);
            // Get height after test size
            if (boundsTest.width() > border.width()) {
                // find space
                int indexSpace = -1;
                for (int i = text.length() / 3; i < text.length(); i++) {
                    if (text.substring(i, i + 1).equals(" ")) {
                        indexSpace = i;
                        break;
                    }
                }
                if (indexSpace != -1) {
                    paint.setTextSize((float) ((getFontSize()) / 1.35));
                    paint.getTextBounds(text, 0, text.length(), boundsTest);
                    if (boundsTest.width() > border.width()) {
                        // 2 Lines
                        String str1 = text.substring(0, indexSpace);
                        String str2 = text.substring(indexSpace, text.length());

                        Rect bounds1 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds1);
                        Rect rect1 = new Rect(border);
                        rect1.bottom -= rect1.height() / 2;
                        float canvasHeight1 = rect1.centerY() + bounds1.height() * 0.4f;
                        canvas.drawText(str1, rect1.right, canvasHeight1, paint);

                        Rect bounds2 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds2);
                        Rect rect2 = new Rect(border);
                        rect2.top += rect2.height() / 2;
                        float canvasHeight2 = rect2.centerY() + bounds2.height() * 0.4f;
                        canvas.drawText(str2, rect2.right, canvasHeight2, paint);
                    } else {
                        canvas.drawText(text, border.right, canvasHeight, paint);
                    }
                } else {
                    paint.setTextSize((float) ((getFontSize()) / 1.2));
                    canvas.drawText(text, border.right - 1, canvasHeight, paint);
                }
            } else {
                canvas.drawText(text, border.right - 1, canvasHeight, paint);
            }
        } catch (Exception ex) {
            Global.addError("Acc152", ex);
        }
    }

    // Text
    public void rectTextCenter(Canvas canvas, Rect border, String text, boolean border_line) {
        // These overloads fix the defaults for the full version below: scale 1, no wrapping and no
        // underline unless given.
        rectTextCenter(canvas, border, text, border_line, 1, false, false);
    }
    public void rectTextCenter(Canvas canvas, Rect border, String text, boolean border_line, boolean isSplited) {
        rectTextCenter(canvas, border, text, border_line, 1, isSplited, false);
    }
    public void rectTextCenter(Canvas canvas, Rect border, String text, boolean border_line, boolean isSplited, boolean isUnderLine) {
        rectTextCenter(canvas, border, text, border_line, 1, isSplited, isUnderLine);
    }
    public void rectTextCenter(Canvas canvas, Rect border, String text, boolean border_line, float f) {
        rectTextCenter(canvas, border, text,border_line, f, false, false);
    }

    /**
     * Dashed horizontal line along the bottom edge; dash and gap both equal the border width, so
     * bold mode gives 2 px dashes and 2 px gaps.
     */
    public void drawLineBottom(Canvas canvas, Rect border) {
        Paint paint = new Paint();
        float w=getBorder();
        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[] { w, w }, 0));
        paint.setStrokeWidth(w);
        canvas.drawLine(border.left, border.bottom, border.right, border.bottom, paint);
    }
    public void drawLineTop(Canvas canvas, Rect border) {
        Paint paint = new Paint();
        float w=getBorder();
        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[] { w, w }, 0));
        paint.setStrokeWidth(w);
        canvas.drawLine(border.left, border.top, border.right, border.top, paint);
    }

    /**
     * Bold-border mode makes a solid frame by filling the cell black and then white inset by the
     * width, shrinking the caller's Rect by w on each side; otherwise it draws four dashed edges
     * and leaves the Rect unchanged.
     */
    public void rectBorder(Canvas canvas, Rect border) {
        Paint paint = new Paint();
        int w=getBorder();
        if (Setting.isBorderBold) {
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(w);
            canvas.drawRect(border, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(w);
            // This in-place shrink is why text drawn after rectBorder sits inside the frame;
            // callers that reuse the Rect afterwards get the smaller size.
            border.set(border.left + w, border.top + w, border.right - w, border.bottom - w);
            canvas.drawRect(border, paint);
        }
        else {
            float f = (float)w;
            paint.setColor(Color.BLACK);
            paint.setStyle(Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[] { f, f }, 0));
            paint.setStrokeWidth(f);
            canvas.drawLine(border.left, border.top, border.right, border.top, paint);
            canvas.drawLine(border.left, border.bottom, border.right, border.bottom, paint);
            canvas.drawLine(border.left, border.top, border.left, border.bottom, paint);
            canvas.drawLine(border.right, border.top, border.right, border.bottom, paint);
        }
    }
    /**
     * Draws the bill type title and returns the height it used so callers can move canvasHeight;
     * the large-company-font setting gives a 1.3× title over one row, otherwise a 2× title over
     * 1.5 rows (75 px at row height 50).
     */
    public int drawTypeBill(Canvas canvas, Rect borderTypeBill, String typeBill) {
        if (Setting.isCompanyFontLargePrint) {
            rectTextCenter(canvas, borderTypeBill, typeBill, false, 1.3f, false, false);
            return pageRowHeight;
        }
        else {
            rectTextCenter(canvas, borderTypeBill, typeBill, false, 2, false, false);
            return getPageRowHeightBig();
        }
    }
    /**
     * Full centred-text routine: f scales the base size, isTwoLine allows wrapping at a space, and
     * isUnderLine adds a horizontal stroke after the text.
     */
    public void rectTextCenter(Canvas canvas, Rect border, String text, boolean border_line, float f, boolean isTwoLine, boolean isUnderLine) {
        try {
            Paint paint = new Paint();
            if (border_line)
                rectBorder(canvas, border);
            paint.setTypeface(getPrintFont());
            paint.setTextSize(getFontSize() * f);
            // Write Text
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Align.CENTER);
            if (isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

            Rect bounds=new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float canvasHeight = border.centerY() + bounds.height() * 0.4f;
            // test size
            Rect boundsTest = new Rect();
            paint.getTextBounds(text, 0, text.length(), boundsTest);
            // Without isTwoLine, overflowing text is drawn on one line at full size, centred, so
            // it may spill past both edges of the cell.
            if (boundsTest.width() > border.width() && isTwoLine) {
                // find space
                int indexSpace = -1;
                for (int i = text.length() / 3; i < text.length(); i++)
                    if (text.substring(i, i + 1).equals(" ")) {
                        indexSpace = i;
                        break;
                    }

                if (indexSpace != -1) {
                    // The shrink keeps the scale factor f: at f = 2 and base 15 the trial size is
                    // 30 / 1.35 ≈ 22.2.
                    paint.setTextSize((float) ((getFontSize() * f) / 1.35));
                    paint.getTextBounds(text, 0, text.length(), boundsTest);
                    if (boundsTest.width() > border.width()) {
                        // 2 Lines
                        String str1 = text.substring(0, indexSpace);
                        String str2 = text.substring(indexSpace, text.length());

                        Rect bounds1 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds1);
                        Rect rect1 = new Rect(border);
                        rect1.bottom -= rect1.height() / 2;
                        // Unlike the other wrapping helpers, the 40% offset is multiplied by f
                        // again and raised by 1 px for each line.
                        float canvasHeight1 = rect1.centerY() + bounds1.height() * 0.4f * f - 1;
                        canvas.drawText(str1, rect1.left + (rect1.right - rect1.left) / 2,
                                canvasHeight1, paint);

                        Rect bounds2 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds2);
                        Rect rect2 = new Rect(border);
                        rect2.top += rect2.height() / 2;
                        float canvasHeight2 = rect2.centerY() + bounds2.height() * 0.4f * f - 1;
                        canvas.drawText(str2, rect2.left + (rect2.right - rect2.left) / 2,
                                canvasHeight2, paint);
                    } else {
                        canvas.drawText(text, border.left + (border.right - border.left)
                                / 2, canvasHeight, paint);
                    }

                } else {
                    paint.setTextSize((float) ((getFontSize() * f) / 1.2));
                    canvas.drawText(text, border.left + (border.right - border.left)
                            / 2, canvasHeight, paint);
                }
            } else {
                canvas.drawText(text, border.left + (border.right - border.left)
                        / 2, canvasHeight, paint);
            }

            // The stroke is drawn at the cell's vertical centre, across the middle of the text,
            // inset 5 px from each side.
            if (isUnderLine) {
                final float lineY = border.centerY(); // Place it in the middle vertically
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(2f);
                paint.setStyle(Paint.Style.STROKE);

                // Draw the horizontal line through the middle of the text
                int lineStartX = border.left + 5; // Slight margin from the left edge
                int lineEndX = border.right - 5;  // Slight margin from the right edge
                canvas.drawLine(lineStartX, lineY, lineEndX, lineY, paint);
            }

        } catch (Exception ex) {
        Global.addError("Acc151", ex);
        }
    }

    /**
     * Defaults for the full rectTextLeft: not bold, no wrapping and scale 1; the Bold variant only
     * forces a bold typeface.
     */
    public void rectTextLeft(Canvas canvas, Rect border, String text, boolean border_line) {
        rectTextLeft(canvas, border, text, border_line, false, false, 1);
    }
    public void rectTextLeftBold(Canvas canvas, Rect border, String text, boolean border_line) {
        rectTextLeft(canvas, border, text, border_line, true, false, 1);
    }
    public void rectTextLeft(Canvas canvas, Rect border, String text, boolean border_line, boolean isTwoLine) {
        rectTextLeft(canvas, border, text, border_line, false, isTwoLine, 1);
    }
    public void rectTextLeft(Canvas canvas, Rect border, String text, boolean border_line, double f) {
        rectTextLeft(canvas, border, text, border_line, false, false, f);
    }

    /**
     * Left-aligned text drawn at border.left; the isBold parameter hides the field, so bold
     * applies when either this argument or this.isBold is true.
     */
    public void rectTextLeft(Canvas canvas, Rect border, String text, boolean border_line, boolean isBold, boolean isTwoLine, double f) {
        try {
            Paint paint = new Paint();
            if (border_line)
                rectBorder(canvas, border);

            paint.setTypeface(getPrintFont());
            // Write Text
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Align.LEFT);
            if (isBold || this.isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));
            paint.setTextSize((float) ((getFontSize()) * f));

            Rect bounds=new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float canvasHeight = border.centerY() + bounds.height() * 0.4f;
            // test size
            Rect boundsTest = new Rect();
            paint.getTextBounds(text, 0, text.length(), boundsTest);

            if (boundsTest.width() > border.width() && isTwoLine) {
                // find space
                int indexSpace = -1;
                for (int i = text.length() / 3; i < text.length(); i++)
                    if (text.substring(i, i + 1).equals(" ")) {
                        indexSpace = i;
                        break;
                    }

                if (indexSpace != -1) {
                    // The shrink here uses the base size without f, so with f = 1.5 a wrapped text
                    // drops from 22.5 to about 11.1.
                    paint.setTextSize((float) ((getFontSize()) / 1.35));
                    paint.getTextBounds(text, 0, text.length(), boundsTest);
                    if (boundsTest.width() > border.width()) {
                        // 2 Lines
                        String str1 = text.substring(0, indexSpace);
                        String str2 = text.substring(indexSpace, text.length());

                        Rect bounds1 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds1);
                        Rect rect1 = new Rect(border);
                        rect1.bottom -= rect1.height() / 2;
                        float canvasHeight1 = rect1.centerY() + bounds1.height() * 0.4f;
                        canvas.drawText(str1, rect1.left, canvasHeight1, paint);

                        Rect bounds2 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds2);
                        Rect rect2 = new Rect(border);
                        rect2.top += rect2.height() / 2;
                        float canvasHeight2 = rect2.centerY() + bounds2.height() * 0.4f;
                        canvas.drawText(str2, rect2.left, canvasHeight2, paint);
                    } else {
                        canvas.drawText(text, border.left, canvasHeight, paint);
                    }

                } else {
                    paint.setTextSize((float) ((getFontSize()) / 1.2));
                    canvas.drawText(text, border.left, canvasHeight, paint);
                }
            } else {
            canvas.drawText(text, border.left, canvasHeight, paint);
            }

        } catch (Exception ex) {
             Global.addError("Acc152", ex);
        }
    }

    /**
     * Defaults for the full rectTextRight; note that the Bold variant also scales the text to
     * 1.2×.
     */
    public void rectTextRight(Canvas canvas, Rect border, String text, boolean border_line) {
        rectTextRight(canvas, border, text, border_line, false, false, 1);
    }
    public void rectTextRightBold(Canvas canvas, Rect border, String text, boolean border_line) {
        rectTextRight(canvas, border, text, border_line, true, false, 1.2);
    }
    public void rectTextRight(Canvas canvas, Rect border, String text, boolean border_line, boolean isTwoLine) {
        rectTextRight(canvas, border, text, border_line, false, isTwoLine, 1);
    }
    public void rectTextRight(Canvas canvas, Rect border, String text, boolean border_line, float f) {
        rectTextRight(canvas, border, text, border_line, false, false, f);
    }
    /**
     * Right-aligned mirror of rectTextLeft, drawing at border.right; the text size is set before
     * the bold typeface here, which gives the same result.
     */
    public void rectTextRight(Canvas canvas, Rect border, String text, boolean border_line, boolean isBold, boolean isTwoLine, double f) {
        try {
            Paint paint = new Paint();
            if (border_line)
                rectBorder(canvas, border);

            paint.setTypeface(getPrintFont());
            // Write Text
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Align.RIGHT);
            paint.setTextSize((float) ((getFontSize()) * f));
            if (isBold || this.isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

            Rect bounds=new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float canvasHeight = border.centerY() + bounds.height() * 0.4f;

            Rect boundsTest = new Rect();
            paint.getTextBounds(text, 0, text.length(), boundsTest);
            // test size
            if (boundsTest.width() > border.width() && isTwoLine) {
                // find space
                int indexSpace = -1;
                for (int i = text.length() / 3; i < text.length(); i++)
                    if (text.substring(i, i + 1).equals(" ")) {
                        indexSpace = i;
                        break;
                    }

                if (indexSpace != -1) {
                    paint.setTextSize((float) ((getFontSize()) / 1.35));
                    paint.getTextBounds(text, 0, text.length(), boundsTest);
                    if (boundsTest.width() > border.width()) {
                        // 2 Lines
                        String str1 = text.substring(0, indexSpace);
                        String str2 = text.substring(indexSpace, text.length());

                        Rect bounds1 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds1);
                        Rect rect1 = new Rect(border);
                        rect1.bottom -= rect1.height() / 2;
                        float canvasHeight1 = rect1.centerY() + bounds1.height() * 0.4f;
                        canvas.drawText(str1, rect1.right, canvasHeight1, paint);

                        Rect bounds2 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds2);
                        Rect rect2 = new Rect(border);
                        rect2.top += rect2.height() / 2;
                        float canvasHeight2 = rect2.centerY() + bounds2.height() * 0.4f;
                        canvas.drawText(str2, rect2.right, canvasHeight2, paint);
                    } else {
                        canvas.drawText(text, border.right, canvasHeight, paint);
                    }

                } else {
                    paint.setTextSize((float) ((getFontSize()) / 1.2));
                    canvas.drawText(text, border.right, canvasHeight, paint);
                }
            } else {
                canvas.drawText(text, border.right, canvasHeight, paint);
            }

        } catch (Exception ex) {
            Global.addError("Acc153", ex);
        }
    }

    /**
     * With Latin names on and user and printer languages differing, the direction setting is
     * reversed, so a right-to-left user interface prints left-to-right; in every other case the
     * setting applies as is.
     */
    public boolean isUseRightLang(){
        if (isLatinName)
            if (Setting.indexLangUser!=Setting.indexLangPrinter)
                return !Setting.isUseRightLang;
        return Setting.isUseRightLang;
    }
    // ---------------------------------------------------------------------------------------------
    //Append Space Height from Bottom
    public int drawSpace(Canvas canvas, int canvasHeight, int footerPrint2) {
        // On A4 no spacer is drawn and the position comes back unchanged.
        if (isPrintBillA4)
            return canvasHeight;
        try {
            // A quarter-row gap comes first: at row height 50 this is 12 px, so starting at 1000
            // the three rows end at 1062, 1112 and 1162.
            canvasHeight += pageRowHeight / 4;
            // The row count comes from the footerPrint field, not from the parameter; row ii shows
            // ii + 1 caret characters, so 3 rows print "^", "^^", "^^^".
            for (int ii = 0; ii < footerPrint; ii++) {
                Rect rectLeft = new Rect(0, canvasHeight, canvas.getWidth(), canvasHeight + pageRowHeight);
                String s = "";
                for (int jj = 0; jj <= ii; jj++) {
                    s += "^";
                }
                rectTextCenter(canvas, rectLeft, s, false);
                canvasHeight += pageRowHeight;
            }
            // The parameter only decides whether drawLine adds the side rule from the top of the
            // page down to the new position.
            if (footerPrint2 != 0)
                drawLine(canvas, 0, canvasHeight);
        } catch (Exception ex) {
            Global.addError("Acc042", ex);
        }
        return canvasHeight;
    }


    /**
     * Counts footerPrint full rows (150 px at the defaults) but not the quarter-row gap that
     * drawSpace adds first; on A4 it returns one row even though drawSpace draws nothing.
     */
    public int getSpaceHeight() {
        if (isPrintBillA4)
            return pageRowHeight;
        int result = 0;
        try {
            for (int ii = 0; ii < footerPrint; ii++) {
                result += pageRowHeight;
            }
        } catch (Exception ex) {
            Global.addError("Acc042", ex);
            result = 0;
        }
        return result;
    }
    // Append Space Height from Bottom
    // ---------------------------------------------------------------------------------------------




    public void drawLine(Canvas canvas, int top, int bottom) {
        try {
            // No side rule on A4 or at page widths 500 and 570, which setBigSize assigns for
            // indexes 2 and 6.
            if (isPrintBillA4)
                return;
            if (pageWidth==500 || pageWidth==570)
                return;
            Paint paint= new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(getBorder());
            Rect rect;
            // Fills a 1 px column at the left edge for right-to-left layouts and at the right edge
            // otherwise; the stroke width has no effect on this filled rect.
            if (isUseRightLang())
                rect=new Rect(0,top,1,bottom);
            else
                rect=new Rect(canvas.getWidth()-1,top,canvas.getWidth(),bottom);
            canvas.drawRect(rect,paint);
        } catch (Exception ex) {
            Global.addError("Acc168", ex);
        }
    }
    /**
     * Reserves 50 rows plus one per count: at row height 50 and a count of 20 this is 70 × 50 =
     * 3500 px.
     */
    public void setPageHeight(int pageCount) {
        pageHeight =pageRowHeight*50+pageCount*pageRowHeight;
    }

    /**
     * Draws the logo and company and branch text, returning the position below the taller of them;
     * A4 first leaves one empty row at the top.
     */
    public int drawHeading(Canvas canvas, int canvasHeight) {
        try {
            if (isPrintBillA4)
                canvasHeight+=pageRowHeight;
            // A centred single-column layout is used unless this is A4 with company GUID, name and
            // information all set; only then are logo and text placed side by side.
            if (!isPrintBillA4 || Setting.companyGUID.equals("00000000-0000-0000-0000-000000000000") || Setting.companyName.trim().equals("")
                    || Setting.companyInformation.trim().equals("")) {
                int pageMiddle = canvas.getWidth();
                canvasHeight = drawLogo(canvas, canvasHeight, pageMiddle, 0, true);
                canvasHeight = drawInformationTop(canvas, canvasHeight, pageMiddle, 0, true);
            } else {
                // Each column gets half the canvas width; the right-to-left order puts the logo on
                // the left and the text on the right, otherwise the other way round.
                int pageMiddle = canvas.getWidth() / 2;
                int canvasHeight1 = canvasHeight;
                int canvasHeight2 = canvasHeight;
                if (isUseRightLang()) {
                    canvasHeight1 = drawLogo(canvas, canvasHeight1, pageMiddle, 0, false);
                    canvasHeight2 = drawInformationTop(canvas, canvasHeight2, pageMiddle, pageMiddle, false);
                } else {
                    canvasHeight1 = drawInformationTop(canvas, canvasHeight1, pageMiddle, 0, false);
                    canvasHeight2 = drawLogo(canvas, canvasHeight2, pageMiddle, pageMiddle, false);
                }
                // The two columns grow separately, so the heading ends below whichever column is
                // taller.
                if (canvasHeight1 > canvasHeight2)
                    canvasHeight = canvasHeight1;
                else
                    canvasHeight = canvasHeight2;
            }
        } catch (Exception ex) {
            Global.addError("Acc099", ex);
        }
        return canvasHeight;
    }

    /**
     * Draws the branch logo, falling back to the company logo, and returns the position below it;
     * with no image found nothing is drawn and the position is unchanged.
     */
    private int drawLogo(Canvas canvas, int canvasHeight, int widthPage, int left, boolean isCenter) {
        try {
            // Skips all image loading when both the company GUID and the default branch GUID equal
            // the fixed GUID constant.
            if (Setting.companyGUID.equals("00000000-0000-0000-0000-000000000000") && Setting.branchDef.equals("00000000-0000-0000-0000-000000000000"))
                return canvasHeight;
            Bitmap mBitmap = null;
            if (!Setting.branchDef.equals("00000000-0000-0000-0000-000000000000"))
                mBitmap = ArbDbSdcard.loadImageSystem(Setting.branchDef);
            if (mBitmap == null)
                mBitmap = ArbDbSdcard.loadImageSystem(Setting.companyGUID);
            if (mBitmap != null) {
                // The image box is 3 rows high (4 with isLogoBig) and twice as wide, capped at the
                // column width; at row height 50 this is 150 × 300, and on a 500 px page centred
                // gives left = 100.
                int heightImage = pageRowHeight * 3;
                if (Setting.isLogoBig)
                    heightImage = pageRowHeight * 4;
                int widthImage = heightImage * 2;
                if (widthPage <= widthImage)
                    widthImage = widthPage;
                // Centred mode centres the box in the column; in side mode a non-zero left means
                // the right-hand column, so the box is pushed to that column's right edge, while
                // left = 0 keeps it at the page's left edge.
                if (isCenter)
                    left += (widthPage - widthImage) / 2;
                else if (left != 0)
                    left += widthPage - widthImage;

                // With a null source rect the whole bitmap is scaled into the box, so its aspect
                // ratio is not kept.
                canvas.drawBitmap(mBitmap, null, new Rect(left, canvasHeight, left + widthImage, canvasHeight + heightImage), null);
                if (Setting.isLogoBig)
                    canvasHeight += pageRowHeight * 4;
                else
                    canvasHeight += pageRowHeight * 3;
            }
        } catch (Exception ex) {
            Global.addError("Acc099", ex);
        }
        return canvasHeight;
    }


    /**
     * Same 1.5× value as getPageRowHeightLatin; used as the row step for double-size titles.
     */
    public int getPageRowHeightBig(){
        return (int)(pageRowHeight*1.5);
    }
    /**
     * Draws the company name, the company information lines and the branch information lines in
     * that order, each block moving canvasHeight down by the rows it used.
     */
    private int drawInformationTop(Canvas canvas, int canvasHeight, int widthPage, int left, boolean isCenter) {
        try {
            if (!Setting.companyName.equals("")) {
                Rect rectCompanyName = new Rect(left, canvasHeight, left + widthPage, canvasHeight + pageRowHeight);
                // Centred mode scales the name by 2 over 1.5 rows when the large-company-font
                // setting is on, else by 1.3 over one row; side mode aligns the name to the outer
                // edge of its column at normal size.
                if (isCenter)
                    if (Setting.isCompanyFontLargePrint) {
                        rectTextCenter(canvas, rectCompanyName, Setting.companyName, false, 2, false, false);
                        canvasHeight += getPageRowHeightBig();
                    }
                    else {
                        rectTextCenter(canvas, rectCompanyName, Setting.companyName, false, 1.3f, false, false);
                        canvasHeight += pageRowHeight;
                    }
                else {
                    if (left == 0)
                        rectTextLeft(canvas, rectCompanyName, Setting.companyName, false);
                    else
                        rectTextRight(canvas, rectCompanyName, Setting.companyName, false);
                    canvasHeight += pageRowHeight;
                }
            }
            String companyInformation = Setting.companyInformation;
            if (!companyInformation.equals("")) {
                canvasHeight=printInfoText(canvas,companyInformation,canvasHeight,widthPage,left,isCenter);
            }
            String branchInformation = Setting.branchInformation;
            // Branch text from the cache replaces Setting.branchInformation whenever the cache has
            // a non-empty value.
            if (!branchsInfo.CompanyInfo.equals(""))
                branchInformation=branchsInfo.CompanyInfo;
            if (!branchInformation.equals("")) {
                canvasHeight=printInfoText(canvas,branchInformation,canvasHeight,widthPage,left,isCenter);
            }
        } catch (Exception ex) {
            Global.addError("Acc908", ex);
        }
        return canvasHeight;
    }

    /**
     * Prints multi-line text one row per line and returns the new position; alignment follows the
     * same rule as the company name, centred or by column side.
     */
    public int printInfoText(Canvas canvas, String Information, int canvasHeight,int widthPage, int left, boolean isCenter){
        while (Information.indexOf("\n") >= 0) {
            int posIndex = Information.indexOf("\n");
            String line = Information.substring(0, posIndex);
            Information = Information.substring(posIndex + 1, Information.length());
            // Empty lines are skipped and use no row, so "A\n\nB" takes two rows, not three.
            if (!line.equals("")) {
                Rect rect = new Rect(left, canvasHeight, left + widthPage, canvasHeight + pageRowHeight);
                if (isCenter)
                    rectTextCenter(canvas, rect, line, false);
                else if (left == 0)
                    rectTextLeft(canvas, rect, line, false);
                else
                    rectTextRight(canvas, rect, line, false);
                canvasHeight += pageRowHeight;
            }
        }
        // The part after the last newline, or the whole text if there is none, is printed as the
        // final row when non-empty.
        if (!Information.equals("")) {
            Rect rect = new Rect(left, canvasHeight, left + widthPage, canvasHeight + pageRowHeight);
            if (isCenter)
                rectTextCenter(canvas, rect, Information, false);
            else if (left == 0)
                rectTextLeft(canvas, rect, Information, false);
            else
                rectTextRight(canvas, rect, Information, false);
            canvasHeight += pageRowHeight;
        }
        return canvasHeight;
    }


    /**
     * Turns the tall working bitmap into the output image: it either crops it to heightFirst, or
     * on A4 builds a fixed-height page with the bottom band moved to the foot of the page.
     */
    public Bitmap getPrintFinal(Bitmap b, int heightFirst, int heightWithSpace, int heightBottom) {
        if (b==null)
            return null;
        try {
            // 1634 is the 1684 px page height minus the 50 px bottom margin used below, so larger
            // content is cropped instead of padded, as is every non-A4 print.
            if (heightWithSpace>=1634||!isPrintBillA4) {
                return Bitmap.createBitmap(b, 0, 0, b.getWidth(), heightFirst);
            }
            else
            {
                // The new page is pageWidth wide, so content wider than pageWidth is cut off on
                // the right when copied.
                Bitmap bigTemp =Bitmap.createBitmap(pageWidth, 1684, Bitmap.Config.ARGB_8888);
                Canvas canvasAddSpace=new Canvas(bigTemp);
                canvasAddSpace.drawColor(Color.WHITE);
                Rect rectFirstPage=new Rect(0,0,b.getWidth(),heightBottom);
                canvasAddSpace.drawBitmap(b, rectFirstPage, rectFirstPage, null);
                // The band between heightBottom and heightWithSpace is copied to end 50 px above
                // the page bottom: with heightBottom 900 and heightWithSpace 1100 the 200 px band
                // lands at y 1434 to 1634, and the gap between stays white.
                int addHeight=heightWithSpace-heightBottom;
                Rect rect=new Rect(0,bigTemp.getHeight()-(addHeight+50),b.getWidth(),bigTemp.getHeight()-50);
                canvasAddSpace.drawBitmap(b,new Rect(0,heightBottom,canvasAddSpace.getWidth(),heightWithSpace),rect,null);
                return bigTemp;
            }
        } catch (Exception ex) {
            Global.addError("Acc909", ex);
        }
        // After a reported error the uncropped source bitmap is returned rather than null.
        return b;
    }
}
