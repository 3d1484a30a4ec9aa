/*
 * Value object holding hinted languages, a result limit and a flag allowing a default. It is built
 * directly or through Builder, and equality and hashing cover all three fields.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class LanguageHintOptions {
    public final List<String> languages;
    public final int maxResults;

    public final boolean allowDefault;


    /**
     * Defaults are an empty list, maxResults 1 and allowDefault false. build passes the builder's
     * own list, so options built from one builder share that list.
     */
    public static class Builder {
        public List<String> languages = new ArrayList<>();
        public int maxResults = 1;

        public boolean allowDefault = false;

        @NonNull
        public LanguageHintOptions build() {
            return new LanguageHintOptions(languages, maxResults, allowDefault);
        }
    }

    public LanguageHintOptions(@NonNull List<String> languages, int maxResults, boolean allowDefault) {
        // A null list throws here with this message. maxResults is not range-checked, so zero or
        // negative values pass through.
        Preconditions.checkNotNull(languages, "Provided hinted languages can not be null");
        // The caller's list is kept as given, so later edits to it show in getLanguages and in
        // equals.
        this.languages = languages;
        this.maxResults = maxResults;
        this.allowDefault = allowDefault;
    }

    @NonNull
    public List<String> getLanguages() {
        return this.languages;
    }

    public int getMaxResults() {
        return this.maxResults;
    }

    public final boolean isAllowDefault() {
        return this.allowDefault;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LanguageHintOptions)) {
            return false;
        }
        LanguageHintOptions languageHintOptions = (LanguageHintOptions) obj;
        if (languages.equals(languageHintOptions.getLanguages()) && 
            maxResults == languageHintOptions.maxResults) {
            return allowDefault == languageHintOptions.allowDefault;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal options hash alike.
        return Objects.hashCode(languages, Integer.valueOf(maxResults), Boolean.valueOf(allowDefault));
    }
}
