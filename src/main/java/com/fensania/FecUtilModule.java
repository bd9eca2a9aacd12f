/*
 * Exposes to JavaScript a switch for a full screen wake lock and calls that start or stop the
 * remote connection of the backstage service whose binder MainActivity holds statically.
 */
package com.fensania;

import android.content.Context;
import android.os.PowerManager;
import android.os.RemoteException;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fensania.service.IBackstageService;

public class FecUtilModule extends ReactContextBaseJavaModule {

  /**
   * Fetched from the current activity on the first keepScreenAlive(true), then reused for the
   * module's life.
   */
  private PowerManager powerManager = null;
  /**
   * Non-null exactly while this module holds the lock, so it guards against acquiring twice or
   * releasing a lock that is not held.
   */
  private PowerManager.WakeLock wakeLock =null;

  public FecUtilModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "FecUtilModule";
  }

  @ReactMethod
  public void enableKeyboardManager(){
  }

  @ReactMethod
  public void disableKeyboardManager(){

  }

  @ReactMethod
  public void keepScreenAlive(boolean isalive){
        if(isalive){
          if(powerManager == null){
            powerManager = (PowerManager) getCurrentActivity().getSystemService(Context.POWER_SERVICE);
          }
          // Repeated true calls do nothing once a lock exists, so a single false call undoes any
          // number of true calls.
          if(wakeLock == null){
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
            wakeLock.acquire();
          }
        }else{
          if(wakeLock != null){
            wakeLock.release();
            // Clearing the field lets a later true call create and acquire a fresh lock.
            wakeLock = null;
          }
        }
  }

  @ReactMethod
  public void startBackstageService(String hostAndToken) {
    // Null until MainActivity's service connection has delivered the binder; in that case the
    // request is dropped.
    IBackstageService iBackstageService = MainActivity.getBackstageService();
    if (iBackstageService != null) {
      try {
        iBackstageService.connectRemoteServer(hostAndToken);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @ReactMethod
  public void stopBackstageService() {
    IBackstageService iBackstageService = MainActivity.getBackstageService();
    if (iBackstageService != null) {
      try {
        iBackstageService.disconnectRemoteServer();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }
}
