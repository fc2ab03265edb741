/*
 * Brings up the protection service once per instance. It loads the configuration, builds the
 * buses, license, managers and helpers, and registers the internal processors plus shutdown and
 * auth-logging listeners on the QuateMex bus. It then announces readiness on the game-server bus.
 * Any of these steps can make init return false, and the getters hand out whatever fields were set
 * by then, so before a successful init most of them return null. Managers are given this service
 * and reach each other through its getters.
 */
package quatemex.core;

import java.util.concurrent.atomic.AtomicBoolean;

import quatemex.api.IQuateMexService;
import quatemex.api.entity.GameType;
import quatemex.api.gmcommand.IGmCommandProcessor;
import quatemex.api.logging.ILoggingService;
import quatemex.core.bus.GameServerBusImpl;
import quatemex.core.bus.QuateMexBusImpl;
import quatemex.core.bus.sg.IQuateMexOnClientAuthed;
import quatemex.core.bus.sg.IQuateMexOnShutdown;
import quatemex.core.concurrent.ThreadPoolManager;
import quatemex.core.crypt.CryptManager;
import quatemex.core.log.LoggingServiceImpl;
import quatemex.core.manager.LicenseManager;
import quatemex.core.manager.PlayerDataManager;
import quatemex.core.manager.admin.GmCommandHandler;
import quatemex.core.manager.ban.BanManager;
import quatemex.core.manager.module.ModuleManager;
import quatemex.core.manager.runnable.impl.ChallengeManager;
import quatemex.core.manager.runnable.impl.MasterServerManager;
import quatemex.core.manager.runnable.impl.SessionManager;
import quatemex.core.manager.runnable.impl.SessionWatcher;
import quatemex.core.manager.runnable.impl.UpdateManager;
import quatemex.core.processors.impl.CheckAuthLoginProcessor;
import quatemex.core.processors.impl.CheckClientDataProcessor;
import quatemex.core.processors.impl.CheckDetectionProcessor;
import quatemex.core.processors.impl.OnClientDataProcessor;
import quatemex.core.properties.GuardProperties;
import quatemex.core.properties.PropertiesLoader;
import quatemex.core.utils.LogUtils;
import quatemex.spi.QuateMexSPI;

public class QuateMexService implements IQuateMexService {
    private GameServerBusImpl gameServerBus;
    private QuateMexBusImpl quateMexBus;
    private IGmCommandProcessor gmCommandProcessor;
    private ILoggingService loggingService;
    private LicenseManager licenseManager;
    private UpdateManager updateManager;
    private SessionManager sessionManager;
    private SessionWatcher sessionWatcher;
    private ChallengeManager challengeManager;
    private MasterServerManager masterServerManager;
    private BanManager banManager;
    private ModuleManager moduleManager;
    private PlayerDataManager playerDataManager;
    private CryptManager cryptManager;

    private BuildData buildData;
    private ThreadPoolManager threadPool;

    private GameType gameType;

    /**
     * Set by the first init call and never cleared here, so any later call returns false, even
     * when the first attempt failed.
     */
    private final AtomicBoolean initLock = new AtomicBoolean(false);

    @Override
    public boolean init() {
        // The no-argument form uses LINEAGE2 as the game type.
        return init(GameType.LINEAGE2);
    }

