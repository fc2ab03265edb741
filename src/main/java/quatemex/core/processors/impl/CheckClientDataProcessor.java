/*
 * Decides whether a client whose login data has been parsed may stay connected. It switches to the
 * real client, requires the HWID generation chosen in GuardProperties, and attaches a new
 * ClientData. Unless that HWID is whitelisted, it then runs the ban lookup, the virtualization,
 * updater, plugin-policy and detection-mask checks in that order and stops at the first failure.
 * After that it enforces the per-session instance limit, registers the client with the session
 * manager and notifies both buses of success. Failures report onFailClientDataCheck to the game
 * server bus.
 */
package quatemex.core.processors.impl;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiPredicate;

import quatemex.api.detection.DetectedState;
import quatemex.api.entity.AuthData;
import quatemex.api.entity.CertificateInfo;
import quatemex.api.entity.DetectionSource;
import quatemex.api.entity.GamePluginInfo;
import quatemex.api.entity.HwidGen;
import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.Sha1Digest;
import quatemex.api.entity.manager.ban.BanType;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.manager.IBanManager;
import quatemex.api.network.ISession;
import quatemex.core.QuateMexService;
import quatemex.core.bus.sg.IQuateMexCheckClientData;
import quatemex.core.entity.ClientData;
import quatemex.core.network.game.out.MsgPacket;
import quatemex.core.network.game.out.MsgPacket.MsgType;
import quatemex.core.processors.AbstractProcessor;
import quatemex.core.properties.GuardProperties;
import quatemex.core.properties.PluginPolicySettings;
import quatemex.core.utils.LogUtils;

public class CheckClientDataProcessor extends AbstractProcessor implements IQuateMexCheckClientData
{

  public CheckClientDataProcessor(QuateMexService svc)
  {
    super(svc);
  }

  @Override
  public boolean checkClientData(AbstractSmartClient client, AuthData authData)
  {
    // Everything below works on the real client, so the HWID, ClientData and session entry end up
    // on it, not on the wrapper passed in.
    client = client.getRealClient();

    if (client.getNativeClient() == null)
    {
        onFail(client, "No native client for SmartClient!");
        return false;
    }

    // validate requested hwid
    if (authData.getHwid(GuardProperties.SelectedHWIDGen) == null)
    {
        onFail(client, String.format("Client '%s' tried logging without providing requested HWID data", client.getAccountName()));
        return false;
    }

    // create new ClientData and set it in the client
    ClientData cd = new ClientData(client.getAccountName(), authData);
    // ClientData has to be set before the whitelist test because that test looks up ClientData's
    // HWID.
    client.setHwid(cd.getHwid());
    client.setClientData(cd);

    boolean whitelisted = GuardProperties.WhitelistedUsers.contains(client.getClientData().getHwid());
    if (!whitelisted)
    {
        // processBanCheck sends its own ban message on failure, so nothing more is sent here.
        if (!processBanCheck(client))
          return false;

        if (!GuardProperties.AllowVirtualization && DetectedState.VMBOX.check(authData.getPc()))
        {
            onFail(client, String.format("Client '%s' tried logging in from virtual environment", client.getAccountName()), MsgType.VM_LOGIN);
            return false;
        }

        if (GuardProperties.OnlyUpdaterRun && !DetectedState.L2UPDATER.check(authData.getPc()))
        {
            onFail(client, String.format("Client '%s' tried logging in without running updater", client.getAccountName()), MsgType.NO_UPDATER);
            return false;
        }
        GamePluginInfo plugin = findForbiddenPlugin(authData);
        if (plugin != null)
        {
            onFail(client, String.format("Client '%s' tried logging in with forbidden plugin '%s'", client.getAccountName(), plugin.getName()));
            return false;
        }
        // An empty mask skips the detection check; otherwise checkDetection's result decides
        // whether login continues.
        if (!authData.getMask().isEmpty())
          if (!svc.getQuateMexBus().checkDetection(client, authData.getMask(), DetectionSource.PROTECTION_LOGIN_REPORT))
            return false;
    }
    else
      LogUtils.log("{} is whitelisted and was exempt from all checks.", client);


    ISession session = svc.getSessionManager().getSession(client.getClientData());
    // The limit is skipped when MaxInstances is 0, when the client is whitelisted, or when no
    // session exists yet; for example, with MaxInstances 2 and a session already holding 2
    // clients, a third is refused.
    if (session != null && !whitelisted && GuardProperties.MaxInstances != 0 && session.size() >= GuardProperties.MaxInstances)
    {
      // If the game server declines the disconnect, the client goes on to be added despite the
      // limit.
      if (svc.getGameServerBus().requestDisconnectDueBoxLimitReached(client, session))
      {
        LogUtils.log("{} has reached maximum number of {} game instances. ({})", client, GuardProperties.MaxInstances, session);
        onFail(client, MsgType.INSTANCE_LIMIT.static_);
        return false;
      }

      LogUtils.debug("Server interface skipped instance limit check for {}", client);
    }
    
    // Added only after every check has passed, so refused clients never count toward a session's
    // size.
    svc.getSessionManager().addClient(client);

    // notify all other processors that player's checks succeeded
    svc.getQuateMexBus().onClientAuthed(client);

    svc.getGameServerBus().onSuccessAuthentication(client);

    // approve user based on AuthData state
    return true;
  }

