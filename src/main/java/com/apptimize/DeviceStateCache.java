/*
 * Tracks per-process cache state and turns it into the excluded, enabled and forced flags that
 * canSend and log read. The constructor resolves the process name, opens a primary and a fallback
 * storage entry, reads and deletes a leftover file in the app cache directory, and loads excluded
 * and forced name sets from ConfigRegistry, each checked against Utils.getSdkName().
 * applyRemoteSettings can later switch forcing on, and flushPendingEvents turns the recorded
 * primary entry and cache source into error reports. The cache-file methods need the constructor
 * to have taken its full path, because its early returns leave cacheFile null.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateCache {
  private final static String logTag = DeviceStateCache.class.getSimpleName();
  /**
   * Empty unless ftlTriggeredInit found this pid among the running processes; a non-empty name is
   * folded into the storage keys and the cache file name, so each process gets its own.
   */
  private String processName;

  /**
   * Entry read at construction; flushPendingEvents reports it once and then clears it to null.
   */
  private CachedEntry currentEntry;
  private CachedEntry fallbackEntry;
  /**
   * Content of the leftover cache file, or a table string when the primary entry matches a rule; a
   * non-null, non-empty value makes flushPendingEvents report SESSION_FLUSH with it.
   */
  private String cacheSource;
  /**
   * Guarded by this in the synchronized accessors; true turns off canSend and turns on log
   * forwarding.
   */
  private boolean enabled;

  /**
   * True only when this SDK name is in the stored excluded set at construction; it blocks canSend
   * and, with no cache source, triggers a bare SESSION_FLUSH report.
   */
  private final boolean excluded;
  private final boolean isMainProcess;
  /**
   * Null when construction returned early, so readCacheFile, writeCacheFile and deleteCacheFile
   * then have no file to work on.
   */
  private final File cacheFile;
  private final Context appContext;
  /**
   * Once true, log prefixes messages with the SDK name instead of the process kind.
   */
  private boolean forced;

  public DeviceStateCache(Context context, AgentConfig agentConfig, boolean ftlTriggeredInit, boolean isMainProcess) {
    this.processName = "";
    currentEntry = null;
    fallbackEntry = null;
    cacheSource = null;
    enabled = false;
    forced = false;

    appContext = context.getApplicationContext();
    this.isMainProcess = isMainProcess;
    // Only the main process or an ftl-triggered init goes on to read cached state; any other
    // process returns below with enabled true and no cache file, which makes canSend false.
    boolean collectCache = isMainProcess || ftlTriggeredInit;

    if (!collectCache) {
      cacheFile = null;
      excluded = false;
      enabled = true;
      return;
    }

    // Below API 14 the SDK is disabled outright while this cache is still marked enabled.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      cacheFile = null;
      excluded = false;
      enabled = true;
      Apptimize.disable();
      return;
    }

    // Finds this process's name by matching its pid in the running-process list; any failure,
    // including a null list, is swallowed and leaves processName empty, so the default keys are
    // used.
    if (ftlTriggeredInit) {
      try {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(strings[25]);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
          if (processInfo.pid == pid) {
            this.processName = processInfo.processName;
            break;
          }
        }
      } catch (Exception ex) {
        //Ignored
      }
    }

    // Both keys depend on processName, so the lookup above has to run first.
    this.currentEntry = StorageUtils.openReadOnly(context, agentConfig, buildPrimaryKey());
    if (currentEntry != null) {
      ApptimizeLog.debugRemote(logTag, strings[21]
          + currentEntry.getTimestamp().getTime() + " " + currentEntry.getTimestamp() + strings[18]
          + currentEntry.getValue());
    }
    this.fallbackEntry = StorageUtils.openReadWrite(context, agentConfig, buildFallbackKey());
    if (fallbackEntry != null) {
      ApptimizeLog.debugRemote(logTag, strings[24]
          + fallbackEntry.getTimestamp().getTime() + " " + fallbackEntry.getTimestamp());
    }
    // Permits disk reads on this thread only for the file read, restoring the previous policy even
    // if the read throws.
    StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
    try {
      this.cacheFile = new File(context.getCacheDir(), buildCacheFileName());
      cacheSource = readCacheFile();
    } finally {
      StrictMode.setThreadPolicy(old);
    }
    // A leftover file counts as a detected source: its SDK name is recorded, and the file is
    // deleted so a later launch does not see it again.
    if (cacheSource != null) {
      recordCurrentUser();
      cacheFile.delete();
    }
    // A primary value whose first split piece equals a table marker overrides any file content as
    // the source. Otherwise, with no file, a primary timestamp below the fallback's plus 60,000 ms
    // also counts: fallback 1,000,000 and primary 1,030,000 gives 1,030,000 < 1,060,000, a match,
    // and a primary older than the fallback matches too.
    if (currentEntry != null && currentEntry.getValue() != null
        && currentEntry.getValue().length() > 0 && currentEntry.getValue().split("")[0].equals(strings[23])) {
      cacheSource = strings[26];
      recordCurrentUser();
    } else if (cacheSource == null && currentEntry != null && fallbackEntry != null
        && currentEntry.getTimestamp().getTime() < fallbackEntry.getTimestamp().getTime() + 60 * 1000) {
      // Primary entry was written less than a minute after the fallback entry
      cacheSource = strings[20];
      recordCurrentUser();
    }
    // Excluded and forced sets are stored under separate names; on this path forcing alone decides
    // the initial enabled value.
    Set<String> excludedNames = loadStringSet(strings[17]);
    excluded = excludedNames.contains(Utils.getSdkName());
    ApptimizeLog.debugRemote(logTag, strings[16] + excluded + strings[27] + excludedNames);
    Set<String> forcedNames = loadStringSet(strings[22]);
    forced = forcedNames.contains(Utils.getSdkName());
    enabled = forced;
  }

  /**
   * Returns the file's first token up to a table delimiter, read with a table charset, or null
   * when the file is missing, empty or unreadable; the Scanner is closed in every case. Expects
   * cacheFile to be non-null.
   */
  public String readCacheFile() {
    Scanner scanner = null;
    String content = null;
    if (cacheFile.exists()) {
      try {
        scanner = new Scanner(cacheFile, strings[9]);
        content = scanner.useDelimiter(strings[7]).next();
      } catch (Exception ex) {
        ApptimizeLog.debugRemote(logTag, strings[8] + ex);
      } finally {
        if (scanner != null) {
          scanner.close();
        }
      }
    }
    return content;
  }

  /**
   * Logs the current cacheSource, so callers set it first, then adds this SDK name to a stored
   * name set and saves the set as a JSON array through storeValue.
   */
  private void recordCurrentUser() {
    String sdkName = Utils.getSdkName();
    ApptimizeLog.warningAlways(logTag, strings[37] + cacheSource);
    Set<String> storedSet = loadStringSet(strings[35]);
    storedSet.add(sdkName);
    storeValue(strings[36], new JSONArray(storedSet).toString());
  }

  /**
   * Saves the server's blacklist set as JSON, then checks the forced set even if that save throws.
   * The enable flag is decided under the lock, so only the call that flips enabled from false runs
   * Apptimize.disable, and it runs outside the lock.
   */
  public void applyRemoteSettings(JSONObject object) {
    boolean enable = false;
    Set<String> newForced = parseStringSet(object, strings[30]);
    try {
      Set<String> newBlacklist = parseStringSet(object, strings[29]);
      this.storeValue(strings[28], new JSONArray(newBlacklist).toString());
    } finally {
      if(newForced.contains(Utils.getSdkName())) {
        synchronized (this) {
          if (!this.enabled) {
            enable = true;
          }
          this.enabled = true;
          this.forced = true;
        }
        if(enable) {
          Apptimize.disable();
        }
      }
    }
  }

  /**
   * Without a process name the file is a table prefix plus the SDK name; otherwise a second prefix
   * plus process name and SDK name.
   */
  private String buildCacheFileName() {
    return this.processName.equals("") ? strings[5] + Utils.getSdkName()
        : strings[6] + this.processName + "" + Utils.getSdkName();
  }

  /**
   * Primary storage key: a fixed table key, or a prefix plus the process name; buildFallbackKey
   * follows the same pattern with its own table strings.
   */
  private String buildPrimaryKey() {
    return processName.equals("") ? strings[15] : strings[14] + this.processName;
  }

  private String buildFallbackKey() {
    return processName.equals("") ? strings[0] : strings[1] + this.processName;
  }

  public synchronized boolean isEnabled() {
    return enabled;
  }

  /**
   * Resolves the primary entry's key through StorageUtils, so the path follows processName rather
   * than cacheFile.
   */
  public String getCacheFilePath(Context context) {
    return StorageUtils.resolveFile(context, buildPrimaryKey()).getAbsolutePath();
  }

  public synchronized void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Logs only while enabled, returning true then even for a level no case handles; when disabled
   * nothing is logged and false is returned. The prefix names the SDK when forced, else marks main
   * versus other process.
   */
  public boolean log(ApptimizeOptions.LogLevel logLevel, String tag, String message) {
    if(this.isEnabled()) {
      String prefix = this.forced ? strings[34] + Utils.getSdkName() + strings[32] :
              (this.isMainProcess ? strings[31] : strings[33]);
      message = prefix + message;
      switch (logLevel) {
        case VERBOSE:
          ApptimizeLog.verbose(tag, message);
          break;
        case DEBUG:
          ApptimizeLog.debugAlwaysRemote(tag, message);
          break;
        case INFO:
          ApptimizeLog.info(tag, message);
          break;
        case WARNING:
          ApptimizeLog.warning(tag, message);
          break;
        case ERROR:
          ApptimizeLog.errorAlwaysRemote(tag, message);
          break;
        default:
          break;
      }
      return true;
    }
    return false;
  }

  /**
   * Replaces the file's content with the string encoded in a table charset; returns false if
   * writing or closing fails. The outer finally restores the disk-write policy on every return.
   * Needs a non-null cacheFile.
   */
  public synchronized boolean writeCacheFile(String jsonConfig) {
    StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
    try {
      FileOutputStream outputStream = null;
      try {
        outputStream = new FileOutputStream(cacheFile);
        byte[] data = jsonConfig.getBytes(strings[38]);
        outputStream.write(data, 0, data.length);
        outputStream.flush();
      } catch (IOException ex) {
        return false;
      } finally {
        if (outputStream != null) {
          try {
            outputStream.close();
          } catch (IOException ex) {
            return false;
          }
        }
      }
      return true;
    } finally {
      StrictMode.setThreadPolicy(old);
    }
  }

  /**
   * Deletes under a relaxed disk-write policy; the result of delete is ignored.
   */
  public synchronized void deleteCacheFile() {
    StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
    try {
      cacheFile.delete();
    } finally {
      StrictMode.setThreadPolicy(old);
    }
  }

  /**
   * Sending is allowed only when this SDK is neither excluded nor enabled, so every path that sets
   * enabled, forcing included, stops sending.
   */
  public synchronized boolean canSend() {
    return !excluded && !enabled;
  }

  /**
   * Reads a JSON array string by name; a missing value gives an empty set, and a parse failure is
   * logged and returns whatever was collected before it. Duplicates collapse in the set.
   */
  private synchronized Set<String> loadStringSet(String name) {
    Set<String> result = new HashSet<String>();
    String strValue = ConfigRegistry.getInstance().getString(appContext, name, null);
    if (strValue != null) {
      try {
        JSONArray value = new JSONArray(strValue);
        for (int i = 0; i < value.length(); ++i) {
          result.add(value.getString(i));
        }
      } catch (JSONException ex) {
        ApptimizeLog.error(logTag, strings[13], ex);
      }
    }
    return result;
  }

  private synchronized void storeValue(String name, String value) {
    ConfigRegistry.getInstance().putString(appContext, name, value);
  }

  /**
   * Unlike loadStringSet, a failing element is logged and skipped while the rest are kept; a
   * missing or non-array field gives an empty set.
   */
  private static Set<String> parseStringSet(JSONObject source, String name) {
    Set<String> result = new HashSet<String>();
    JSONArray array = source.optJSONArray(name);
    if(array != null) {
      for(int i = 0; i < array.length(); ++i) {
        try {
          result.add(array.getString(i));
        } catch (JSONException ex) {
          ApptimizeLog.error(logTag, strings[4], ex);
        }
      }
    }
    return result;
  }

  /**
   * The primary entry is reported once, with its value when non-empty, then cleared, so a second
   * call skips it. cacheSource is never cleared and is reported on every call; the excluded report
   * is sent only when there is no source.
   */
  public void flushPendingEvents(AgentConfig agentConfig) {
    if(currentEntry != null) {
      Map<String, String> additionalAttributes = new HashMap<String, String>();
      if (currentEntry.getValue() != null && currentEntry.getValue().length() > 0) {
        additionalAttributes.put(strings[2], currentEntry.getValue());
      }
      agentConfig.getErrorReporter().report(ErrorCode.SESSION_CACHE, additionalAttributes);
      currentEntry = null;
    }
    if(cacheSource != null && cacheSource.length() != 0) {
      Map<String, String> additionalAttributes = new HashMap<String, String>();
      additionalAttributes.put(strings[3], cacheSource);
      agentConfig.getErrorReporter().report(ErrorCode.SESSION_FLUSH, additionalAttributes);
    } else if(excluded) {
      agentConfig.getErrorReporter().report(ErrorCode.SESSION_FLUSH);
    }
  }

  /**
   * Passes each file in the files directory whose name starts with one of three table prefixes to
   * StorageUtils.openReadOnly, discarding the result; a null or empty listing does nothing.
   */
  public static void purgeOldCaches(Context mContext, AgentConfig config) {
    File[] files = StorageUtils.getFilesDirectory(mContext).listFiles();
    if(files != null && files.length > 0) {
      for(File file : files) {
        if(file.getName().startsWith(strings[10])
                || file.getName().startsWith(strings[11])
                || file.getName().startsWith(strings[12])) {
          StorageUtils.openReadOnly(mContext, config, file.getName());
        }
      }
    }
  }

  /**
   * Filled once by the static block below and indexed throughout the class for keys, file names,
   * charsets and log text.
   */
  private static final String[] strings;

  // XOR-decodes the string table
  static {
    // Each pass masks one character with a key that repeats every five positions: pos 0 uses 109,
    // pos 6 uses 90. When pos reaches len the string is interned into the next slot and state
    // picks the next source; state -1 fills slot 0 and state 37 fills slot 38, after which the
    // loop breaks.
    String[] values = new String[39];
    char[] chars = "".toCharArray();
    int len = chars.length;
    for (int i = -1, state = -1, pos = 0; ; ) {
      int symbol;
      switch (pos % 5) {
        case 0:
          symbol = 109;
          break;
        case 1:
          symbol = 90;
          break;
        case 2:
          symbol = 124;
          break;
        case 3:
          symbol = 76;
          break;
        default:
          symbol = 10;
          break;
      }
      if (len > 0) chars[pos] = (char) (chars[pos] ^ symbol);
      pos++;
      if (pos >= len) {
        final String result = new String(chars).intern();
        switch (state) {
          case -1:
            values[++i] = result;
            state = 0;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 0:
            values[++i] = result;
            state = 1;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 1:
            values[++i] = result;
            state = 2;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 2:
            values[++i] = result;
            state = 3;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 3:
            values[++i] = result;
            state = 4;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 4:
            values[++i] = result;
            state = 5;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 5:
            values[++i] = result;
            state = 6;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 6:
            values[++i] = result;
            state = 7;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 7:
            values[++i] = result;
            state = 8;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 8:
            values[++i] = result;
            state = 9;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 9:
            values[++i] = result;
            state = 10;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 10:
            values[++i] = result;
            state = 11;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 11:
            values[++i] = result;
            state = 12;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 12:
            values[++i] = result;
            state = 13;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 13:
            values[++i] = result;
            state = 14;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 14:
            values[++i] = result;
            state = 15;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 15:
            values[++i] = result;
            state = 16;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 16:
            values[++i] = result;
            state = 17;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 17:
            values[++i] = result;
            state = 18;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 18:
            values[++i] = result;
            state = 19;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 19:
            values[++i] = result;
            state = 20;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 20:
            values[++i] = result;
            state = 21;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 21:
            values[++i] = result;
            state = 22;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 22:
            values[++i] = result;
            state = 23;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 23:
            values[++i] = result;
            state = 24;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 24:
            values[++i] = result;
            state = 25;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 25:
            values[++i] = result;
            state = 26;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 26:
            values[++i] = result;
            state = 27;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 27:
            values[++i] = result;
            state = 28;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 28:
            values[++i] = result;
            state = 29;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 29:
            values[++i] = result;
            state = 30;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 30:
            values[++i] = result;
            state = 31;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 31:
            values[++i] = result;
            state = 32;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 32:
            values[++i] = result;
            state = 33;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 33:
            values[++i] = result;
            state = 34;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 34:
            values[++i] = result;
            state = 35;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 35:
            values[++i] = result;
            state = 36;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 36:
            values[++i] = result;
            state = 37;
            pos = 0;
            chars = "".toCharArray();
            len = chars.length;
            continue;
          case 37:
            values[++i] = result;
            break;
        }
        break;
      }
    }
    strings = values;
  }
}
