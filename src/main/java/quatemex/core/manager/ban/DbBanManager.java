/*
 * Keeps bans in a database through a BanDao that is created only when the service bus fires its
 * startup event. Lookups, saves and removals go straight to the DAO. The periodic worker scans
 * every stored ban and deletes the expired ones. Adding a ban can also disconnect the live session
 * that has the banned HWID.
 */
package quatemex.core.manager.ban;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.network.ISession;
import quatemex.core.QuateMexService;
import quatemex.core.bus.sg.IQuateMexOnStartup;
import quatemex.core.utils.LogUtils;

public class DbBanManager extends BanManager {

	private BanDao dao;

	public DbBanManager() {
		// The DAO is built inside a startup callback rather than in the constructor, so every
		// DAO-backed method needs startup to have run first; if construction throws, the failure
		// is logged and dao is left null.
		QuateMexService.getInstance().getQuateMexBus().add((IQuateMexOnStartup) () -> {
			try {
				dao = new BanDao();
			} catch (Exception e) {
				LogUtils.log("Failed to initialize BanDao", e);
				dao = null;
			}
		});
	}

	@Override
	public Map<IHwidEntity, IBan> getBans() {
		// Collectors.toMap throws IllegalStateException if two bans share the same HWID.
		return dao.getBans().stream().collect(Collectors.toMap(IBan::getHwid, Function.identity()));
	}

	@Override
	public IBan getBan(IHwidEntity hwid) {
		return dao.getBan(hwid);
	}

	@Override
	public void addBan(IBan ban, boolean kickSession) {
		if (incorrectBan(ban)) {
			return;
		}
		dao.saveBan(ban);
		if (kickSession) {
			// The session is looked up by the ban's HWID; if there is no session, nothing is
			// disconnected.
			Optional.ofNullable(QuateMexService.getInstance().getSessionManager().getSession(ban.getHwid()))
					.ifPresent(ISession::disconnect);
		}
	}

	@Override
	public void removeBan(IHwidEntity hwid) {
		dao.removeBan(hwid);
	}

	@Override
	public IBan checkAccount(String account) {
		return dao.getBan(account);
	}

	@Override
	public void appendAccount(IBan ban, String... account) {
		// The ban is written back only when at least one addAccount call reports a change, so
		// passing only names that are already present causes no DAO write.
		boolean added = false;
		for (String acc : account) {
			if (ban.addAccount(acc)) {
				added = true;
			}
		}
		if (added) {
			dao.saveBan(ban);
		}
	}

	@Override
	public void shutdown() {
	}

	@Override
	protected void worker() {
		// Each expired ban is deleted individually by HWID.
		for (IBan ban : dao.getBans()) {
			if (ban.isExpired()) {
				LogUtils.log("{} has expired and will be removed.", ban);
				dao.removeBan(ban.getHwid());
			}
		}
	}
}
