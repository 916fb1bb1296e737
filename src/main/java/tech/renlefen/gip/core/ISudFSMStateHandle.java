/*
 * Answers one state change as success or failure, each with JSON data.
 */
package tech.renlefen.gip.core;

public interface ISudFSMStateHandle {
    void success(String dataJson);

    void failure(String dataJson);
}
