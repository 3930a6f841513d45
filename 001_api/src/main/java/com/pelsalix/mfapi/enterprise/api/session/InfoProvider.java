/*
 * Builds a one-line JSON string from the JVM vendor and version and three manifest attributes of
 * the jar that holds this class, using "Unknown" for anything it cannot read. The public entry
 * point locates and reads the manifest. Any failure there falls back to an empty manifest, so a
 * manifest problem still yields a string.
 */
package com.pelsalix.mfapi.enterprise.api.session;

import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * This class provides information about the Java runtime and the SDK; JVM version; Version, Implementation-SCM-Revision and Implementation-Build from Manifest-File
 */
public class InfoProvider {

  static final String UNKNOWN_VALUE = "Unknown";

  private InfoProvider() {
    // Not used
  }

  /**
   * @return Json Representation of runtime info
   */
  public static String getRuntimeInfo() {
    try {
     return getRuntimeInfo(getCurrentJarManifest());
    } catch (Exception e) {
      // An empty manifest has no attributes, so version, scmRevision and build all come out as
      // "Unknown".
      return getRuntimeInfo(new Manifest());
    }
  }

  static String getRuntimeInfo(Manifest manifest){
    String jvmVersion = System.getProperty("java.version", UNKNOWN_VALUE);
    String jvmVendor = System.getProperty("java.vendor", UNKNOWN_VALUE);
    String version = UNKNOWN_VALUE;
    String scmRevision = UNKNOWN_VALUE;
    String build = UNKNOWN_VALUE;
    try {
      // If the jar has no manifest, getManifest returned null and this call throws; the catch
      // below then leaves all three fields at "Unknown".
      Attributes attributes = manifest.getMainAttributes();
      version = getOrUnknown(attributes.getValue("Implementation-Version"));
      scmRevision = getOrUnknown(attributes.getValue("Implementation-SCM-Revision"));
      build = getOrUnknown(attributes.getValue("Implementation-Build"));
    } catch (Exception e) {
      // no-op
    }

    return String.format("{\"jvmVersion\":\"%s %s\", \"version\":\"%s\", \"scmRevision\":\"%s\", \"build\":\"%s\"}",
        jvmVendor, jvmVersion, version, scmRevision, build);
  }

  private static Manifest getCurrentJarManifest() throws Exception {
    URL url = InfoProvider.class.getProtectionDomain().getCodeSource().getLocation();
    // Running from a class directory rather than a jar ends here, and the caller falls back to the
    // empty manifest.
    if (!url.getFile().endsWith(".jar")) {
      throw new Exception("unknown, not a jar file");
    }
    JarFile jarFile;
    try {
      jarFile = new JarFile(url.getFile());
    } catch (Exception e) {
      throw new Exception("unknown, could not open jar file");
    }
    Manifest manifest;
    try {
      manifest = jarFile.getManifest();
    } finally {
      jarFile.close();
    }
    return manifest;
  }

  private static String getOrUnknown(String value){
    return value == null ? UNKNOWN_VALUE : value;
  }
}
