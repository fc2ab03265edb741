/*
 * A ban manager in which every operation does nothing. Lookups return null, and adds, removals,
 * account appends, shutdown and the worker keep no state.
 */
package quatemex.core.manager.ban;

import java.util.HashMap;
import java.util.Map;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.core.QuateMexService;

public class NopBanManager extends BanManager {

	public NopBanManager(QuateMexService quateMex) {
		super(quateMex);
	}

	@Override
	public Map<IHwidEntity, IBan> getBans() {
		// A new empty map is built on each call, so callers that write into it change nothing held
		// here.
		return new HashMap<>();
	}

	@Override
	public IBan getBan(IHwidEntity key) {
		return null;
	}

	@Override
	public void addBan(IBan ipBan, boolean kick) {
	}

	@Override
	public void removeBan(IHwidEntity key) {
	}

	@Override
	public IBan checkAccount(String account) {
		return null;
	}

	@Override
	public void appendAccount(IBan ban, String... account) {
	}

	@Override
	public void shutdown() {
	}

	@Override
	protected void worker() {
		// do nothing
	}

}
