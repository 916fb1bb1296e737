/*
 * Receives the outcome of a request: JSON data on success, or a code and message on failure.
 */
package tech.renlefen.gip.core;

public interface ISudListenerNotifyStateChange {
    void onSuccess(String dataJson);

    void onFailure(int retCode, String retMsg);
}
