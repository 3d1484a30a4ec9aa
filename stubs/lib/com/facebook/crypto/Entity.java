// Stand-in for Conceal (com.facebook.crypto): the name a cipher text is bound to. Its bytes are authenticated
// with the data, so a text encrypted for one entity does not decrypt for another.
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

public class Entity {
    private final String name;

    public Entity(String name) {
        this.name = name;
    }

    public static Entity create(String name) {
        return new Entity(name);
    }

    public byte[] getBytes() {
        return name.getBytes(StandardCharsets.UTF_16);
    }
}
