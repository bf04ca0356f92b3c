/*
 * Shows the records of one SQL query as boxes in a list, where each list position is a line of
 * columnCount boxes over the flat array row. execute calls startSetting, copies every record in
 * with setRow and the loadRow hook, then calls setStartSetting. getView maps each line and column
 * back to a slot of row and draws that slot's image, code and name. A tap stores the slot in
 * indexSelect, redraws the list to move the highlight and passes the record to setCurrentRow; a
 * long tap goes to setCurrentLongRow.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbImage;

import java.io.File;

/**
 * Rows of an SQL shown as boxes, columnCount boxes a line. The SQL gives the columns by the
 * aliases of ArbDbSearchEdit (Number, Code, Name, Notes, GUID, Hold1-3, Addition1-2); the caption
 * is the column nameField, else Name. row holds the records in order, rowCountFull of them, with
 * null boxes after the last to fill the last line; rowCount is the count of lines. A tap on a box
 * sets it as the current row (OnSetRow).
 */
public class ArbDbBoxAdapter extends ArbDbAdapter {

    /**
     * The screen used for text sizes and passed to refreshSystem; when it is null, getView falls
     * back to ArbDbGlobal.activity.
     */
    public ArbDbStyleActivity act;
    /**
     * Boxes per line; a subclass may change it in startSetting, and execute raises anything below
     * 1 to 1 before dividing by it.
     */
    public int columnCount = 3;
    public int rowCountFull = 0;
    // Image of a box that has none of its own (0 or less: the card image)
    public int imageID = -1;
    // Image shown in every box instead of the image of its own GUID
    public String imageGUID = "";
    /**
     * The slot of row drawn as selected, -1 for none; execute clears it and a tap on a box sets
     * it.
     */
    public int indexSelect = -1;

    private ArbDbSQL con;
    private boolean isShowCode = true;
    private String path = "";
    private String nameField = "Name";
    private boolean isShowImage = false;

    public ArbDbBoxAdapter() {
        super();
    }

