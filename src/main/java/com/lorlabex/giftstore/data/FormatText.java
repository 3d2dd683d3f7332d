/*
 * Holds a text template parsed from JSON with positional arguments and a color. It renders the
 * template as a Spannable by handing targets {0}, {1} and so on, with the argument values, to
 * StrUtil.format.
 */
package com.lorlabex.giftstore.data;

import android.text.Spannable;
import android.text.SpannableString;

import com.lorlabex.tools.StrUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormatText {
    private String content;
    private String[] param;
    private int param_num;
    private String color;

    public String getContent() {
        return content;
    }

    public String[] getParam() {
        return param;
    }

    public int getParam_num() {
        return param_num;
    }

    public String getColor() {
        return color;
    }

    /**
     * With param_num 0 or less the content is returned unformatted. With param_num 2 the targets
     * are "{0}" and "{1}", paired with param in order. The target count follows param_num, not the
     * length of param.
     */
    public Spannable toSpannable(){

        Spannable span = new SpannableString(content);
        if (param_num > 0){
            String[] targets = new String[param_num];
            for (int i = 0; i < param_num; i++){
                targets[i] = "{"+i+"}";
            }

            span = StrUtil.format(content, color, targets, param);
        }

        return span;
    }

    /**
     * Any exception inside, including one from a null obj, yields null instead of a partial
     * FormatText.
     */
    public static FormatText parseObject(JSONObject obj){
        try {
            FormatText text = new FormatText();
            text.content = obj.optString("content");

            JSONArray array = obj.optJSONArray("param");
            // param stays null when the array is missing or empty, while param_num is read
            // separately and may still be positive.
            if (array != null && array.length() != 0) {
                String[] strings = new String[array.length()];
                for (int i= 0; i< array.length(); i++){
                    strings[i] = array.getString(i);
                }
                text.param = strings;
            }

            text.param_num = obj.optInt("param_num");
            text.color = obj.optString("color");
            return text;
        }catch (Exception e){
            return null;
        }
    }


}
