/*
 * Sends hongbao operations to the red-packet API named by a LoginResEntity and reports each result
 * through an IHongbaoCallBack. init must store the entity before any request; until then each
 * request method logs a warning and returns without a callback. Each request builds a GET address
 * from entity fields and the conference id, sends it through doGetRequest, and handles the reply
 * asynchronously: it reads "rc" and the "response" object or array, then passes the outcome to a
 * private helper that calls the callback only when one is set. notify turns pushed RewardResult
 * events into the same callback interface.
 */
package com.gensee.service;

import com.gensee.callback.IHongbaoCallBack;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.RewardResult;
import com.gensee.hongbao.GrabInfo;
import com.gensee.hongbao.HongbaoInfo;
import com.gensee.hongbao.UserGrabInfo;
import com.gensee.net.AbsHandler;
import com.gensee.net.AbsHttpAction;
import com.gensee.net.StringRes;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>功能描述: 红包服务</p >
 */
public class RedEnvelopes extends AbsHttpAction implements IRedEnvelopes {

    private static final String TAG = "RedEnvelopes";
    /**
     * Set once in the constructor and may be null; every helper checks it, so with no callback all
     * results and notifications are dropped without error.
     */
    private IHongbaoCallBack callback;
    /**
     * Null until init runs; every public request method checks it first and stops when it is null.
     */
    private LoginResEntity entity;

    @Override
    public void init(LoginResEntity entity) {
        // Calling init again replaces the entity, so later requests use the new site, user and
        // room values.
        this.entity = entity;
    }

    public RedEnvelopes(IHongbaoCallBack callBack) {
        super(null);
        callback = callBack;
    }

    @Override
    public void queryBalance() {
        // No callback fires here, so a caller waiting on onHongbaoQueryBalance gets nothing when
        // init was not called.
        if (null == entity) {
            GenseeLog.w(TAG, "queryBalance error not register");
            return;
        }
        String api = entity.getRedPacketApi();
        // Locale.ENGLISH keeps the %d values in ASCII digits whatever the device locale; only the
        // alb server value is URL-encoded, while conference id and service type go in as they are.
        String queryAddr = String.format(Locale.ENGLISH, "%s/getConfBalance?siteid=%d&confid=%s&servicetype=%s&alb=%s",
                api,
                entity.getSiteId(),
                getConfId(),
                entity.getServicetype(),
                StringUtil.urlEncode(entity.getAlbServer()));

        sendRequest(queryAddr, new StringRes() {
            @Override
            public void onRes(String res) {
                GenseeLog.d(TAG, "queryBalance " + res);
                // The defaults stand for an unparseable reply: rc stays -1 and balance 0, so the
                // callback reports failure with zero.
                int rc = -1;
                int balance = 0;
                JSONObject obj = AbsHandler.converToJson(res);
                if (null != obj) {
                    rc = AbsHandler.getJsonInt(obj, "rc");
                    obj = AbsHandler.getJSONObj(obj, "response");
                    if (null != obj) {
                        balance = AbsHandler.getJsonInt(obj, "balance");
                    }
                }
                // Success means the server's rc equals 0; the balance is still passed on failure
                // and is 0 unless the response object had one.
                queryBalanceRes(rc == 0, balance);
            }

            @Override
            public void onConnectError(int errorType, String err) {
                // Any connection error reports failure with a zero balance; the error type and
                // text are not passed on.
                queryBalanceRes(false, 0);
            }
        });
    }

    private void queryBalanceRes(boolean result, int money) {
        if (null != callback) {
            callback.onHongbaoQueryBalance(result, money);
        }
    }

