package vn.seldalia.sdk.tracking.game.callback;

/**
 * Marks the SDK's entry point; nothing is called through it.
 */
public interface IEnvironmentSdk {
}
