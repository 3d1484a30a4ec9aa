/*
 * Contributes no Firebase components, because getComponents returns an empty Kotlin list, so
 * loading this registrar has no effect on the component runtime.
 */
package com.google.firebase.ml.modeldownloader.ktx;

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
