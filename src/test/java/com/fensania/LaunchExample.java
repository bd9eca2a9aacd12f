/*
 * Helpers and a runnable launch that start the app in a Robolectric host. The splash screen runs
 * until it forwards, the backstage service is made bindable, and the resulting MainActivity builds
 * the React context that module reads. launch can turn its main intent into a deep link taken from
 * the launch.uri system property.
 */
package com.fensania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.fensania.service.BackstageService;
import com.jallefen.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app from its launcher with Robolectric as the Android host, and prints the app's log.
 * Not a test: surefire's default includes leave it out. The README says how to run it. The tests
 * share its host's part (forward, bindBackstageService) and the bridge's (module).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

  @Test
  public void launch() throws InterruptedException {
    // Streaming Robolectric's log to standard output shows the app's log as it runs.
    ShadowLog.stream = System.out;
    Intent main = forward(Robolectric.buildActivity(SplashActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
    String uri = System.getProperty("launch.uri");
    if (uri != null) {
      main.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
    }
    bindBackstageService();
    Robolectric.buildActivity(MainActivity.class, main).setup();
  }

  /** Runs the main looper until the splash screen starts the next activity, and answers it. */
  static Intent forward(Activity splash) throws InterruptedException {
    // At most 200 rounds of 50 ms, about ten seconds, since the splash screen waits on the update
    // check before forwarding.
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Intent next = shadowOf(splash).getNextStartedActivity();
      if (next != null) {
        return next;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("the splash screen started no activity");
  }

  /** Lets activities started after this bind BackstageService, as Android would. */
  static void bindBackstageService() {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent("com.fensania.service.BackstageService")
        .setPackage(app.getPackageName());
    // Registers the binder of a service created here for intents matching this one, so a
    // bindService with that action and package connects to it.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
        new ComponentName(app, BackstageService.class),
        Robolectric.buildService(BackstageService.class, intent).create().get().onBind(intent));
  }

  /** The module that a JavaScript call reaches, from the context that the app's host built. */
  static <T extends NativeModule> T module(Class<T> moduleClass) {
    // getCurrentReactContext has no context until an activity has set up the React host, so
    // callers start MainActivity first.
    return MainApplication.getInstance().getReactNativeHost().getReactInstanceManager()
        .getCurrentReactContext().getNativeModule(moduleClass);
  }
}
