/*
 * Runs the floating video toolbar for a viewer. It wires the chat, reward, full-screen and
 * picture-in-picture buttons, and it keeps the hand-raise state and the reward icon the same on
 * the right bar and on an optional bottom bar. It also slides the bottom bar in or out along with
 * the title bar. initComp looks up every view by resource name through ResManager and must run
 * before the show and update methods, because some of them use its fields without null checks.
 * Clicks go either to the hosting LiveActivity or to the OnVdBarListener set from outside.
 */
package com.gensee.fastsdk.ui.holder.vdbar;

import android.view.View;
import android.widget.ImageView;

import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.HandHolder;
import com.gensee.fastsdk.util.AnimationUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;

/**
 * Implements the hand listener so that a hand selection restarts the auto-dismiss timer of the
 * float buttons.
 */
public class ReceiverVDBarHolder extends VDBarHolder implements
        HandHolder.OnHandHolderListener {

    /**
     * Must be set before the full-screen button can be clicked, because onClick calls it without a
     * null check; onShowFloatTitle skips it when null.
     */
    protected OnVdBarListener onVdBarListener;
    private ImageView imgStartChat;
    protected ImageView imgSwitchDanmaku;
    /**
     * The right and bottom hand holders get the same calls, so both bars always show the same hand
     * state.
     */
    private HandHolder mRightHandHolder;
    private HandHolder mBottomHandHolder;
    private View imgSwitchFull;
    private ImageView imgReward;
    private View defView;
    private View audioDefView;
    private View imgPip;
    private View imgPipRight;

    public void setOnVdBarListener(OnVdBarListener onVdBarListener) {
        this.onVdBarListener = onVdBarListener;
    }

    public ReceiverVDBarHolder(View rootView, Object value) {
        super(rootView, value);
    }

    private View bottomReward;

    /**
     * mBottomHandHolder exists only when initComp found the bottom bar layout, so each holder is
     * checked for null on its own.
     */
    public void setImageHandVisible(boolean bVisible) {
        if (null != mRightHandHolder) {
            mRightHandHolder.setImageHandVisible(bVisible);
        }
        if (null != mBottomHandHolder) {
            mBottomHandHolder.setImageHandVisible(bVisible);
        }
    }

    /**
     * imgReward is always looked up in initComp, but bottomReward is looked up only when bottomBar
     * exists, hence the guard on bottomBar.
     */
    public void showRewardBtn(boolean isShow) {
        imgReward.setVisibility(isShow ? View.VISIBLE : View.GONE);

        /**
         * 底部工具条出现打赏图标
         */
        if (null != bottomBar) {
            bottomReward.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示画中画按钮
     *
     * @param isShow
     */
    public void showPipBtn(boolean isShow) {
        if (null != imgPip) {
            imgPip.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (null != imgPipRight) {
            imgPipRight.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onImageHandSelect() {
        onVdBarListener.onHandClick();
        delayDismissFloatBtns();
    }

    @Override
    protected void onShowFloatTitle(int visibility) {
        if (null != onVdBarListener) {
            onVdBarListener.onShowFloatTitle(visibility);
        }
        // Only the lowest bit of the UI mode is tested; for example, mode 3 gives 3 & 1 = 1 (full
        // screen) and mode 2 gives 0.
        boolean isFullScreen = (((LiveActivity) getContext()).getUIMode()
                & 1) == 1;
        // In full screen, showing the title does not bring up the bottom bar, while hiding the
        // title always hides it.
        if (visibility == View.VISIBLE) {
            if(!isFullScreen) {
                onShowFloatBottom(visibility);
            }
        } else {
            onShowFloatBottom(visibility);
        }
    }

    @Override
    protected void onShowFloatBottom(int visibility) {
        // The hide animation runs only if the bar is not already GONE, so a hidden bar is not
        // animated again.
        if (visibility == View.VISIBLE) {
            onBottomBarShow();
        } else if (null != bottomBar
                   && bottomBar.getVisibility() != View.GONE) {
            AnimationUtils.fromUpToBottom(bottomBar);
        }
    }

    public void onBottomBarShow() {
        // Checking visibility first keeps repeated show calls from restarting the slide-up
        // animation.
        if (null != bottomBar
            && bottomBar.getVisibility() != View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
            AnimationUtils.fromBottomToUp(bottomBar);
        }

    }

    @Override
    public void onClick(View v) {

        // IDs are resolved by name on each click, and both reward buttons lead to the same
        // LiveActivity handler.
        if (v.getId() == ResManager.getId("imgReward")
            || v.getId() == ResManager.getId("btm_imgReward")) {
            // 打赏按钮
            ((LiveActivity) getContext()).onRewardBtnOnclick();
        } else if (v.getId() == ResManager.getId("imgStartChat")) {
            // 聊天按钮
            ((LiveActivity) getContext()).showInputDialog();
        } else if (v.getId() == ResManager.getId("imgSwitchFull")) {
            onVdBarListener.onSwitchToFullScreen();
        } else if (v.getId() == ResManager.getId("imgPip") || v.getId() == ResManager.getId("imgPipRight")) {
            ((LiveActivity) getContext()).enterPipIfSupport();
       }

    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        mRightHandHolder = new HandHolder(rightBar, null);
        mRightHandHolder.setOnHandHolderListener(this);
        imgStartChat = (ImageView) rightBar
                .findViewById(ResManager.getId("imgStartChat"));
        imgStartChat.setOnClickListener(this);
        imgReward = (ImageView) rightBar
                .findViewById(ResManager.getId("imgReward"));
        imgReward.setOnClickListener(this);
        imgPipRight = rightBar.findViewById(ResManager.getId("imgPipRight"));
        if(null != imgPipRight){
            imgPipRight.setOnClickListener(this);
        }
        // bottomBar is an inherited field; if the layout has no bottom bar, all bottom-bar
        // controls stay null.
        bottomBar = findViewById(ResManager.getId("ll_float_bottom_bar"));
        if (null != bottomBar) {
            mBottomHandHolder = new HandHolder(bottomBar, null);
            mBottomHandHolder.setOnHandHolderListener(this);
            bottomReward = findViewById(ResManager.getId("btm_imgReward"));
            bottomReward.setOnClickListener(this);
            imgSwitchFull = findViewById(ResManager.getId("imgSwitchFull"));
            imgSwitchFull.setOnClickListener(this);
            imgPip = findViewById(ResManager.getId("imgPip"));
            if (null != imgPip) {
                imgPip.setOnClickListener(this);
                // The PIP buttons are shown only if the activity reports system PIP support; this
                // call also sets imgPipRight, which was found earlier.
                showPipBtn(((LiveActivity) getContext()).isSupportSystemPip());
            }
            // Starts the auto-dismiss countdown once the bottom controls are ready.
            delayDismissFloatBtns();
        }

        defView = findViewById(ResManager.getId("relDef"));
        audioDefView = findViewById(ResManager.getId("relAudioDef"));
    }

    /**
     * Types 1 and 2 both go to the normal-size buttons and 3 goes to the full-screen buttons; any
     * other value changes nothing.
     */
    public void showVideoFloatBtn(int locType) {
        switch (locType) {
            case 1:
            case 2:
                showNorBtn();
                break;
            case 3:
                showFullBtn();
                break;
        }
    }

    protected void showNorBtn() {

    }

    protected void showFullBtn() {

    }

    public void showImageFullScreen(boolean isShow) {

    }

    public void selectImgFullScreen(boolean isSelected) {

    }

    /**
     * The same count text and flag are forwarded to every hand holder that exists.
     */
    public void updateHand(String timeCount, boolean isHandUp) {
        if (null != mRightHandHolder) {
            mRightHandHolder.updateHand(timeCount, isHandUp);
        }
        if (null != mBottomHandHolder) {
            mBottomHandHolder.updateHand(timeCount, isHandUp);
        }
    }

    /**
     * The visibility is compared before it is set, so repeated calls leave an already matching
     * view alone.
     */
    public void showDefView(boolean isShow) {
        GenseeLog.d("ReceiverVDBarHolder showDefView isShow = " + isShow);
        if (defView != null) {
            if (isShow) {
                if (defView.getVisibility() != View.VISIBLE) {
                    defView.setVisibility(View.VISIBLE);
                }
            } else {
                if (defView.getVisibility() != View.GONE) {
                    defView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showImgContentSwitchBtn(boolean bShow) {

    }

    public interface OnVdBarListener {
        /**
         * 切换为全屏
         */
        void onSwitchToFullScreen();

        /**
         * 点击举手
         */
        void onHandClick();

        /**
         * 显示或隐藏标题工具条
         *
         * @param visibility
         */
        void onShowFloatTitle(int visibility);

        /**
         * 显示聊天输入框
         */
        void onShowInputDialog();

        /**
         * 打赏按钮
         */
        void onRewardClick();
    }


    /**
     * Does nothing when the layout has no relAudioDef view.
     */
    public void showAudioDefView(boolean isShow) {
        if (audioDefView != null) {
            audioDefView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

}
