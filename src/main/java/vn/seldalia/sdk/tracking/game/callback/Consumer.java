/*
 * One-value callback; HubRepository hands each upload's success flag through it.
 */
package vn.seldalia.sdk.tracking.game.callback;

public interface Consumer<T> {
    void accept(T t);
}
