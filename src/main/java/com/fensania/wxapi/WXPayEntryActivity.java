/*
 * Passes the intent that launched this activity to WeChatModule.handleIntent, then finishes at
 * once without showing a screen of its own.
 */
package com.fensania.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.reactnative.modules.wx.WeChatModule;

public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXPayEntryActivity","WXPayEntryActivity=============================================");
        WeChatModule.handleIntent(getIntent());
        finish();
    }
}
