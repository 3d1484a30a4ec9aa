// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: an access token.
package com.linecorp.linesdk;

import java.io.Serializable;

public class LineAccessToken implements Serializable {
    private final String tokenString;

    public LineAccessToken(String tokenString, long expiresInMillis, long issuedClientTimeMillis) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
