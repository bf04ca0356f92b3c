package com.dalvevex.arbstandard;

import android.content.Context;

import java.util.Locale;

public class ArbInfo {

    // Language codes in the order of the app's language list (Const.itemsLanguage).
    private static final String[] langCodes = {"en", "ar", "fr", "tr", "ru", "de", "es", "it", "zh", "pt",
            "id", "ja", "nl", "hi", "ku", "ur"};

    // Raw id of the language file res/raw/lang_<code> of a language index, 0 when it has none.
    public static int getFileLang(Context context, int indexLang) {
        if (indexLang < 0 || indexLang >= langCodes.length)
            return 0;
        return ArbFile.getRawID(context, "lang_" + langCodes[indexLang]);
    }

    // The device runs in Arabic.
    public static boolean isAutoArabic(Context context) {
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale == null)
                locale = Locale.getDefault();
            return locale.getLanguage().equals("ar");
        } catch (Exception e) {
            ArbGlobal.addError("Arb006", e);
        }
        return false;
    }

    // The text holds an Arabic letter.
    public static boolean isWordArabic(String text) {
        if (text == null)
            return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= '\u0600' && c <= '\u06FF') || (c >= '\u0750' && c <= '\u077F')
                    || (c >= '\uFB50' && c <= '\uFDFF') || (c >= '\uFE70' && c <= '\uFEFF'))
                return true;
        }
        return false;
    }
}
