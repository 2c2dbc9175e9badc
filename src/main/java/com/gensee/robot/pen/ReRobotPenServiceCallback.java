/*
 * Extends the pen library's service callback so that, when the remote service's binder dies, a
 * registered listener is asked to bind again. RobotDeviceService sets itself as that listener and
 * links this object to the binder's death notification, so binderDied leads back to its rebind
 * method.
 */
package com.gensee.robot.pen;

import android.os.Handler;

import cn.robotpen.pen.callback.OnUiCallback;
import cn.robotpen.pen.callback.RobotPenServiceCallback;

import com.gensee.robot.config.RobotPenLog;

public class ReRobotPenServiceCallback extends RobotPenServiceCallback {
    private OnReRobotPenServiceCallback onReRobotPenServiceCallback;

    public void setOnReRobotPenServiceCallback(OnReRobotPenServiceCallback onReRobotPenServiceCallback) {
        this.onReRobotPenServiceCallback = onReRobotPenServiceCallback;
    }

    public ReRobotPenServiceCallback(OnUiCallback uiCallback) {
        super(uiCallback);
    }

    public ReRobotPenServiceCallback(OnUiCallback uiCallback, Handler handler) {
        super(uiCallback, handler);
    }

    @Override
    public void binderDied() {
        RobotPenLog.i("ReRobotPenServiceCallback", "binderDied,so reBindRobotPenService");
        // With no listener set, a binder death is only logged and nothing is rebound.
        if (null != onReRobotPenServiceCallback) {
            onReRobotPenServiceCallback.reBindRobotPenService();
        }

    }

    public interface OnReRobotPenServiceCallback {
        void reBindRobotPenService();
    }
}
