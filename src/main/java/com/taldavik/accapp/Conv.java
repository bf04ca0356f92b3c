/*
 * Turns Java values into SQL literal text for queries built by concatenation. GUIDs and dates are
 * wrapped in single quotes with inner quotes doubled; strings become N-prefixed literals with
 * quotes blanked; ints and booleans become bare numbers, with true as 1 and false as 0. A null
 * GUID falls back to a fixed default, and a null string or date to empty text.
 */
package com.taldavik.accapp;

public class Conv {
    public static String quotedGuid(String guid){
        if(guid == null){
            guid = "00000000-0000-0000-0000-000000000000";
        }
        // A length other than 36 is only logged through Global.addMes; the value is still quoted
        // and returned.
        if(guid.length() != 36){
            Global.addMes("/////////////////quotedGuid: " + guid);
        }
        return "'"+escapeQuotes(guid)+"'";
    }
    public static String quotedInt32(int intStr){
        return Integer.toString(intStr);
    }
    public static String quotedStr(String textStr){
        if(textStr == null){
            textStr = "";
        }
        // single quotes are blanked out so they cannot end the SQL literal
        textStr = textStr.replace("'"," ");
        return "N'"+textStr+"'";
    }
    public static String quotedDate(String dateStr){
        if(dateStr == null){
            dateStr = "";
        }
        return "'"+escapeQuotes(dateStr)+"'";
    }
    public static String quotedGuidGroup(String guid){
        if(guid == null){
            guid = "00000000-0000-0000-0000-000000000000";
        }
        return "'"+escapeQuotes(guid)+"'";
    }
    private static String escapeQuotes(String value){
        return value.replace("'", "''");
    }
    public static String quotedBool(boolean bool){
        if(bool){
            return "1";
        }else{
            return "0";
        }
    }
}
