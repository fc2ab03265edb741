/*
 * Turns each file element of the file at USCRIPT_FILE into a UScriptFile and sends them all in one
 * RequestUScriptCheck, together with a list mode and an optional fail URL read from config lines.
 * The base class calls read when it loads and sends the result.
 */
package quatemex.core.manager.module.handler;

import java.util.ArrayList;
import java.util.List;

import quatemex.api.entity.Sha1Digest;
import quatemex.api.network.packet.IOutPacket;
import quatemex.core.network.game.out.RequestUScriptCheck;
import quatemex.core.properties.GuardProperties;
import quatemex.core.xml.parsers.Document2;

/**
 * Asks clients to check the game scripts listed in uscripts.xml, as a whitelist or a blacklist.
 */
public class UScriptController extends RequestModuleHandler {

    public UScriptController() {
        super(GuardProperties.USCRIPT_FILE);
    }

    @Override
    protected IOutPacket read(Document2 doc) {
        ArrayList<UScriptFile> files = new ArrayList<>();
        doc.forElement("file", e -> {
            UScriptFile file = new UScriptFile();
            file.fileName = e.getAttribute("name").trim();
            // A missing hard attribute means false, and so does any value other than true in any
            // letter case.
            file.hardCheck = e.parseAttribute("hard", false);
            file.hashes = readHashes(e);
            files.add(file);
        });
        RequestUScriptCheck request = new RequestUScriptCheck(files);
        String mode = config(doc, "mode");
        // The trimmed mode is upper-cased before lookup, so blacklist matches BLACKLIST. A missing
        // mode line gives WHITELIST. Any other text makes valueOf throw IllegalArgumentException;
        // the base load catches it, logs it and keeps the request it had before.
        request.setMode(mode != null ? UMode.valueOf(mode.toUpperCase()) : UMode.WHITELIST);
        String url = config(doc, "url");
        if (url != null) {
            request.setFailURL(url);
        }
        return request;
    }

    public enum UMode {
        WHITELIST,
        BLACKLIST
    }

    public static class UScriptFile {
        public String fileName;
        public List<Sha1Digest> hashes;
        public boolean hardCheck;
    }
}
