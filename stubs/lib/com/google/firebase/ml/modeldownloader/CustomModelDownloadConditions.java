// Stand-in for firebase-ml-modeldownloader (com.google.firebase.ml.modeldownloader), which no registry serves:
// the conditions a model download waits for (the app sets none).
package com.google.firebase.ml.modeldownloader;

public class CustomModelDownloadConditions {
    CustomModelDownloadConditions() {
    }

    public static class Builder {
        public CustomModelDownloadConditions build() {
            return new CustomModelDownloadConditions();
        }
    }
}
