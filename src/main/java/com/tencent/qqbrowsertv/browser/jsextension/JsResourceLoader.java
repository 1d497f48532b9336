/*
 * Loads JavaScript, CSS and help text bundled in the app's assets, and keeps every result in one
 * in-memory map for the life of the process. Scripts come from the asset archive js/x5tv.jar,
 * which is unpacked into memory on the first loadScript call. Help text is read one file at a time
 * from js/help. loadScript also replaces $new(...) and $include(...) directives by loading the
 * named script recursively, so the text it returns is self-contained. Script keys look like
 * "main.js" and help keys like "help/foo.txt", so the two kinds never collide in the shared cache.
 */
package com.tencent.qqbrowsertv.browser.jsextension;

import android.content.Context;
import android.content.res.AssetManager;

import com.tencent.qqbrowsertv.util.FileUtils;
import com.tencent.qqbrowsertv.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JsResourceLoader {
  /**
   * Created lazily by getInstance; with the constructor private, every caller shares this one
   * cache.
   */
  private static JsResourceLoader instance;
  /**
   * Holds fully expanded script text and help text. A key is added only after a successful read,
   * so misses and failures are tried again on the next call.
   */
  private Map cache = new HashMap();
  private ScriptSource assetSource = new AssetScriptSource();
  /**
   * Null until the first loadScript call. If opening the archive throws, it stays null and the
   * next call tries again.
   */
  private ScriptSource jarSource;

  public static synchronized JsResourceLoader getInstance(){
    if (instance != null) {
      return instance;
    }
    instance = new JsResourceLoader();
    return instance;
  }

  private JsResourceLoader(){
  }

  final String loadScript(Context context, String name, String extension){
    // Names may contain only letters, digits and underscores; anything else, such as "a.b" or
    // "../x", yields "" without touching the cache or the archive.
    if (name.matches("[\\w\\d_]+")) {
      String key;
      key = String.format("%s.%s", name, extension);
      if (cache.containsKey(key)) {
        return (String) cache.get(key);
      }
      try {
        if (jarSource == null) {
          AssetManager assetManager = context.getResources().getAssets();
          InputStream in = null;
          try {
            in = assetManager.open("js/x5tv.jar");
            jarSource = new JarScriptSource(in);
          } finally {
            FileUtils.closeQuietly(in);
          }
        }
        // read returns null when no archive entry has this name, for example "missing.js"; that
        // case returns "" and caches nothing.
        String source = jarSource.read(context, key);
        if (source == null) {
          return "";
        }
        // expands $new(name) and $include(name) with the named script
        Pattern pattern = Pattern.compile("\\$(?:new|include)\\(([^\\)]+)\\)");
        Matcher matcher = pattern.matcher(source);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
          String includeName = matcher.group(1);
          // An include uses the same extension as the outer script, so "$include(util)" inside
          // "main.js" pulls in "util.js". An include name with any other character, such as a
          // space, expands to "".
          String includeScript = loadScript(context, includeName, extension);
          // Included text may contain "$" or "\" characters, which appendReplacement would
          // otherwise read as group references or escapes.
          includeScript = Matcher.quoteReplacement(includeScript);
          matcher.appendReplacement(sb, includeScript);
        }
        matcher.appendTail(sb);
        source = sb.toString();
        cache.put(key, source);
        return source;
      } catch (IOException e) {
      }
    }
    return "";
  }

  public final String loadHelp(Context context, String id) {
    String result = "";
    if (assetSource == null) {
      return result;
    }
    // Uses the same name rule as loadScript. AssetScriptSource prefixes the key with js/, so the
    // asset path becomes js/help/<id>.txt.
    if (id.matches("[\\w\\d_]+")) {
      String key = String.format("help/%s.txt", id);
      if (cache.containsKey(key)) {
        result = (String) cache.get(key);
      } else {
        try {
          // On IOException the result stays "" and nothing is cached.
          result = assetSource.read(context, key);
          cache.put(key, result);
        } catch (IOException e) {
        }
      }
    }
    return result;
  }

  /**
   * Reads every archive entry into memory at construction, decoded as UTF-8 and keyed by entry
   * name, so later reads are map lookups and never touch the stream.
   */
  private static final class JarScriptSource implements ScriptSource {
    private Map entries = new HashMap();
    public JarScriptSource(InputStream in){
      super();
      // An IOException ends the scan, and the entries read so far are kept.
      try {
        JarInputStream jarInputStream = new JarInputStream(in);
        while (true) {
          JarEntry entry = jarInputStream.getNextJarEntry();
          if (entry == null) {
            break;
          }
          entries.put(entry.getName(), StringUtils.readAll(new BufferedReader(new InputStreamReader(jarInputStream, "utf-8"))));
          jarInputStream.closeEntry();
        }
      } catch (IOException e) {
      }
    }
    @Override
    public final String read(Context context, String name) {
      return (String) entries.get(name);
    }
  }

  /**
   * Reads one asset per call from js/<name> as UTF-8. Nothing is kept here; the caller does the
   * caching.
   */
  private static final class AssetScriptSource implements ScriptSource {
    @Override
    public final String read(Context context, String name) throws IOException {
      AssetManager assetManager = context.getResources().getAssets();
      BufferedReader in = null;
      try {
        InputStream input  = assetManager.open("js/" + name);
        in = new BufferedReader(new InputStreamReader(input, "utf-8"));
        String source = StringUtils.readAll(in);
        return source;
      } finally {
        FileUtils.closeQuietly(in);
      }
    }
  }

  public interface ScriptSource {
    String read(Context context, String name) throws IOException;
  }
}
