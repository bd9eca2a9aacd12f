// Stand-in for the WeChat plug-in's module, a billing service that can't be had here: a pay
// result handed to it always answers that nothing was paid.
package cn.reactnative.modules.wx;

import android.content.Intent;
import android.util.Log;

public class WeChatModule {

  public static void handleIntent(Intent intent) {
    Log.i("WeChatModule", "pay result of " + intent + ": not paid");
  }
}
