package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbGlobal;

/**
 * The message log of the app (what ArbDbGlobal.addMes / addError logged, kept by
 * ArbGlobal.keepMes), opened by a long press on a screen title. clearMes hides what was logged so
 * far.
 */
public class ArbDbProcessorActivity extends ArbDbStyleActivity {

    // Messages logged before this time (ms) are not shown
    private static long timeClear = 0;

    public static void clearMes() {
        timeClear = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arb_db_processor);
        try {
            ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.messages));
            findViewById(R.id.butClear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearMes();
                    reloadMes();
                }
            });
            findViewById(R.id.imageMenu).setOnClickListener(new close_click());
            reloadMes();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB465", e);
        }
    }

    private void reloadMes() {
        try {
            ((TextView) findViewById(R.id.textMessage)).setText(readMes());
        } catch (Exception e) {
            ArbDbGlobal.addError("DB466", e);
        }
    }

    /**
     * The lines of the app's own log, newest last, from timeClear on.
     */
    private String readMes() {
        StringBuilder mes = new StringBuilder();
        for (String line : ArbGlobal.getMes()) {
            if (getTimeLine(line) < timeClear)
                continue;
            mes.append(line).append("\n");
        }
        return mes.toString();
    }

    // A line starts with the seconds since 1970 ("1700000000.123 ..."); 0 when it does not.
    private long getTimeLine(String line) {
        try {
            String time = line.trim();
            int end = time.indexOf(' ');
            if (end > 0)
                time = time.substring(0, end);
            return (long) (Double.parseDouble(time) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
