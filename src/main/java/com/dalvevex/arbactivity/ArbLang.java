package com.dalvevex.arbactivity;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's texts in the chosen language. The language files (res/raw/lang_en, lang_ar, ...) are
 * UTF-8 lines `name=text`, name being the R.string resource name; `\n` in a text is a line break;
 * blank lines and lines starting with # are skipped.
 * getLang(int) answers the loaded text of a string resource (else the resource's own text);
 * getLang(String) finds an English text (else the same text in other case, e.g. "menu") and
 * answers the same entry in the loaded language.
 */
public class ArbLang {

    public enum TConvertType { None, EngToArb, EngToLat }

    public TConvertType defType = TConvertType.None;

    private final Context context;
    // name -> English text, English text -> name
    private Map<String, String> textsEng = new HashMap<>();
    private Map<String, String> namesEng = new HashMap<>();
    private Map<String, String> namesEngLower = new HashMap<>();
    // name -> text of the loaded language
    private Map<String, String> textsLang = new HashMap<>();
    // After setDefault: texts of the loaded language are turned back into English.
    private boolean isToDefault = false;
    private Map<String, String> namesLang = new HashMap<>();

    public ArbLang(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void load(int rawEng, int rawArb, int rawLatin, TConvertType type) {
        defType = type;
        isToDefault = false;
        textsEng = readFile(rawEng);
        namesEng = new HashMap<>();
        namesEngLower = new HashMap<>();
        for (Map.Entry<String, String> entry : textsEng.entrySet()) {
            if (!namesEng.containsKey(entry.getValue()))
                namesEng.put(entry.getValue(), entry.getKey());
            String lower = entry.getValue().toLowerCase();
            if (!namesEngLower.containsKey(lower))
                namesEngLower.put(lower, entry.getKey());
        }
        if (type == TConvertType.EngToArb)
            textsLang = readFile(rawArb);
        else if (type == TConvertType.EngToLat && rawLatin != 0)
            textsLang = readFile(rawLatin);
        else
            textsLang = textsEng;
    }

    // Back to the default (English): texts shown in the loaded language are turned back.
    public void setDefault() {
        namesLang = new HashMap<>();
        for (Map.Entry<String, String> entry : textsLang.entrySet()) {
            if (!namesLang.containsKey(entry.getValue()))
                namesLang.put(entry.getValue(), entry.getKey());
        }
        isToDefault = true;
        defType = TConvertType.None;
    }

    public String getLang(int id) {
        try {
            if (!isToDefault) {
                String name = context.getResources().getResourceEntryName(id);
                String text = textsLang.get(name);
                if (text != null)
                    return text;
            }
            return context.getString(id);
        } catch (Resources.NotFoundException e) {
            ArbLangGlobal.addError("ArbLang 001", e);
        }
        return "";
    }

    public String getLang(String s) {
        if (s == null)
            return "";
        String text;
        if (isToDefault) {
            String name = namesLang.get(s);
            text = name == null ? null : textsEng.get(name);
        } else {
            String name = namesEng.get(s);
            if (name == null)
                name = namesEngLower.get(s.toLowerCase());
            text = name == null ? null : textsLang.get(name);
        }
        return text == null ? s : text;
    }

    private Map<String, String> readFile(int rawID) {
        Map<String, String> texts = new LinkedHashMap<>();
        if (rawID == 0)
            return texts;
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawID);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("\uFEFF"))
                    line = line.substring(1);
                String row = line.trim();
                if (row.equals("") || row.startsWith("#"))
                    continue;
                int index = row.indexOf('=');
                if (index <= 0)
                    continue;
                String name = row.substring(0, index).trim();
                String text = row.substring(index + 1).trim().replace("\\n", "\n");
                if (!texts.containsKey(name))
                    texts.put(name, text);
            }
        } catch (Exception e) {
            ArbLangGlobal.addError("ArbLang 002", e);
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
        return texts;
    }
}
