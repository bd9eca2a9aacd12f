/*
 * Lets JavaScript register and release broadcast receivers, keyed by an integer id. Each turns
 * outgoing-call and phone-state broadcasts into callStateChange device events carrying that id and
 * a state of outcall, receivecall or hangup. Receivers are registered on the application context
 * reached through MainActivity. Each keeps its own outgoing-call flag, so an answered incoming
 * call can be told apart from the off-hook phase of a dialled one.
 */
package com.fensania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;

public class PhoneEventModule extends ReactContextBaseJavaModule {

  /**
   * One receiver per id. Registering the same id again unregisters the earlier receiver first.
   */
  private HashMap<Integer, PhoneReceiver> receivers = new HashMap<>();

  public PhoneEventModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "PhoneEventModule";
  }

  @ReactMethod
  public void initPhoneCallStateReceiver(int id) {
    registerReceiver(id);

  }

  @ReactMethod
  public void releasePhoneCallStateReceiver(int id) {
    // An id with no receiver is ignored.
    unregisterReceiver(id);
  }

  private void unregisterReceiver(int id) {
    PhoneReceiver receiver = receivers.get(id);
    if (receiver != null) {
      MainActivity.getInstance().getApplicationContext().unregisterReceiver(receiver);
      receivers.remove(id);
    }
  }

  private void registerReceiver(int id) {
    unregisterReceiver(id);
    PhoneReceiver broadCast = new PhoneReceiver(id);
    // Listens for dialled calls and every phone state change. Each distinct id adds another
    // receiver, so one broadcast yields one event per live id.
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
    intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    // Registered on the application through MainActivity, so it needs MainActivity to exist and
    // outlives a recreated activity.
    MainActivity.getInstance().getApplicationContext().registerReceiver(broadCast, intentFilter);
    receivers.put(id, broadCast);
    Log.d("PhoneCallEventManager", "registerbroadcast>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
  }

  /**
   * Emits through the device event emitter, where JavaScript listeners subscribe by event name.
   */
  private void sendEvent(String eventName, @Nullable WritableMap params) {
    getReactApplicationContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }


  public class PhoneReceiver extends BroadcastReceiver {

    /**
     * Per receiver. An outgoing call sets this and the call's end (idle) resets it.
     */
    private boolean isOutGoingCall = false; //判断是否是播出电话
    /**
     * Id supplied by JavaScript and echoed in every event, so listeners can tell receivers apart.
     */
    private int mId;

    public PhoneReceiver(int Id) {
      mId = Id;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d("PhoneCallEventManager", "PhoneCallEventManager>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + intent.getAction());
      // The outgoing-call broadcast comes before the phone goes off hook, so setting the flag here
      // suppresses the receivecall the following OFFHOOK state would otherwise send.
      if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
        isOutGoingCall = true;
        WritableMap params = Arguments.createMap();
        params.putInt("id", mId);
        params.putString("state", "outcall");
        sendEvent("callStateChange", params);
      } else {
        // Reads the live call state from TelephonyManager rather than the broadcast's extras.
        TelephonyManager tManager = (TelephonyManager) MainActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        Log.d("PhoneCallEventManager", "PhoneCallEventManager callSatte>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + tManager.getCallState());
        // Example: an incoming call rings (RINGING, no event), is answered (OFFHOOK, flag false,
        // receivecall) and ends (IDLE, hangup). For a dialled call the flag is true at OFFHOOK, so
        // only outcall and hangup are sent.
        if (!isOutGoingCall) {
          if (tManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            WritableMap params = Arguments.createMap();
            params.putInt("id", mId);
            params.putString("state", "receivecall");
            sendEvent("callStateChange", params);
          }
        }
        // The call's end resets the flag and reports hangup, whether the call went out or came in.
        if (tManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
          isOutGoingCall = false;
          // A missed or rejected incoming call also ends here: RINGING then IDLE gives hangup with
          // no receivecall before it.
          WritableMap params = Arguments.createMap();
          params.putInt("id", mId);
          params.putString("state", "hangup");
          sendEvent("callStateChange", params);
        }
      }
    }
  }
}
