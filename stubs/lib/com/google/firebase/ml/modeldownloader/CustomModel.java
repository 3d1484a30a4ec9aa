// Stand-in for firebase-ml-modeldownloader (com.google.firebase.ml.modeldownloader), which no registry serves:
// a downloaded model and its file.
package com.google.firebase.ml.modeldownloader;

import java.io.File;

public class CustomModel {
    private final String name;
    private final File file;

    public CustomModel(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }
}
