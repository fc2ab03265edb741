/*
 * Turns a detection bit mask reported by the client into a punishment. checkDetection maps the
 * flags to software types, reports them to the game server bus, picks the highest-priority
 * configured punishment and acts further only when its action is BAN. processPunishment then
 * chooses by punishment type between an immediate ban, either permanent or timed (optionally
 * growing with past bans), and a delayed ban queued in the ban manager. Throughout, false means
 * the client should be disconnected and true lets it continue.
 */
package quatemex.core.processors.impl;

import java.util.List;
import java.util.stream.Collectors;

import quatemex.api.detection.DetectAction;
import quatemex.api.detection.PunishType;
import quatemex.api.detection.SoftwareType;
import quatemex.api.entity.BitFlags;
import quatemex.api.entity.DetectionSource;
import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.IPunishment;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.entity.manager.player.IPlayerData;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.QuateMexService;
import quatemex.core.bus.sg.IQuateMexCheckDetection;
import quatemex.core.entity.ban.Ban;
import quatemex.core.network.game.out.MsgPacket;
import quatemex.core.network.game.out.MsgPacket.MsgType;
import quatemex.core.processors.AbstractProcessor;
import quatemex.core.properties.GuardProperties;
import quatemex.core.utils.LogUtils;
import quatemex.core.utils.Rnd;

public class CheckDetectionProcessor extends AbstractProcessor implements IQuateMexCheckDetection
{

  public CheckDetectionProcessor(QuateMexService svc)
  {
    super(svc);
  }

  @Override
  public boolean checkDetection(AbstractSmartClient client, BitFlags detect, DetectionSource source)
  {
    List<SoftwareType> detects = SoftwareType.getList(detect);
    if (!detects.isEmpty())
    {
      // The game server bus hears of every recognised detection, whatever action is configured for
      // it.
      svc.getGameServerBus().onCheatDetected(client, detect, detects, source);
      String using = detects.stream()
              .map(d -> d.name)
              .collect(Collectors.joining(", "));
     
      LogUtils.log("{} detected {} using: {}", source.description, client, using);
      IPunishment result = getHighestPriorityPunishment(detects);
      // A missing punishment while detections exist is treated as an error, and the client fails
      // with GENERAL_ERROR.
      if (result == null)
      {
          LogUtils.log("Error! Could not get punishment action while detect not empty. Disconnecting client '{}'", client);
          onFail(client, MsgType.GENERAL_ERROR.static_);
          return false;
      }

      // Actions other than BAN fall through to true, so the bus notification and log above are
      // their only effect here.
      if (result.getAction() == DetectAction.BAN)
      {
        String comment = String.format("player using: %s", using);
        return processPunishment(result, client, comment);
      }
    }
    else if (!detect.isEmpty())
      LogUtils.log("{} reported unknown detection flags {}", client, detect);

    return true;
  }

  @Override
  protected void onFailCallback(AbstractSmartClient client)
  {
    svc.getGameServerBus().onFailDetectionCheck(client);
  }

  // returns false if player should be disconnected
  private boolean processPunishment(IPunishment result, AbstractSmartClient client, String comment)
  {
    // Whitelisted HWIDs are exempt from every punishment type, and the client stays connected.
    boolean whitelisted = GuardProperties.WhitelistedUsers.contains(client.getClientData().getHwid());
    if (whitelisted)
    {
      LogUtils.log("{} is whitelisted and was exempt from punishment '{}' type '{}'.", client, result.getAction(), result.getType());
      return true;
    }

    IHwidEntity hwid = client.getClientData().getHwid();
    switch (result.getType())
    {
      case TEMPORARY_PROGRESSIVE:
      case TEMPORARY:
      {
        // Progressive example: time 60, previous total 100, multiplier 1.5 gives max(60, 100) *
        // 1.5 = 150 minutes; with no prior total it stays 60.
        int time_mins = result.getTime();
        IPlayerData playerData = null;
        if (result.getType() == PunishType.TEMPORARY_PROGRESSIVE)
        {
          playerData = svc.getPlayerDataManager().getPlayerDataByHwid(hwid);
          int prevBansTime = playerData.getBanTotalTime();
          if (prevBansTime > 0)
            time_mins = (int) (Math.max(time_mins, prevBansTime) * result.getMultiplier());
        }

        long time = time_mins * 60 * 1000L;
        long bannedUntil = System.currentTimeMillis() + time;
        IBan b = new Ban(hwid, bannedUntil, comment);
        // When the server vetoes the ban, control breaks out of the switch and the client stays.
        if (processInstantBan(client, b, result, time))
        {
          // a progressive ban adds its minutes to the player's total, so the next one grows
          if (playerData != null)
            playerData.setBanTotalTime(playerData.getBanTotalTime() + time_mins);
          return false;
        }
        break;
      }
      case DELAYED:
      {
        // Only one delayed ban is kept per HWID; a repeat detection only adds the account to the
        // pending one.
        IBan ban = svc.getBanManager().getDelayedBan(hwid);
        if (ban == null)
        {
          // Delay in minutes is drawn by Rnd.get from the configured delay range.
          int delay_mins = Rnd.get(result.getDelayMin(), result.getDelayMax());
          long delay = delay_mins * 60 * 1000L;
          ban = new Ban(hwid, comment);
          // A time of -1 marks the delayed ban as permanent.
          processDelayedBan(client, ban, result, -1, delay, String.format("HWID[%s] will be banned in %d minutes.", hwid, delay_mins));
        }
        else
        {
          processPunishmentDelayedPending(client, ban);
          LogUtils.debug("HWID[{}] already has another ban pending [{}]", hwid, ban);
        }
        break;
      }
      case NORMAL:
      {
        IBan b = new Ban(hwid, comment);
        if (processInstantBan(client, b, result, -1))
        {
          return false;
        }
        break;
      }
      case TEMPORARY_DELAYED:
      {
        IBan ban = svc.getBanManager().getDelayedBan(hwid);
        if (ban == null)
        {
          int delay_mins = Rnd.get(result.getDelayMin(), result.getDelayMax());
          int time_mins = result.getTime();

          long delay = delay_mins * 60 * 1000L;
          long time = time_mins * 60 * 1000L;

          // bannedUntil counts past the delay, so the ban still lasts time_mins after it takes
          // effect.
          long bannedUntil = System.currentTimeMillis() + time + delay;
          ban = new Ban(hwid, bannedUntil, comment);
          processDelayedBan(client, ban, result, time, delay, String.format("HWID[%s] after %d minutes will be banned banned for %d minutes.", hwid, delay_mins, time_mins));
        }
        else
        {
          processPunishmentDelayedPending(client, ban);
          LogUtils.debug("HWID[{}] already has another ban pending [{}]", hwid, ban);
        }
        break;
      }
    }

    return true;
  }