  @Override
  protected void onFailCallback(AbstractSmartClient client)
  {
    svc.getGameServerBus().onFailClientDataCheck(client);
  }

  /**
   * The first plugin that the plugin policy forbids, or null.
   */
  private GamePluginInfo findForbiddenPlugin(AuthData authData)
  {
    // Plugins are checked in list order and the first match is returned.
    PluginPolicySettings policy = GuardProperties.PluginPolicy;
    // Digests are compared by byte content; a null plugin hash never matches, and null list
    // entries are skipped.
    BiPredicate<List<Sha1Digest>, Sha1Digest> listed = (list, hash) -> hash != null && list.stream().anyMatch(h -> h != null && Arrays.equals(h.getArray(), hash.getArray()));
    for (GamePluginInfo plugin : authData.getPlugins())
    {
      // a plugin with no signature is legacy: clients before PLUGIN_LIST_EX sign none
      if (!policy.allowPlugins || listed.test(policy.blacklistedPlugins, plugin.getHash()) || (!policy.allowLegacyPlugins && plugin.getSignatures().isEmpty()))
        return plugin;

      // Certificate checks run only for a plugin that passed the plugin-level tests; a blacklisted
      // certificate hash or developer common name forbids the plugin.
      for (CertificateInfo cert : plugin.getSignatures())
        if (listed.test(policy.blacklistedCertificates, cert.getHash()) || policy.blacklistedDevelopers.contains(cert.getCommonName()))
          return plugin;
    }
    return null;
  }

  private boolean processBanCheck(AbstractSmartClient client)
  {
    // When the game server declines the ban check, the client passes as if unbanned.
    if (!svc.getGameServerBus().requestBanCheck(client))
    {
      LogUtils.log("Server interface skipped ban check for {}", client);
      return true;
    }

    // check HWID data
    IBanManager banManager = svc.getBanManager();
    IBan ban = null;

    // With all generations enabled, each HWID the client supplied is looked up in HwidGen
    // declaration order, and the first ban found wins; otherwise only the default HWID is checked.
    if (GuardProperties.CheckAllHWIDGenerationsForBans)
    {
      for (HwidGen gen : HwidGen.values())
      {
        IHwidEntity hwid = client.getClientData().getHwid(gen);
        if (hwid != null)
        {
            ban = banManager.getBan(hwid);
            if (ban != null)
                break;
        }
      }
    }
    else
    {
      ban = banManager.getBan(client.getClientData().getHwid());
    }

    // check account
    if (ban == null)
    {
      // The account is consulted only when no HWID ban was found.
      if (GuardProperties.BanlistAccountBan)
      {
        IBan accountBan = banManager.checkAccount(client.getAccountName());
        if (accountBan != null)
        {
          LogUtils.log("{} tried to login to banned account '{}'", client, client.getAccountName());
          ban = accountBan;
        }
      }
    }
    else
    {
      // check ended because found ban for this hwid
      if (GuardProperties.BanlistAccountAppend && !ban.findAccount(client.getAccountName()))
      {
        // add this account to ban record in filters, to ensure they cant
        // login to other account later
        if (svc.getGameServerBus().requestAccountBanAppend(client, ban))
        {
          LogUtils.log("{} added new account '{}' to his ban record {}", client, client.getAccountName(), ban);
          // Appending the account to the found ban means later logins to this account are caught
          // by the account check.
          svc.getBanManager().appendAccount(ban, client.getAccountName());
        }
        else
        {
          LogUtils.log("Server interface skipped account ban for {}", client);
        }
      }

      LogUtils.log("{} login denied due to ban {}", client, ban);
    }

    // ban was found
    if (ban != null)
    {
      if (ban.getType() == BanType.TEMP)
      {
        MsgPacket msg = new MsgPacket(MsgType.BANNED_TEMP, true);
        // Integer division truncates: a ban ending 90,500 ms from now gives 90 seconds; an already
        // expired one gives no timeout.
        long secondsLeft = (ban.getBannedUntil() - System.currentTimeMillis()) / 1000L;
        if (secondsLeft > 0)
          msg.setTimeout(secondsLeft);

        onFail(client, msg);
      }
      else
      {
        // Any ban that is not TEMP is reported to the client as permanent.
        onFail(client, new MsgPacket(MsgType.BANNED_FOREVER, true));
      }
      return false;
    }
    return true;
  }
}
