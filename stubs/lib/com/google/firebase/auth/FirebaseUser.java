// Stand-in for firebase-auth (com.google.firebase.auth), which no registry serves: a signed-in user.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
