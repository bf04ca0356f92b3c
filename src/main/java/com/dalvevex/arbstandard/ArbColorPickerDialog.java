/*
 * Builds, in onCreate, a vertical layout: a strip of the starting colour above rows of clickable
 * swatches taken from getPalette. makeSwatch draws each swatch. A swatch whose colour equals the
 * starting colour gets a thick black border. Touching a swatch passes its colour to the listener
 * and then closes the dialog. All sizes are given in dp and turned into pixels through the screen
 * density.
 */
package com.dalvevex.arbstandard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A colour picker: a palette of swatches (hues by lightness, then greys) under a strip of the
 * current colour. Touching a swatch hands its colour to the listener and closes the dialog.
 */
public class ArbColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    private static final int hueCount = 10;
    private static final int shadeCount = 6;

    private final int initialColor;
    private final OnColorSelectedListener listener;

    public ArbColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.initialColor = initialColor;
        this.listener = listener;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 28 dp is 77 px.
     */
    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private View makeSwatch(final int color, boolean isSelected) {
        View swatch = new View(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // The border marks the starting colour: 3 dp black when it matches, else 1 dp grey.
        shape.setStroke(isSelected ? dp(3) : dp(1), isSelected ? Color.BLACK : Color.GRAY);
        swatch.setBackground(shape);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(28), dp(28));
        params.setMargins(dp(2), dp(2), dp(2), dp(2));
        swatch.setLayoutParams(params);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still closes.
                if (listener != null)
                    listener.colorSelected(color);
                dismiss();
            }
        });
        return swatch;
    }

    // The palette: row per lightness, column per hue, and a last row of greys.
    private static int[][] getPalette() {
        int[][] palette = new int[shadeCount + 1][hueCount];
        for (int s = 0; s < shadeCount; s++) {
            for (int h = 0; h < hueCount; h++) {
                // Row s darkens by 0.13 per step, so row 0 has value 1 and row 5 has value 0.35.
                // Only row 0 has saturation 0.35, which gives pale tints. Hue h sits at h * 36
                // degrees, so the ten columns go once round the colour wheel.
                float value = 1f - s * 0.13f;
                float saturation = s == 0 ? 0.35f : 1f;
                palette[s][h] = Color.HSVToColor(new float[]{h * 360f / hueCount, saturation, value});
            }
        }
        for (int h = 0; h < hueCount; h++) {
            // Greys fall from white to black across the columns: h = 1 gives 255 - 255 / 9 = 255 -
            // 28 = 227, and h = 9 gives 0.
            int grey = 255 - h * 255 / (hueCount - 1);
            palette[shadeCount][h] = Color.rgb(grey, grey, grey);
        }
        return palette;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(8), dp(8), dp(8), dp(8));

        View current = new View(getContext());
        current.setBackgroundColor(initialColor);
        current.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(24)));
        layout.addView(current);

        for (int[] rowColors : getPalette()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int color : rowColors)
                row.addView(makeSwatch(color, color == initialColor));
            layout.addView(row);
        }
        setContentView(layout);
    }
}