    @Override
    public String createRandomHongbao(int money, int randomCount, int duration, boolean isGroup, String comment) {
        if (null == entity) {
            GenseeLog.w(TAG, "createRandomHongbao error not register");
            return "";
        }
        String strId = getHongbaoId();
        String api = entity.getRedPacketApi();
        String createAddr = String.format(Locale.ENGLISH, "%s/createHongbao?id=%s&siteid=%d&confid=%s&servicetype=%s&alb=%s"
                        + "&userid=%d&username=%s&sum=%d&count=%d&type=%d&timelimit=%d",
                api,
                strId,
                entity.getSiteId(),
                getConfId(),
                entity.getServicetype(),
                StringUtil.urlEncode(entity.getAlbServer()),
                entity.getUserId(),
                StringUtil.urlEncode(entity.getNickName()),
                money,
                randomCount,
                isGroup ? 1 : 0,
                duration);

        // The comment is appended only when non-empty, so a null or empty comment adds no
        // parameter at all.
        if (!StringUtil.isEmpty(comment)) {
            createAddr += ("&comment=" + StringUtil.urlEncode(comment));
        }

        sendRequest(createAddr, new StringRes() {
            @Override
            public void onRes(String res) {
                GenseeLog.d(TAG, "createRandomHongbao " + res);
                hongbaoCreateRes(res);
            }

            @Override
            public void onConnectError(int errorType, String err) {
                GenseeLog.w(TAG, "createRandomHongbao errorType = " + errorType);
                // The connection error type goes in the same result slot where a server reply puts
                // rc, with an empty id.
                hongbaoCreateCallback(errorType, "");
            }
        });
        // This id was sent to the server as the id parameter; the id given to onHongbaoCreate
        // comes from the server reply instead.
        return strId;
    }

    @Override
    public String createHongbaoForSomeBody(int money, int duration, long sendTo, String sendToName, String comment) {
        if (null == entity) {
            GenseeLog.w(TAG, "createHongbaoForSomeBody error not register");
            return "";
        }

        String strId = getHongbaoId();
        String api = entity.getRedPacketApi();
        String createAddr = String.format(Locale.ENGLISH, "%s/createHongbao?id=%s&siteid=%d&confid=%s&servicetype=%s&alb=%s"
                        + "&userid=%d&username=%s&sum=%d&count=1&type=%d&timelimit=%d&touserid=%d&tousername=%s",
                api,
                strId,
                entity.getSiteId(),
                getConfId(),
                entity.getServicetype(),
                StringUtil.urlEncode(entity.getAlbServer()),
                entity.getUserId(),
                StringUtil.urlEncode(entity.getNickName()),
                money,
                duration == 0 ? 3 : 2,
                duration,
                sendTo,
                StringUtil.urlEncode(sendToName));

        if (!StringUtil.isEmpty(comment)) {
            createAddr += ("&comment=" + StringUtil.urlEncode(comment));
        }

        sendRequest(createAddr, new StringRes() {
            @Override
            public void onRes(String res) {
                GenseeLog.d(TAG, "createHongbaoForSomeBody " + res);
                hongbaoCreateRes(res);
            }

            @Override
            public void onConnectError(int errorType, String err) {
                GenseeLog.w(TAG, "createHongbaoForSomeBody errorType = " + errorType);
                hongbaoCreateCallback(errorType, "");
            }
        });
        return strId;
    }

    /**
     * Shared by both create methods: rc defaults to -1 and id to empty, so a reply without JSON or
     * without a response object reports -1 with an empty id.
     */
    private void hongbaoCreateRes(String res) {
        JSONObject obj = AbsHandler.converToJson(res);
        int rc = -1;
        String id = "";
        if (null != obj) {
            rc = AbsHandler.getJsonInt(obj, "rc");
            obj = AbsHandler.getJSONObj(obj, "response");
            if (null != obj) {
                id = AbsHandler.getJsonString(obj, "id");
            }
        }
        hongbaoCreateCallback(rc, id);
    }

    private void hongbaoCreateCallback(int result, String id) {
        if (null != callback) {
            callback.onHongbaoCreate(result, id);
        }
    }

