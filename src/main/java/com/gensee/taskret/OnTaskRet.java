package com.gensee.taskret;

/** The answer to one asynchronous request: whether it worked, a result code and a description. */
public interface OnTaskRet {
    void onTaskRet(boolean isOk, int retCode, String desc);
}
