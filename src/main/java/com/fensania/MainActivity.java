/*
 * Hosts the React Native component fec2. It turns a launch URI's host, path and query into launch
 * options, hides the content view until JavaScript reveals it, and starts and binds the backstage
 * service. It publishes itself, that content view and the service binder through static getters,
 * so modules and MainApplication can reach them. These statics are set in onCreate and by the
 * connection callback, so callers before then see null.
 */
package com.fensania;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactActivity;
import com.fensania.service.IBackstageService;

public class MainActivity extends ReactActivity {


    private  static Activity instance = null;
    private  static View contentView = null;


    @Override
    protected Bundle getLaunchOptions(){

        Intent launchIntent = getIntent();

        String scheme = launchIntent.getScheme();
        System.out.println("scheme:"+scheme);
        Bundle bundle = null;
        // Options exist only for an intent with a scheme and data; otherwise null is returned and
        // no initial props are passed. For example, a URI with host h, path /p and query id=5
        // gives host h, path /p and params id=5.
        if (scheme != null){
            Uri uri = launchIntent.getData();
            if (uri!=null){
                String host = uri.getHost();
                String dataString = launchIntent.getDataString();
                String id = uri.getQueryParameter("id");
                String path = uri.getPath();
                String queryString = uri.getQuery();
                System.out.println("host:"+host);
                System.out.println("dataString:"+dataString);
                System.out.println("id:"+id);
                System.out.println("queryString:"+queryString);
                bundle = new Bundle();
                bundle.putString("host",host);
                bundle.putString("path",path);
                bundle.putString("params",queryString);
            }
        }

        return bundle;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Converts the raw binder into the IBackstageService interface and stores it in the
            // static field read by getBackstageService.
            backstageService = IBackstageService.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Static so React modules can reach it without a reference to this activity.
     */
    private static IBackstageService backstageService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so that code run from super.onCreate can already read getInstance.
        instance = this;
        super.onCreate(savedInstanceState);
        ViewGroup decorView = (ViewGroup) instance.getWindow().getDecorView();
        FrameLayout contentParent = (FrameLayout) decorView.findViewById(android.R.id.content);
        // Takes the first child that super.onCreate placed in the content frame and hides it until
        // removeLaunchImage makes it visible.
        contentView = contentParent.getChildAt(0);
        contentView.setVisibility(View.INVISIBLE);
        Intent mIntent = new Intent();
        // The action plus setPackage make an explicit intent limited to this app, which starting
        // and binding a service require.
        mIntent.setAction("com.fensania.service.BackstageService");
        mIntent.setPackage(getPackageName());
        // Starting before binding keeps the service running after the unbind in onDestroy;
        // BIND_AUTO_CREATE creates it if it is not yet running.
        startService(mIntent);
        bindService(mIntent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the bindService made in onCreate.
        unbindService(connection);
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "fec2";
    }

    public static Activity getInstance(){
        return instance;
    }

    public static View getContentView() {
        return contentView;
    }

    public static IBackstageService getBackstageService() {
        return backstageService;
    }
}
