package unnamed;

import java.io.File;

public class FileNames extends FileBase {
    public static String getNameWithoutExtension(File file) {
        ya2.f(file, "<this>");
        // Only the last path segment goes on, so dots in directory names never matter.
        String name = file.getName();
        ya2.e(name, "getName(...)");
        return pj5.D0(name, '.', "");
    }
}
