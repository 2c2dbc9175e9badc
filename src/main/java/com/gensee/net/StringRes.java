package com.gensee.net;

/** The answer to one HTTP request: the body, or the reason it failed. */
public interface StringRes {
    void onRes(String res);

    /** errorType is the HTTP status, AbsHttpAction.ERR_TIME_OUT on a time-out, or -1 when the site could not be reached. */
    void onConnectError(int errorType, String err);
}
