/*
 * Data a client reports: its hardware id (optionally built by a given generator), system locale,
 * language, build number and account name.
 */
package quatemex.api.network;

import quatemex.api.entity.HwidGen;
import quatemex.api.entity.IHwidEntity;

public interface IClientData {
	
	IHwidEntity getHwid();
	
	IHwidEntity getHwid(HwidGen generator);
	
	short getSystemLocale();
	
	boolean isLanguageNative();
	
	int getLanguageType();
	
	int getBuild();
	
	String getAccountName();
}
