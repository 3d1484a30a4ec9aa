// Stand-in for firebase-ml-modeldownloader (com.google.firebase.ml.modeldownloader), which no registry serves:
// a downloaded model and its file.
package com.google.firebase.ml.modeldownloader;

import java.io.File;

public class CustomModel {
    private final File file;

    public CustomModel(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
