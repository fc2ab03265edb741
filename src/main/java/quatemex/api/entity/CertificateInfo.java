/*
 * Describes a certificate by its common name, its SHA-1 hash, two flags and an authority number.
 * The equals, hashCode and toString methods all use these five fields.
 */
package quatemex.api.entity;

public class CertificateInfo {
	private String commonName;
	private Sha1Digest hash;
	private boolean issuedByQuateMex = false;
	private boolean licenseIdRestricted = false;
	private int authority = 0;

	public String getCommonName() {
		return commonName;
	}

	public Sha1Digest getHash() {
		return hash;
	}

	public boolean isIssuedByQuateMex() {
		return issuedByQuateMex;
	}

	public boolean isLicenseIdRestricted() {
		return licenseIdRestricted;
	}

	public int getAuthority() {
		return authority;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public void setHash(Sha1Digest hash) {
		this.hash = hash;
	}

	public void setIssuedByQuateMex(boolean issuedByQuateMex) {
		this.issuedByQuateMex = issuedByQuateMex;
	}

	public void setLicenseIdRestricted(boolean licenseIdRestricted) {
		this.licenseIdRestricted = licenseIdRestricted;
	}

	public void setAuthority(int authority) {
		this.authority = authority;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof CertificateInfo)) {
			return false;
		}
		CertificateInfo other = (CertificateInfo)o;
		// Asking the other object as well keeps equals symmetric when a subclass narrows canEqual.
		if (!other.canEqual(this)) {
			return false;
		}
		if (isIssuedByQuateMex() != other.isIssuedByQuateMex()) {
			return false;
		}
		if (isLicenseIdRestricted() != other.isLicenseIdRestricted()) {
			return false;
		}
		if (getAuthority() != other.getAuthority()) {
			return false;
		}
		Object this$commonName = getCommonName();
		Object other$commonName = other.getCommonName();
		// A null common name matches only another null common name.
		if (this$commonName == null) {
			if (other$commonName != null) {
				return false;
			}
		}
		else if (!this$commonName.equals(other$commonName)) {
			return false;
		}
		Object this$hash = getHash();
		Object other$hash = other.getHash();
		if (this$hash == null) {
			// A null hash matches only another null hash.
			return other$hash == null;
		}
		return this$hash.equals(other$hash);
	}

	/**
	 * Subclasses that add fields can override this to refuse equality with plain CertificateInfo
	 * objects.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof CertificateInfo;
	}

	@Override
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		// True and false map to the distinct primes 79 and 97, so a flipped flag changes the hash.
		result = result * 59 + (isIssuedByQuateMex() ? 79 : 97);
		result = result * 59 + (isLicenseIdRestricted() ? 79 : 97);
		result = result * 59 + getAuthority();
		Object $commonName = getCommonName();
		// A null field adds the fixed value 43 instead of calling hashCode, so no
		// NullPointerException is thrown.
		result = result * 59 + ($commonName == null ? 43 : $commonName.hashCode());
		Object $hash = getHash();
		return result * 59 + ($hash == null ? 43 : $hash.hashCode());
	}

	@Override
	public String toString() {
		return "CertificateInfo(commonName=" + getCommonName() + ", hash=" + getHash() + ", issuedByQuateMex=" + isIssuedByQuateMex() + ", licenseIdRestricted=" + isLicenseIdRestricted() + ", authority=" + getAuthority() + ")";
	}
}
