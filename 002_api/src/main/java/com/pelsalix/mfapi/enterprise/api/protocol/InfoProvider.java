/*
 * Builds a one-line JSON-style summary of the running JVM and of version attributes from the
 * manifest of the jar holding this class. It substitutes "Unknown" for any piece it cannot read.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import java.net.URL;
import java.security.CodeSource;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

class InfoProvider {
    static final String UNKNOWN_VALUE = "Unknown";

    static String getRuntimeInfo() {
        // Any failure locating or reading the jar, including a null code source, is caught and
        // replaced by an empty Manifest. That manifest's main attributes are empty, so all three
        // implementation fields come out as "Unknown".
        try {
            Manifest manifest = getCurrentJarManifest();
            return getRuntimeInfo(manifest);
        } catch (Exception e) {
            // no readable jar manifest, report unknown values
            return getRuntimeInfo(new Manifest());
        }
    }

    static String getRuntimeInfo(final Manifest manifest) {
        final String jvmVersion = System.getProperty("java.version", UNKNOWN_VALUE);
        final String jvmVendor = System.getProperty("java.vendor", UNKNOWN_VALUE);
        String implementationVersion = UNKNOWN_VALUE;
        String implementationSCMRevision = UNKNOWN_VALUE;
        String implementationBuild = UNKNOWN_VALUE;
        try {
            // A jar without a manifest makes JarFile.getManifest return null. This call then
            // throws NullPointerException, and the catch keeps the three "Unknown" values.
            final Attributes attributes = manifest.getMainAttributes();
            implementationVersion = getOrUnknown(attributes.getValue("Implementation-Version"));
            implementationSCMRevision = getOrUnknown(attributes.getValue("Implementation-SCM-Revision"));
            implementationBuild = getOrUnknown(attributes.getValue("Implementation-Build"));
        } catch (Exception ignore) {
            // keep the unknown values
        }

        // Vendor and version share one field, vendor first: vendor V and version N give
        // "jvmVersion":"V N".
        return String.format("{\"jvmVersion\":\"%s %s\", \"version\":\"%s\", \"scmRevision\":\"%s\", \"build\":\"%s\"}",
                            jvmVendor,
                            jvmVersion,
                            implementationVersion,
                            implementationSCMRevision,
                            implementationBuild);
    }

    private static Manifest getCurrentJarManifest() throws Exception {
        final CodeSource cs = InfoProvider.class.getProtectionDomain().getCodeSource();
        final URL url = cs.getLocation();
        String filePath = url.getFile();
        // A class loaded from a directory rather than a jar ends here, sending getRuntimeInfo() to
        // its fallback.
        if(!filePath.endsWith(".jar")) throw new Exception("unknown, not a jar file");

        JarFile jarFile;
        try {
            jarFile = new JarFile(filePath);
        } catch(Exception e) {
            throw new Exception("unknown, could not open jar file");
        }
        Manifest manifest;
        try {
            manifest = jarFile.getManifest();
        } finally {
            // Closing in finally releases the jar even if reading the manifest throws.
            jarFile.close();
        }
        return manifest;
    }

    private static String getOrUnknown(String value) {
        return value == null ? UNKNOWN_VALUE : value;
    }
}
