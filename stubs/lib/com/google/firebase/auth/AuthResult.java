// Stand-in for firebase-auth (com.google.firebase.auth), which no registry serves: the result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();

    AdditionalUserInfo getAdditionalUserInfo();
}
