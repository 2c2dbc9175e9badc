/*
 * Gathers a screen's network check, network watch and dialogs in one place for subclasses that
 * supply join, exit and onSwitchMobile. joinCheckNetwork sorts the active network with
 * getNetClass. It either joins at once or holds the join behind a tip dialog that cannot be
 * cancelled and that joins when its button is pressed. registerAppReceiver sends each connectivity
 * broadcast through the same getNetClass to onSwitchMobile. At most one tip dialog is kept in
 * customDialog, and onDestroy releases both it and the receiver; the error dialogs and the
 * picture-in-picture check keep no state.
 */
package com.gensee.fastsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.gensee.fastsdk.util.ResManager;

import java.util.Locale;

/**
 * Base of the watch screens: it watches the network, checks it before joining, and shows the
 * screens' dialogs. Network classes: 1 = 2G, 2 = 3G, 3 = 4G, 0 = other mobile, 4 = WiFi or
 * cable, 5 = none.
 */
public abstract class NetStatusActivity extends Activity {
    /**
     * getClass resolves to the runtime subclass, so each screen logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Stays -1 until joinCheckNetwork first stores a network class here.
     */
    protected int netStatus = -1;
    /** The locale the screen started with; a configuration change puts it back. */
    protected Locale initLocale;
    private BroadcastReceiver netReceiver;
    private AlertDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLocale = getResources().getConfiguration().locale;
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only after registerAppReceiver ran; unregistering one that was never
        // registered would throw IllegalArgumentException.
        if (null != netReceiver) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        // Dismissing before super.onDestroy keeps the tip dialog from outliving the window it is
        // attached to.
        cancelCustomDialog();
        super.onDestroy();
    }

    protected abstract void join();

    public abstract void exit();

    /** Called with the new network class when the network changes. */
    public abstract void onSwitchMobile(int netClass);

    /** Joins at once on WiFi or with no network (the join reports that); on a mobile network after the user read the tip. */
    protected void joinCheckNetwork() {
        netStatus = getNetClass();
        // Neither class 4 nor class 5 needs a mobile-data tip, so both join without asking.
        if (netStatus == 4 || netStatus == 5) {
            join();
        } else {
            // Classes 0 to 3 reach here; the join waits until the user presses the dialog's only
            // button.
            showDialogByNet(getNetTip(netStatus), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    join();
                }
            });
        }
    }

    protected int getNetClass() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
        if (null == info || !info.isConnected()) {
            return 5;
        }
        // Any connected type other than mobile, such as WiFi or ethernet, counts as class 4.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 4;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            // Subtypes not listed above, for example newer or unknown radio types, fall to class
            // 0, "other mobile".
            default:
                return 0;
        }
    }

    protected String getNetTip(int netClass) {
        String[] names = {"", "2G", "3G", "4G"};
        // Only 1 to 3 index a real name: for example class 3 gives "4G", while 0 gives an empty
        // name.
        String name = netClass > 0 && netClass < names.length ? names[netClass] : "";
        return getString(ResManager.getStringId("fs_net_mobile_tip"), name);
    }

    /** Starts the network watch; each change goes to onSwitchMobile. */
    protected void registerAppReceiver() {
        // Guard against registering a second receiver, which would report each change twice.
        if (null != netReceiver) {
            return;
        }
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The class is read again on each broadcast, not taken from the intent, so the
                // subclass always gets the current state.
                onSwitchMobile(getNetClass());
            }
        };
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void showDialogByNet(String tip, DialogInterface.OnClickListener l) {
        // A new tip replaces any tip still open, so customDialog never loses track of a shown
        // dialog.
        cancelCustomDialog();
        customDialog = new AlertDialog.Builder(this).setMessage(tip).setCancelable(false)
                .setPositiveButton(ResManager.getStringId("fs_gs_i_known"), l).show();
    }

    protected void cancelCustomDialog() {
        if (null != customDialog) {
            customDialog.dismiss();
            customDialog = null;
        }
    }

    protected void showErrMsg(String title, String msg, String btnText, DialogInterface.OnClickListener l) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(btnText, l).show();
    }

    protected void showErrMsg(String title, String msg, String leftText, int leftColor, DialogInterface.OnClickListener leftL,
                              String rightText, int rightColor, DialogInterface.OnClickListener rightL,
                              DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setNegativeButton(leftText, leftL).setPositiveButton(rightText, rightL)
                .setOnCancelListener(cancelListener).show();
        // getButton returns the buttons only once the dialog has been shown, so the colours are
        // set after show().
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(leftColor);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(rightColor);
    }

    /** Whether the user left picture-in-picture allowed for this app in the system settings. */
    protected boolean isSystemPipAllowedBySettings() {
        // Picture-in-picture and its app-op exist only from Android O, so older systems report it
        // as not allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        AppOpsManager ops = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // With no AppOpsManager the check cannot be made and picture-in-picture is taken as
        // allowed; otherwise only MODE_ALLOWED counts.
        return null == ops || ops.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    protected void showPipNotAllowedToast() {
        Toast.makeText(this, ResManager.getStringId("fs_pip_not_allowed"), Toast.LENGTH_SHORT).show();
    }
}
