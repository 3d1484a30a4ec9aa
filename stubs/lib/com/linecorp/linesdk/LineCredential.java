// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: the credential of a signed-in user.
package com.linecorp.linesdk;

import java.io.Serializable;
import java.util.List;

public class LineCredential implements Serializable {
    private final LineAccessToken accessToken;

    /** The scopes granted with the token are not kept: nothing reads them. */
    public LineCredential(LineAccessToken accessToken, List<Scope> scopes) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