    @Override
    public void grabHongbao(final String strHongbaoID) {
        if (null == entity) {
            GenseeLog.w(TAG, "grabHongbao error not register");
            return;
        }

        String api = entity.getRedPacketApi();
        String grabAddr = String.format(Locale.ENGLISH, "%s/grabHongbao?hongbaoid=%s&userid=%d&username=%s",
                api,
                strHongbaoID,
                entity.getUserId(),
                StringUtil.urlEncode(entity.getNickName()));
        sendRequest(grabAddr, new StringRes() {
            @Override
            public void onRes(String res) {
                // Defaults give result -1 and amount 0 when the reply cannot be parsed.
                int result = -1;
                int money = 0;
                JSONObject obj = AbsHandler.converToJson(res);
                if (null != obj) {
                    result = AbsHandler.getJsonInt(obj, "rc");
                    obj = AbsHandler.getJSONObj(obj, "response");
                    if (null != obj) {
                        money = AbsHandler.getJsonInt(obj, "amount");
                    }
                }
                // The id passed back is the one requested, not one read from the reply.
                hongbaoGrabRes(result, strHongbaoID, money);
            }

            @Override
            public void onConnectError(int errorType, String err) {
                GenseeLog.w(TAG, "grabHongbao errorType = " + errorType);
                // A connection error reports its error type as the result with a zero amount.
                hongbaoGrabRes(errorType, strHongbaoID, 0);
            }
        });
    }

    private void hongbaoGrabRes(int result, String id, int money) {
        if (null != callback) {
            callback.onHongbaoGrabHongbao(result, id, money);
        }
    }

    @Override
    public void queryHongbaoGrabList(final String hongbaoId) {
        if (null == entity) {
            GenseeLog.w(TAG, "queryHongbaoGrabList error not register");
            return;
        }

        String api = entity.getRedPacketApi();
        // No locale is given, but only %s placeholders are used, so no digits are localized; the
        // hongbao id is not URL-encoded.
        String grabListAddr = String.format("%s/getHongbaoGrabLog?hongbaoid=%s", api, hongbaoId);

        sendRequest(grabListAddr, new StringRes() {
            @Override
            public void onRes(String res) {
                GrabInfo[] infos = null;
                JSONObject obj = AbsHandler.converToJson(res);
                JSONArray array = AbsHandler.getArray(obj, "response");
                if (null != array) {
                    int len = array.length();
                    // A JSON array length is never negative, so any response array, even an empty
                    // one, yields a non-null result; an empty array gives a zero-length GrabInfo
                    // array.
                    if (len >= 0) {
                        infos = new GrabInfo[len];
                        for (int i = 0; i < len; i++) {
                            obj = AbsHandler.getJSONObj(array, i);
                            // Entries that are not JSON objects leave a null slot at that index,
                            // so the result can mix nulls and values.
                            if (null != obj) {
                                GrabInfo grabInfo = new GrabInfo();
                                grabInfo.setGrabTime(AbsHandler.getJsonInt(obj, "time"));
                                grabInfo.setMoney(AbsHandler.getJsonInt(obj, "amount"));
                                grabInfo.setUserName(AbsHandler.getJsonString(obj, "username"));
                                grabInfo.setUserId(AbsHandler.getJsonLong(obj, "userid"));
                                grabInfo.setBest(AbsHandler.getJsonBool(obj, "best"));

                                infos[i] = grabInfo;
                            }
                        }
                    }
                }

                // infos is null when the reply had no response array, and a connection error also
                // reports null.
                queryHongbaoGrabListCallback(hongbaoId, infos);
            }

            @Override
            public void onConnectError(int errorType, String err) {
                GenseeLog.w(TAG, "queryHongbaoGrabList errorType = " + errorType);
                queryHongbaoGrabListCallback(hongbaoId, null);
            }
        });
    }

    private void queryHongbaoGrabListCallback(String hongbaoId, GrabInfo[] infos) {
        if (null != callback) {
            callback.onHongbaoQueryHongbaoGrabList(hongbaoId, infos);
        }
    }

