// Stand-in for firebase-auth (com.google.firebase.auth), which no registry serves: an outside sign-in provider
// (such as "apple.com") and the parameters its page gets.
package com.google.firebase.auth;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OAuthProvider {
    private final String providerId;
    private final Map<String, String> customParameters;

    OAuthProvider(String providerId, Map<String, String> customParameters) {
        this.providerId = providerId;
        this.customParameters = Collections.unmodifiableMap(new HashMap<>(customParameters));
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public String getProviderId() {
        return providerId;
    }

    public Map<String, String> getCustomParameters() {
        return customParameters;
    }

    public static class Builder {
        private final String providerId;
        private final Map<String, String> customParameters = new HashMap<>();

        Builder(String providerId) {
            this.providerId = providerId;
        }

        public Builder addCustomParameter(String name, String value) {
            customParameters.put(name, value);
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId, customParameters);
        }
    }
}
