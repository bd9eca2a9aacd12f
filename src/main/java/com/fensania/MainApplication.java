/*
 * Application singleton that registers a headset-plug receiver to switch the speakerphone. It
 * supplies React Native's host: developer support off, a JS bundle path from UpdateContext, and
 * the list of native packages, including this app's own modules. It also offers removeLaunchImage,
 * which unhides MainActivity's content view on the UI thread.
 */
package com.fensania;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;

import cn.reactnative.alipay.AlipayPackage;
import cn.reactnative.modules.wx.WeChatPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.eguma.barcodescanner.BarcodeScannerPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.jallefen.module.update.UpdateContext;
import com.jallefen.module.update.UpdatePackage;
import com.imagepicker.ImagePickerPackage;
import com.keyee.datetime.RCTDateTimePickerPackage;
import com.oney.WebRTCModule.WebRTCModulePackage;
import com.yiyang.reactnativebaidumap.ReactMapPackage;
import com.yoloci.fileupload.FileUploadPackage;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class MainApplication extends Application implements ReactApplication {

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams ;
    private View windowRootView;
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static MainApplication instance;

    /**
     * 声明广播接收者对象
     */
    private HeadsetPlugReceiver mHeadsetPlugReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 耳机监听
        initSpeakerEvent();
    }

    public void initSpeakerEvent() {
        mHeadsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        //注册
        registerReceiver(mHeadsetPlugReceiver,filter);
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            String action = intent.getAction();
            if (action.equals("android.intent.action.HEADSET_PLUG")) {
                // A missing state extra defaults to 0 and counts as unplugged, so the speaker is
                // turned on. Values other than 0 and 1 change nothing.
                if (intent.getIntExtra("state", 0) == 0) {// 拔出耳机事件
                    audioManager.setSpeakerphoneOn(true);
                } else if (intent.getIntExtra("state", 0) == 1) {// 插入耳机事件
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        }
    }

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected boolean getUseDeveloperSupport() {
            // With developer support off, the bundle comes from getJSBundleFile rather than a
            // development server.
            return false;
        }

        @Nullable
        @Override
        protected String getJSBundleFile() {
            // The bundle location is delegated to UpdateContext, which pairs with the
            // UpdatePackage registered below.
            return UpdateContext.getBundleUrl(MainApplication.this);
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The date-time picker package receives MainActivity.getInstance() when this list is
            // built, so it needs MainActivity.onCreate to have run first.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new WebRTCModulePackage(),
                    new IntentUtilPackage(),
                    new ImagePickerPackage(),
                    new ReactMapPackage(),
                    new FileUploadPackage(),
                    new WeChatPackage(),
                    new AlipayPackage(),
                    new LaunchImagePackage(),
                    new RCTDateTimePickerPackage(MainActivity.getInstance()),
                    new PhoneEventPackage(),
                    new NetWorkInfoPackage(),
                    new LinearGradientPackage(),
                    new FecUtilPackage(),
                    new UpdatePackage(),
                    new BarcodeScannerPackage()
            );
        }
    };

    public void removeLaunchImage() {

         // Views may only change on the UI thread, while React methods run elsewhere. This also
         // needs MainActivity to exist.
         MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.getContentView().setVisibility(View.VISIBLE);
            }
        });
    }

    public static MainApplication getInstance(){
        return instance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
