/*
 * A session tied to one hardware id entity that holds a collection of clients together with
 * language and build info. Clients are added and removed, players are found by account name, and
 * the whole session can be disconnected.
 */
package quatemex.api.network;

import java.util.Collection;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.integration.ISmartPlayer;

public interface ISession {
	
	boolean isRussian();
	
	boolean isEmpty();
	
	Collection<AbstractSmartClient> getClients();
	
	void addClient(AbstractSmartClient client);
	
	boolean removeClient(AbstractSmartClient client);
	
	boolean hasAccountSession(String account);
	
	ISmartPlayer getPlayer(String accountName);
	
	int size();
	
	void disconnect();
	
	IHwidEntity getHwid();
	
	int getLangId();
	
	int getBuild();
}
