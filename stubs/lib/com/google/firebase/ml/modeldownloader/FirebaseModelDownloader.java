// Stand-in for firebase-ml-modeldownloader (com.google.firebase.ml.modeldownloader), which no registry serves:
// fetches a hosted model by name. There is no model host here, and the model the app ships (an asset for
// TensorFlow Lite's native detector) can't be had or run on this host either: a request stays pending, as a
// download that does not finish, so no caller builds a detector from it.
package com.google.firebase.ml.modeldownloader;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseModelDownloader {
    private static final FirebaseModelDownloader INSTANCE = new FirebaseModelDownloader();

    public static FirebaseModelDownloader getInstance() {
        return INSTANCE;
    }

    public Task<CustomModel> getModel(String modelName, DownloadType downloadType,
            CustomModelDownloadConditions conditions) {
        return new TaskCompletionSource<CustomModel>().getTask();
    }
}
