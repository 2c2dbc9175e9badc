/*
 * Binds the pen library's remote service, reports device connection states to a listener, and
 * turns raw pen coordinates into MotionEvents fitted into the listener's destination area. Binding
 * is asynchronous: only after onServiceConnected stores the binder do connectDevice,
 * disconnectDevice and getConnectedDevice reach the service; before that, and after
 * unbindRobotPenService, they log and return. Each raw point is scaled to a scene with the
 * device's aspect ratio, which is centered in the destination size. In optimal mode the library's
 * ScenePointAdaptor is fed the point; otherwise the stroke fields build DOWN, MOVE, HOVER_MOVE, UP
 * and CANCEL events here and pass them to the listener.
 */
package com.gensee.robot.pen;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;

import cn.robotpen.model.DevicePoint;
import cn.robotpen.model.symbol.DeviceType;
import cn.robotpen.pen.IRemoteRobotService;
import cn.robotpen.pen.RobotPenService;
import cn.robotpen.pen.RobotPenServiceImpl;
import cn.robotpen.pen.callback.OnUiCallback;
import cn.robotpen.pen.model.RobotDevice;
import cn.robotpen.views.adapter.ScenePointAdaptor;

import com.gensee.robot.config.RobotPenLog;
import com.gensee.robot.exception.RequireSDReadWritePermissionException;

/**
 * 绑定{@link RobotPenService}服务，由于
 * 绑定服务为异步过程，需要等待{@link #onServiceConnected(ComponentName, IBinder)}
 * 被回调后再开始操作设备。
 * <p>
 * 在代码中若需要处理设备坐标转换将会调用{@link #onOutputPoint(MotionEvent)},
 */
public class RobotDeviceService implements ServiceConnection, OnUiCallback, ScenePointAdaptor.OnOutputCallback, ReRobotPenServiceCallback.OnReRobotPenServiceCallback {
    //是否最优解
    private volatile boolean isOptimalPoint = true;

    /**
     * True, the default, sends points through the ScenePointAdaptor; false builds MotionEvents
     * directly in onOutputPositoin. The flag is volatile, so a change made from another thread is
     * seen by the next pen point.
     */
    public void setOptimalPoint(boolean optimalPoint) {
        isOptimalPoint = optimalPoint;
        RobotPenLog.i(TAG, "setOptimalPoint optimalPoint = " + optimalPoint);
    }

    public void setOnOutputPositionListener(OnOutputPositionListener onOutputPositionListener) {
        this.onOutputPositionListener = onOutputPositionListener;
    }

    /**
     * 最优解时使用的场景点适配器
     */
    private ScenePointAdaptor scenePointAdaptor;
    private final String[] requiredPermissons = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String TAG = "DeviceService";
    /**
     * Null until onServiceConnected runs and null again after unbindRobotPenService; every device
     * call checks it first.
     */
    private IRemoteRobotService robotServiceBinder;
    private OnOutputPositionListener onOutputPositionListener;
    private RobotPenService robotPenService;

    /**
     * ADAPTER_MIN fits the whole scene inside the destination. ADAPTE_MAX makes the scene cover
     * the destination, so one side can extend past it.
     */
    private enum OutputMode {
        ADAPTER_MIN,
        ADAPTE_MAX
    }

    /**
     * No method here changes this, so measureWidthAndHeight always takes the covering branch.
     */
    private OutputMode outputMode = OutputMode.ADAPTE_MAX;

    //外部注册进来的设备服务连接监听
    private OnDeviceServiceListener onDeviceServiceListener;
    private ReRobotPenServiceCallback penServiceCallback;
    private Activity mActivity;

    /**
     * 表明此时是第一个点 按下
     */
    private boolean bFirstDown = false;
    /**
     * 上一个按下点的位置
     */
    private float lastDownX = 0, lastDownY = 0;
    /**
     * 当前笔画按下的时间
     */
    private long strokeDownTime = 0;
    /**
     * 最优解时计算出的场景宽高
     */
    private float realWidth = 0, realHeight = 0;

