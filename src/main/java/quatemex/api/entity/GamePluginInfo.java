package quatemex.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A plugin the game client reports at login, with the certificates that sign it.
 */
public class GamePluginInfo {
	private String name;
	private Sha1Digest hash;
	private final List<CertificateInfo> signatures = new ArrayList<>();

	public String getName() {
		return name;
	}

	public Sha1Digest getHash() {
		return hash;
	}

	public List<CertificateInfo> getSignatures() {
		return signatures;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHash(Sha1Digest hash) {
		this.hash = hash;
	}

	@Override
	public String toString() {
		return "GamePluginInfo(name=" + getName() + ", hash=" + getHash() + ", signatures=" + getSignatures() + ")";
	}
}
