/*
 * Groups the live clients that share one hardware id, with the build and language taken from the
 * IClientData the session was built from. Clients join and leave through addClient and
 * removeClient, which also set or clear each client's reference back to the session. Lookups by
 * account or player name and disconnect scan the concurrent set. Two sessions are equal when their
 * hwids are equal.
 */
package quatemex.core.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.Getter;
import quatemex.api.entity.IHwidEntity;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.integration.ISmartPlayer;
import quatemex.api.network.IClientData;
import quatemex.api.network.ISession;
import quatemex.core.utils.LogUtils;

public class Session implements ISession {
	@Getter
	private final IHwidEntity hwid;
	@Getter
	private final int langId;
	@Getter
	private final int build;
	/**
	 * A concurrent key set lets clients be added, removed and scanned from different threads
	 * without locking.
	 */
	private final Set<AbstractSmartClient> clients = ConcurrentHashMap.newKeySet();

	public Session(IClientData clientData) {
		this.hwid = clientData.getHwid();
		this.langId = clientData.getSystemLocale();
		this.build = clientData.getBuild();
	}

	@Override
	public boolean isRussian() {
		// True only for language ids 1049, 1058 and 1059.
		return langId == 1049 || langId == 1058 || langId == 1059;
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public Collection<AbstractSmartClient> getClients() {
		// Returns a copy, so callers cannot change membership and do not see later changes.
		return new ArrayList<>(clients);
	}

	@Override
	public void addClient(AbstractSmartClient client) {
		// This only logs: the client is still added and its session reference is overwritten
		// below.
		if (client.getSession() != null) {
			LogUtils.log("{} already connected to different session {}", client, this);
		}
		// add returns false when the client is already present, and in that case the client's
		// session reference is left untouched.
		if (clients.add(client)) {
			client.setSession(this);
			LogUtils.debug("Added {} to {}", client, this);
		} else {
			LogUtils.log("{} already contains {} !", this, client);
		}
	}

	@Override
	public boolean removeClient(AbstractSmartClient client) {
		if (clients.remove(client)) {
			client.setSession(null);
			LogUtils.debug("Removed {} from {}", client, this);
			return true;
		} else {
			LogUtils.log("Failed removing {} from {}!", client, this);
			return false;
		}
	}

	@Override
	public boolean hasAccountSession(String acc) {
		// A null name gives false; a client without an account name matches nothing.
		return acc != null && clients.stream().anyMatch(client -> acc.equalsIgnoreCase(client.getAccountName()));
	}

	@Override
	public ISmartPlayer getPlayer(String name) {
		// Clients without a player are skipped and any one match is returned; a null name matches
		// nothing because equalsIgnoreCase(null) is false.
		return clients.stream()
				.map(AbstractSmartClient::getPlayer)
				.filter(Objects::nonNull)
				.filter(player -> player.getName().equalsIgnoreCase(name))
				.findAny()
				.orElse(null);
	}

	@Override
	public int size() {
		return clients.size();
	}

	@Override
	public void disconnect() {
		// Each close is wrapped so that one failing client does not stop the rest; this method
		// itself does not remove clients from the set.
		clients.forEach(client -> {
			try {
				client.closeConnection(true);
			} catch (Exception e) {
				LogUtils.debug(e);
			}
		});
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Session session = (Session) o;
		return Objects.equals(hwid, session.hwid);
	}

	@Override
	public int hashCode() {
		// Requires a non-null hwid, whereas equals accepts null through Objects.equals.
		return hwid.hashCode();
	}

	@Override
	public String toString() {
		return "Session{" +
				"hwid=" + hwid +
				", build=" + build +
				", players=\"" + clients.stream().map(AbstractSmartClient::getAccountName).collect(Collectors.joining(", ")) + '\"' +
				'}';
	}
}