    public RobotDeviceService(Activity activity, OnDeviceServiceListener onDeviceServiceListener) {
        this.onDeviceServiceListener = onDeviceServiceListener;
        // This object receives the library's UI callbacks and is also the rebind target when the
        // remote binder dies.
        penServiceCallback = new ReRobotPenServiceCallback(this);
        penServiceCallback.setOnReRobotPenServiceCallback(this);
        robotPenService = new RobotPenServiceImpl(activity);
        mActivity = activity;
    }

    public void bindRobotPenService() throws RequireSDReadWritePermissionException {
        // Both storage permissions are required before binding; the bind itself completes later in
        // onServiceConnected.
        if ((ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            _bindRobotPenService();
        } else {
            throw new RequireSDReadWritePermissionException();
        }

    }

    @Override
    public void reBindRobotPenService() {
        // Reached from binderDied; binds again without the permission check and reuses this object
        // as the connection.
        _bindRobotPenService();
    }

    private void _bindRobotPenService() {
        // Passes this object as the ServiceConnection, so the result arrives in
        // onServiceConnected.
        robotPenService.bindRobotPenService(mActivity, this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        robotServiceBinder = IRemoteRobotService.Stub.asInterface(service);
        try {
            // Registers for pen callbacks and then for the death notification. If either remote
            // call throws, the error callback runs, but checkDevice still runs afterwards.
            robotServiceBinder.registCallback(penServiceCallback);
            // Once linked, a death of the service binder calls binderDied on penServiceCallback,
            // which rebinds through reBindRobotPenService.
            service.linkToDeath(penServiceCallback, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            onServiceConnectError(e.getMessage());
        }
        checkDevice();
    }

    private void checkDevice() {
        try {
            // If a pen is already connected when the service binds, the listener gets the fixed
            // status 6 through the same channel that onStateChanged uses for library states.
            if (null != getPenServiceBinder()) {
                RobotDevice robotDevice = getPenServiceBinder().getConnectedDevice();
                if (null != robotDevice) {
                    if (null != onDeviceServiceListener)
                        onDeviceServiceListener.onDeviceStatus(6);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public IRemoteRobotService getPenServiceBinder() {
        return robotServiceBinder;
    }

    public RobotPenService getRobotPenService() {
        return robotPenService;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        //NONE
    }

    @Override
    public void onServiceConnectError(String msg) {
        //NONE
    }

    /**
     * 断开设备连接
     */
    public void disconnectDevice() {
        // Before binding completes, or after unbinding, the call is only logged.
        if (null == getPenServiceBinder()) {
            RobotPenLog.e(TAG, "disConnectDeviceService getPenServiceBinder is null");
            return;
        }
        try {
            getPenServiceBinder().disconnectDevice();
        } catch (RemoteException e) {
            RobotPenLog.e(TAG, "disConnectDeviceService disconnectDevice exception e = " + e);
        }
    }

    /**
     * 解除服务绑定：先退出同步/OTA模式，注销回调并取消死亡监听
     */
    public void unbindRobotPenService() {
        if (robotServiceBinder != null) {
            try {
                // Mode 10 is left through exitSyncMode and mode 6 through exitOTA before the
                // callback is unregistered; the device stays in any other mode as it is.
                byte mode = robotServiceBinder.getCurrentMode();
                if (mode == 10) {
                    robotServiceBinder.exitSyncMode();
                } else if (mode == 6) {
                    robotServiceBinder.exitOTA();
                }
                robotServiceBinder.unRegistCallback(penServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
                RobotPenLog.e(TAG, "disConnectDeviceService unRegistCallback exception e = " + e);
            }
            // This runs in its own try, so the death listener is unlinked even when an earlier
            // remote call failed; if it stayed linked, a later binder death would rebind after a
            // deliberate unbind.
            try {
                robotServiceBinder.asBinder().unlinkToDeath(penServiceCallback, 0);
            } catch (Exception e) {
                RobotPenLog.e(TAG, "disConnectDeviceService unlinkToDeath exception e = " + e);
                e.printStackTrace();
            }
        }
        // The binder field is cleared, so later calls report that the service is not bound.
        robotPenService.unBindRobotPenService(mActivity, this);
        robotServiceBinder = null;
    }

    @Override
    public void onUpdateFirmwareProgress(int progress, int total, String type) {

    }

    @Override
    public void onUpdateFirmwareFinished() {

    }

    @Override
    public void onStateChanged(int state, String description) {
        // Library states reach the listener unchanged.
        RobotPenLog.i(TAG, "onStateChanged state = " + state + " addr = " + description);
        //{@link #onDeviceServiceListener}回调外部设备连接状态
        if (null != onDeviceServiceListener)
            onDeviceServiceListener.onDeviceStatus(state);
    }

    @Override
    public void onSupportPenPressureCheck(boolean isSupport) {

    }

    @Override
    public void onUpdateModuleFinished() {

    }

    @Override
    public void onCheckModuleUpdate() {

    }

    @Override
    public void onCheckModuleUpdateFinish(byte[] serialNumber) {

    }

    /**
     * 离线设备原生坐标回调，经{@link #onOutputPositoin(int, int, int, int, byte)}处理后，
     * 最终通过{@link OnOutputPositionListener#onOutputPoint(MotionEvent)}
     * 将触摸事件传递给外界。{@link #onOutputPositionListener}
     * 是通过 {@link #setOnOutputPositionListener(OnOutputPositionListener)}
     * 注册的监听。
     */
    @Override
    public void onPenPositionChanged(int deviceType, int x, int y, int presure, byte keyCode) {
        // Points are dropped while no output listener is registered, so the stroke state does not
        // advance either.
        if (null != onOutputPositionListener)
            onOutputPositoin(deviceType, x, y, presure, keyCode);
    }

    @Override
    public void onPenServiceError(String msg) {
        //NONE
    }

    @Override
    public void onRobotKeyEvent(int code) {
        //NONE
    }

    @Override
    public void onPageInfo(int pageId, int category) {
        //NONE
    }

    @Override
    public void onPageNumberAndCategory(int pageNumber, int category) {
        //NONE
    }

    @Override
    public void onPageNumberOnly(int number) {
        //NONE
    }

    //NONE
    @Override
    public void onOffLineNoteHeadReceived(String head) {
    }

    //NONE
    @Override
    public void onOffLineNoteSyncFinished(String s, byte[] bytes) {

    }

    //NONE
    @Override
    public void onSyncProgress(String s, int i, int i1) {

    }

    //NONE
    @Override
    public void onCheckPressurePen() {

    }

    //NONE
    @Override
    public void onCheckPressureing() {

    }

    //NONE
    @Override
    public void onCheckPressureFinish(int result) {

    }

    //NONE
    @Override
    public void setSyncPassWordWithOldPassWord(String s, String s1) {

    }

    //NONE
    @Override
    public void onSetSyncPassWordWithOldPasswordCallback(int result) {

    }

    //NONE
    @Override
    public void opneReportedData() {

    }

    //NONE
    @Override
    public void closeReportedData() {

    }

    //NONE
    @Override
    public void cleanDeviceDataWithType(int type) {

    }

    //NONE
    @Override
    public void startSyncNoteWithPassWord(String password) {

    }

    //NONE
    @Override
    public void opneReportedDataCallBack(int result) {

    }

    //NONE
    @Override
    public void closeReportedDataCallBack(int result) {

    }

    //NONE
    @Override
    public void cleanDeviceDataWithTypeCallBack(int result) {

    }

    //NONE
    @Override
    public void startSyncNoteWithPassWordCallBack(int result) {

    }

    //NONE
    @Override
    public void requetSleepTimeCallBack(int sleepTime) {

    }

    //NONE
    @Override
    public void requetMemorySizeCallBack(int memorySize) {

    }

    /**
     * 获取已经连接上的设备信息
     */
    public RobotDevice getConnectedDevice() {
        // Returns null when the service is unbound, when the remote call fails, and when no device
        // is connected; callers cannot tell these cases apart.
        if (null == getPenServiceBinder()) {
            RobotPenLog.e(TAG, "getConnectedDevice getPenServiceBinder is null");
            return null;
        }
        try {
            return getPenServiceBinder().getConnectedDevice();
        } catch (RemoteException e) {
            RobotPenLog.e(TAG, "getConnectedDevice RemoteException e = " + e);
        }
        return null;
    }

    public void connectDevice(String address) {
        // Until the service is bound, this only logs.
        if (null == getPenServiceBinder()) {
            RobotPenLog.e(TAG, "connectDevice getPenServiceBinder is null");
            return;
        }
        try {
            getPenServiceBinder().connectDevice(address);
        } catch (RemoteException e) {
            RobotPenLog.e(TAG, "connectDevice RemoteException e = " + e);
        }
    }

    /**
     * 对于坐标进行不同情况的处理，传给上层的都是最终版的event
     *
     * @param event
     * @param x
     * @param y
     */
    public void onOutputPoint(MotionEvent event, float x, float y) {
        // The x and y arguments are not used. The event's own coordinates are shifted by half the
        // gap between the destination and the scene size stored by the last optimal-mode point.
        // For example, a destination 1000 wide, a scene 800 wide and an event x of 100 give 200.
        if (null != onOutputPositionListener) {
            DestSize destSize = onOutputPositionListener.getDestSize();
            // Nothing is emitted until a destination size is known and an optimal-mode point has
            // stored a positive scene size.
            if (null == destSize || destSize.getHeight() <= 0 || destSize.getWidth() <= 0 || realHeight <= 0 || realWidth <= 0)
                return;
            float realX = getValueByMode(destSize.getWidth(), realWidth, event.getX());
            float realY = getValueByMode(destSize.getHeight(), realHeight, event.getY());
            // A new event is obtained, so the input event itself is not moved; only its times,
            // action and meta state carry over, together with the shifted position.
            MotionEvent realEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                    realX, realY, event.getMetaState());
            onOutputPositionListener.onOutputPoint(realEvent);
        }

    }

    /**
     * Centers a span of inputValue inside allValue by adding half the leftover to the coordinate.
     * With ADAPTE_MAX the leftover can be negative, which shifts points left or up. For example,
     * an allValue of 1080, an inputValue of 1440 and a realValue of 720 give 540.
     */
    private float getValueByMode(float allValue, float inputValue, float realValue) {
        //居中偏移
        return (allValue - inputValue) / 2 + realValue;
    }

    /**
     * 将处理后的触摸事件回调给外部监听
     *
     * @param event
     */
    public void onOutputPoint(MotionEvent event) {
        if (null != onOutputPositionListener) {
            onOutputPositionListener.onOutputPoint(event);
        }
    }

    /**
     * 获取到设备原生坐标，做处理，输出
     *
     * @param deviceType
     * @param x
     * @param y
     * @param presure
     * @param keyCode
     */
    private void onOutputPositoin(int deviceType, int x, int y, int presure, byte keyCode) {
        // The point supplies the device's native width and height and, in direct mode, the mapping
        // to window coordinates.
        DevicePoint point = DevicePoint.obtain(deviceType, x, y, presure, keyCode);
        point.setIsHorizontal(onOutputPositionListener.isHorizontal());
        DestSize destSize = onOutputPositionListener.getDestSize();
        float realWidth, realHeight;
        // Without a usable destination size the point is dropped. An open stroke is abandoned
        // without an ACTION_UP, so the next contact starts a new stroke with ACTION_DOWN.
        if (null != destSize && destSize.getHeight() > 0 && destSize.getWidth() > 0) {
            float[] maxWidthHeight = measureWidthAndHeight(destSize.getWidth(), destSize.getHeight(), point.getWidth(), point.getHeight());
            realWidth = maxWidthHeight[0];
            realHeight = maxWidthHeight[1];
        } else {
            if (bFirstDown)
                bFirstDown = false;
            return;
        }
        MotionEvent event = null;

        if (isOptimalPoint) {
            // Stores the scene size for the three-argument onOutputPoint. The adaptor is then
            // created once and reconfigured on every point with the current orientation, device
            // type and scene size, with pressure turned off, before the raw point is passed to it.
            this.realWidth = realWidth;
            this.realHeight = realHeight;
            if (null == scenePointAdaptor)
                scenePointAdaptor = new ScenePointAdaptor(this);
            scenePointAdaptor.setIsHorizontal(onOutputPositionListener.isHorizontal());
            DeviceType device = DeviceType.toDeviceType(deviceType);
            scenePointAdaptor.setDeviceType(device);
            scenePointAdaptor.setIsPressure(false);
            scenePointAdaptor.setSceneSize(realWidth, realHeight);
            scenePointAdaptor.in(x, y, presure, 2, keyCode);
            return;
        } else {
            // Direct mode maps the point to window coordinates within the scene, then centers the
            // scene in the destination.
            float desX = point.getWindowX(realWidth);
            float desY = point.getWindowY(realHeight);
            desX = getValueByMode(destSize.getWidth(), realWidth, desX);
            desY = getValueByMode(destSize.getHeight(), realHeight, desY);
            // Events of an open stroke carry the down time of its ACTION_DOWN.
            long downTime = bFirstDown ? strokeDownTime : SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis();
            // While the pen is in contact, the first point opens a stroke with ACTION_DOWN and
            // records its time, and later points become ACTION_MOVE with that same down time. The
            // position is kept for a later ACTION_UP.
            if (keyCode == 17) {//笔触碰到屏幕
                if (bFirstDown) {
                    event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, desX, desY, 0);
                } else {
                    bFirstDown = true;
                    strokeDownTime = downTime;
                    event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, desX, desY, 0);
                }
                lastDownX = desX;
                lastDownY = desY;
            } else if (keyCode == 16) {//笔悬浮移动
                // A hover after contact first closes the stroke with ACTION_UP at the last contact
                // position, then sends the hover event. Both events use the stroke's down time,
                // because downTime was taken before the flag was cleared.
                if (bFirstDown) {
                    bFirstDown = false;
                    event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, lastDownX, lastDownY, 0);
                    onOutputPoint(event);
                }
                event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_HOVER_MOVE, desX, desY, 0);
            } else if (keyCode == 0) {// 笔离开屏幕
                // A pen lifted while in contact ends its stroke with ACTION_UP.
                event = MotionEvent.obtain(downTime, eventTime, bFirstDown ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, desX, desY, 0);
                bFirstDown = false;
            }
            // Key codes other than 17, 16 and 0 produce no event and leave the stroke state as it
            // was.
            if (null != event) {
                onOutputPoint(event);
            }
        }
    }

    /**
     * Returns {width, height} for a scene with the device's aspect ratio. For example, a 4:3
     * device with a 1000x500 destination has a destination rate of 2, which is above 1.333, so
     * ADAPTE_MAX gives a width of 1000 and a height of 750, taller than the destination.
     */
    private float[] measureWidthAndHeight(int desWidth, int desHeight, float raw_width, float raw_height) {
        float realWidth;
        float realHeight;
        float widthRate;
        //第一步 先根据宽高比例
        widthRate = raw_width / raw_height;
        // The float cast keeps integer division from truncating the destination ratio.
        float desRate = (float) desWidth / desHeight;
        if (outputMode == OutputMode.ADAPTER_MIN) {
            if (desRate > widthRate) {//横乘以widthRate
                realHeight = desHeight;
                realWidth = realHeight * widthRate;
            } else {//纵坐标除以widthRate
                realWidth = desWidth;
                realHeight = realWidth / widthRate;
            }
        } else {
            if (desRate > widthRate) {
                //纵坐标除以widthRate
                realWidth = desWidth;
                realHeight = realWidth / widthRate;
            } else {

                //横乘以widthRate
                realHeight = desHeight;
                realWidth = realHeight * widthRate;
            }
        }
        return new float[]{realWidth, realHeight};


    }


    /**
     * Receives the library's connection states from onStateChanged, and the fixed status 6 from
     * checkDevice when a pen is already connected at bind time.
     */
    public interface OnDeviceServiceListener {
        void onDeviceStatus(int deviceStatus);
    }

    /**
     * getDestSize and isHorizontal are queried on every pen point; a null or non-positive size
     * suppresses all output.
     */
    public interface OnOutputPositionListener {

        DestSize getDestSize();

        boolean isHorizontal();

        void onOutputPoint(MotionEvent motionEvent);
    }
}
