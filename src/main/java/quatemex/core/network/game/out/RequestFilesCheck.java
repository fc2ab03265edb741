package quatemex.core.network.game.out;

import java.util.ArrayList;

import quatemex.api.entity.Sha1Digest;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.manager.module.handler.FilesCheck;
import quatemex.core.network.game.GameOutPacket;

public class RequestFilesCheck extends GameOutPacket {
	private ArrayList<FilesCheck.FileCheckInfo> _fileList;
	private String _url = null;

	public RequestFilesCheck(ArrayList<FilesCheck.FileCheckInfo> fileList) {
		// A null list is rejected at construction, so writeBody never sees one.
		if (fileList == null) {
			throw new java.security.InvalidParameterException();
		}
		_fileList = fileList;
	}

	@Override
	protected void writeBody(PacketBuffer buffer) {
		buffer.writeH(_fileList.size());
		// Each file record is the path, a soft-check byte, the hash count, then the raw digest
		// bytes.
		for (FilesCheck.FileCheckInfo crcFile : _fileList) {
			buffer.writeS(crcFile.filePath);
			buffer.writeC(crcFile.isSoftCheck ? 1 : 0);
			buffer.writeH(crcFile.hashes.size());
			for (Sha1Digest hash : crcFile.hashes) {
				buffer.writeB(hash.getArray());
			}
		}
		// The flag byte and the string are always written, so the layout stays the same. With no
		// URL or an empty one, the flag is 0 and the string is empty.
		if (_url != null && !_url.isEmpty()) {
			buffer.writeC(1);
			buffer.writeS(_url);
		} else {
			buffer.writeC(0);
			buffer.writeS("");
		}
	}

	@Override
	protected int getOpcode() {
		return 0x04;
	}

	/**
	 * Only URLs starting with http or skype: are accepted. Null throws as well.
	 */
	public void setFailURL(String url) {
		if (url == null || (!url.startsWith("http") && !url.startsWith("skype:"))) {
			throw new java.security.InvalidParameterException("bad url");
		}
		_url = url;
	}
}
