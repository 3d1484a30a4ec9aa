// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: a permission asked for at sign-in.
package com.linecorp.linesdk;

import java.io.Serializable;

public class Scope implements Serializable {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    public Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
