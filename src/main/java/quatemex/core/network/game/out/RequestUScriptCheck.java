package quatemex.core.network.game.out;

import java.util.ArrayList;

import quatemex.api.entity.Sha1Digest;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.manager.module.handler.UScriptController;
import quatemex.core.network.game.GameOutPacket;

public class RequestUScriptCheck extends GameOutPacket {

    private ArrayList<UScriptController.UScriptFile> _fileList;
    /**
     * Defaults to an empty string, which is written as is when no fail URL is set.
     */
    private String _url = "";
    private UScriptController.UMode _mode = null;

    public RequestUScriptCheck(ArrayList<UScriptController.UScriptFile> fileList) {
        if (fileList == null) {
            throw new java.security.InvalidParameterException();
        }
        _fileList = fileList;
    }

    public void setFailURL(String url) {
        // Besides the prefix rule, the length is capped at 256 characters.
        if (url == null || (!url.startsWith("http") && !url.startsWith("skype:")) || url.length() > 256) {
            throw new java.security.InvalidParameterException("bad url");
        }
        _url = url;
    }

    public void setMode(UScriptController.UMode mode) {
        _mode = mode;
    }

    @Override
    protected void writeBody(PacketBuffer buffer) {
        // setMode must be called before writing. A null mode throws NullPointerException here.
        buffer.writeC(_mode.ordinal());

        buffer.writeS(_url);

        buffer.writeH(_fileList.size());
        for (UScriptController.UScriptFile file : _fileList) {
            buffer.writeS(file.fileName);
            buffer.writeH(file.hashes.size());
            for (Sha1Digest sha1 : file.hashes) {
                buffer.writeB(sha1.getArray());
            }
        }

        // The hard-check bytes come after all the file records, one per file, in the same list
        // order.
        for (UScriptController.UScriptFile file : _fileList) {
            buffer.writeC(file.hardCheck);
        }
    }

    @Override
    protected int getOpcode() {
        return 0x07;
    }
}