    @Override
    public void queryHongbaoList() {
        if (null == entity) {
            GenseeLog.w(TAG, "queryHongbaoList error not register");
            return;
        }

        String api = entity.getRedPacketApi();
        // Same site, conference, service type and alb parameters as queryBalance, sent to
        // getHongbaoList.
        String queryAddr = String.format(Locale.ENGLISH, "%s/getHongbaoList?siteid=%d&confid=%s&servicetype=%s&alb=%s",
                api,
                entity.getSiteId(),
                getConfId(),
                entity.getServicetype(),
                StringUtil.urlEncode(entity.getAlbServer()));

        sendRequest(queryAddr, new StringRes() {
            @Override
            public void onRes(String res) {
                // Stays null when the reply lacks a response array, so null means no list was
                // read, while an empty array means the server returned none.
                HongbaoInfo[] result = null;
                JSONObject obj = AbsHandler.converToJson(res);
                JSONArray array = AbsHandler.getArray(obj, "response");
                if (null != array) {
                    int len = array.length();
                    if (len >= 0) {
                        result = new HongbaoInfo[len];
                        for (int i = 0; i < len; i++) {
                            obj = AbsHandler.getJSONObj(array, i);
                            if (null != obj) {
                                HongbaoInfo info = new HongbaoInfo();
                                info.setCount(AbsHandler.getJsonInt(obj, "count"));
                                // The create time is read as an int.
                                info.setCreatetime(AbsHandler.getJsonInt(obj, "ctime"));
                                info.setToUserName(AbsHandler.getJsonString(obj, "tousername"));
                                info.setToUser(AbsHandler.getJsonLong(obj, "touserid"));
                                info.setTimeLimit(AbsHandler.getJsonInt(obj, "timelimit"));
                                info.setType(AbsHandler.getJsonInt(obj, "type"));
                                info.setUserName(AbsHandler.getJsonString(obj, "username"));
                                info.setUserId(AbsHandler.getJsonLong(obj, "userid"));
                                info.setHongbaoId(AbsHandler.getJsonString(obj, "id"));
                                info.setComment(AbsHandler.getJsonString(obj, "comment"));
                                // Remaining count and money come from countleft and balance, and
                                // the total from sum.
                                info.setLeftCount(AbsHandler.getJsonInt(obj, "countleft"));
                                info.setLeftMoney(AbsHandler.getJsonInt(obj, "balance"));
                                info.setMoneySum(AbsHandler.getJsonInt(obj, "sum"));
                                info.setState(AbsHandler.getJsonInt(obj, "state"));
                                result[i] = info;
                            }
                        }
                    }
                }

                hongbaoQueryList(result);
            }

            @Override
            public void onConnectError(int errorType, String err) {
                GenseeLog.w(TAG, "queryHongbaoList errorType = " + errorType);
                hongbaoQueryList(null);
            }

            // Defined inside the anonymous handler, so only this request's reply and error paths
            // use it.
            private void hongbaoQueryList(HongbaoInfo[] infos) {
                if (null != callback) {
                    callback.onHongbaoQueryHongbaoList(infos);
                }
            }
        });
    }

