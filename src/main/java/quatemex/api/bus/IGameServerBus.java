package quatemex.api.bus;

import java.util.List;

import quatemex.api.bus.gs.IGameServerListener;
import quatemex.api.detection.SoftwareType;
import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.entity.IPunishment;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.ISession;
import quatemex.api.network.NetworkStatus;

/**
 * With help of this interface you can communicate with module for GameServer<br>
 * By implementing {@link IGameServerListener} classes and adding them to
 * {@link IGameServerBus} you'll allow methods of subscribed classes
 * to be called at corresponded events and situations.
 *
 */
@SuppressWarnings("ALL")
public interface IGameServerBus {
	/**
	 * Use to subscribe class for this event bus<br>
	 *
	 * @param listener - listener to be subscribed
	 */
	void subscribe(IGameServerListener listener);
	
	/**
	 * Use to unsubscribe class for this event bus<br>
	 *
	 * @param listener - listener to be unsubscribed
	 */
	void unsubscribe(IGameServerListener listener);
	
	/**
	 * Should be fired when {@link AbstractSmartClient} fails authentication login check<br>
	 *
	 * @param client - {@link AbstractSmartClient} which has failed authentication login check
	 */
	void onFailAuthLoginCheck(AbstractSmartClient client);
	
	/**
	 * Should be fired when {@link AbstractSmartClient} fails client data check<br>
	 *
	 * @param client - {@link AbstractSmartClient} which has failed data check
	 */
	void onFailClientDataCheck(AbstractSmartClient client);
	
	/**
	 * Should be fired when {@link AbstractSmartClient} fails detection check.<br>
	 *
	 * @param client - {@link AbstractSmartClient} which has failed detection check
	 */
	void onFailDetectionCheck(AbstractSmartClient client);
	
	/**
	 * Should be fired when {@link AbstractSmartClient} connects for first time.<br>
	 *
	 * @param client - {@link AbstractSmartClient} which has connected
	 */
	void onClientConnected(AbstractSmartClient client);
	
	/**
	 * Should be fired when {@link AbstractSmartClient} has disconnected.<br>
	 *
	 * @param client - {@link AbstractSmartClient} which has disconnected
	 */
	void onClientDisconnected(AbstractSmartClient client);
	
	/**
	 * Should be fired when {@link AbstractSmartClient} has changed connection status.<br>
	 *
	 * @param client    - {@link AbstractSmartClient}
	 * @param oldStatus - {@link NetworkStatus} status that client got before
	 * @param newStatus - {@link NetworkStatus} status that client got now
	 */
	void onClientConnectionStatusChanged(AbstractSmartClient client, NetworkStatus oldStatus, NetworkStatus newStatus);
	
	/**
	 * Should be fired when {@link AbstractSmartClient} has some user/s software detected
	 *
	 * @param client  -  {@link AbstractSmartClient} who has detected software
	 * @param mask    - bit mask of detected software {@link BitFlags}
	 * @param types   - list of detected software type {@link SoftwareType}
	 * @param context - {@link DetectionSource}
	 */
	void onCheatDetected(AbstractSmartClient client, BitFlags mask, List<SoftwareType> types, DetectionSource context);
	
	/**
	 * Should be fired when master server response for certain command with id
	 *
	 * @param client  - owner {@link AbstractSmartClient}
	 * @param message - command response message as bytes
	 */
	void onMasterClientCommandResponse(AbstractSmartClient client, byte[] message);
	
	/**
	 * Should be fired when master client has disconnected<br>
	 */
	void onMasterClientDisconnected();
	
	/**
	 * Should be fired when master client has connected<br>
	 */
	void onMasterClientConnected();
	
	/**
	 * Should be fired when client module configuration changes.
	 */
	void onModuleConfigurationChanged();
	
	/**
	 * Should be fired when main smart guard onStartup has been completed
	 */
	void onQuateMexInitialized();
	/* ================================================ Requests ================================================ */
	
	/**
	 * Should be fired when system wants to know decision of this module
	 *
	 * @param client - {@link AbstractSmartClient} who asks
	 * @return - <b>True</b> if ban check should be made for given {@link AbstractSmartClient}<br>
	 * <b>False</b> in any other case
	 */
	boolean requestBanCheck(AbstractSmartClient client);
	
	/**
	 * Should be fired when system request to create new punishment
	 *
	 * @param client {@link AbstractSmartClient}
	 * @param ban    {@link IBan}
	 * @return <b>true</b> if punishment has not been processed yet<br>
	 * <b>false</b> in any other case
	 */
	boolean requestAccountBanAppend(AbstractSmartClient client, IBan ban);
	
	/**
	 * Should be fired when system request to process hwid punishment
	 *
	 * @param client     - {@link AbstractSmartClient}
	 * @param ban        - {@link IBan}
	 * @param punishment - {@link IPunishment}
	 * @param fromTime   - time from which hwid punishment should be applied
	 * @param toTime     - time to which hwid punishment should be applied
	 * @return <b>true</b> if punishment has not been processed yet<br>
	 * <b>false</b> in any other case
	 */
	boolean requestProcessHwidBan(AbstractSmartClient client, IBan ban, IPunishment punishment, long fromTime, long toTime);
	
	/**
	 * Should be fired when system request to process punishment
	 *
	 * @param client     - {@link AbstractSmartClient}
	 * @param punishment - {@link IPunishment}
	 * @return <b>true</b> if punishment has not been processed yet<br>
	 * <b>false</b> in any other case
	 */
	boolean requestDisconnect(AbstractSmartClient client, IPunishment punishment);
	
	/**
	 * Should be fired when system request to disconnect client due box limit reached.
	 *
	 * @param client  - {@link AbstractSmartClient}
	 * @param session - {@link ISession} of client that should be disconnected
	 * @return <b>true</b> if client has not been disconnected yet<br>
	 * <b>false</b> in any other case
	 */
	boolean requestDisconnectDueBoxLimitReached(AbstractSmartClient client, ISession session);
	
	/**
	 * Should be fired when client has successfully authenticated
	 *
	 * @param client -  {@link AbstractSmartClient}
	 */
	void onSuccessAuthentication(AbstractSmartClient client);
}
