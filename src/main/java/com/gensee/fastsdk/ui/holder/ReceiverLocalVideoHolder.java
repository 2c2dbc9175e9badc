package com.gensee.fastsdk.ui.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.player.Player;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.LocalVideoView;

/**
 * The viewer's own camera (receiver_mode_localvideo_rl), placed below the tabs. A camera invitation
 * asks the user; accepting answers the invitation and opens the camera, refusing answers no. The
 * view shows while the camera is open, and its close button closes the camera. The camera's preview
 * shows in the box's LocalVideoView, and each preview frame goes to the room.
 */
public class ReceiverLocalVideoHolder extends BaseHolder implements Camera.PreviewCallback {
    private AlertDialog inviteDialog;
    private Camera paramCamera;
    private VideoParam videoParam;

    public ReceiverLocalVideoHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        findViewById(ResManager.getId("gs_local_video_close")).setOnClickListener(this);
        LocalVideoView localVideoView = (LocalVideoView) findViewById(ResManager.getId("gs_local_video_view"));
        localVideoView.setPreviewCallback(this);
        PlayerLive.getIns().getPlayer().setLocalVideoView(localVideoView);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // the frame size is asked once per opened camera, not for each frame
        if (camera != paramCamera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            videoParam = new VideoParam(size.width, size.height);
            paramCamera = camera;
        }
        PlayerLive.getIns().getPlayer().onVideoData(data, videoParam);
    }

    @Override
    protected void initData(Object value) {
        show(false);
    }

    public void onVideoCameraInvite(boolean bOpen) {
        dismissInvite();
        if (bOpen) {
            inviteDialog = showInvite(getContext(), 2);
        }
    }

    private void dismissInvite() {
        if (null != inviteDialog) {
            inviteDialog.dismiss();
            inviteDialog = null;
        }
    }

    /**
     * Asks the user about a mic (1) or camera (2) invitation. Accepting answers yes and opens the
     * device (the open arrives later as onMicNotify/onCameraNotify); refusing answers no.
     */
    public static AlertDialog showInvite(final Context context, final int mediaType) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Player player = PlayerLive.getIns().getPlayer();
                boolean agree = which == DialogInterface.BUTTON_POSITIVE;
                player.inviteAck(mediaType, agree, null);
                if (agree && mediaType == 1) {
                    player.openMic(context, true, null);
                } else if (agree) {
                    player.openCamera(context, true, null);
                }
            }
        };
        return new AlertDialog.Builder(context)
                .setMessage(ResManager.getStringId(mediaType == 1 ? "fs_gs_mic_invite" : "fs_gs_camera_invite"))
                .setCancelable(false)
                .setNegativeButton(ResManager.getStringId("fs_gs_refuse"), answer)
                .setPositiveButton(ResManager.getStringId("fs_gs_accept"), answer).show();
    }

    /** At the top of the full screen, or under the tabs. */
    public void layout(boolean isFullScreen) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        params.topMargin = isFullScreen ? 0 : ((LiveActivity) getContext()).getReceiveLocalVideoTop();
        rootView.setLayoutParams(params);
    }

    public void onVideoCameraOpen() {
        layout((((LiveActivity) getContext()).getUIMode() & 1) == 1);
        show(true);
    }

    public void onVideoCameraClose() {
        show(false);
    }

    @Override
    public void onClick(View v) {
        PlayerLive.getIns().getPlayer().openCamera(getContext(), false, null);
    }
}
