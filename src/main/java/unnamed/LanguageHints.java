/*
 * Holds a list of hinted language strings and an enabled flag, and compares instances by both
 * fields. The Builder collects the two values and hands them straight to the constructor, which
 * rejects a null list. The constructor stores the list reference as given, so later changes to the
 * caller's list show through getHintedLanguages.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class LanguageHints {

    public final List<String> hintedLanguages;

    public final boolean enabled;

    public static class Builder {

        /**
         * Starts empty and disabled, so build() with no changes gives an empty, disabled hint set.
         */
        public List<String> languages = new ArrayList<>();

        public boolean enabled = false;

        @NonNull
        public LanguageHints build() {
            return new LanguageHints(this.languages, this.enabled);
        }
    }

    public LanguageHints(@NonNull List<String> list, boolean z) {
        Preconditions.checkNotNull(list, "Provided hinted languages can not be null");
        this.hintedLanguages = list;
        this.enabled = z;
    }

    @NonNull
    public List<String> getHintedLanguages() {
        return this.hintedLanguages;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LanguageHints)) {
            return false;
        }
        LanguageHints other = (LanguageHints) obj;
        // Equal only when the lists match element by element in order and the flags match;
        // hashCode combines the same two fields, so equal instances hash alike.
        if (!this.hintedLanguages.equals(other.getHintedLanguages()) || this.enabled != other.enabled) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.hintedLanguages, this.enabled);
    }
}
