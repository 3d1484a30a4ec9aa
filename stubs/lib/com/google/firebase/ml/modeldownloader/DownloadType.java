// Stand-in for firebase-ml-modeldownloader (com.google.firebase.ml.modeldownloader), which no registry serves:
// when a model is fetched.
package com.google.firebase.ml.modeldownloader;

public enum DownloadType {
    LOCAL_MODEL,
    LOCAL_MODEL_UPDATE_IN_BACKGROUND,
    LATEST_MODEL
}
