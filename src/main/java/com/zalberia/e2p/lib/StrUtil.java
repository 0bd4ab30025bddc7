/*
 * Static string helpers: HTML attribute escaping, suffix-based plurals, conversion between
 * delimited name/value strings and maps, linear array lookup, truncation, numeric checks and an
 * exception report. The report lists the cause chain followed by the stack trace, which can be
 * trimmed to frames from chosen package prefixes. The helpers share no mutable state; the two
 * constant tables serve only dumpExceptionToString.
 */
package com.zalberia.e2p.lib;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class StrUtil {

    /**
     * The prefix printStackTrace puts before each frame line; it separates frames from message and
     * "Caused by" lines.
     */
    private static final String AT_STARTS_WITH = "\tat ";

    public static final boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Escapes the five characters that can end or break out of a quoted attribute; null and ""
     * give "". Example: a"b&c becomes a&quot;b&amp;c.
     */
    public static final String escapeHtmlAttribute(String str) {
        if (isEmpty(str)) {
            return "";
        }

        // Sixteen extra characters leave room for a few entities before the builder must grow.
        StringBuilder sb = new StringBuilder(str.length() + 16);

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '\"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Applies suffix rules only and is case-sensitive: "box" becomes "boxes", "city" becomes
     * "cities", "" becomes "s", and null throws.
     */
    public static final String pluralize(String s) {
        if (s.endsWith("s") || s.endsWith("x")) {
            return s + "es";
        } else if (s.endsWith("y")) {
            return s.substring(0, s.length() - 1) + "ies";
        } else {
            return s + "s";
        }
    }

    /// "at" entries containing any of these strings are kept when an abbreviated stack trace is requested
    private static final String[] AT_ABBREVIATED = new String[] { "com.goprint.", "com.ivertex.", "org.mozilla.javascript.gen." };

    /**
     *
     * @param nameValuePairs
     * @param nameValueDelimiter
     * @param pairDelimiter
     * @return properties (empty map if input is empty string or null)
     */
    public static Map<String, String> convertNameValuePairStringToMap(String nameValuePairs,
            char nameValueDelimiter, char pairDelimiter) {

        // Each early or failure return hands back a new empty map.
        Map<String, String> defaultValue = new HashMap<String, String>();

        if (nameValuePairs == null || nameValuePairs.length() == 0) {
            return defaultValue;
        }

        Map<String, String> props = new HashMap<String, String>();

        try {
            // Pattern.quote makes any char, even a regex metacharacter such as '|' or '.', a
            // literal delimiter.
            for (String pair : nameValuePairs.split(Pattern.quote(Character.toString(pairDelimiter)))) {
                // Empty pieces, such as those from ";;" or a leading delimiter, are skipped.
                if (pair.length() > 0) {
                    // The limit of 2 splits at the first delimiter only, so with '=' and ';' the
                    // input "a=b=c;d" gives a="b=c" and d="". A duplicate name keeps its last
                    // value.
                    String[] nameValue = pair.split(Pattern.quote(Character.toString(nameValueDelimiter)), 2);
                    if (nameValue.length == 1) {
                        //The name = value pair has no value
                        props.put(nameValue[0], "");
                    } else {
                        //The name = value pair has both name & value
                        props.put(nameValue[0], nameValue[1]);
                    }
                }
            }
            return props;
        } catch (Exception e) {
            // error parsing list of propertyNamesAndValues, so just return
            // default value inputs
            return defaultValue;
        }
    }

    /**
     * Uses no escaping, so a key or value containing either delimiter does not parse back to the
     * same map. Pairs follow the map's iteration order, and a null value is written as "null".
     */
    public static String convertMapToNameValuePairString(Map<String, String> properties,
                                                    char nameValueDelimiter,
                                                    char pairDelimiter) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String val = entry.getValue();
            if (sb.length() > 0) {
                sb.append(pairDelimiter);
            }
            sb.append(entry.getKey()).append(nameValueDelimiter).append(val);
        }
        return sb.toString();
    }

    /**
     * Exact, case-sensitive comparison; an empty array gives false.
     */
    public static boolean arrayContains(String[] array, String value) {
        for (String item : array) {
            if (value.compareTo(item) == 0) {
                return true;
            }
        }
        return false;
    }

    public static String dumpExceptionToString(Throwable exception, final boolean abbreviated) {
        // get full stack trace
        StringWriter sw = new StringWriter();
        // printStackTrace writes each line through println(Object), so this override sees every
        // line. When abbreviated is set, frame lines containing none of the listed prefixes are
        // dropped, while message and "Caused by" lines are kept.
        PrintWriter pw = new PrintWriter(sw) {
            @Override
            public void println(Object o) {
                String x = String.valueOf(o);
                if (abbreviated && x.startsWith(AT_STARTS_WITH)) {
                    boolean includeInAbbreviatedListing = false;
                    for (String prefix : AT_ABBREVIATED) {
                        if (x.contains(prefix)) {
                            includeInAbbreviatedListing = true;
                            break;
                        }
                    }
                    if (!includeInAbbreviatedListing) {
                        return;
                    }
                }
                super.println(x);
            }
        };
        // Closing the writer afterwards does not discard the text already held by the
        // StringWriter.
        exception.printStackTrace(pw);
        pw.close();
        String stackTrace = sw.getBuffer().toString();

        // loop through error chain to print out details
        StringBuilder errorChain = new StringBuilder();
        errorChain.append("EXCEPTION CHAIN:\n");
        // Walks the cause chain from the outermost exception, numbering it (1) and its cause (2),
        // and so on. A null message is appended as "null".
        Throwable child = exception;
        int i = 1;
        while (child != null) {
            errorChain.append('(').append(Integer.toString(i)).append(") ")
                    .append(child.getClass().getName()).append('\n')
                    .append(child.getMessage()).append('\n');
            child = child.getCause(); // iterate to root cause
            i++;
        }

        // The result reads "EXCEPTION CHAIN:", the numbered list, a blank line, then "SHORT
        // TRACE:" or "FULL TRACE:" followed by the trace.
        return errorChain.toString() + "\n" + (abbreviated ? "SHORT" : "FULL")
                + " TRACE:\n" + stackTrace;
    }

    /**
     * Example: ("abcdefgh", 3, "...") gives "abc...". For ("abcde", 3, "..."), cutting would not
     * make it shorter, so "abcde" is returned unchanged. With an empty or null suffix the string
     * is simply cut to maxLength.
     */
    public static String limitLength(String string, int maxLength, String add) {
        if (string == null) {
            return null;
        }
        if (string.length() > maxLength) {
            if (isEmpty(add)) {
                return string.substring(0, maxLength);
            } else if (maxLength + add.length() < string.length()) {
                return string.substring(0, maxLength) + add;
            } else {
                return string;
            }
        } else {
            return string;
        }
    }

    /**
     *
     * @param str : the string that needs to be validated to proove a number
     * @return boolean
     */
    public static boolean isNumeric(String str) {
        try
        {
            // Accepts anything Double.parseDouble does, including "NaN", "1e5" and surrounding
            // whitespace. A null argument throws NullPointerException, which this catch does not
            // handle.
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }

        return true;
    }

}
