/*
 * Registers no Firebase components: getComponents returns an empty Kotlin list, so component
 * discovery adds nothing through this registrar.
 */
package com.google.firebase.ml.modeldownloader;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class FirebaseMlModelDownloaderKtxRegistrar implements ComponentRegistrar {
  @Override
  public List<Component<?>> getComponents() {
    return CollectionsKt.emptyList();
  }
}
