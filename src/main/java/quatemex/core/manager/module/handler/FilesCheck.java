/*
 * Turns each file element of the file at FILES_FILE into a FileCheckInfo and packs them, in
 * document order, into one RequestFilesCheck. An optional config line named url becomes the
 * request's fail URL. The base class calls read when it loads and sends the packet it returns.
 */
package quatemex.core.manager.module.handler;

import java.util.ArrayList;
import java.util.List;

import quatemex.api.entity.Sha1Digest;
import quatemex.api.network.packet.IOutPacket;
import quatemex.core.network.game.out.RequestFilesCheck;
import quatemex.core.properties.GuardProperties;
import quatemex.core.xml.parsers.Document2;

/**
 * Asks clients to check the hashes of game files listed in files.xml.
 */
public class FilesCheck extends RequestModuleHandler {

    public FilesCheck() {
        super(GuardProperties.FILES_FILE);
    }

    @Override
    protected IOutPacket read(Document2 doc) {
        ArrayList<FileCheckInfo> files = new ArrayList<>();
        doc.forElement("file", e -> {
            FileCheckInfo info = new FileCheckInfo();
            // DOM getAttribute gives an empty string, not null, for a missing attribute, so trim
            // cannot fail here.
            info.filePath = e.getAttribute("path").trim();
            // A missing soft attribute means false, and so does any value other than true in any
            // letter case.
            info.isSoftCheck = e.parseAttribute("soft", false);
            // sha1 entries that Sha1Digest.readFrom returns null for are dropped, so the list can
            // be empty.
            info.hashes = readHashes(e);
            files.add(info);
        });
        RequestFilesCheck request = new RequestFilesCheck(files);
        String url = config(doc, "url");
        // Without a url config line, setFailURL is not called and the request keeps whatever it
        // starts with.
        if (url != null) {
            request.setFailURL(url);
        }
        return request;
    }

    public static class FileCheckInfo {
        public String filePath;
        public boolean isSoftCheck;
        public List<Sha1Digest> hashes;
    }
}
