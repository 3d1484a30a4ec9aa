// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: what a sign-in asks for.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LineAuthenticationParams implements Serializable {
    private final List<Scope> scopes;

    LineAuthenticationParams(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public static final class Builder {
        private List<Scope> scopes = new ArrayList<>();

        public Builder scopes(List<Scope> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(scopes);
        }
    }
}
