package com.jalnotia.callerid.util;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.ArrayList;

/**
 * Spells names in Latin letters, for the contact list's initial badges: Chinese characters in
 * pinyin (by the platform's ICU transliterator, from Android 10 on; before, a name stays as it is).
 */
public class HanziToPinyin {

    /** One name spelled out: the name as given (source) and in Latin letters (target). */
    public static class Token {
        public String source;
        public String target;
    }

    private static HanziToPinyin instance;
    private Object transliterator;

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
            if (Build.VERSION.SDK_INT >= 29) {
                instance.transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
        }
        return instance;
    }

    /** The name as one token; an empty name gives none. */
    public ArrayList<Token> get(String name) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (name == null || name.length() == 0) {
            return tokens;
        }
        Token token = new Token();
        token.source = name;
        token.target = transliterator == null ? name : ((Transliterator) transliterator).transliterate(name);
        tokens.add(token);
        return tokens;
    }
}
