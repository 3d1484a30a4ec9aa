// Stand-in for firebase-auth (com.google.firebase.auth), which no registry serves: an outside sign-in provider
// (such as "apple.com"); the parameters for its page are taken and not used, as there is no page here.
package com.google.firebase.auth;

public class OAuthProvider {
    private final String providerId;

    OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public String getProviderId() {
        return providerId;
    }

    public static class Builder {
        private final String providerId;

        Builder(String providerId) {
            this.providerId = providerId;
        }

        public Builder addCustomParameter(String name, String value) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
