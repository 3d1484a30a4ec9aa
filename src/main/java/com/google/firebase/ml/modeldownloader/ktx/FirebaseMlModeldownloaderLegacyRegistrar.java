package com.google.firebase.ml.modeldownloader.ktx;

import androidx.annotation.Keep;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

import unnamed.Component;
import unnamed.ComponentFactory;
import unnamed.Lists;

@Keep
public final class FirebaseMlModeldownloaderLegacyRegistrar implements ComponentRegistrar {
  @Override
  public List<Component<?>> getComponents() {
    // Registers only a library name and version string component, with no services.
    return Lists.listOf(
        ComponentFactory.simpleComponent(
            "firebase-ml-modeldownloader-ktx", "25.0.1"));
  }
}
