/*
 * Joins Encoder and Disposable under one generic type without adding members.
 */
package unnamed;

public interface Options <T> extends Encoder<T>, Disposable {

}
