/*
 * Startup screen that asks an update server for a newer JS bundle before opening MainActivity.
 * onCreate resets the "fq_updateinfo" preferences when the app's versionCode changes, then on a
 * worker thread queries the server with the package, platform, update type, versionCode and stored
 * bundle version. If the reply names a bundle_downloadurl, UpdateContext downloads either a full
 * bundle or a patch against the installed version. On success, setReactPath points React at the
 * new bundle and the version is saved. Every path, including errors, no update and failed
 * downloads, ends in forwardMainActivity, which switches to MainActivity on the main thread.
 */
package com.jallefen.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.fensania.MainActivity;
import com.jallefen.module.update.UpdateContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashActivity extends Activity {

    // The default update server; the system property update.server points runs and tests elsewhere.
    private static final String UPDATE_SERVER ="http://192.168.99.139:8089/update/1/check2/";

    private static final String app_token="";
    /**
     * Sent as the platform segment, right after the package name, in the query path.
     */
    private static final int app_platform=1;

    private static final String TAG="updateserver";

    private UpdateContext updateContext;
    /**
     * Created while the activity is built on the main thread, so the worker thread posts its toast
     * and activity start through it to the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "===================start====================");

        // Built before the worker starts, which reads the update type from it and uses it for
        // downloads.
        updateContext = new UpdateContext(this);

        // Null when the package lookup fails; then the check is skipped and MainActivity opens
        // directly.
        final PackageInfo app = getAppInfo();
        if (app!=null) {
            final SharedPreferences mySharedPreferences= getSharedPreferences("fq_updateinfo",
                    Activity.MODE_PRIVATE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = mySharedPreferences.edit();

                    int appVersion = mySharedPreferences.getInt("appVersion",0);
                    //app版本变化时清空缓存并记录当前版本

                    if (appVersion!=app.versionCode) {
                        // Clearing also drops the stored bundleVersion. For example, stored
                        // appVersion 3 with versionCode 4 wipes everything and stores appVersion
                        // 4, so bundleVersion then reads 0 and a full download follows.
                        editor.clear();
                        editor.commit();
                        editor.putInt("appVersion",app.versionCode);
                        editor.apply();
                    }

                    // 0 means no downloaded bundle is installed.
                    int currentBundleVersion = mySharedPreferences.getInt("bundleVersion",0);

                    //构建查询url
                    final String utype = updateContext.getUType();
                    // Each segment is appended directly, so the server base must end with "/".
                    // With versionCode 12 and no stored bundle, the path ends in
                    // "<package>/1/<utype>/12/0".
                    final String update_url = System.getProperty("update.server", UPDATE_SERVER)+ app.packageName+"/"+app_platform+"/"+utype+"/"+app.versionCode+"/"+currentBundleVersion;
                    Log.i(TAG,"update url:" + update_url);

                    try {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder().url( update_url ).build();
                        Response response = client.newCall(request).execute();
                        // Only a 2xx reply is parsed; any other status goes straight on to
                        // MainActivity.
                        if ( response.isSuccessful() ) {
                            String result = response.body().string();
                            Log.i(TAG,result);

                            // A reply that is not a JSON object throws a ClassCastException, which
                            // the catch below turns into going on without an update.
                            JSONObject jo = (JSONObject) new JSONTokener(result).nextValue();

                            //app升级处理

                            //app是否为最新版本
                            boolean app_newest = getJSONBoolean(jo,"app_newest");
                            //app是否强制更新
                            boolean app_forceUpdate = getJSONBoolean(jo,"app_forceUpdate");
                            //app下载地址
                            String app_downloadUrl = getJSONString(jo,"app_downloadUrl");
                            //app更新内容
                            String app_changelog = getJSONString(jo,"app_changelog");

                            //apk版本 app_version,bundle版本bundle_version
                            final int app_version = getJSONInt(jo,"app_version");

                            //bundle处理
                            //bundle下载地址
                            final String bundle_downloadurl = getJSONString(jo,"bundle_downloadurl");
                            // Reads 0 when the key is absent, because getJSONInt defaults to 0.
                            final int bundle_version = getJSONInt(jo,"bundle_version");
                            int bundle_hash = getJSONInt(jo,"bundle_hash");

                            // The presence of a download URL alone triggers an update; if the key
                            // is missing, getJSONString returns null.
                            if (bundle_downloadurl!=null) {

                                //调用下载函数
                                Log.i(TAG,"bundle_downloadurl:"+bundle_downloadurl);

                                // Toasts must be shown on the main thread, so the worker posts it
                                // through the handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(getApplicationContext(), "正在为您升级,请稍等",
                                                Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                });

                                // With no installed bundle, downloadPatchFromApk gets only the
                                // target version; otherwise downloadPatchFromPpk also gets
                                // currentBundleVersion as the base.
                                if (currentBundleVersion == 0) {
                                    updateContext.downloadPatchFromApk(bundle_downloadurl,
                                            "" + bundle_version,
                                            new UpdateContext.DownloadFileListener() {
                                                @Override
                                                public void onDownloadCompleted() {
                                                    //设置更新后路径
                                                    boolean isSuccess = setReactPath("" + bundle_version);
                                                    // bundleVersion is saved only when the switch
                                                    // worked, so after a failed switch the next check
                                                    // still reports the old version.
                                                    if (isSuccess) {
                                                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                                                        editor.putInt("bundleVersion", bundle_version);
                                                        editor.apply();
                                                        Log.i(TAG, "==============升级成功!====================");
                                                    } else{
                                                        Log.i(TAG, "==============升级失败!====================");
                                                    }
                                                    // Called for both outcomes, so the splash screen
                                                    // never waits once the download has finished.
                                                    forwardMainActivity();
                                                }

                                                @Override
                                                public void onDownloadFailed(Throwable e) {
                                                    Log.i(TAG, "downloadFailed...............");
                                                    e.printStackTrace();
                                                    forwardMainActivity();
                                                }
                                            });

                                } else {
                                    //差量更新
                                    updateContext.downloadPatchFromPpk(bundle_downloadurl, "" + bundle_version, "" + currentBundleVersion, new UpdateContext.DownloadFileListener() {

                                        @Override
                                        public void onDownloadCompleted() {
                                            //设置更新后路径
                                            boolean isSuccess = setReactPath("" + bundle_version);
                                            // Same handling as the full-download branch: record
                                            // the version only if the switch succeeded, then move
                                            // on either way.
                                            if (isSuccess) {
                                                SharedPreferences.Editor editor = mySharedPreferences.edit();
                                                editor.putInt("bundleVersion", bundle_version);
                                                editor.apply();
                                                Log.i(TAG, "==============升级成功!====================");
                                            } else{
                                                Log.i(TAG, "==============升级失败!====================");
                                            }
                                            forwardMainActivity();
                                        }

                                        @Override
                                        public void onDownloadFailed(Throwable e) {
                                            Log.i(TAG,"downloadFailed...............");
                                            e.printStackTrace();
                                            forwardMainActivity();
                                        }
                                    });
                                }
                            } else {
                                forwardMainActivity();
                            }

                        } else {
                            //http status error
                            Log.e(TAG,"http code:" + response.code() + "   message:" + response.body().string());
                            forwardMainActivity();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Network, JSON or cast failures all fall through to MainActivity with the
                        // current bundle.
                        forwardMainActivity();
                    }
                }
            }).start();
        } else {
            Log.e(TAG,"获取Packag info 失败.");
            forwardMainActivity();
        }

    }

    /**
     * Safe to call from any thread because it only posts to the main-thread handler. Each path
     * through onCreate reaches it exactly once.
     */
    private void forwardMainActivity() {
        Log.i(TAG,"forwardMainActivity..........");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "===================end====================");

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // Together with overridePendingTransition(0, 0), this removes any transition
                // between splash and main screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                SplashActivity.this.startActivity(intent);
                // Finished so that Back from MainActivity does not return to the splash screen.
                SplashActivity.this.finish();
                SplashActivity.this.overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * 通过反射修改JS Bundle路径并重建React上下文。
     */
    private boolean setReactPath(String hash) {

        // The argument is the bundle version string, as in "" + bundle_version, and
        // UpdateContext.switchVersion receives it as given.
        Log.i(TAG, "switchVersion:" +hash);
        // Called before getBundleUrl is read below, whose result becomes the new bundle location.
        updateContext.switchVersion(hash);

        try {
            Application application = getApplication();
            ReactNativeHost reactNativeHost = ((ReactApplication) application)
                    .getReactNativeHost();
            ReactInstanceManager mReactInstanceManager = reactNativeHost
                    .getReactInstanceManager();
            // The instance manager is chosen by runtime class name. "XReactInstanceManagerImpl"
            // takes a file JSBundleLoader in mBundleLoader; any other class has the path string
            // written into mJSBundleFile.
            if (mReactInstanceManager.getClass().getSimpleName().equals("XReactInstanceManagerImpl")) {
                String jsBundle = UpdateContext.getBundleUrl(application);

                JSBundleLoader jsBundleLoader = JSBundleLoader
                        .createFileLoader(application, jsBundle);
                Field bundleLoaderField = mReactInstanceManager.getClass().getDeclaredField("mBundleLoader");
                // The fields are private, so access must be forced before set succeeds.
                bundleLoaderField.setAccessible(true);
                bundleLoaderField.set(mReactInstanceManager, jsBundleLoader);

                Log.i(TAG,"bundleUrl111:"+jsBundle);

            } else {
                String jsBundle = UpdateContext.getBundleUrl(application);
                Field bundlePathField = mReactInstanceManager.getClass().getDeclaredField("mJSBundleFile");
                bundlePathField.setAccessible(true);
                bundlePathField.set(mReactInstanceManager, jsBundle);

                Log.i(TAG,"bundleUrl222:"+jsBundle);
            }

            // Rebuilding the React context makes it load from the bundle set above; without this,
            // the running context keeps the old code.
            Method method = mReactInstanceManager.getClass().getMethod("recreateReactContextInBackground");
            method.invoke(mReactInstanceManager);

            return true;

        } catch (Throwable e) {
            // Any failure here, such as a missing field or method, or an Application that is not a
            // ReactApplication, returns false, and the caller then does not store the new version.
            Log.e("pushy", "Failed to restart application", e);
        }
        return false;
    }

    /**
     * Returns null instead of throwing when the lookup fails; onCreate relies on this to skip the
     * update check.
     */
    public PackageInfo getAppInfo() {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = getPackageManager();
            packageInfo = pm.getPackageInfo(getPackageName(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Returns null when the key is missing or cannot be read.
     */
    public String getJSONString(JSONObject jo,String key) {
        String result = null;
        try {
            result = jo.getString(key);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Defaults to false when the key is missing or not a boolean.
     */
    public boolean getJSONBoolean(JSONObject jo,String key) {
        boolean result = false;
        try {
            result = jo.getBoolean(key);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Defaults to 0 when the key is missing or not numeric; onCreate treats 0 as no bundle.
     */
    public int getJSONInt(JSONObject jo,String key) {
        int result = 0;
        try {
            result = jo.getInt(key);
        } catch (Exception e) {
        }
        return result;
    }
}
