/*
 * Returns the game's reply to one FSM state request, identified by ctxId and state, to the
 * controller. success and failure both log the reply to the file log and call
 * controller.sendGameCustomCommandCallback with the same id, state and data. The only difference is the boolean passed, true for success
 * and false for failure.
 */
package Ralnoza;

import Zalranex.UnityBridgeMgr;

import tech.renlefen.gip.core.ISudFSMStateHandle;
import tech.renlefen.logger.LogUtils;

public final class FsmStateHandle implements ISudFSMStateHandle {
    private static final String TAG = "UnityMPSudFSMStateHandleImpl";
    public final long ctxId;
    public final UnityBridgeMgr controller;
    public final String state;

    public FsmStateHandle(long ctxId, String state, UnityBridgeMgr controller) {
        this.ctxId = ctxId;
        this.state = state;
        this.controller = controller;
    }

    @Override
    public void success(String dataJson) {
        LogUtils.file(TAG, "success _ctxId:" + ctxId + "  state:" + state + "  dataJson:" + dataJson);
        try {
            this.controller.sendGameCustomCommandCallback(this.ctxId, true, this.state, dataJson);
        } catch (Exception e) {
            Sudwhile.ErrorReporter.report(e, new StringBuilder("success _ctxId:" + this.ctxId + "  state:" + this.state + "  发生异常:"), TAG);
        }
    }

    @Override
    public void failure(String dataJson) {
        LogUtils.file(TAG, "failure _ctxId:" + ctxId + "  state:" + state + "  dataJson:" + dataJson);
        try {
            this.controller.sendGameCustomCommandCallback(this.ctxId, false, this.state, dataJson);
        } catch (Exception e) {
            Sudwhile.ErrorReporter.report(e, new StringBuilder("failure _ctxId:" + this.ctxId + "  state:" + this.state + "  发生异常:"), TAG);
        }
    }
}
