package com.dalvevex.arbdatabase;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A screen made of parts: a titled box of buttons (each calls clickPart) or of check boxes (read
 * back with getCheckBoxPart by their key).
 */
public class ArbDbPartActivity extends ArbDbStyleActivity {

    // Check boxes a row holds when the part is not vertical
    private final int checkBoxRow = 3;

    private final HashMap<String, CheckBox> checkBoxPart = new HashMap<>();

    /**
     * Forgets the check boxes of the parts and empties the parts box (layout_parts).
     */
    public void restartButtonMain() {
        try {
            checkBoxPart.clear();
            View parts = findViewById(R.id.layout_parts);
            if (parts instanceof ViewGroup)
                ((ViewGroup) parts).removeAllViews();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB450", e);
        }
    }

    /**
     * Builds the parts of the screen (the subclass adds them to layout_parts).
     */
    public void startPart() {
    }

    /**
     * A button of a part was clicked: guid is its key, name its caption.
     */
    public void clickPart(ArbDbClass.TButton obj) {
    }

    public CheckBox getCheckBoxPart(String key) {
        return checkBoxPart.get(key);
    }

    private LinearLayout getPart(String title) {
        LinearLayout part = new LinearLayout(this);
        part.setOrientation(LinearLayout.VERTICAL);
        part.setBackgroundColor(getResources().getColor(R.color.arb_db_back_part));
        part.setPadding(8, 8, 8, 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 4, 4, 4);
        part.setLayoutParams(params);

        TextView textTitle = new TextView(this);
        textTitle.setText(title);
        textTitle.setGravity(Gravity.CENTER);
        textTitle.setBackgroundColor(getResources().getColor(R.color.arb_db_back_title));
        setSizeTextView(textTitle, ArbDbSetting.typeSize);
        part.addView(textTitle, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return part;
    }

    /**
     * A part of buttons: one per non-empty key, with its caption and image. The buttons stand in
     * one scrolling line, or one under the other when isVertical.
     */
    public LinearLayout getPartMain(String title, String[] keys, String[] captions, int[] images, boolean isVertical) {
        LinearLayout part = getPart(title);
        try {
            LinearLayout line = new LinearLayout(this);
            line.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            int count = 0;
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == null || keys[i].equals(""))
                    continue;
                final ArbDbClass.TButton obj = new ArbDbClass.TButton();
                obj.guid = keys[i];
                obj.name = captions[i];
                obj.num = i;

                Button button = new Button(this);
                button.setText(captions[i]);
                button.setBackgroundResource(R.drawable.arb_db_button);
                if (images != null && i < images.length && images[i] != 0)
                    button.setCompoundDrawablesWithIntrinsicBounds(0, images[i], 0, 0);
                setSizeTextView(button, ArbDbSetting.typeSize);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickPart(obj);
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        isVertical ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(4, 4, 4, 4);
                line.addView(button, params);
                count++;
            }
            if (isVertical) {
                part.addView(line);
            } else {
                HorizontalScrollView scroll = new HorizontalScrollView(this);
                scroll.addView(line);
                part.addView(scroll);
            }
            if (count == 0)
                part.setVisibility(View.GONE);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB451", e);
        }
        return part;
    }

    /**
     * A part of check boxes: one per non-empty key, with its caption, kept under its key for
     * getCheckBoxPart. They stand one under the other when isVertical, else a few a row.
     */
    public LinearLayout getPartMain(String title, String[] keys, String[] captions, boolean isVertical, boolean isChecked) {
        LinearLayout part = getPart(title);
        try {
            LinearLayout line = null;
            int count = 0;
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == null || keys[i].equals(""))
                    continue;
                if (line == null || isVertical || (count % checkBoxRow) == 0) {
                    line = new LinearLayout(this);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    part.addView(line, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                CheckBox check = new CheckBox(this);
                check.setText(captions[i]);
                check.setChecked(isChecked);
                setSizeTextView(check, ArbDbSetting.typeSize);
                line.addView(check, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                checkBoxPart.put(keys[i], check);
                count++;
            }
            if (count == 0)
                part.setVisibility(View.GONE);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB452", e);
        }
        return part;
    }
}
