package quatemex.api;

import quatemex.api.bus.IGameServerBus;
import quatemex.api.bus.IQuateMexBus;
import quatemex.api.entity.GameType;
import quatemex.api.gmcommand.IGmCommandProcessor;
import quatemex.api.logging.ILoggingService;
import quatemex.api.manager.IBanManager;
import quatemex.api.manager.IChallengeManager;
import quatemex.api.manager.ICryptManager;
import quatemex.api.manager.ILicenseManager;
import quatemex.api.manager.IMasterServerManager;
import quatemex.api.manager.IModuleManager;
import quatemex.api.manager.IPlayerDataManager;
import quatemex.api.manager.ISessionManager;
import quatemex.api.manager.IUpdateManager;

/**
 * Base api for QuateMex entity.
 *
 */
public interface IQuateMexService {
	/**
	 * <b>Warn:</b>
	 * Use this method to initialize QuateMex entity.<br>
	 * <br>
	 * <u>Attention:</u><br>
	 * This method can be called only once and only after GameType has been defined
	 *
	 * @return <b>True</b> if no error occurred<br> <b>False</b> in other case
	 */
	boolean init();
	
	/**
	 * Use this method to initialize QuateMex entity while GameType is not defined yet.
	 * This method will define GameType, set it into system and
	 * call QuateMex entity initialization method
	 *
	 * @param type - to be set into system as current.
	 * @return <b>True</b> if no error occurred<br> <b>False</b> in other case
	 */
	boolean init(GameType type);
	
	/**
	 * Use this method to receive entity which has responsibility to provide
	 * way to communicate with module for GameServer
	 *
	 * @return {@link IGameServerBus}
	 */
	IGameServerBus getGameServerBus();
	
	/**
	 * Use this method to receive entity which has responsibility to provide
	 * way to communicate with module for QuateMex entity
	 *
	 * @return {@link IQuateMexBus}
	 */
	IQuateMexBus getQuateMexBus();
	
	/**
	 * Use this method to receive entity responsible for processing in game messages
	 *
	 * @return {@link IGmCommandProcessor}
	 */
	IGmCommandProcessor getGmCommandProcessor();
	
	/**
	 * Use this method to receive entity responsible for logging engine
	 *
	 * @return {@link ILoggingService}
	 */
	ILoggingService getLoggingService();
	
	/**
	 * Use this method to receive manager responsible for licences
	 *
	 * @return {@link ILicenseManager}
	 */
	ILicenseManager getLicenseManager();
	
	/**
	 * Use this method to receive manager responsible for QuateMex entity updates
	 *
	 * @return {@link IUpdateManager}
	 */
	IUpdateManager getUpdateManager();
	
	/**
	 * Use this method to receive manager responsible for module sessions
	 *
	 * @return {@link ISessionManager}
	 */
	ISessionManager getSessionManager();
	
	/**
	 * Use this method to receive manager responsible for challenge tasks
	 *
	 * @return {@link IChallengeManager}
	 */
	IChallengeManager getChallengeManager();
	
	/**
	 * Use this method to receive manager responsible for communicating with MasterServer
	 *
	 * @return {@link IMasterServerManager}
	 */
	IMasterServerManager getMasterServerManager();
	
	/**
	 * Use this method to receive manager responsible punishments of clients
	 *
	 * @return {@link IBanManager}
	 */
	IBanManager getBanManager();
	
	/**
	 * Use this method to receive manager responsible for module plugin system.
	 *
	 * @return {@link IModuleManager}
	 */
	IModuleManager getModuleManager();
	
	/**
	 * Use this method to receive manager responsible for collecting player data
	 *
	 * @return {@link IPlayerDataManager}
	 */
	IPlayerDataManager getPlayerDataManager();
	
	/**
	 * Use this method to receive manager responsible for cryptographic & hash functions
	 *
	 * @return {@link ICryptManager}
	 */
	ICryptManager getCryptManager();
	
	/**
	 * Use this method to receive game type of this instance
	 *
	 * @return {@link GameType}
	 */
	GameType getGameType();
}
