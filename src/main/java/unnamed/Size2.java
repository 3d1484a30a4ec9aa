package unnamed;

/**
 * A width and height pair whose values can be adjusted after creation.
 */
public class Size2 {
    public float width;
    public float height;

    public Size2(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Defaults to 1 by 1, not 0 by 0.
     */
    public Size2() {
        this(1, 1);
    }

    /**
     * Compares the specified float values with the width and height values
     * of this object.
     *
     * @param width the width to be compared to this object's width.
     * @param height the height to be compared to this object's height.
     * @return {@code true} if the width and height are the same as the
     * values of this object's width and height.
     */
    public boolean sameAs(float width, float height) {
        // Exact float comparison: NaN never matches, and 0.0 equals -0.0.
        return (this.width == width && this.height == height);
    }

    /**
     * Returns the width of the object.
     *
     * @return the width of the object
     */
    public float getWidth() {
        return width;
    }

    /**
     * Returns the height of the object.
     *
     * @return the height of the object
     */
    public float getHeight() {
        return height;
    }

    /**
     * Sets the size of this object to the specified size.
     *
     * @param width the new width
     * @param height the new height
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString()
    {
        // Uses Float formatting, for example "2.0x3.5".
        return getWidth() + "x" + getHeight();
    }
}
