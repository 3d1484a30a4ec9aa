package unnamed;

/**
 * 値がnullの場合デフォルト値を返す
 */
public final class NullUtils {

    /**
     * Returns the first of the two arguments that is not {@code null}.
     * @param one one candidate object (can be {@code null})
     * @param other another candidate object (can be {@code null})
     * @return the first object that is not {@code null} or {@code null} if both are {@code null}
     * @param <T> object type
     */
    public static <T> T firstNonNull(T one, T other) {
        return one != null ? one : other;
    }

}
