/*
 * Key formats used here; JWK (JSON Web Key) is the only one.
 */
package unnamed;

public enum KeyFormat {
    JWK
}
