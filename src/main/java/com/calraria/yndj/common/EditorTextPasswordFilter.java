/*
 * Input filters for EditText fields. setupFilter and stringFilter append a character filter, plus
 * a length limit for passwords, to whatever filters the field already has. Each filter call drops
 * disallowed characters from the inserted text and keeps the rest in order, so typing or pasting
 * never inserts a rejected character.
 */
package com.calraria.yndj.common;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.calraria.yndj.R;

/**
 * 输入框字符过滤, 不合规的字符在输入时直接丢掉。
 */
public class EditorTextPasswordFilter implements InputFilter {

    /** 密码: 只留可见 ASCII 字符 (字母、数字、英文符号), 空格、中文等都丢掉 */
    private static final int MODE_PASSWORD = 0;
    /** 普通文字: 只留字母 (含中文)、数字、空白和常用标点 */
    private static final int MODE_STRING = 1;

    /** MODE_STRING 下允许的标点 */
    private static final String ALLOWED_PUNCTUATION = "，。、！？；：,.!?;:-";

    /**
     * Fixed at construction, so one instance only ever filters in one mode.
     */
    private final int mode;

    private EditorTextPasswordFilter(int mode) {
        this.mode = mode;
    }

    /**
     * 密码框: 只能输入可见 ASCII 字符 (0x21~0x7E, 即不含空格和中文),
     * 最长 R.integer.pwd_max_length 个字符。
     */
    public static void setupFilter(EditText et) {
        int maxLen = et.getResources().getInteger(R.integer.pwd_max_length);
        // The character filter comes before LengthFilter in the array, so the length limit counts
        // only characters that were kept.
        addFilters(et, new EditorTextPasswordFilter(MODE_PASSWORD), new InputFilter.LengthFilter(maxLen));
    }

    /**
     * 普通文字 (姓名、备注): 只能输入字母 (含中文)、数字、空白和常用标点 (，。、！？；：,.!?;:-),
     * 其他特殊符号 (如 @#$%&amp;*&lt;&gt; 和表情) 丢掉。
     */
    public static void stringFilter(EditText et) {
        addFilters(et, new EditorTextPasswordFilter(MODE_STRING));
    }

    /** 保留输入框原有的过滤器 (如布局里的 maxLength) */
    private static void addFilters(EditText et, InputFilter... filters) {
        InputFilter[] old = et.getFilters();
        // Example: a field with one filter from its layout plus two new ones gets an array of
        // three, old filter first, so it still runs first.
        InputFilter[] all = new InputFilter[old.length + filters.length];
        System.arraycopy(old, 0, all, 0, old.length);
        System.arraycopy(filters, 0, all, old.length, filters.length);
        et.setFilters(all);
    }

    private boolean isAllowed(char c) {
        if (mode == MODE_PASSWORD) {
            return c >= 0x21 && c <= 0x7E;
        }
        // isLetterOrDigit counts Chinese characters as letters, so they pass here. An emoji
        // arrives as two surrogate chars, which are neither letters nor digits, so both halves are
        // dropped.
        return Character.isLetterOrDigit(c) || Character.isWhitespace(c)
                || ALLOWED_PUNCTUATION.indexOf(c) >= 0;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Example: pasting "ab c" into a password field drops the space, sets changed, and returns
        // "abc" in place of the input; the result is a plain String, so any spans on the source
        // are lost.
        StringBuilder sb = new StringBuilder(end - start);
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isAllowed(c)) {
                sb.append(c);
            } else {
                changed = true;
            }
        }
        // null 表示原样接受
        return changed ? sb.toString() : null;
    }
}
