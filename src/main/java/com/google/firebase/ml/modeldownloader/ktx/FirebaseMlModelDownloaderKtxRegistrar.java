package com.google.firebase.ml.modeldownloader.ktx;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

import unnamed.Component;
import unnamed.EmptyLists;

/**
 * Same as the registrar in the parent package: it returns an empty list and adds no components.
 */
public final class FirebaseMlModelDownloaderKtxRegistrar implements ComponentRegistrar {
  @Override
  public List<Component<?>> getComponents() {
    return EmptyLists.emptyList();
  }
}