    @Override
    public boolean init(GameType gameType) {
        if (!initLock.compareAndSet(false, true)) {
            return false;
        }

        // The game type is stored before anything can fail, so getGameType reports it even after
        // an unsuccessful init.
        this.gameType = gameType;

        try {
            this.loggingService = new LoggingServiceImpl();

            try {
                // Configuration is loaded before initHandlers, so the managers built there are
                // created only after this load call has succeeded; a load failure stops init
                // before any of them is built.
                PropertiesLoader.load("quatemex/config.properties", GuardProperties.class, false);
                LogUtils.log("Protection configuration loaded.");
            } catch (Exception ex) {
                LogUtils.log("Failed to load configuration from file.", ex);
                return false;
            }

            if (!this.initHandlers()) {
                return false;
            }

            // quateMexBus is only assigned inside initHandlers, so these registrations must come
            // after it.
            this.quateMexBus.add(new CheckClientDataProcessor(this));
            this.quateMexBus.add(new CheckAuthLoginProcessor(this));
            this.quateMexBus.add(new CheckDetectionProcessor(this));
            this.quateMexBus.add(new OnClientDataProcessor(this));
            // On shutdown the ban manager is shut down and player data saved first, and the thread
            // pool is shut down last.
            this.quateMexBus.add((IQuateMexOnShutdown) () -> {
                getBanManager().shutdown();
                getPlayerDataManager().save();
                getThreadPool().shutdown();
            });
            // Writes the account name, plain HWID and IP of each authenticated client to the auth
            // logger, reaching the logging service through QuateMexSPI rather than this instance's
            // field.
            this.quateMexBus.add((IQuateMexOnClientAuthed) client -> QuateMexSPI.getQuateMexService().getLoggingService().getAuthLogger().log(client.getAccountName(), client.getClientData().getHwid().getPlain(), client.getIpAddr()));

            this.gameServerBus.onQuateMexInitialized();

            LogUtils.log("--- QuateMex Protection (Build: {}, Hash: {}) ---", this.buildData.getCoreBuildVersion(), this.buildData.getCoreBuildHash());
            return true;
        } catch (Exception e) {
            LogUtils.log("Failed to initialize QuateMex!", e);
        }
        return false;
    }

    private boolean initHandlers() {
        this.gameServerBus = new GameServerBusImpl();
        this.quateMexBus = new QuateMexBusImpl();
        this.gmCommandProcessor = new GmCommandHandler();
        // BuildData scans the manifests in its constructor, so the build number logged at the end
        // of init comes from this point.
        this.buildData = new BuildData();
        this.threadPool = new ThreadPoolManager();
        try {
            // If the license cannot be loaded, the buses, build data and thread pool already
            // exist, but every manager below stays null.
            this.licenseManager = new LicenseManager();
        } catch (Exception e) {
            LogUtils.log("Failed to load QuateMex license!", e);
            return false;
        }

        // Each manager receives this service while the fields assigned after it are still null, so
        // a constructor that reads a later manager through a getter would get null; keep that in
        // mind when reordering.
        this.sessionManager = new SessionManager(this);
        this.sessionWatcher = new SessionWatcher(this);
        this.updateManager = new UpdateManager(this);
        this.challengeManager = new ChallengeManager(this);
        this.masterServerManager = new MasterServerManager(this);
        this.banManager = new BanManager(this);
        this.moduleManager = new ModuleManager(this);
        this.playerDataManager = new PlayerDataManager();
        // Player data is loaded right away; the shutdown listener registered in init saves it.
        this.playerDataManager.load();
        this.cryptManager = new CryptManager();
        return true;
    }

    @Override
    public GameServerBusImpl getGameServerBus() {
        return this.gameServerBus;
    }

    @Override
    public QuateMexBusImpl getQuateMexBus() {
        return this.quateMexBus;
    }

    @Override
    public IGmCommandProcessor getGmCommandProcessor() {
        return this.gmCommandProcessor;
    }

    @Override
    public ILoggingService getLoggingService() {
        return this.loggingService;
    }

    @Override
    public LicenseManager getLicenseManager() {
        return this.licenseManager;
    }

    @Override
    public UpdateManager getUpdateManager() {
        return this.updateManager;
    }

    @Override
    public SessionManager getSessionManager() {
        return this.sessionManager;
    }

    @Override
    public ChallengeManager getChallengeManager() {
        return challengeManager;
    }

    @Override
    public MasterServerManager getMasterServerManager() {
        return masterServerManager;
    }

    @Override
    public BanManager getBanManager() {
        return banManager;
    }

    @Override
    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    @Override
    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    @Override
    public CryptManager getCryptManager() {
        return this.cryptManager;
    }

    public BuildData getBuildData() {
        return this.buildData;
    }

    public ThreadPoolManager getThreadPool() {
        return this.threadPool;
    }

    @Override
    public GameType getGameType() {
        return gameType;
    }
}
