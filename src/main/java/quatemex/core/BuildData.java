/*
 * Collects build numbers and hashes from every META-INF/MANIFEST.MF visible to the class loader,
 * keeping only manifests whose main attributes carry a QuateMex-Library entry. The constructor
 * runs this scan once, so the getters return only what was found at that time. A value not found
 * in any manifest stays at 0 or the empty string.
 */
package quatemex.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Build data helper.
 */
public class BuildData {

    private int coreBuildVersion;
    private String coreBuildHash;

    private int apiBuildVersion;
    private String apiBuildHash;

    public BuildData() {
        this.coreBuildHash = "";
        this.apiBuildHash = "";
        provideData();
    }

    /**
     * Reads the build data
     */
    private void provideData() {
        Enumeration<URL> manifestUrls;
        try {
            // getResources can return several manifests, one per jar or directory on the
            // classpath; if the lookup itself fails, all four fields keep their defaults.
            manifestUrls = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");
        } catch (IOException e) {
            return;
        }

        Manifest mf;
        while (manifestUrls.hasMoreElements()) {
            URL url = manifestUrls.nextElement();
            try {
                try (InputStream is = url.openStream()) {
                    mf = new Manifest(is);
                }
            } catch (IOException e) {
                continue;
            }

            final Attributes attrs = mf.getMainAttributes();
            final String dll = attrs.getValue("QuateMex-Library");
            if (dll == null) {
                continue;
            }

            final String versions = attrs.getValue("Implementation-Version");
            if (versions == null) {
                continue;
            }

            // Expects exactly version@hash: "42@ab" gives 42 and "ab". "42@ab@cd" is skipped, and
            // so is "42@", because split drops the trailing empty part and leaves one element.
            final String[] version = versions.split("@");
            if (version.length != 2) {
                continue;
            }

            int buildVersion;
            try {
                buildVersion = Integer.parseInt(version[0]);
            } catch (Throwable e) {
                continue;
            }
            final String buildHash = version[1];

            // Library names other than API and Core are ignored, and a later manifest naming the
            // same library overwrites an earlier one.
            switch (dll) {
                case "API":
                    apiBuildVersion = buildVersion;
                    apiBuildHash = buildHash;
                    break;
                case "Core":
                    coreBuildVersion = buildVersion;
                    coreBuildHash = buildHash;
                    break;
            }
        }
    }

    public int getCoreBuildVersion() {
        return coreBuildVersion;
    }

    public String getCoreBuildHash() {
        return coreBuildHash;
    }

    public int getApiBuildVersion() {
        return apiBuildVersion;
    }

    public String getApiBuildHash() {
        return apiBuildHash;
    }
}
