/*
 * Contract for tracking bans keyed by hardware id entity or by account name, both immediate bans
 * and delayed ones. It covers lookups, removal, account checks, appending accounts to an existing
 * ban, a replaceable storage backend and shutdown. getBans exposes the map from hardware id entity
 * to ban.
 */
package quatemex.api.manager;

import java.util.Map;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.ban.IBanStorage;
import quatemex.api.entity.manager.ban.IBan;

public interface IBanManager {
	
	Map<IHwidEntity, IBan> getBans();
	
	IBan getBan(String account);
	
	IBan getBan(IHwidEntity hwid);
	
	void addBan(IBan ban, boolean alsoHwidBan);
	
	void updateBan(IBan ban);
	
	IBan getDelayedBan(String account);
	
	IBan getDelayedBan(IHwidEntity hwid);
	
	void addBanDelayed(IBan ban, long time);
	
	/**
	 * Removing by the ban itself reports success as a boolean, while the overloads that take an
	 * account or hardware id return the removed ban.
	 */
	boolean removeBan(IBan ban);
	
	IBan removeBan(String account);
	
	IBan removeBan(IHwidEntity hwid);
	
	IBan removeDelayedBan(IBan ban);
	
	IBan removeDelayedBan(IHwidEntity hwid);
	
	IBan checkAccount(String account);
	
	boolean checkBan(String account);
	
	boolean checkBan(IHwidEntity hwid);
	
	void appendAccount(IBan ban, String... accounts);
	
	void setBanStorage(IBanStorage storage);
	
	void shutdown();
}
