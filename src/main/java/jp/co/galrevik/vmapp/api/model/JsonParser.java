/*
 * Static helpers that read typed values from a flat string-to-string map of a response, each
 * looking up one key and converting its text. The strict variants throw JSONException when the key
 * is absent or the text won't convert. The WithDefault and NonNull variants fall back to a given
 * value, to zero or to an empty string instead. Booleans travel as the integers BOOLEAN_FALSE and
 * BOOLEAN_TRUE.
 */
package jp.co.galrevik.vmapp.api.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

public class JsonParser {

    /**
     * A missing key throws JSONException, but text that isn't an integer lets
     * NumberFormatException escape unconverted. Only 0 and 1 are accepted: "1" gives true and "2"
     * throws.
     */
    public static boolean parseBoolean(String key, Map<String, String> jsonMap) throws JSONException {
        String value = jsonMap.get(key);
        if (value == null) {
            throw new JSONException("Missing json part: " + key);
        }
        int intValue = Integer.parseInt(value);
        switch (intValue) {
            case VmCommonVO.BOOLEAN_FALSE:
                return false;
            case VmCommonVO.BOOLEAN_TRUE:
                return true;
            default:
                throw new JSONException("Unknown boolean value: " + value);
        }
    }

    /**
     * Uses the device's default locale and time zone, unlike parseDate, which fixes Asia/Tokyo. A
     * missing key reaches parse as null, and the resulting NullPointerException is reported as
     * JSONException.
     */
    @Nullable
    public static Date parseNullableDateForWeeklyStepInfo(String key, Map<String, String> jsonMap) throws JSONException {

        String dateString = jsonMap.get(key);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
        try {
            return dateFormatter.parse(dateString);
        } catch (ParseException e) {
            throw new JSONException("Unexpected date time format: " + dateString);
        } catch (NullPointerException e) {
            throw new JSONException("Missing json part");
        }
    }

    /**
     * Uses the "yyyy/MM/dd" pattern in Tokyo time.
     */
    public static Date parseDate(String key, Map<String, String> jsonMap) throws JSONException {
        return parseDate(key, jsonMap, "yyyy/MM/dd");
    }

    public static Date parseDate(String key, Map<String, String> jsonMap, String pattern) throws JSONException {
        return parseDateStringWithFormat(jsonMap.get(key), pattern);
    }

    /**
     * A missing key and an empty string both give null; any other text must match the pattern or
     * JSONException is thrown.
     */
    @Nullable
    public static Date parseNullableDate(String key, Map<String, String> jsonMap, String pattern) throws JSONException {

        String dateString = jsonMap.get(key);
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }

        return parseDateStringWithFormat(dateString, pattern);
    }

    /**
     * Reads through JSONObject.getInt, which itself throws JSONException for a missing or
     * non-numeric key.
     */
    public static boolean parseBoolean(String key, JSONObject jsonObject) throws JSONException {

        int intValue = jsonObject.getInt(key);
        switch (intValue) {
            case VmCommonVO.BOOLEAN_FALSE:
                return false;
            case VmCommonVO.BOOLEAN_TRUE:
                return true;
            default:
                throw new JSONException("Unknown boolean value: " + intValue);
        }
    }

    /**
     * Inverse of parseBoolean, used when building JSON: true gives 1 and false gives 0.
     */
    public static int convertBooleanToJsonBool(boolean value) {
        if (value) {
            return VmCommonVO.BOOLEAN_TRUE;
        } else {
            return VmCommonVO.BOOLEAN_FALSE;
        }
    }

    /**
     * Never throws for bad content: a missing key, non-numeric text or any integer other than 0 or
     * 1 returns defaultValue, so "yes" and "5" both give the default.
     */
    public static boolean parseBooleanWithDefaultValue(String key, Map<String, String> jsonMap, boolean defaultValue) {

        String value = jsonMap.get(key);
        if (value == null) {
            return defaultValue;
        }

        int intValue;
        try {
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }

        switch (intValue) {
            case VmCommonVO.BOOLEAN_FALSE:
                return false;
            case VmCommonVO.BOOLEAN_TRUE:
                return true;
            default:
                return defaultValue;
        }
    }

    /**
     * A new formatter is built on each call because SimpleDateFormat is not thread-safe. Parsing
     * is lenient, so "2024/13/01" rolls over to 1 January 2025, and text after a successful match
     * is ignored.
     */
    private static Date parseDateStringWithFormat(String dateString, String dateFormat) throws JSONException {

        final DateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.JAPAN);
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
        dateFormatter.setTimeZone(timeZone);
        try {
            return dateFormatter.parse(dateString);
        } catch (ParseException e) {
            throw new JSONException("Unexpected date time format: " + dateString);
        } catch (NullPointerException e) {
            throw new JSONException("Missing json part");
        }
    }

    /**
     * The JSONException for a missing key is not a NumberFormatException, so it passes straight
     * out of the try. For example, "1e3" gives 1000.0.
     */
    public static Double parseDouble(String key, Map<String, String> jsonMap) throws JSONException {
        Double doubleValue = null;
        String str = jsonMap.get(key);

        try {
            if (str != null) {
                doubleValue = Double.parseDouble(str);
            } else {
                throw new JSONException("Missing json part: " + key);
            }
        } catch (NumberFormatException e) {
            throw new JSONException("NumberFormatException: " + key);
        }

        return doubleValue;
    }

    /**
     * Integer.decode accepts a sign, "0x" or "#" hex, and leading-zero octal: "010" gives 8 and
     * "0x1F" gives 31.
     */
    public static Integer parseInt(String key, Map<String, String> jsonMap) throws JSONException {
        Integer intValue = null;
        String str = jsonMap.get(key);

        try {
            if (str != null) {
                intValue = Integer.decode(str);
            } else {
                throw new JSONException("Missing json part: " + key);
            }
        } catch (NumberFormatException e) {
            throw new JSONException("NumberFormatException: " + key);
        }

        return intValue;
    }

    /**
     * An absent key throws, while a key mapped to null gives defaultValue; any text present must
     * still decode.
     */
    public static Integer parseIntegerWithDefaultValue(String key, Map<String, String> jsonMap, int defaultValue) throws JSONException {
        if(jsonMap.containsKey(key) == false) {
            throw new JSONException("Missing json part: " + key);
        }
                
        Integer intValue = null;
        String str = jsonMap.get(key);

        try {
            if (str != null) {
                intValue = Integer.decode(str);
            } else {
                intValue = defaultValue;
            }
        } catch (NumberFormatException e) {
            throw new JSONException("NumberFormatException: " + key);
        }

        return intValue;
    }

    /**
     * The elements are whatever Gson's untyped mapping produces, so JSON numbers arrive as Double.
     * Null or unparseable text gives defaultValue.
     */
    public static List<String> parseJsonToListWithDefaultValue(String key, Map<String, String> jsonMap, List<String> defaultValue) {

        String jsonStringValue = jsonMap.get(key);

        if (jsonStringValue == null) {
            return defaultValue;
        } else {
            try {
                Gson parser = new Gson();
                return parser.fromJson(jsonStringValue, List.class);
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * Same decode rules as parseInt, but with the long range.
     */
    public static Long parseLong(String key, Map<String, String> jsonMap) throws JSONException {
        Long longValue = null;
        String str = jsonMap.get(key);

        try {
            if (str != null) {
                longValue = Long.decode(str);
            } else {
                throw new JSONException("Missing json part: " + key);
            }
        } catch (NumberFormatException e) {
            throw new JSONException("NumberFormatException: " + key);
        }

        return longValue;
    }

    /**
     * A missing key and bad text both give 0.0, so they can't be told apart from a real zero.
     */
    public static Double parseNonNullDouble(String key, Map<String, String> jsonMap) {
        Double doubleValue = 0.0;
        String str = jsonMap.get(key);

        try {
            if (str != null) {
                doubleValue = Double.parseDouble(str);
            }
        } catch (NumberFormatException e) {
            doubleValue = 0.0;
        }

        return doubleValue;
    }

    /**
     * A missing key and undecodable text both give 0; decoding works as in parseInt.
     */
    public static Integer parseNonNullInt(String key, Map<String, String> jsonMap) {
        Integer intValue = 0;
        String str = jsonMap.get(key);

        try {
            if (str != null) {
                intValue = Integer.decode(str);
            }
        } catch (NumberFormatException e) {
            intValue = 0;
        }

        return intValue;
    }

    public static String parseNonNullString(String key, Map<String, String> jsonMap) {
        String response = jsonMap.get(key);

        if (response == null) {
            response = "";
        }

        return response;
    }

    /**
     * Unlike parseNonNullString, an absent key or a null value throws.
     */
    public static String parseString(String key, Map<String, String> jsonMap) throws JSONException {
        String response = jsonMap.get(key);

        if (response == null) {
            throw new JSONException("Missing json part: " + key);
        }

        return response;
    }

    /**
     * An absent key throws, but a key mapped to null returns defaultValue.
     */
    public static String parseStringWithDefaultValue(String key, Map<String, String> jsonMap, String defaultValue) throws JSONException {
        if(jsonMap.containsKey(key) == false) {
            throw new JSONException("Missing json part: " + key);
        }

        String response = jsonMap.get(key);

        if (response == null) {
            return defaultValue;
        }

        return response;
    }
}
