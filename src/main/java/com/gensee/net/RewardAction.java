package com.gensee.net;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.Reward;
import com.gensee.utils.StringUtil;

/** Orders a reward at the site's pay address; the reply body is the order (see PayInfo.build). */
public class RewardAction extends AbsHttpAction {

    public RewardAction() {
        super(null);
    }

    /** false, with no request, when the site gave no pay address. */
    public boolean reward(Reward reward, LoginResEntity entity, StringRes res) {
        String api = entity.getPayNotifyUrl();
        if (StringUtil.isEmpty(api) || reward == null) {
            return false;
        }
        String url = api + (api.contains("?") ? "&" : "?") + "siteid=" + entity.getSiteId()
                + "&confid=" + StringUtil.urlEncode(entity.getWebcastId())
                + "&userid=" + entity.getUserId()
                + "&amount=" + reward.getAmount()
                + "&comment=" + StringUtil.urlEncode(reward.getComment());
        doGetRequest(url, res);
        return true;
    }
}
