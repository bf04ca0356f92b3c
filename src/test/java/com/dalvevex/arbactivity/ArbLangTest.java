package com.dalvevex.arbactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbInfo;
import com.taldavik.accapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language files res/raw/lang_en and lang_ar, loaded the way ArbDbGlobal.reloadLang does. */
@RunWith(RobolectricTestRunner.class)
public class ArbLangTest {

    private ArbLang load(Context context, int indexLang, ArbLang.TConvertType type) {
        ArbLang lang = new ArbLang(context);
        lang.load(ArbFile.getRawID(context, "lang_en"), ArbFile.getRawID(context, "lang_ar"),
                ArbInfo.getFileLang(context, indexLang), type);
        return lang;
    }

    @Test
    public void arabicTextsAfterTheLanguageChanges() {
        Context context = RuntimeEnvironment.getApplication();
        assertNotEquals(0, ArbFile.getRawID(context, "lang_en"));
        assertNotEquals(0, ArbFile.getRawID(context, "lang_ar"));

        ArbLang english = load(context, 0, ArbLang.TConvertType.None);
        String cancel = english.getLang(R.string.acc_cancel);
        assertFalse(cancel.isEmpty());
        assertFalse(ArbInfo.isWordArabic(cancel));

        // The user picks Arabic: the old language goes back to default, the new one is loaded.
        english.setDefault();
        ArbLang arabic = load(context, 1, ArbLang.TConvertType.EngToArb);
        String cancelArabic = arabic.getLang(R.string.acc_cancel);
        assertTrue(cancelArabic, ArbInfo.isWordArabic(cancelArabic));
        // A text already shown in English (a layout's text) turns Arabic too.
        assertTrue(ArbInfo.isWordArabic(arabic.getLang(cancel)));
        assertEquals("no such text 123", arabic.getLang("no such text 123"));

        // Back to default: the Arabic texts of a layout turn English again.
        arabic.setDefault();
        assertFalse(ArbInfo.isWordArabic(arabic.getLang(cancelArabic)));
        assertFalse(ArbInfo.isWordArabic(arabic.getLang(R.string.acc_cancel)));
    }
}
