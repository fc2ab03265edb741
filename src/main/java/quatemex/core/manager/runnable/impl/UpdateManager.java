/*
 * Downloads update data to quatemex/data/update.xml every 15 minutes through the DownloadManager
 * base and applies it. beforeInit at startup and onUpdateAction both call updateFromXML. That
 * method parses the file, optionally kicks sessions whose build falls outside a new revision
 * range, stores the result and logs when a newer core build exists. checkBuild and
 * getMasterServerAddr answer from the stored data. Failed connections log warnings, and after a
 * long outage any build from 3000 up is accepted.
 */
package quatemex.core.manager.runnable.impl;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

import quatemex.api.manager.IUpdateManager;
import quatemex.core.QuateMexService;
import quatemex.core.manager.runnable.DownloadManager;
import quatemex.core.network.game.out.MsgPacket;
import quatemex.core.properties.GuardProperties;
import quatemex.core.utils.LogUtils;
import quatemex.core.xml.impl.UpdateParser;

public class UpdateManager extends DownloadManager implements IUpdateManager {
    private static final File updateFile = new File("quatemex/data/update.xml");

    private UpdateParser parser = new UpdateParser();
    private long _lastUpdateNotify = 0;
    private long _lastSuccessfulConnect = System.currentTimeMillis();
    /**
     * The client revision held here is compared with each newly parsed one to decide whether
     * kicking applies.
     */
    private UpdateParser.UpdateEntity updateData = new UpdateParser.UpdateEntity();
    /**
     * Set after more than 720 minutes without a successful update, and cleared on the next
     * success.
     */
    private boolean allowAllVersions = false;
    /**
     * Stays true until the first success or failure. While true, it forces the connection error
     * message and suppresses logging of parse exceptions.
     */
    private boolean isInitialUpdate = true;

    public UpdateManager(QuateMexService svc) {
        super(svc, updateFile);

        start(900000L);
    }

    @Override
    protected void beforeInit() {
        updateFromXML();
    }

    @Override
    protected synchronized void onUpdateAction() {
        // A success resets the outage clock and withdraws the permissive mode that
        // onFailedConnection may have set.
        _lastSuccessfulConnect = System.currentTimeMillis();
        allowAllVersions = false;
        isInitialUpdate = false;

        updateFromXML();
    }

    @Override
    protected URL getURL() throws MalformedURLException {
        return new URL(String.format("http://%s/build_v3.php?token=%s&build=%d&hash=%s", GuardProperties.UpdateHost, svc.getLicenseManager().getLicense().getToken(), svc.getBuildData().getCoreBuildVersion(), svc.getBuildData().getCoreBuildHash()));
    }

    @Override
    protected void onFailedConnection() {
        // Counts whole minutes since the last success. For example, 3000000 ms / 60000 = 50 passes
        // the 45-minute logging threshold but not the 720-minute one.
        int minutes_passed = (int) ((System.currentTimeMillis() - _lastSuccessfulConnect) / 60000);

        if (isInitialUpdate || minutes_passed > 45)
            LogUtils.log("Error connecting to QuateMex build-update server. It appears that your server in unable to connect to http://{}/. Please check your connection!", GuardProperties.UpdateHost);

        if (minutes_passed > 720) {
            LogUtils.log("Attention! Your server could not contact QuateMex for a long period of time!");
            allowAllVersions = true;
        }
        isInitialUpdate = false;
    }

    @Override
    public boolean checkBuild(int build) {
        // Builds below 3000 are refused before either override is considered.
        if (build < 3000)
            return false;
        if (GuardProperties.AllowAllBuilds)
            return true;
        if (allowAllVersions)
            return true;

        // Otherwise the build must lie in the revision set from the last parsed update data.
        return updateData.getClient().getRevision().contains(build);
    }

    @Override
    public InetSocketAddress getMasterServerAddr() {
        UpdateParser.MasterServer master = updateData.getServer().getMaster();
        // Returns null when the update data names no master, and MasterServerManager then keeps
        // its previous address.
        if (master != null)
            return updateData.getServer().getMaster().getAddress();

        return null;
    }

    /**
     * Synchronized so that parses started from beforeInit and from onUpdateAction never overlap.
     */
    public synchronized void updateFromXML() {
        if (!updateFile.exists()) {
            LogUtils.log("Failed to parse QuateMex update information");
            return;
        }

        try {
            UpdateParser.UpdateEntity newContent = parser.parse();

            if (newContent == null) {
                LogUtils.log("Failed to parse QuateMex update information");
                return;
            }

            // Kicking runs only when the revision differs from the stored one. Sessions with build
            // 0 or less are left alone, and each other session is closed with a Russian or English
            // message chosen by isRussian.
            if (!newContent.getClient().getRevision().equals(updateData.getClient().getRevision())) {
                LogUtils.log("QuateMex update server issued new build numbers: {} - {}", newContent.getClient().getRevision().getMin(), newContent.getClient().getRevision().getMax());

                if (GuardProperties.KickOldClients) {
                    svc.getSessionManager().getAllSessions().stream().filter(session -> session.getBuild() > 0).filter(session -> !newContent.getClient().getRevision().contains(session.getBuild())).forEach(session -> {
                        MsgPacket msg = new MsgPacket(session.isRussian() ? "Версия QuateMex устарела. Перезапустите игру." : "QuateMex version is too old. Please restart your game.", true);

                        session.getClients().forEach(s -> s.closeWithPacket(msg));
                    });
                }
            }
            // Stored whether or not kicking ran, so later checkBuild calls use the new range.
            updateData = newContent;

            // _lastUpdateNotify starts at 0, so the first newer core build is reported
            // immediately.
            if (newContent.getServer().getRevision().getMax() > svc.getBuildData().getCoreBuildVersion() && System.currentTimeMillis() - _lastUpdateNotify > 3600000) { //notify about a new update at most once an hour
                LogUtils.log("Attention! New version of QuateMex server core is available for download.");
                LogUtils.log("Please visit http://forum.example/ and get new version of server files.");
                _lastUpdateNotify = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // Exceptions during the initial update are ignored silently, and later ones are
            // logged.
            if (!isInitialUpdate)
                LogUtils.log(e);
        }
    }

    @Override
    public UpdateParser.UpdateEntity getUpdateData() {
        return updateData;
    }
}
