/*
 * Robolectric tests that drive the app's native modules as JavaScript would, through the modules
 * LaunchExample.module finds on the live React context. startMainActivity sets up MainActivity
 * before each test, which builds that context. Callback answers are appended to answers in call
 * order, so a test compares the whole list at once. Broadcasts are followed by idling the main
 * looper, since receivers run there and would otherwise not have run before the assertions.
 */
package com.fensania;

import static com.fensania.LaunchExample.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.fensania.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Each entry holds one callback invocation's arguments; answer builds expected entries in the
   * same form.
   */
  private final List<List<Object>> answers = new ArrayList<>();
  private final Callback callback = new Callback() {
    @Override
    public void invoke(Object... args) {
      answers.add(Arrays.asList(args));
    }
  };
  private MainActivity activity;

  @Before
  public void startMainActivity() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static List<Object> answer(Object... args) {
    return Arrays.asList(args);
  }

  @Test
  public void deepLinkBecomesInitialProps() {
    // The activity from startMainActivity was launched without data, so its root view has no
    // props.
    assertNull(((ReactRootView) MainActivity.getContentView()).getAppProperties());
    Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("fec2://order/detail?id=5&x=1"))).setup();
    Bundle props = ((ReactRootView) MainActivity.getContentView()).getAppProperties();
    assertEquals("order", props.getString("host"));
    assertEquals("/detail", props.getString("path"));
    assertEquals("id=5&x=1", props.getString("params"));
  }

  @Test
  public void reactViewStaysHiddenUntilHideLaunchImage() {
    // The React view starts invisible, and only the module call shows it.
    assertEquals(View.INVISIBLE, MainActivity.getContentView().getVisibility());
    module(LaunchImageModule.class).hideLaunchImage();
    assertEquals(View.VISIBLE, MainActivity.getContentView().getVisibility());
  }

  @Test
  public void keepScreenAliveHoldsOneWakeLock() {
    FecUtilModule fecUtil = module(FecUtilModule.class);
    fecUtil.keepScreenAlive(true);
    // The second call must reuse this lock and not make another, so the latest wake lock stays the
    // same one.
    PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
    fecUtil.keepScreenAlive(true);
    assertSame(lock, ShadowPowerManager.getLatestWakeLock());
    assertTrue(lock.isHeld());
    fecUtil.keepScreenAlive(false);
    assertFalse(lock.isHeld());
  }

  @Test
  public void intentUtilChecksAndStartsApps() {
    IntentUtilModule intentUtil = module(IntentUtilModule.class);
    // The app's own package is installed and the unknown one is not; the first intent URI parses
    // and starts an activity, and the malformed one answers false.
    intentUtil.checkAppInstalled(app.getPackageName(), callback);
    intentUtil.checkAppInstalled("com.example.unknown", callback);
    intentUtil.startApp("intent:#Intent;action=android.intent.action.VIEW;package=com.example;end",
        null, callback);
    intentUtil.startApp("intent:#Intent;nonsense;end", null, callback);
    assertEquals(Arrays.asList(answer(true), answer(false), answer(true), answer(false)), answers);
    // Only the well-formed URI started an activity, so the first started activity in the queue is
    // that one.
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.example", started.getPackage());
    assertEquals(Intent.ACTION_VIEW, started.getAction());
  }

  /**
   * Sets the call state the receiver reads, broadcasts the action, and runs the main looper so the
   * receiver handles it before the next state is set.
   */
  private void phone(int callState, String action) {
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
        .setCallState(callState);
    activity.sendBroadcast(new Intent(action));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void callStatesReachJavaScriptPerId() {
    PhoneEventModule phoneEvents = module(PhoneEventModule.class);
    // Registering id 7 twice must still give one event per change, since the expected list has no
    // duplicates.
    phoneEvents.initPhoneCallStateReceiver(7);
    phoneEvents.initPhoneCallStateReceiver(7);
    // The outgoing-call broadcast gives outcall; after it OFFHOOK emits nothing, IDLE gives hangup
    // and RINGING gives receivecall, so these six broadcasts yield four events.
    phone(TelephonyManager.CALL_STATE_IDLE, Intent.ACTION_NEW_OUTGOING_CALL);
    phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    // After release, the OFFHOOK below must add no event.
    phoneEvents.releasePhoneCallStateReceiver(7);
    phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    List<String> events = new ArrayList<>();
    // Emitted events are read back from the log under the RCTDeviceEventEmitter tag, one line per
    // emit.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RCTDeviceEventEmitter")) {
      events.add(item.msg);
    }
    String event = "emit [callStateChange, {id=7, state=%s}]";
    assertEquals(Arrays.asList(String.format(event, "outcall"), String.format(event, "hangup"),
        String.format(event, "receivecall"), String.format(event, "hangup")), events);
  }

  @Test
  public void netWorkInfoAnswersTheActiveNetwork() {
    ConnectivityManager connectivity =
        (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    // The shadow leaves the type name that Android sets with the type.
    ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
    shadowOf(connectivity).setActiveNetworkInfo(wifi);
    module(NetWorkInfoModule.class).getNetWorkInfo(callback);
    // With no active network, the module answers false and null.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    module(NetWorkInfoModule.class).getNetWorkInfo(callback);
    assertEquals(Arrays.asList(answer(true, "WIFI"), answer(false, null)), answers);
  }

  @Test
  public void headsetPlugSwitchesTheSpeakerphone() {
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    // State 0, unplugged, turns the speakerphone on; state 1, plugged, turns it off.
    app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(audio.isSpeakerphoneOn());
    app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(audio.isSpeakerphoneOn());
  }

  @Test
  public void payResultGoesToWeChatAndCloses() {
    Intent payResult = new Intent("com.fensania.PAY_RESULT");
    // The activity passes the pay result on and finishes while it is being created.
    assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, payResult).create().get()
        .isFinishing());
    // WeChatModule.handleIntent logs the intent under its tag, so the line shows this very intent
    // reached it.
    assertEquals("pay result of " + payResult + ": not paid",
        ShadowLog.getLogsForTag("WeChatModule").get(0).msg);
  }
}
