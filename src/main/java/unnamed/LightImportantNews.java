package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable value holding a news id, a category and a non-null title. Equality, hash and string
 * form cover all three fields.
 */
public final class LightImportantNews {

    public final long id;

    public final int importantNewsCategory;

    public final String title;

    public LightImportantNews(long id, int importantNewsCategory, String title) {
        // A null title is rejected here, which lets hashCode call title.hashCode without a null
        // check.
        Intrinsics.checkNotNullParameter(title, "title");
        this.id = id;
        this.importantNewsCategory = importantNewsCategory;
        this.title = title;
    }

    public final long getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LightImportantNews)) {
            return false;
        }

        LightImportantNews that = (LightImportantNews) other;
        if (this.id != that.id) {
            return false;
        }
        if (this.importantNewsCategory != that.importantNewsCategory) {
            return false;
        }
        if (!Intrinsics.areEqual(title, that.title)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines id, then category, then title with multiplier 31. These are the same fields
        // equals compares, so equal objects get equal hashes.
        int result = Long.hashCode(id);
        result = result * 31 + Integer.hashCode(importantNewsCategory);
        result = result * 31 + title.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The string is printed under the label V3LightImportantNewsVO, not under the class name.
        return "V3LightImportantNewsVO(id=" + id + ", importantNewsCategory=" + importantNewsCategory + ", title=" + title + ")";
    }
}
