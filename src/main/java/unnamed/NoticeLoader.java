/*
 * Fetches a JSON document through the parent task, takes the array under getArrayKey, and returns
 * one notice from it as a string, or null when parsing fails. selectNotice prefers the entry whose
 * lang matches the app's language_code_s3 string, then an English entry, then the first entry.
 */
package unnamed;

import android.text.TextUtils;

import com.zaltador.cokeon.R;

import java.util.Locale;

import jp.co.galrevik.vmapp.common.VmApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeLoader extends HttpStringFetchTask {
    @Override
    public String doInBackground(String... params) {
        Logger2.debug("Start load json file.");
        String result = super.doInBackground(params);
        try {
            JSONArray noticeList = new JSONObject(result).getJSONArray(getArrayKey());
            JSONObject block = selectNotice(noticeList);
            return block.toString();
        } catch (JSONException e) {
            Logger2.error("Error while parce JSON: " + e);
        } catch (NullPointerException e) {
            // Both parse errors and null pointers end in the null return below.
            Logger2.error("NullPointerException occurred: " + e);
        }
        return null;
    }

    /**
     * Public and overridable, so a subclass can read a differently named array.
     */
    public String getArrayKey() {
        return "notice";
    }

    public final JSONObject selectNotice(JSONArray noticeList) throws JSONException {
        JSONObject selectedNotice = null;
        JSONObject english = null;

        // Rejecting an empty list guarantees that the fallback to index 0 below has an element to
        // return.
        if (noticeList == null || noticeList.length() == 0) {
            throw new JSONException("Empty notice list");
        }
        for (int i = 0; i < noticeList.length(); i++) {
            JSONObject notice = noticeList.getJSONObject(i);
            // Every entry up to the match must carry a non-empty lang, otherwise the whole
            // selection fails; entries after a match are never checked.
            if (!notice.has("lang")) {
                throw new JSONException("No lang field!");
            }
            String language = notice.getString("lang");
            // A JSON null lang is rejected here through isNull, alongside an empty string.
            if (notice.isNull("lang") || TextUtils.isEmpty(language)) {
                throw new JSONException("Empty lang field!");
            }
            // The first default-language match wins and stops the loop; for example, with entries
            // ja, en, ja and default ja, the first entry is returned.
            if (isDefaultLanguage(language)) {
                Logger2.debug("Get available block for language: " + language);
                selectedNotice = notice;
                break;
            }
            // Later English entries overwrite earlier ones, so the last English entry seen before
            // any match is the one kept.
            if (isEnglishLanguage(language)) {
                english = notice; // select English later
            }
        }

        if (selectedNotice != null) {
            return selectedNotice;
        } else if (english != null) {
            return english;
        } else {
            return noticeList.getJSONObject(0); // select first available
        }
    }

    public final boolean isDefaultLanguage(String language) {
        String defaultLanguage = VmApp.getAppContext().getString(R.string.language_code_s3);
        // Both sides are upper-cased, so "EN" matches "en".
        return defaultLanguage.toUpperCase().equals(language.toUpperCase());
    }

    public final boolean isEnglishLanguage(String language) {
        Locale english = new Locale("en");
        // Locale lower-cases the code, so "EN" counts as English, but a whole tag such as "en-US"
        // becomes a different language string and does not match.
        Locale locale = new Locale(language);
        return english.getLanguage().equals(locale.getLanguage());
    }
}
