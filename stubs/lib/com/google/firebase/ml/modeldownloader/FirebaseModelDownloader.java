// Stand-in for firebase-ml-modeldownloader (com.google.firebase.ml.modeldownloader), which no registry serves:
// fetches a hosted model by name. There is no model host here and no model is kept on the device, so every
// request fails and callers use the model they ship.
package com.google.firebase.ml.modeldownloader;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseModelDownloader {
    private static final FirebaseModelDownloader INSTANCE = new FirebaseModelDownloader();

    public static FirebaseModelDownloader getInstance() {
        return INSTANCE;
    }

    public Task<CustomModel> getModel(String modelName, DownloadType downloadType,
            CustomModelDownloadConditions conditions) {
        return Tasks.forException(new FirebaseException("No model named " + modelName + " can be downloaded"));
    }
}
