/*
 * Tests the hot-update path from launch to loaded bundle. SplashActivity asks the update server, a
 * MockWebServer named by the update.server property, downloads and switches to the offered zip,
 * and then forwards to MainActivity. Each launch takes one check request, and offer queues the
 * check answer and then the zip, so responses must be queued in the order the app asks. The first
 * log line under the ReactNative tag shows which bundle the React host loaded.
 */
package com.fensania;

import static com.fensania.LaunchExample.forward;
import static com.fensania.LaunchExample.module;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.jallefen.activity.SplashActivity;
import com.jallefen.module.update.UpdateContext;
import com.jallefen.module.update.UpdateModule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * These are the preferences UpdateContext uses; SplashActivity also keeps appVersion and
   * bundleVersion there.
   */
  private final SharedPreferences updateInfo = app.getSharedPreferences("fq_updateinfo", 0);
  private final MockWebServer server = new MockWebServer();

  @Before
  public void pointTheAppAtTheServer() throws IOException {
    server.start();
    // The app appends its package, the utype and the bundle version, last, giving paths such as
    // /update/1/check2/com.fensania/1/apk/1/0.
    System.setProperty("update.server", server.url("/update/1/check2/").toString());
  }

  @After
  public void stopTheServer() throws IOException {
    System.clearProperty("update.server");
    server.shutdown();
  }

  /** Starts the launcher and answers the update server's request. */
  private String launch() throws InterruptedException {
    assertEquals(MainActivity.class.getName(), forward(Robolectric
        .buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName());
    // forward has already waited for the check, so the check is the first request the server took.
    return server.takeRequest().getPath();
  }

  private void offer(int bundleVersion, MockResponse zip) {
    // The check answer names the version and a download URL on the same server, such as /1.zip for
    // version 1.
    server.enqueue(new MockResponse().setBody("{\"bundle_version\":" + bundleVersion
        + ",\"bundle_downloadurl\":\"" + server.url("/" + bundleVersion + ".zip") + "\"}"));
    server.enqueue(zip);
  }

  private static MockResponse zip(String... namesAndTexts) throws IOException {
    Buffer buffer = new Buffer();
    ZipOutputStream zip = new ZipOutputStream(buffer.outputStream());
    // Arguments come in pairs of name then text: zip("index.android.bundle", "one") gives one
    // entry.
    for (int i = 0; i < namesAndTexts.length; i += 2) {
      zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
      zip.write(namesAndTexts[i + 1].getBytes(UTF_8));
    }
    zip.close();
    return new MockResponse().setBody(buffer);
  }

  private String bundleInUse() throws IOException {
    return new String(Files.readAllBytes(new File(UpdateContext.getBundleUrl(app)).toPath()), UTF_8);
  }

  private String loadedBundle() {
    // Only the first line under the tag is read, so a test clears the log before a second launch.
    return ShadowLog.getLogsForTag("ReactNative").get(0).msg;
  }

  @Test
  public void downloadsTheBundleThenPatchesOverIt() throws Exception {
    offer(1, zip("index.android.bundle", "one", "images/only1.png", "1"));
    // With no version in use, the check says apk at bundle version 0, and version 1's hash becomes
    // "1".
    assertEquals("/update/1/check2/com.fensania/1/apk/1/0", launch());
    assertEquals("/1.zip", server.takeRequest().getPath());
    assertEquals("one", bundleInUse());
    assertEquals(1, updateInfo.getInt("bundleVersion", 0));
    assertEquals("1", module(UpdateModule.class).getConstants().get("currentVersion"));

    ShadowLog.clear();
    offer(2, zip("index.android.bundle", "two"));
    // Now the check says ppk at bundle version 1, and the patch is laid over folder 1, so the
    // image only version 1 had is still there.
    assertEquals("/update/1/check2/com.fensania/1/ppk/1/1", launch());
    assertEquals("two", bundleInUse());
    assertTrue(new File(new File(UpdateContext.getBundleUrl(app)).getParent(), "images/only1.png")
        .isFile());
    assertEquals("Loading JS bundle " + UpdateContext.getBundleUrl(app), loadedBundle());
    assertEquals("2", module(UpdateModule.class).getConstants().get("currentVersion"));
  }

  @Test
  public void failuresStillLeadToTheMainScreen() throws Exception {
    // A failed check, and then a body that is no zip, both still forward to MainActivity, and
    // neither changes bundleVersion, so the asset bundle loads.
    server.enqueue(new MockResponse().setResponseCode(500));
    launch();
    offer(1, new MockResponse().setBody("not a zip"));
    launch();
    assertEquals(0, updateInfo.getInt("bundleVersion", 0));
    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals("Loading JS bundle assets://index.android.bundle", loadedBundle());
  }

  @Test
  public void newAppVersionClearsTheUpdateInfo() throws Exception {
    // An appVersion of 0 differs from the app's version 1, so the launch clears these preferences
    // before checking, and the check goes out as apk at bundle version 0.
    updateInfo.edit().putInt("appVersion", 0).putInt("bundleVersion", 3).commit();
    new UpdateContext(app).switchVersion("3");
    server.enqueue(new MockResponse().setBody("{}"));
    assertEquals("/update/1/check2/com.fensania/1/apk/1/0", launch());
    assertNull(UpdateContext.getBundleUrl(app));
    assertEquals(1, updateInfo.getInt("appVersion", 0));
  }

  @Test
  public void reactHostLoadsTheBundleInUse() {
    new UpdateContext(app).switchVersion("3");
    Robolectric.buildActivity(MainActivity.class).setup();
    // No folder 3 was ever downloaded; the host builds the path from the preferences alone.
    assertTrue(loadedBundle().endsWith("/3/index.android.bundle"));
    assertEquals("Loading JS bundle " + UpdateContext.getBundleUrl(app), loadedBundle());
  }
}
