package com.gensee.net;

import android.content.Context;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

import org.json.JSONObject;

/**
 * Logs in to a live room on the site that InitParam's domain names, then fetches the site's
 * network-selection config. Answers go to the callback on the request's worker thread; once the
 * callback is set to null, late answers are dropped.
 */
public class RtmpReq extends AbsHttpAction {
    private static final String TAG = "RtmpReq";

    public interface Callback {
        void onResult(LoginResEntity entity);

        void onPreferredNetworkConfig(String json);

        /**
         * The site's rc, the HTTP status, AbsHttpAction.ERR_TIME_OUT on a time-out, or -1 when the
         * site cannot be reached or its reply is not JSON.
         */
        void onErr(int errCode);
    }

    private volatile Callback callback;
    private boolean bAttendeeOnly;
    private String siteUrl;

    public RtmpReq(Context ctx, Callback cb) {
        super(null);
        callback = cb;
    }

    public void setCallback(Callback cb) {
        callback = cb;
    }

    public void setbAttendeeOnly(boolean bAttendeeOnly) {
        this.bAttendeeOnly = bAttendeeOnly;
    }

    public void initWithGensee(InitParam p) {
        siteUrl = "http://" + p.getDomain();
        String url = siteUrl + "/live/login?number=" + StringUtil.urlEncode(p.getNumber())
                + "&nickname=" + StringUtil.urlEncode(p.getNickName())
                + "&loginAccount=" + StringUtil.urlEncode(p.getLoginAccount())
                + "&loginPwd=" + StringUtil.urlEncode(p.getLoginPwd())
                + "&joinPwd=" + StringUtil.urlEncode(p.getJoinPwd())
                + "&serviceType=" + (p.getServiceType() == ServiceType.TRAINING ? "training" : "webcast")
                + "&attendeeOnly=" + bAttendeeOnly;
        doGetRequest(url, new StringRes() {
            @Override
            public void onRes(String res) {
                JSONObject obj = AbsHandler.converToJson(res);
                JSONObject entity = AbsHandler.getJSONObj(obj, "response");
                int rc = obj == null ? -1 : AbsHandler.getJsonInt(obj, "rc");
                if (rc == 0 && entity != null) {
                    Callback cb = callback;
                    if (cb != null) {
                        cb.onResult(new LoginResEntity(entity));
                    }
                } else {
                    onConnectError(rc, res);
                }
            }

            @Override
            public void onConnectError(int errorType, String err) {
                GenseeLog.w(TAG, "login failed " + errorType + " " + err);
                Callback cb = callback;
                if (cb != null) {
                    cb.onErr(errorType);
                }
            }
        });
    }

    /** The answer (null on failure) always reaches onPreferredNetworkConfig. */
    public void requestNetConfig() {
        doGetRequest(siteUrl + "/live/netconfig", new StringRes() {
            @Override
            public void onRes(String res) {
                answer(res);
            }

            @Override
            public void onConnectError(int errorType, String err) {
                GenseeLog.w(TAG, "requestNetConfig failed " + errorType + " " + err);
                answer(null);
            }
        });
    }

    private void answer(String json) {
        Callback cb = callback;
        if (cb != null) {
            cb.onPreferredNetworkConfig(json);
        }
    }
}
