// Stand-in for firebase-inappmessaging (com.google.firebase.inappmessaging), which no registry serves: the
// layout kinds of an in-app message.
package com.google.firebase.inappmessaging.model;

public enum MessageType {
    UNSUPPORTED,
    MODAL,
    IMAGE_ONLY,
    BANNER,
    CARD
}
