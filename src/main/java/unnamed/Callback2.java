/*
 * Receives a Call2's outcome: a Reply on response, or failure, which carries no details.
 */
package unnamed;

public interface Callback2<T> {
    void onResponse(Call2<T> call2, Reply reply);
    void onFailure(Call2<T> call2);
}
