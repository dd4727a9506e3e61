/*
 * Listens for telephony call state changes and tells CallManager about incoming calls; the context
 * given to the constructor is unused.
 */
package ui.phone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import call.CallManager;

public class PhoneStateMonitor extends PhoneStateListener {

    public PhoneStateMonitor(Context context) {
    }


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE://无任务无响应
                break;
            case TelephonyManager.CALL_STATE_RINGING://响铃中
                // Only the ringing state triggers any action; idle, off-hook and other states are
                // ignored.
                CallManager.getInstance().onIncomingCall();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://摘机
                break;
            default:
                break;
        }
    }


    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        // Service state changes only go to the base implementation.
        super.onServiceStateChanged(serviceState);
    }
}
