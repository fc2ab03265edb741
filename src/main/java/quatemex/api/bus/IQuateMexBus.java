package quatemex.api.bus;

import quatemex.api.entity.AuthData;
import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.integration.AbstractSmartClient;

/**
 * Interface provides API for modules for communication with QuateMex Entity
 *
 */
public interface IQuateMexBus {
	/**
	 * Use this method to check authentication login
	 *
	 * @param smartClient {@link AbstractSmartClient}
	 * @param msg authentication login message as bytes to be checked
	 * @return <b>true</b> if authentication login is allowed <br>
	 * <b>false</b> in other case
	 */
	boolean checkAuthLogin(AbstractSmartClient smartClient, byte[] msg);
	
	/**
	 * Use this method to remove from challenge manager pc info of client connection
	 *
	 * @param client - {@link AbstractSmartClient}
	 */
	void onClientAuthed(AbstractSmartClient client);
	
	/**
	 * Use this method to inform that QuateMex is ready for service
	 */
	void onStartup();
	
	/**
	 * Use to notify system that quatemex is ready for shutdown
	 */
	void onShutdown();
	
	/**
	 * Use this method to make additional processing of detects
	 *
	 * @param client {@link AbstractSmartClient}
	 * @param mask {@link BitFlags} mask of detects
	 * @param context {@link DetectionSource}
	 * @return <b>true</b> if processing should go in regular way for this mask<br>
	 * <b>false</b> in any other case, because some special processing has been made
	 * and for this specific situation punishment processing shouldn't be done
	 */
	boolean checkDetection(AbstractSmartClient client, BitFlags mask, DetectionSource context);
	
	/**
	 * Use this method to pass client data
	 *
	 * @param client {@link AbstractSmartClient}
	 * @param data client data as bytes
	 */
	void onClientData(AbstractSmartClient client, byte[] data);
	
	/**
	 * Use this method to check nature of client data
	 *
	 * @param client   {@link AbstractSmartClient}
	 * @param authData {@link AuthData}
	 * @return true <b>if client data is genuine</b><br>
	 * false <b>in any other case</b>
	 */
	boolean checkClientData(AbstractSmartClient client, AuthData authData);
	
}
