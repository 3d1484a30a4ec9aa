/*
 * Passes a File's name, a '.' character and an empty string to StringsKt.D0 and returns the
 * result. The file must be non-null.
 */
package unnamed;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public class FileNames extends FileBase {
    public static String getNameWithoutExtension(File file) {
        Intrinsics.checkNotNullParameter(file, "<this>");
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return StringsKt.D0(name, '.', "");
    }
}
