/*
 * Holds bans in memory, keyed by HWID, and mirrors them to an XML file through BanParser. The
 * constructor loads the file. Every change that matters (add, effective remove, account append,
 * shutdown) rewrites the whole file, and each write stamps lastStore. The periodic worker removes
 * expired bans. It also saves when any ban reports a last update newer than lastStore, which
 * catches changes made to ban objects outside this class.
 */
package quatemex.core.manager.ban;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.manager.IStorableManager;
import quatemex.api.network.ISession;
import quatemex.core.QuateMexService;
import quatemex.core.utils.LogUtils;
import quatemex.core.xml.impl.BanParser;

/**
 * XML driven ban manager
 */
public class XmlBanManager extends BanManager implements IStorableManager {
	/**
	 * Concurrent map with an initial capacity of 100, so the worker's removeIf can run alongside
	 * lookups and adds.
	 */
	private final Map<IHwidEntity, IBan> bans = new ConcurrentHashMap<>(100);
	private BanParser parser = new BanParser();
	/**
	 * Time in epoch milliseconds of the last save; it stays 0 until the first save, so any ban
	 * with a positive last update counts as unsaved.
	 */
	private long lastStore = 0L;

	public XmlBanManager() {
		load();
	}

	@Override
	public IBan getBan(IHwidEntity hwid) {
		// Expired bans are purged lazily on lookup: a match that has expired is removed, which
		// triggers a save, and the caller gets null.
		Optional<Map.Entry<IHwidEntity, IBan>> opt = bans.entrySet()
				.stream()
				.filter(entry -> entry.getKey()
						.equals(hwid))
				.findAny();

		if (opt.isPresent()) {
			Map.Entry<IHwidEntity, IBan> entry = opt.get();
			if (entry.getValue()
					.isExpired()) {
				LogUtils.log("Ban has expired and was removed: {}", entry.getValue());
				removeBan(entry.getKey());
				return null;
			} else {
				return entry.getValue();
			}
		}

		return null;
	}

	@Override
	public void addBan(IBan ban, boolean kickSession) {
		if (ban == null || !ban.isValid()) {
			return;
		}

		// put replaces any existing ban for the same HWID.
		bans.put(ban.getHwid(), ban);
		if (kickSession) {
			Optional.ofNullable(QuateMexService.getInstance()
					.getSessionManager()
					.getSession(ban.getHwid()))
					.ifPresent(ISession::disconnect);
		}
		save();
	}

	@Override
	public void removeBan(IHwidEntity hwid) {
		if (hwid == null) {
			return;
		}

		// The file is rewritten only when a ban was actually removed.
		if (bans.remove(hwid) != null) {
			save();
		}
	}

	@Override
	public IBan checkAccount(String account) {
		if (account == null) {
			return null;
		}

		// The account name is lowercased before matching. There is no expiry check here, so an
		// expired ban that has not yet been purged can still be returned.
		return bans.values()
				.stream()
				.filter(b -> b.findAccount(account.toLowerCase()))
				.findAny()
				.orElse(null);
	}

	@Override
	public void appendAccount(IBan ban, String... account) {
		boolean added = false;
		for (String acc : account) {
			if (ban.addAccount(acc)) {
				added = true;
			}
		}
		if (added) {
			save();
		}
	}

	@Override
	public void shutdown() {
		save();
	}

	@Override
	public void load() {
		try {
			BanParser.BanList list = parser.parse();
			// A missing or empty list leaves the map untouched. Loading adds to the existing
			// entries and never clears them.
			if (list == null || list.getBans() == null || list.getBans().isEmpty()) {
				return;
			}

			list.getBans()
					.stream()
					.filter(Objects::nonNull)
					.filter(IBan::isValid)
					.forEach(b -> {
						IBan ban = bans.put(b.getHwid(), b);
					});
		} catch (Exception e) {
			// On a parse error, any bans put into the map before the failure stay there.
			LogUtils.log("Error while loading ban list from XML!", e);
		}
	}

	@Override
	public void save() {
		BanParser.BanList list = new BanParser.BanList();
		// The values are copied into a HashSet snapshot, so later changes to the map do not alter
		// the list being written.
		Set<IBan> set = new HashSet<>();
		set.addAll(bans.values());
		list.setBans(set);

		parser.save(list);
		lastStore = System.currentTimeMillis();
	}

	@Override
	protected void worker() {
		// An AtomicBoolean is used because the removeIf lambda cannot reassign a local variable.
		AtomicBoolean store = new AtomicBoolean(false);
		bans.entrySet()
				.removeIf(entry -> {
					if (entry.getValue()
							.getLastUpdate() > getLastStore()) {
						store.compareAndSet(false, true);
					}
					if (entry.getValue()
							.isExpired()) {
						LogUtils.log("{} has expired and will be removed.", entry.getValue());
						store.compareAndSet(false, true);
						return true;
					} else {
						return false;
					}
				});
		if (store.get()) {
			save();
		}
	}

	@Override
	public Map<IHwidEntity, IBan> getBans() {
		// Returns the live map itself, so callers that modify it bypass the automatic saves.
		return bans;
	}

	public long getLastStore() {
		return lastStore;
	}
}
