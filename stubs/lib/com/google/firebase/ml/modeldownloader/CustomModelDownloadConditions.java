// Stand-in for firebase-ml-modeldownloader (com.google.firebase.ml.modeldownloader), which no registry serves:
// the conditions a model download waits for.
package com.google.firebase.ml.modeldownloader;

public class CustomModelDownloadConditions {
    private final boolean requireWifi;

    CustomModelDownloadConditions(boolean requireWifi) {
        this.requireWifi = requireWifi;
    }

    public static class Builder {
        private boolean requireWifi;

        public Builder requireWifi() {
            requireWifi = true;
            return this;
        }

        public CustomModelDownloadConditions build() {
            return new CustomModelDownloadConditions(requireWifi);
        }
    }
}