  //returns false if player should be disconnected
  private boolean processInstantBan(AbstractSmartClient client, IBan ban, IPunishment punishment, long time)
  {
    // A server veto returns false, so the caller keeps the client connected and adds no ban.
    if (!svc.getGameServerBus().requestProcessHwidBan(client, ban, punishment, time, -1))
    {
      LogUtils.log("Server interface skipped hwid {} for {}", ban, client);
      return false;
    }
    
    // The account is added only when BanlistAccountAppend is on and the server agrees; the skip
    // log also appears when the setting is off.
    if (GuardProperties.BanlistAccountAppend && svc.getGameServerBus().requestAccountBanAppend(client, ban))
    {
      ban.addAccount(client.getAccountName());
    }
    else
    {
      LogUtils.log("Server interface skipped account ban for {}", client);
    }

    svc.getBanManager().addBan(ban, true);
    switch (ban.getType())
    {
      case NORMAL:
      {
        LogUtils.log("{} was banned. {}", client, ban);
        break;
        }
      case TEMP:
      {
        LogUtils.log("{} was banned for {} minutes. {}", client, time / (1000 * 60), ban);
        break;
      }
    }
    MsgPacket msgPacket;
    // NORMAL bans send DETECTED_BAN, TEMP bans send a fresh BANNED_TEMP carrying the remaining
    // seconds, and any other type sends BANNED_FOREVER.
    switch (ban.getType())
    {
      case NORMAL:
      {
        msgPacket = MsgType.DETECTED_BAN.static_;
        break;
      }
      case TEMP:
      {
        msgPacket = MsgType.BANNED_TEMP.create();
        long secondsLeft = (ban.getBannedUntil() - System.currentTimeMillis()) / 1000;
        if (secondsLeft > 0)
          msgPacket.setTimeout(secondsLeft);

        break;
      }
      default:
      {
        msgPacket = MsgType.BANNED_FOREVER.static_;
      }
    }
    onFail(client, msgPacket);
    return true;
  }

  private void processDelayedBan(AbstractSmartClient client, IBan ban, IPunishment punishment, long time, long delay, String log)
  {
    // Unlike the instant path, this one adds the account under BanlistAccountBan, and does so
    // before asking the server.
    if (GuardProperties.BanlistAccountBan)
    {
      ban.addAccount(client.getAccountName());
    }

    if (svc.getGameServerBus().requestProcessHwidBan(client, ban, punishment, time, delay))
    {
      // The ban is queued only when the server agrees; otherwise nothing is stored.
      svc.getBanManager().addBanDelayed(ban, delay);
      LogUtils.log(log);
    }
    else
    {
      LogUtils.debug("Server interface skipped {} for {}.", ban, client);
    }
  }

  private void processPunishmentDelayedPending(AbstractSmartClient client, IBan ban)
  {
    if (GuardProperties.BanlistAccountBan)
    {
      // Logs only when addAccount reports true.
      if (ban.addAccount(client.getAccountName()))
       LogUtils.log("{} added new account to delayed ban {}", client, ban);
    }
  }

  private IPunishment getHighestPriorityPunishment(List<SoftwareType> detects)
  {
    IPunishment result = null;
    for (SoftwareType software : detects)
    {
      IPunishment punishment = GuardProperties.DetectActions.get(software);
      // The current result is kept if its action priority is higher, or if the action is equal and
      // its type priority is higher; otherwise the later entry replaces it, so full ties go to the
      // last software type.
      if (result != null && (result.getAction().getPriority() > punishment.getAction().getPriority() || (result.getAction() == punishment.getAction() && result.getType().getPriority() > punishment.getType().getPriority())))
        continue;
      result = punishment;
    }
    return result;
  }
}
