/*
 * Holds the client data gathered at login: one hardware ID per HwidGen version, the build number,
 * two BitFlags sets, the language fields, the protocol numbers and a plugin list. Callers fill it
 * through setters and read it through getters. Its equals and hashCode compare the same fields,
 * and both leave out the plugin list.
 */
package quatemex.api.entity;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class AuthData {
	/**
	 * One slot per HwidGen constant, indexed by ordinal, so VERSION1 uses slot 0 and VERSION2 uses
	 * slot 1; slots stay null until set.
	 */
	final IHwidEntity[] hwid = new IHwidEntity[HwidGen.length];
	int build;
	BitFlags mask;
	BitFlags pc;
	short langId;
	boolean isNative;
	int LanguageType;
	/**
	 * Starts as an empty list so getPlugins never returns null unless setPlugins is given null.
	 */
	List<GamePluginInfo> plugins = new LinkedList<>();
	int protocolVersion;
	int protocolGeneration;

	public IHwidEntity getHwid(HwidGen gen) {
		// Returns null for a generation that was never set.
		return hwid[gen.ordinal()];
	}

	public void setHwid(HwidGen gen, IHwidEntity hwid) {
		this.hwid[gen.ordinal()] = hwid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		AuthData authData = (AuthData)o;
		// The hwid arrays are compared element by element through each entity's equals, and
		// plugins is not compared.
		return (build == authData.build) && (langId == authData.langId) && (isNative == authData.isNative) && (LanguageType == authData.LanguageType) && (protocolVersion == authData.protocolVersion) && (protocolGeneration == authData.protocolGeneration) && (Arrays.equals(hwid, authData.hwid)) && (Objects.equals(mask, authData.mask)) && (Objects.equals(pc, authData.pc));
	}

	public int hashCode() {
		// Uses the same fields as equals, plus the hwid array folded in below, so equal objects
		// hash equally.
		int result = Objects.hash(build, mask, pc, langId, isNative, LanguageType, protocolVersion, protocolGeneration);
		result = 31 * result + Arrays.hashCode(hwid);
		return result;
	}

	/**
	 * Returns the live array, so writing into it changes this object.
	 */
	public IHwidEntity[] getHwid() {
		return hwid;
	}

	public int getBuild() {
		return build;
	}

	public BitFlags getMask() {
		return mask;
	}

	public BitFlags getPc() {
		return pc;
	}

	public short getLangId() {
		return langId;
	}

	public boolean isNative() {
		return isNative;
	}

	public int getLanguageType() {
		return LanguageType;
	}

	public List<GamePluginInfo> getPlugins() {
		return plugins;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public int getProtocolGeneration() {
		return protocolGeneration;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public void setMask(BitFlags mask) {
		this.mask = mask;
	}

	public void setPc(BitFlags pc) {
		this.pc = pc;
	}

	public void setLangId(short langId) {
		this.langId = langId;
	}

	public void setNative(boolean isNative) {
		this.isNative = isNative;
	}

	public void setLanguageType(int LanguageType) {
		this.LanguageType = LanguageType;
	}

	public void setPlugins(List<GamePluginInfo> plugins) {
		this.plugins = plugins;
	}

	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setProtocolGeneration(int protocolGeneration) {
		this.protocolGeneration = protocolGeneration;
	}

	public String toString() {
		// deepToString prints each hwid entity's toString, and "null" for empty slots.
		return "AuthData(hwid=" + Arrays.deepToString(getHwid()) + ", build=" + getBuild() + ", mask=" + getMask() + ", pc=" + getPc() + ", langId=" + getLangId() + ", isNative=" + isNative() + ", LanguageType=" + getLanguageType() + ", plugins=" + getPlugins() + ", protocolVersion=" + getProtocolVersion() + ", protocolGeneration=" + getProtocolGeneration() + ")";
	}
}
