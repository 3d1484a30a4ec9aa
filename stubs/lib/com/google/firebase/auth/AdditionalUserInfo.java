// Stand-in for firebase-auth (com.google.firebase.auth), which no registry serves: what the provider told about
// the user at sign-in.
package com.google.firebase.auth;

import java.util.Map;

public interface AdditionalUserInfo {
    String getProviderId();

    Map<String, Object> getProfile();

    boolean isNewUser();
}