    @Override
    public void querySelfGrabList() {
        if (null == entity) {
            GenseeLog.w(TAG, "querySelfGrabList error not register");
            return;
        }

        String api = entity.getRedPacketApi();
        // The user id is sent along with the site and conference, so the server can return just
        // this user's grabs.
        String queryAddr = String.format(Locale.ENGLISH, "%s/getUserGrabLog?userid=%d&siteid=%d&confid=%s&servicetype=%s&alb=%s",
                api,
                entity.getUserId(),
                entity.getSiteId(),
                getConfId(),
                entity.getServicetype(),
                StringUtil.urlEncode(entity.getAlbServer()));

        sendRequest(queryAddr, new StringRes() {
            @Override
            public void onRes(String res) {
                JSONObject obj = AbsHandler.converToJson(res);
                JSONArray array = AbsHandler.getArray(obj, "response");
                UserGrabInfo[] infos = null;
                if (null != array) {
                    int len = array.length();
                    // As in the other list parsers, any non-null array builds a result, and
                    // non-object entries leave null slots.
                    if (len >= 0) {
                        infos = new UserGrabInfo[len];
                        for (int i = 0; i < len; i++) {
                            obj = AbsHandler.getJSONObj(array, i);
                            if (null != obj) {
                                UserGrabInfo info = new UserGrabInfo();
                                info.setBest(AbsHandler.getJsonBool(obj, "best"));
                                info.setGrabTime(AbsHandler.getJsonInt(obj, "time"));
                                info.setHongbaoId(AbsHandler.getJsonString(obj, "hongbaoid"));
                                info.setMoney(AbsHandler.getJsonInt(obj, "amount"));
                                // The user fields here come from the suserid and susername keys,
                                // not from userid and username as in the grab log.
                                info.setUserId(AbsHandler.getJsonLong(obj, "suserid"));
                                info.setUserName(AbsHandler.getJsonString(obj, "susername"));
                                infos[i] = info;
                            }
                        }
                    }
                } else {
                    // Only this list query logs the raw reply when no response array is found; the
                    // callback still gets null.
                    GenseeLog.w(TAG, "querySelfGrabList " + res);
                }
                hongbaoQuerySelfGrabListCallback(infos);
            }

            @Override
            public void onConnectError(int errorType, String err) {
                GenseeLog.w(TAG, "querySelfGrabList errorType = " + errorType);
                hongbaoQuerySelfGrabListCallback(null);
            }

            private void hongbaoQuerySelfGrabListCallback(UserGrabInfo[] infos) {
                if (null != callback) {
                    callback.onHongbaoQuerySelfGrabList(infos);
                }
            }
        });
    }

    /**
     * All requests go through this one method, so each one is a GET made by doGetRequest with its
     * reply given to the handler.
     */
    private void sendRequest(String addr, final StringRes res) {
        doGetRequest(addr, res);
    }

    private String getHongbaoId() {
        // Concatenates the current milliseconds, site id and user id as decimal strings with no
        // separator: millis 123456, site 7, user 42 give "123456742". It reads entity, so it runs
        // only after the null check; two calls by the same user in the same millisecond give the
        // same id.
        return String.valueOf(System.currentTimeMillis()) + entity.getSiteId() + entity.getUserId();
    }

    @Override
    public void notify(RewardResult reward) {
        if (null != callback) {
            if ("create".equals(reward.getStep())) {
                HongbaoInfo info = new HongbaoInfo();
                info.setComment(reward.getComment());
                info.setHongbaoId(reward.getId());
                info.setUserId(reward.getUserId());
                info.setUserName(reward.getName());
                info.setType(reward.getHongbaoType());
                info.setTimeLimit(reward.getDuration());
                info.setToUser(reward.getReceiverId());
                info.setToUserName(reward.getReceiver());
                // The long time is cast to int, so values beyond the int range wrap.
                info.setCreatetime((int) reward.getTime());

                callback.onHongbaoComingNotify(info);
            } else if ("grab".equals(reward.getStep())) {
                GrabInfo info = new GrabInfo();
                info.setUserId(reward.getUserId());
                info.setUserName(reward.getName());
                // The amount is cast to int before it is stored as money.
                info.setMoney((int) reward.getAmount());
                info.setGrabTime((int) reward.getTime());
                // The hongbao id and type are passed beside the GrabInfo, which carries only user,
                // money and time here.
                callback.onHongbaoGrabbedNotify(reward.getId(), info, reward.getHongbaoType());
            }
        }
    }

    private String getConfId() {
        // Request methods check entity before calling this, so this null return does not reach an
        // address from them.
        if (null == entity) {
            return null;
        }

        // A master room uses its master room id as the conference id, otherwise the webcast id is
        // used.
        return entity.isMasterRoom() ? entity.getMasterRoomId() : entity.getWebcastId();
    }
}
