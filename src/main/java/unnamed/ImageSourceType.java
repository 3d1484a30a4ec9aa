/*
 * Three image source kinds; getEntries returns a fresh array in declaration order.
 */
package unnamed;

public enum ImageSourceType {
    SOURCE,
    TRANSFORMED,
    NONE;

    public static ImageSourceType[] getEntries() {
        return new ImageSourceType[]{SOURCE, TRANSFORMED, NONE};
    }
}
