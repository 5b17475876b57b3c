package com.soldaren.standin;

import dalvik.system.DexFile;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host's dex file (tests and the start command only): under Robolectric the app runs from class
 * files on the JVM class path, with no classes.dex for DexFile's natives to read. This shadow answers DexFile's
 * three native entry points as the app's dex would: a DexFile opened on any path (the app's sourceDir, in
 * practice) lists every class in the class path's directories (target/classes, with kapt's generated route
 * classes and the AARs' classes, and target/test-classes). ARouter's init finds its route tables this way.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowDexFileFromClassPath {
  private static volatile String[] classNames;

  @Implementation
  protected static Object openDexFileNative(String sourceName, String outputName, int flags, ClassLoader loader,
      @ClassName("[Ldalvik.system.DexPathList$Element;") Object elements) {
    return classNamesOnClassPath(); // the "cookie" that the other natives get back
  }

  @Implementation
  protected static String[] getClassNameList(Object cookie) {
    return cookie == null ? new String[0] : (String[]) cookie;
  }

  @Implementation
  protected static boolean closeDexFile(Object cookie) {
    return true;
  }

  static String[] classNamesOnClassPath() {
    String[] names = classNames;
    if (names != null) return names;
    List<String> out = new ArrayList<>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      Path root = new File(entry).toPath();
      if (!Files.isDirectory(root)) continue;
      try (Stream<Path> files = Files.walk(root)) {
        files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
          String rel = root.relativize(p).toString();
          out.add(rel.substring(0, rel.length() - ".class".length()).replace(File.separatorChar, '.'));
        });
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return classNames = out.toArray(new String[0]);
  }
}
