/*
 * Returns a SpannableString of the text with every match of the keyword coloured in the app's
 * primary colour.
 */
package com.jalnotia.callerid.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.jalnotia.callerid.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordUtil {
    public static SpannableString matcherSearchTitle(Context mContext,String text, String keyword){
        SpannableString ss = new SpannableString(text);

        if (keyword == null || "".equals(keyword)) return ss;
        try{
            // Plus signs are stripped before the keyword is compiled as a regular expression, so a
            // query of +123 matches 123. A pattern that fails to compile is caught below, and the
            // text comes back without highlighting.
            Pattern pattern = Pattern.compile(keyword.replaceAll("\\+",""));
            Matcher matcher = pattern.matcher(ss);

            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary));
                ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return ss;
    }

}
