package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot-matrix LCD that scrolls text: the text is drawn into a bitmap rowCount dots high, and each
 * dot is shown lit (lightOn) or dark (lightOff). Every timeMove ms the text moves one dot (to the
 * right when isRight, for Arabic).
 */
public class ArbViewLCD extends View {

    public String text = "";
    public int timeMove = 50;
    public int rowCount = 16;
    public boolean running = false;
    public boolean isRight = false;
    public int lightOn = 0xff00ff00;
    public int lightOff = 0xff202020;

    private Bitmap textBitmap = null;
    private int offset = 0;
    private final Paint paintDot = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable mover = new Runnable() {
        @Override
        public void run() {
            if (!running)
                return;
            offset++;
            invalidate();
            postDelayed(this, Math.max(timeMove, 10));
        }
    };

    public ArbViewLCD(Context context) {
        super(context);
    }

    public ArbViewLCD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbViewLCD(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Takes the current fields (text, colours, size) and starts scrolling from the beginning.
    public void restart() {
        removeCallbacks(mover);
        textBitmap = makeTextBitmap();
        offset = 0;
        invalidate();
        if (running)
            postDelayed(mover, Math.max(timeMove, 10));
    }

    public void destroy() {
        running = false;
        removeCallbacks(mover);
        if (textBitmap != null) {
            textBitmap.recycle();
            textBitmap = null;
        }
    }

    private Bitmap makeTextBitmap() {
        if (text == null || text.equals("") || rowCount <= 0)
            return null;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(rowCount);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float scale = rowCount / (fm.descent - fm.ascent);
        paint.setTextSize(rowCount * scale);
        fm = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        Bitmap bmp = Bitmap.createBitmap(width, rowCount, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.TRANSPARENT);
        new Canvas(bmp).drawText(text, 0, -fm.ascent, paint);
        return bmp;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mover);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rowCount <= 0 || getHeight() <= 0)
            return;
        float dot = (float) getHeight() / rowCount;
        int columns = (int) Math.ceil(getWidth() / dot);
        int textWidth = textBitmap == null ? 0 : textBitmap.getWidth();
        // One full pass: the text enters on one side and leaves on the other.
        int cycle = columns + textWidth;
        int pos = cycle == 0 ? 0 : offset % cycle;
        float radius = dot * 0.4f;
        for (int c = 0; c < columns; c++) {
            // column of the text under screen column c: it enters on the right and moves left,
            // or (isRight) enters on the left and moves right
            int x = isRight ? c + textWidth - pos : c - (columns - pos);
            for (int r = 0; r < rowCount; r++) {
                boolean isOn = textBitmap != null && x >= 0 && x < textWidth
                        && Color.alpha(textBitmap.getPixel(x, r)) > 96;
                paintDot.setColor(isOn ? lightOn : lightOff);
                canvas.drawCircle(c * dot + dot / 2, r * dot + dot / 2, radius, paintDot);
            }
        }
    }
}
