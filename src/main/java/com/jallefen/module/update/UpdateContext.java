/*
 * Downloads bundle zips over OkHttp, unpacks each into a folder of its own, and records which
 * folder the React host should load. A caller downloads with the method that getUType points to,
 * then on onDownloadCompleted calls switchVersion with the same hash, after which getBundleUrl
 * names that folder's bundle. switchVersion only records the hash and never checks that its folder
 * exists. All state lives on disk and in preferences, so the static readers need no instance.
 */
package com.jallefen.module.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloaded bundle versions live in the app's files, one folder a version, named by its hash.
 * The version in use is kept in the "fq_updateinfo" preferences, which SplashActivity clears when
 * the app version changes, so that a new APK runs its own bundle again.
 */
public class UpdateContext {

  private static final String PREFERENCES = "fq_updateinfo";
  private static final String CURRENT_VERSION = "currentVersion";
  private static final String BUNDLE = "index.android.bundle";

  private final Context context;

  public UpdateContext(Context context) {
    this.context = context;
  }

  public interface DownloadFileListener {
    void onDownloadCompleted();

    void onDownloadFailed(Throwable error);
  }

  /** The kind of patch this install takes: "apk" on the APK's bundle, "ppk" on a download. */
  public String getUType() {
    // No recorded version, as on a fresh install or after the preferences were cleared, gives
    // "apk".
    return getCurrentVersion(context) == null ? "apk" : "ppk";
  }

  /** Downloads the zip at url into the folder of hash, in the caller's thread. */
  public void downloadPatchFromApk(String url, String hash, DownloadFileListener listener) {
    download(url, hash, null, listener);
  }

  /** The same, but the new folder first gets the files of originHash: a patch carries changes. */
  public void downloadPatchFromPpk(String url, String hash, String originHash,
      DownloadFileListener listener) {
    download(url, hash, originHash, listener);
  }

  public void switchVersion(String hash) {
    // apply writes to disk in the background, but SharedPreferences holds the value in memory, so
    // getCurrentVersion sees the new hash at once.
    preferences(context).edit().putString(CURRENT_VERSION, hash).apply();
  }

  /** The bundle of the version in use, or null to run the APK's bundled asset. */
  public static String getBundleUrl(Context context) {
    String hash = getCurrentVersion(context);
    // With hash "2" this gives <filesDir>/update/2/index.android.bundle.
    return hash == null ? null : new File(versionDir(context, hash), BUNDLE).getAbsolutePath();
  }

  static String getCurrentVersion(Context context) {
    return preferences(context).getString(CURRENT_VERSION, null);
  }

  private static SharedPreferences preferences(Context context) {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }

  private static File versionDir(Context context, String hash) {
    return new File(new File(context.getFilesDir(), "update"), hash);
  }

  private void download(String url, String hash, String originHash,
      DownloadFileListener listener) {
    // A hash downloaded before reuses its folder, and files already in it stay unless the zip
    // overwrites them.
    File dir = versionDir(context, hash);
    try {
      // execute blocks the calling thread, so this must run off Android's main thread, where
      // network calls are refused.
      Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build())
          .execute();
      if (!response.isSuccessful()) {
        throw new IOException("http code:" + response.code());
      }
      dir.mkdirs();
      if (originHash != null) {
        // Copying first lets the patch's entries overwrite the old files: with origin 1 holding
        // index.android.bundle and images/only1.png and a patch holding only the bundle, folder 2
        // ends with the new bundle and the old image.
        copy(versionDir(context, originHash), dir);
      }
      unzip(response.body().byteStream(), dir);
      // A zip without the bundle fails here, and so does a body that is not a zip, since
      // getNextEntry then finds no entry; files already written stay in dir.
      if (!new File(dir, BUNDLE).isFile()) {
        throw new IOException("no " + BUNDLE + " in " + url);
      }
    } catch (Exception e) {
      // Every failure, a missing origin folder included, goes to the listener and not to the
      // caller; the version in use is untouched, since only switchVersion changes it.
      listener.onDownloadFailed(e);
      return;
    }
    // Completion is reported outside the try, so an exception from onDownloadCompleted reaches the
    // caller and doesn't also call onDownloadFailed.
    listener.onDownloadCompleted();
  }

  private static void unzip(InputStream in, File dir) throws IOException {
    ZipInputStream zip = new ZipInputStream(in);
    try {
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null) {
        File file = new File(dir, entry.getName());
        if (entry.isDirectory()) {
          file.mkdirs();
        } else {
          // A zip may list a file without an entry for its folder, so the parent is made first.
          file.getParentFile().mkdirs();
          write(zip, file);
        }
      }
    } finally {
      zip.close();
    }
  }

  private static void copy(File from, File to) throws IOException {
    File[] files = from.listFiles();
    // listFiles gives null when from is not a folder, so a patch on a version never downloaded
    // fails here.
    if (files == null) {
      throw new IOException("no version in " + from);
    }
    to.mkdirs();
    for (File file : files) {
      if (file.isDirectory()) {
        copy(file, new File(to, file.getName()));
      } else {
        InputStream in = new FileInputStream(file);
        try {
          write(in, new File(to, file.getName()));
        } finally {
          in.close();
        }
      }
    }
  }

  private static void write(InputStream in, File file) throws IOException {
    OutputStream out = new FileOutputStream(file);
    try {
      byte[] buffer = new byte[8192];
      int count;
      // For a ZipInputStream, -1 marks the end of the current entry, so each file gets only its
      // own entry's bytes.
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
    } finally {
      out.close();
    }
  }
}
