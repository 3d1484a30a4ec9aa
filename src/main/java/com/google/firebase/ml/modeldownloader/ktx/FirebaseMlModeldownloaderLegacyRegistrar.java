/*
 * Adds one library-version component that pairs the name firebase-ml-modeldownloader-ktx with
 * 25.0.1 for Firebase platform info reporting. @Keep stops code shrinking from removing the class,
 * which component discovery would otherwise fail to find.
 */
package com.google.firebase.ml.modeldownloader.ktx;

import androidx.annotation.Keep;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.util.List;

import kotlin.collections.CollectionsKt;

@Keep
public final class FirebaseMlModeldownloaderLegacyRegistrar implements ComponentRegistrar {
  @Override
  public List<Component<?>> getComponents() {
    return CollectionsKt.listOf(
        LibraryVersionComponent.create(
            "firebase-ml-modeldownloader-ktx", "25.0.1"));
  }
}
