/*
 * Scans for pen devices over Bluetooth and keeps a list of found devices with unique addresses,
 * which is handed to the listener after each change. startScanDevice checks for an adapter, the
 * permissions and whether Bluetooth is on, then clears the list and starts the library scanner.
 * The scanner reports each result to a callback that holds this object weakly, and that callback
 * feeds the device into onScanDevice. Every notification passes the same list object, so a
 * listener that keeps it sees later additions through that reference.
 */
package com.gensee.robot.pen;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import cn.robotpen.model.entity.DeviceEntity;
import cn.robotpen.pen.scan.RobotScanCallback;
import cn.robotpen.pen.scan.RobotScannerCompat;

import com.gensee.robot.config.RobotPenLog;
import com.gensee.robot.exception.NotSupportedBluetoothException;
import com.gensee.robot.exception.RequireBluetoothPermissionException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 搜索离线设备，首先会调用{@link #startScanDevice(Activity)}，扫描到设备后会回调
 * {@link OnScanDeviceListener} 扫描回调通过函数
 * {@link #onScanDevice(BluetoothDevice)}传递消息给外部，函数中 bluetoothDevice 为传递的参数。
 */
public class RobotDeviceSearch {
    private static final String TAG = "DeviceSerach";
    RobotScannerCompat robotScannerCompat;
    RobotScanCallback scanCallback;
    private OnScanDeviceListener onScanDeviceListener;
    /**
     * The listener receives this list by reference. It is cleared at the start of each checked
     * scan and otherwise only appended to, and no two entries share an address.
     */
    private List<DeviceEntity> deviceEntityList = new ArrayList<>();

    public RobotDeviceSearch(OnScanDeviceListener onScanDeviceListener) {
        this.onScanDeviceListener = onScanDeviceListener;
        // The callback holds this search only weakly, so the scanner's reference to the callback
        // does not keep this object alive.
        scanCallback = new MyScanCallback(this);
        robotScannerCompat = new RobotScannerCompat(scanCallback);
    }

    public void startScanDevice(Activity activity) throws NotSupportedBluetoothException, RequireBluetoothPermissionException {
        // Initializes Bluetooth adapter.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 检查是否支持蓝牙
        if (bluetoothAdapter == null) {
            throw new NotSupportedBluetoothException();
            // Device does not support Bluetooth
        }
        // BLUETOOTH and BLUETOOTH_ADMIN must both be granted; otherwise the exception below is
        // thrown and nothing is scanned.
        if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED)) {
            // 检查蓝牙是否打开
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 11 tags the enable prompt. The method returns without scanning, so
                // the scan starts only when startScanDevice or startScan is called again.
                activity.startActivityForResult(enableBtIntent, 11);
                // 打开蓝牙是异步过程 需要根据打卡蓝牙返回结果处理
                return;
            }
            deviceEntityList.clear();
            // Notifying with the emptied list lets the listener drop results from an earlier scan
            // before new devices arrive.
            notifyDeviceEntityList();
            startScan();
        } else {
            RobotPenLog.i(TAG, "startScanDevice BLUETOOTH permission no enable!");
            throw new RequireBluetoothPermissionException();
        }

    }

    /**
     * 扫描通过回调告诉外部扫描了哪些设备
     */
    private void notifyDeviceEntityList() {
        if (null != onScanDeviceListener)
            onScanDeviceListener.onScanDeviceList(deviceEntityList);
    }

    /**
     * 开始扫描离线设备，扫描到设备后会通过{@link #onScanDevice(BluetoothDevice)}
     * 扫描回调通过{@link #deviceEntityList}告诉外部扫描了哪些设备
     */
    public void startScan() {
        // Unlike startScanDevice, this neither clears the list nor checks Bluetooth, so devices
        // already listed stay there and are not reported again.
        robotScannerCompat.startScan();
    }

    /**
     * 手动停止扫描
     */
    public void stopScan() {
        // Times the library's stopScan call; the duration is only logged.
        long time1 = Calendar.getInstance().getTimeInMillis();
        robotScannerCompat.stopScan();
        long time2 = Calendar.getInstance().getTimeInMillis();
        RobotPenLog.i(TAG, "stopScan timeLong = " + (time2  - time1));
    }

    public void onScanDevice(BluetoothDevice bluetoothDevice) {
        // Linear search by address. A device already listed returns without notifying, so repeated
        // scan results for one device give a single entry and a single notification.
        for (int i = 0; i < deviceEntityList.size(); i++) {
            if (deviceEntityList.get(i).getAddress().equals(bluetoothDevice.getAddress())) {
                //说明存在
                return;
            }
        }
        DeviceEntity device = new DeviceEntity(bluetoothDevice);
        deviceEntityList.add(device);
        //通知设备扫描结果
        notifyDeviceEntityList();
    }

    public interface OnScanDeviceListener {
        void onScanDeviceList(List<DeviceEntity> deviceEntityList);
    }

    static class MyScanCallback extends RobotScanCallback {
        WeakReference<RobotDeviceSearch> searchRef;

        public MyScanCallback(RobotDeviceSearch search) {
            searchRef = new WeakReference<>(search);
        }

        @Override
        public void onResult(BluetoothDevice bluetoothDevice, int rssi, boolean isFindSync) {
            // Once the search object has been garbage-collected, scan results are dropped.
            RobotDeviceSearch search = searchRef.get();
            if (search != null) {
                search.onScanDevice(bluetoothDevice);
            }
        }

        @Override
        public void onFailed(int errorCode) {

        }
    }
}
