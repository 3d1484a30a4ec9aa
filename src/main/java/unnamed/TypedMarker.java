package unnamed;

/**
 * マーカーインターフェース
 */
public interface TypedMarker<Q> {
}
