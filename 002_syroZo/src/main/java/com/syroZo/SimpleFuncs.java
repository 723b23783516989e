/*
 * Static scalar functions for query expressions, overloaded on Integer, Float, String and Date so
 * that the argument types select the variant. Most return null when a needed argument is null,
 * while nvl returns its default instead. String conversions wrap parse failures in an Exception
 * whose text is a messages entry followed by the bad input. round(String) reuses to_float, so it
 * fails the same way.
 */
package com.syroZo;

import com.syroZo.utils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimpleFuncs {

    public static Integer abs(Integer value) {
        return value == null ? null : new Integer(Math.abs(value.intValue()));
    }

    public static Float abs(Float value) {
        return value == null ? null : new Float(Math.abs(value.floatValue()));
    }

    /**
     * The argument is widened to double for Math.tan and the result narrowed back to float, so
     * precision is that of Float.
     */
    public static Float tan(Integer value) {
        return value == null ? null : new Float(Math.tan(value.doubleValue()));
    }

    public static Float tan(Float value) {
        return value == null ? null : new Float(Math.tan(value.floatValue()));
    }

    public static Float cos(Integer value) {
        return value == null ? null : new Float(Math.cos(value.doubleValue()));
    }

    public static Float cos(Float value) {
        return value == null ? null : new Float(Math.cos(value.floatValue()));
    }

    public static Float sin(Integer value) {
        return value == null ? null : new Float(Math.sin(value.doubleValue()));
    }

    public static Float sin(Float value) {
        return value == null ? null : new Float(Math.sin(value.floatValue()));
    }

    /**
     * Math.round(float) rounds half up: 2.5 gives 3 and -2.5 gives -2.
     */
    public static Integer round(Float value) {
        return value == null ? null : new Integer(Math.round(value.floatValue()));
    }

    /**
     * Parses through to_float first, so "2.5" gives 3 and unparseable text throws to_float's
     * exception.
     */
    public static Integer round(String value) throws Exception {
        return value == null ? null : new Integer(Math.round(to_float(value).floatValue()));
    }

    public static Integer round(Integer value) {
        return value == null ? null : value;
    }

    public static Date current_date() {
        return new Date();
    }

    public static Integer to_int(Integer value) {
        return value == null ? null : value;
    }

    /**
     * intValue truncates toward zero, so -2.7 gives -2.
     */
    public static Integer to_int(Float value) {
        return value == null ? null : new Integer(value.intValue());
    }

    /**
     * The text is parsed as a Float and then truncated, so "3.9" gives 3 and "1e2" gives 100.
     */
    public static Integer to_int(String value) throws Exception {
        if (value == null)
            return null;

        try {
            return new Integer(new Float(value).intValue());
        } catch (Exception e) {
            throw new Exception(messages[2] + value);
        }
    }

    public static Float to_float(Integer value) {
        return value == null ? null : new Float(value.floatValue());
    }

    public static Float to_float(Float value) {
        return value == null ? null : value;
    }

    public static Float to_float(String value) throws Exception {
        if (value == null)
            return null;

        try {
            return new Float(value);
        } catch (Exception e) {
            throw new Exception(messages[2] + value);
        }
    }

    public static String to_string(Float value) {
        return value == null ? null : value.toString();
    }

    public static String to_string(Integer value) {
        return value == null ? null : value.toString();
    }

    public static String to_string(Date value) {
        return value == null ? null : value.toString();
    }

    /**
     * A new SimpleDateFormat is built on each call with the default locale. An invalid pattern
     * throws IllegalArgumentException, which is not wrapped.
     */
    public static String to_string(Date value, String fmt) {
        return (value == null || fmt == null) ? null : new SimpleDateFormat(fmt).format(value);
    }

    public static String to_string(Date value, String fmt, String lang) {
        return (value == null || fmt == null) ? null : new SimpleDateFormat(fmt, new Locale(lang)).format(value);
    }

    public static String to_string(String value) {
        return value;
    }

    public static String to_char(Float value) {
        return value == null ? null : value.toString();
    }

    public static String to_char(Integer value) {
        return value == null ? null : value.toString();
    }

    public static String to_char(Date value) {
        return value == null ? null : value.toString();
    }

    public static String to_char(Date value, String fmt) {
        return (value == null || fmt == null) ? null : new SimpleDateFormat(fmt).format(value);
    }

    /**
     * Catch-all overload: Java picks the typed overloads above when the static type matches, and
     * this one for any other type.
     */
    public static String to_string(Object value) {
        return value == null ? null : value.toString();
    }

    public static Date to_date(String date, String fmt) throws Exception {
        if (date == null || fmt == null)
            return null;

        DateFormat format;

        // Only building the formatter is wrapped. A date that does not match the pattern makes
        // parse throw ParseException unchanged.
        try {
            format = new SimpleDateFormat(fmt);
        } catch (Exception e) {
            throw new Exception(messages[1] + date + messages[0] + fmt);
        }

        return format.parse(date);
    }

    public static Date to_date(String date, String fmt, String lang) throws Exception {
        if (date == null || fmt == null)
            return null;

        DateFormat format;

        // A null lang makes the Locale constructor throw inside this try, so it is reported the
        // same way as a bad pattern.
        try {
            format = new SimpleDateFormat(fmt, new Locale(lang));
        } catch (Exception e) {
            throw new Exception(messages[1] + date + messages[0] + fmt);
        }

        return format.parse(date);
    }

    public static Integer nvl(Integer value, Integer defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static Float nvl(Float value, Float defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static String nvl(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static Date nvl(Date value, Date defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static Object nvl(Object value, Object defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static Object nvl(Object value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static Integer sgn(Integer value) {
        if (value == null)
            return null;

        if (value.intValue() > 0)
            return new Integer(1);
        else if (value.intValue() < 0)
            return new Integer(-1);
        else
            return new Integer(0);
    }

    public static Integer sgn(Float value) {
        if (value == null)
            return null;

        // For NaN both tests fail and the result is 0; -0.0 also gives 0.
        if (value.floatValue() > 0)
            return new Integer(1);
        else if (value.floatValue() < 0)
            return new Integer(-1);
        else
            return new Integer(0);
    }

    public static String upper(String value) {
        return value == null ? null : value.toUpperCase();
    }

    public static String lower(String value) {
        return value == null ? null : value.toLowerCase();
    }

    public static Integer length(String value) {
        return value == null ? null : new Integer(value.length());
    }

    public static String replace_string(String target, String sub, String replace_string) {
        return (target == null || sub == null || replace_string == null) ? null : StringUtils.replaceSubString(target, sub, replace_string);
    }

    /**
     * Indexes are begin-inclusive and end-exclusive, so ("hello", 1, 3) gives "el". Out-of-range
     * indexes throw StringIndexOutOfBoundsException.
     */
    public static String sub_string(String target, Integer begin_index, Integer last_index) {
        return (target == null || begin_index == null || last_index == null) ? null : target.substring(begin_index.intValue(), last_index.intValue());
    }

    public static String sub_string(String target, Integer begin_index) {
        return (target == null || begin_index == null) ? null : target.substring(begin_index.intValue());
    }

    public static String trim(String string) {
        return string == null ? null : string.trim();
    }

    /**
     * Returns null when maxSize is at most maxLength (15) and returns value unchanged otherwise. A
     * null maxSize throws NullPointerException.
     */
    public static Object shell(Object value, Integer maxSize) {
        if (maxSize.intValue() <= maxLength)
            return null;

        return value;
    }

    /**
     * Returns value when it has at most maxLength characters and otherwise throws with
     * messages[3]; a 16-character string throws.
     */
    public static String swap(String value) throws Exception {
        if (value.length() <= maxLength)
            return value;

        throw new Exception(messages[3]);
    }

    /**
     * Length limit shared by shell and swap.
     */
    private static int maxLength = 15;
    private static int maxDigits = 15;

    /**
     * Uses the same per-position XOR scheme with this class's own five keys.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 73;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    private static String[] messages = {decode(""),
            decode(""),
            decode(""),
            decode("")};
}
