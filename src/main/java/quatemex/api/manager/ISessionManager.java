/*
 * Runnable manager that groups connected clients into sessions, which are found by client data or
 * by hardware id entity. addClient returns the session the client was placed in. Clients can also
 * be found by native handle, by numeric id, or as a player by account name. A session is closed by
 * hardware id entity, optionally together with an outgoing packet.
 */
package quatemex.api.manager;

import java.util.Collection;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.integration.ISmartPlayer;
import quatemex.api.network.IClientData;
import quatemex.api.network.ISession;
import quatemex.api.network.packet.IOutPacket;

public interface ISessionManager extends IRunnableManager {
	
	ISession addClient(AbstractSmartClient client);
	
	void removeClient(AbstractSmartClient client);
	
	ISession getSession(IClientData clientData);
	
	ISession getSession(IHwidEntity hwidEntity);
	
	Collection<ISession> getAllSessions();
	
	AbstractSmartClient getClientByNativeHandle(Object nativeHandle);
	
	AbstractSmartClient getClient(int id);
	
	Collection<AbstractSmartClient> getAllClients();
	
	ISmartPlayer getPlayer(String accountName);
	
	void closeSession(IHwidEntity hwidEntity);
	
	void closeSessionWithMessage(IHwidEntity hwidEntity, IOutPacket packet);
}
