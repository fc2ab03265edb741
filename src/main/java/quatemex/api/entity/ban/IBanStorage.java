/*
 * Declares a ban store that can look up bans by hardware ID or by account. It can add, update and
 * remove bans, report its storage type and shut down.
 */
package quatemex.api.entity.ban;

import java.util.Map;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.manager.ban.IBan;

public interface IBanStorage
{
	Map<IHwidEntity, IBan> getBans();

	IBan getBan(IHwidEntity hwid);

	IBan getBanByAccount(String account);

	void addBan(IBan ban);

	void updateBan(IBan ban);

	boolean removeBan(IBan ban);

	/**
	 * Unlike the overload above, this one takes a hardware ID and returns an IBan instead of a
	 * boolean.
	 */
	IBan removeBan(IHwidEntity hwid);

	BanStorageType getType();

	void shutdown();
}
