/*
 * Holds the plugin policy read from an XML file: two allow flags that default to true, and
 * blacklists of plugin SHA-1 digests, certificate SHA-1 digests and developer names. parseFile
 * fills a fresh instance by walking nested elements with callbacks. Config entries set the flags
 * and the blacklist tree fills the lists. Any exception makes it return null, so a half-read
 * policy is never returned.
 */
package quatemex.core.properties;

import java.util.ArrayList;
import java.util.List;

import quatemex.api.entity.Sha1Digest;
import quatemex.core.xml.parsers.Document2;
import quatemex.core.xml.parsers.DocumentBuilder2;

public class PluginPolicySettings {
    public boolean allowPlugins = true;
    public boolean allowLegacyPlugins = true;

    public List<Sha1Digest> blacklistedPlugins = new ArrayList<>();
    public List<Sha1Digest> blacklistedCertificates = new ArrayList<>();
    public List<String> blacklistedDevelopers = new ArrayList<>();

    public static PluginPolicySettings parseFile(String path) {
        PluginPolicySettings policy = new PluginPolicySettings();

        try {
            DocumentBuilder2 docBuilder = new DocumentBuilder2();
            Document2 doc = docBuilder.parse(path);
        
            doc.forElement("config", e -> {
                // Only config elements named allowPlugins or allowLegacyPlugins have an effect,
                // and other names are ignored. A missing value attribute falls back to true.
                switch (e.getAttribute("name").trim()) {
                    case "allowPlugins":
                        policy.allowPlugins = e.parseAttribute("value", true);
                        break;
                    case "allowLegacyPlugins":
                        policy.allowLegacyPlugins = e.parseAttribute("value", true);
                        break;
                }
            });

            // Digests are read only from sha1 elements at these exact nesting paths, plugins under
            // blacklist and certificates under blacklist/developers.
            doc.forElement("blacklist", e -> {
                e.forElement("plugins", p -> {
                    p.forElement("sha1", sha1 -> {
                        Sha1Digest digest = Sha1Digest.readFrom(sha1);
                        policy.blacklistedPlugins.add(digest);
                    });
                });

                e.forElement("developers", d -> {
                    d.forElement("certificates", c -> {
                        c.forElement("sha1", sha1 -> {
                            Sha1Digest digest = Sha1Digest.readFrom(sha1);
                            policy.blacklistedCertificates.add(digest);
                        });
                    });

                    d.forElement("names", n -> {
                        n.forElement("name", name -> {
                            // Developer names are stored trimmed.
                            policy.blacklistedDevelopers.add(name.getAttribute("value").trim());
                        });
                    });
                });
            });

            return policy;
        } catch (Exception e) {
            // GuardProperties.parsePluginPolicy turns this null into a default-valued instance.
            return null;
        }
    }
}