    // path: folder of the images (defPath), "" for none
    public void execute(ArbDbStyleActivity act, Dialog dlg, ArbDbSQL con, String sql, boolean isShowCode,
                        String path, String nameField, int imageID, boolean isShowImage) {
        this.act = act;
        this.dlg = dlg;
        this.con = con;
        this.isShowCode = isShowCode;
        // A null path becomes empty, which turns off loading images from files in setImage.
        this.path = path == null ? "" : path;
        this.nameField = (nameField == null || nameField.equals("")) ? "Name" : nameField;
        this.imageID = imageID;
        this.isShowImage = isShowImage;
        indexSelect = -1;

        startSetting();
        if (columnCount < 1)
            columnCount = 1;

        ArbDbCursor cursor = null;
        try {
            try {
                // Read through getConnection, so a subclass that overrides it reads from another
                // connection.
                cursor = getConnection().rawQuery(sql);
                rowCountFull = cursor.getCountRow();
                // Lines are the record count divided by columnCount, rounded up: 7 records in 3
                // columns give 7 / 3 = 2, and 2 * 3 = 6 < 7, so 3 lines.
                rowCount = rowCountFull / columnCount;
                if (rowCount * columnCount < rowCountFull)
                    rowCount++;
                // Sized to whole lines, so 3 lines of 3 give 9 slots, and slots 7 and 8 stay null;
                // getView hides those boxes.
                row = new ArbDbClass.ArRow[rowCount * columnCount];
                int r = -1;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    r++;
                    row[r] = new ArbDbClass.ArRow();
                    setRow(cursor, row[r], this.nameField);
                    row[r].color = Color.WHITE;
                    loadRow(cursor, r);
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            // On failure the error is logged with its SQL and both counts drop to 0, so getCount
            // answers 0; setStartSetting is not called.
            ArbDbGlobal.addError("DB714", e, sql);
            rowCount = 0;
            rowCountFull = 0;
            return;
        }
        setStartSetting();
        if (rowCount < 1)
            rowCount = 0;
    }

    /**
     * Copies the columns the cursor has into row; the caption comes from nameField, else from
     * Name.
     */
    static void setRow(ArbDbCursor cursor, ArbDbClass.ArRow row, String nameField) {
        // A column missing from the cursor leaves the matching field of row as it was, so the SQL
        // needs only the aliases it uses.
        int index = cursor.getColumnIndex("GUID");
        if (index >= 0)
            row.guid = cursor.getGuid(index);
        index = cursor.getColumnIndex("Number");
        if (index >= 0)
            row.number = ArbConvert.StrToInt(cursor.getStr(index));
        index = cursor.getColumnIndex("Code");
        if (index >= 0)
            row.code = cursor.getStr(index);
        index = cursor.getColumnIndex(nameField);
        if (index < 0)
            index = cursor.getColumnIndex("Name");
        if (index >= 0)
            row.name = cursor.getStr(index);
        index = cursor.getColumnIndex("Notes");
        if (index >= 0)
            row.notes1 = cursor.getStr(index);
        index = cursor.getColumnIndex("Hold1");
        if (index >= 0)
            row.hold1 = cursor.getStr(index);
        index = cursor.getColumnIndex("Hold2");
        if (index >= 0)
            row.hold2 = cursor.getStr(index);
        index = cursor.getColumnIndex("Hold3");
        if (index >= 0)
            row.hold3 = cursor.getStr(index);
        index = cursor.getColumnIndex("Addition1");
        if (index >= 0)
            row.addition1 = cursor.getStr(index);
        index = cursor.getColumnIndex("Addition2");
        if (index >= 0)
            row.addition2 = cursor.getStr(index);
        index = cursor.getColumnIndex("Date");
        if (index >= 0)
            row.date = ArbDbFormat.date(cursor.getStr(index));
        index = cursor.getColumnIndex("Time");
        if (index >= 0)
            row.time = ArbDbFormat.time(cursor.getStr(index));
    }

    // Connection the rows are read from
    public ArbDbSQL getConnection() {
        return con;
    }

    // Called for each record read, on row[r]
    public void loadRow(ArbDbCursor cur, int r) {
    }

    // Sets columnCount before the rows are read
    public void startSetting() {
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Kept in the tag of a line: the views of each box, indexed by column, so a recycled line is
     * refilled without building it again.
     */
    private class BoxView {
        LinearLayout[] box;
        ImageView[] image;
        TextView[] textCode;
        TextView[] textName;
    }

    private int dp(Context context, int value) {
        // Converts dp to pixels, rounded to the nearest: at density 1.5, 64 dp gives 96 + 0.5, cut
        // to 96, and 3 dp gives 4.5 + 0.5 = 5.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Context context = parent.getContext();
            BoxView boxView;
            // A recycled line is reused only if it carries a BoxView built for the current
            // columnCount; otherwise it would hold too few or too many boxes.
            if (convertView == null || !(convertView.getTag() instanceof BoxView)
                    || ((BoxView) convertView.getTag()).box.length != columnCount) {
                LinearLayout line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                boxView = new BoxView();
                boxView.box = new LinearLayout[columnCount];
                boxView.image = new ImageView[columnCount];
                boxView.textCode = new TextView[columnCount];
                boxView.textName = new TextView[columnCount];
                for (int c = 0; c < columnCount; c++) {
                    LinearLayout box = new LinearLayout(context);
                    box.setOrientation(LinearLayout.VERTICAL);
                    box.setGravity(Gravity.CENTER);
                    box.setPadding(dp(context, 4), dp(context, 4), dp(context, 4), dp(context, 4));
                    // Width 0 with weight 1 gives every box the same share of the line's width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(dp(context, 2), dp(context, 2), dp(context, 2), dp(context, 2));
                    line.addView(box, params);

                    ImageView image = new ImageView(context);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    box.addView(image, new LinearLayout.LayoutParams(dp(context, 64), dp(context, 64)));

                    TextView textCode = new TextView(context);
                    textCode.setGravity(Gravity.CENTER);
                    ArbDbGlobal.setSizeTextView(act, textCode);
                    box.addView(textCode);

                    TextView textName = new TextView(context);
                    textName.setGravity(Gravity.CENTER);
                    textName.setMaxLines(3);
                    ArbDbGlobal.setSizeTextView(act, textName);
                    box.addView(textName);

                    boxView.box[c] = box;
                    boxView.image[c] = image;
                    boxView.textCode[c] = textCode;
                    boxView.textName[c] = textName;
                }
                line.setTag(boxView);
                convertView = line;
            } else {
                boxView = (BoxView) convertView.getTag();
            }

            for (int c = 0; c < columnCount; c++) {
                final int index = position * columnCount + c;
                final ArbDbClass.ArRow box = (row != null && index < row.length) ? row[index] : null;
                if (box == null) {
                    // INVISIBLE keeps the box's space, so the other boxes of the last line keep
                    // their width; clearing the listeners stops a recycled box from acting on its
                    // old record.
                    boxView.box[c].setVisibility(View.INVISIBLE);
                    boxView.box[c].setOnClickListener(null);
                    boxView.box[c].setOnLongClickListener(null);
                    continue;
                }
                boxView.box[c].setVisibility(View.VISIBLE);
                // The selected slot takes the selection color; other boxes use their row color, or
                // white when that color is 0.
                if (index == indexSelect)
                    boxView.box[c].setBackgroundColor(context.getResources().getColor(R.color.arb_db_select_row));
                else
                    boxView.box[c].setBackgroundColor(box.color == 0 ? Color.WHITE : box.color);

                // The code line shows only when codes are on and the row has one; otherwise it is
                // removed from the layout.
                if (isShowCode && !box.code.equals("")) {
                    boxView.textCode[c].setVisibility(View.VISIBLE);
                    boxView.textCode[c].setText(box.code);
                } else {
                    boxView.textCode[c].setVisibility(View.GONE);
                }
                boxView.textName[c].setText(box.name);
                boxView.textCode[c].setTextColor(Color.BLACK);
                boxView.textName[c].setTextColor(Color.BLACK);

                setImage(context, boxView.image[c], box);

                // The listener captures this slot and record; notifyDataSetChanged redraws every
                // line, moving the highlight from the old selected box to this one.
                boxView.box[c].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            indexSelect = index;
                            notifyDataSetChanged();
                            setCurrentRow(box);
                        } catch (Exception e) {
                            ArbDbGlobal.addError("DB715", e);
                        }
                    }
                });
                boxView.box[c].setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long tap, so no ordinary click follows it.
                        setCurrentLongRow(box);
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB716", e);
        }
        refreshSystem(act != null ? act : ArbDbGlobal.activity);
        return convertView;
    }

    private void setImage(Context context, ImageView image, ArbDbClass.ArRow box) {
        // Without images, the image view is removed from the layout and a box holds only its code
        // and name.
        if (!isShowImage) {
            image.setVisibility(View.GONE);
            return;
        }
        image.setVisibility(View.VISIBLE);
        // A loaded bitmap is kept on the row, so a file is read once per record, while a load that
        // gave null is tried again on each draw; a non-empty imageGUID replaces every row's own
        // GUID.
        if (box.bmp == null && !path.equals(""))
            box.bmp = loadImage(context, imageGUID.equals("") ? box.guid : imageGUID);
        // Order of choice: the loaded bitmap, the row's imageID, the adapter's imageID, then the
        // card drawable; only ids above 0 count.
        if (box.bmp != null)
            image.setImageBitmap(box.bmp);
        else if (box.imageID > 0)
            image.setImageResource(box.imageID);
        else if (imageID > 0)
            image.setImageResource(imageID);
        else
            image.setImageResource(R.drawable.arb_db_image_card);
    }

    // The image saved under the GUID in the images folder of path, else the one of the assets
    private Bitmap loadImage(Context context, String guid) {
        try {
            if (guid.equals("") || guid.equals("00000000-0000-0000-0000-000000000000"))
                return null;
            // Tries the file at path + imagesPath + separator + GUID first, then an image of the
            // assets under the same GUID.
            String fileName = path + ArbDbSdcard.imagesPath + File.separator + guid;
            Bitmap bmp = ArbSdcard.loadBitmap(context, "", ArbSdcard.getDirectorySystem(context), fileName);
            if (bmp == null)
                bmp = ArbDbSdcard.loadImageAssets(context, guid);
            if (bmp == null)
                return null;
            // Kept small: the box shows it at 64dp
            int size = dp(context, 128);
            // Shrinks the image to fit a 128 dp square, keeping its shape: at density 2 the limit
            // is 256 px, and 1024 x 512 scales by min(0.25, 0.5) to 256 x 128.
            if (bmp.getWidth() > size || bmp.getHeight() > size) {
                float scale = Math.min((float) size / bmp.getWidth(), (float) size / bmp.getHeight());
                bmp = ArbImage.getResizedBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)), Math.max(1, (int) (bmp.getHeight() * scale)));
            }
            return bmp;
        } catch (Exception e) {
            // A failure is logged as DB717 and gives null, so setImage falls back to the other
            // images.
            ArbDbGlobal.addError("DB717", e);
        }
        return null;
    }
}
