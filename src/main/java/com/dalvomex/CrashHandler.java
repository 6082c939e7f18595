/*
 * Records uncaught exceptions as JSON entries in private SharedPreferences and sends the stored
 * entries to the server on the next install. installCrashHandler registers a default handler that
 * stores the crash through handleUncaughtException and then passes it to the handler that was
 * there before. The same call reads back the stored entries and posts them in the background. A
 * successful post deletes the entries that were sent. LOCK serializes storing, reading and
 * deleting, because a crash can arrive on any thread while a report is in flight.
 */
package com.dalvomex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import com.dalvomex.exception.MLException;
import com.dalvomex.utils.JSONBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrashHandler {

  /**
   * Guards every read-modify-write of the crash preferences; saveCrashInfo takes no lock itself
   * and is only called from inside handleUncaughtException's synchronized block.
   */
  private final static Object LOCK = new Object();

  /** The SDK's handler installed last, and the handler that was there before it. */
  private static Thread.UncaughtExceptionHandler sdkHandler;
  private static Thread.UncaughtExceptionHandler previousHandler;

  /**
   * One crash as collected by handleUncaughtException; saveCrashInfo writes each field under a
   * JSON key of the same name.
   */
  static class CrashReport {
    public String appName;
    public String appVersion;
    public int crashCount;
    public String crashDetailInfo;
    public String crashInfo;
    public long crashLatestTime;
    public String devicesInfo;
    public String packageName;
  }

  /**
   * Builds one "NAME:value" line per public static field of Build, in whatever order getFields
   * returns them. An IllegalAccessException stops the loop and returns the lines gathered so far.
   */
  private static String getDeviceInfo() {
    StringBuffer sb = new StringBuffer();
    Field[] fields = Build.class.getFields();
    try {
      for (Field field : fields) {
        // Only Build's constants: a test runtime may add instance fields, which get(null) can't read.
        if (!Modifier.isStatic(field.getModifiers())) {
          continue;
        }
        String name = field.getName();
        String value = field.get(null).toString();
        sb.append(name + ":" + value + "\n");
      }
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  /**
   * Read process name.
   * 
   * @param pid process id
   * @return the trimmed command line, or null if it could not be read
   */
  private static String readProcessCmdline(int pid) {
    String cmdline;
    BufferedReader reader = null;

    try {
      reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
      String processName = reader.readLine();
      if(!TextUtils.isEmpty(processName)) {
        processName = processName.trim();
      }

      cmdline = processName;
    } catch(Throwable th) {
      th.printStackTrace();
      cmdline = null;
    } finally {
      if(reader != null) {
        try {
          reader.close();
        } catch(IOException e) {
          e.printStackTrace();
        }
      }
    }
    return cmdline;
  }

  /**
   * Identity used to merge repeated crashes: throwable.toString() with the version appended. For
   * example "java.lang.IllegalStateException: closed" and "1.2" give
   * "java.lang.IllegalStateException: closed1.2". The same type with a different message is stored
   * as a separate entry.
   */
  private static String buildCrashKey(CrashReport crashReport) {
    return crashReport.crashInfo + crashReport.appVersion;
  }

  /**
   * 将throwable 转换为字符串.
   */
  private static String stackTraceToString(Throwable throwable) {
    StringWriter errors = new StringWriter();
    PrintWriter pw = new PrintWriter(errors);
    // printStackTrace also writes any "Caused by" chains, so the causes end up in crashDetailInfo.
    throwable.printStackTrace(pw);
    return errors.toString();
  }

  static void installCrashHandler(final Context context) {
    // 注册handler: a crash, once stored, goes on to the handler found before the SDK's own
    // (a second start replaces the SDK's handler rather than adding to it).
    Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
    // Example: the first call finds the app's handler A, so A becomes previous. A second call
    // finds sdkHandler as the default and reuses the stored A. Chaining to the old SDK handler
    // instead would store each crash twice.
    final Thread.UncaughtExceptionHandler previous = current == sdkHandler ? previousHandler : current;
    previousHandler = previous;
    sdkHandler = new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(final Thread thread, final Throwable th) {
        handleUncaughtException(context, thread, th);
        if (previous != null) {
          previous.uncaughtException(thread, th);
        }
      }
    };
    Thread.setDefaultUncaughtExceptionHandler(sdkHandler);

    // 读取之前存储的crash信息,并报告
    List<String> list = getStoredCrashes(context);
    // getStoredCrashes returns null rather than an empty list when nothing is stored.
    if(list != null && list.size() > 0) {
      reportPendingCrashes(list);
    }
  }

  private static void saveCrashInfo(Context context, CrashReport report) {
    SharedPreferences prefs = getCrashPreferences(context);
    String crashKey = buildCrashKey(report);
    SharedPreferences.Editor editor = prefs.edit();
    // A repeated key keeps the first report's details and only increments crashCount and refreshes
    // crashLatestTime. If the stored JSON fails to parse, the entry is left unchanged.
    if(prefs.contains(crashKey)) {
      String crashJson = prefs.getString(crashKey, null);
      if(crashJson != null) {
        try {
          JSONObject exists = new JSONObject(crashJson);
          int count = exists.optInt("crashCount", 0) + 1;
          exists.putOpt("crashCount", count);
          exists.putOpt("crashLatestTime", report.crashLatestTime);
          // commit() writes synchronously, so the entry is on disk before handleUncaughtException
          // may kill the process.
          editor.putString(crashKey, exists.toString()).commit();
        } catch(JSONException e) {
          e.printStackTrace();
        }
      }
    } else {
      JSONObject newCrash = new JSONObject();
      try {
        newCrash.put("appName", report.appName);
        newCrash.put("appVersion", report.appVersion);
        newCrash.put("crashCount", report.crashCount);
        newCrash.put("crashDetailInfo", report.crashDetailInfo);
        newCrash.put("crashInfo", report.crashInfo);
        newCrash.put("crashLatestTime", report.crashLatestTime);
        newCrash.put("devicesInfo", report.devicesInfo);
        newCrash.put("packageName", report.packageName);
      } catch(JSONException e) {
        e.printStackTrace();
      }
      editor.putString(crashKey, newCrash.toString()).commit();
    }
  }

  /**
   * Sends the stored crashes to DalvoMex.postJsonUrl as {"crashes": [...]}; once the server has
   * them they are removed from the store (a crash stored again meanwhile stays).
   */
  private static void reportPendingCrashes(final List<String> list) {
    JSONArray crashes = new JSONArray();
    // An entry that fails to parse is left out of the request but stays in list, so a successful
    // post removes it as well.
    for (String crash : list) {
      try {
        crashes.put(new JSONObject(crash));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    RequestTask task = JsonRequestHelper.postJson(new JSONBuilder().putAlways("crashes", crashes).build());
    task.setCallback(new VoidResponseTask(new MLCallback<Void>() {
      @Override
      void internalDone(Void result, MLException e) {
        if (e == null) {
          removeStoredCrashes(DalvoMex.getApplicationContext(), list);
        }
      }
    }));
    DalvoMex.runInBackground(task);
  }

  private static void removeStoredCrashes(Context context, List<String> sent) {
    synchronized(LOCK) {
      SharedPreferences prefs = getCrashPreferences(context);
      SharedPreferences.Editor editor = prefs.edit();
      for (Entry<String, ?> entry : prefs.getAll().entrySet()) {
        // Compares whole JSON strings. An entry whose crashCount or crashLatestTime changed after
        // being read no longer matches, so it is kept.
        if (sent.contains(entry.getValue())) {
          editor.remove(entry.getKey());
        }
      }
      editor.commit();
    }
  }

  private static SharedPreferences getCrashPreferences(Context context) {
    return context.getSharedPreferences("uncathException", Context.MODE_PRIVATE);
  }

  /**
   * handle the uncaughtException.
   */
  private static void handleUncaughtException(Context context, Thread thread, Throwable throwable) {
    // 设置互斥锁。
    synchronized(LOCK) {
      // 1. collect crash info.
      StringBuffer sb = new StringBuffer();
      long threadId = thread.getId();
      String threadName = thread.getName();
      String processName = readProcessCmdline(android.os.Process.myPid());
      String stackTrace = stackTraceToString(throwable);

      sb.append(threadId + "\n").append(threadName + "\n").append(processName + "\n")
          .append(stackTrace);
      Log.e("MLAppExceptionHandler", sb.toString());

      CrashReport report = new CrashReport();

      // appVersion stays null if the package lookup fails, and buildCrashKey then appends "null".
      report.appName = context.getApplicationInfo().name;

      try {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        report.appVersion = info.versionName;
      } catch(PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }

      report.crashDetailInfo = stackTrace;
      report.crashInfo = throwable.toString();
      report.devicesInfo = getDeviceInfo();
      report.packageName = context.getPackageName();
      report.crashLatestTime = System.currentTimeMillis();
      // Starts at 1 for a new entry; saveCrashInfo ignores it when the key already exists.
      report.crashCount = 1;

      // 2. save the crash.
      saveCrashInfo(context, report);

      // 3. kill the process if we catch a crash on the main thread.
      if("main".equals(threadName)) {
        // Only crashes on a thread named "main" end the process here, so the previous handler is
        // reached only for crashes on other threads.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
      }
    }
  }

  /**
   * get local crashes.
   */
  private static List<String> getStoredCrashes(Context context) {
    synchronized(LOCK) {
      Map<String, ?> crashMap = getCrashPreferences(context).getAll();
      if(!crashMap.isEmpty()) {
        List<String> crashInfos = new ArrayList<String>();
        Iterator<?> iterator = crashMap.entrySet().iterator();
        while(iterator.hasNext()) {
          // The cast to String holds because saveCrashInfo writes every entry with putString.
          Entry<String, ?> entry = (Entry<String, ?>) iterator.next();
          crashInfos.add((String) entry.getValue());
        }
        return crashInfos;
      } else {
        return null;
      }
    }
  }
}
