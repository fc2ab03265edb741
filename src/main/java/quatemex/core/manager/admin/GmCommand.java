/*
 * Dispatches in-game administrator commands for the protection system and renders its HTML admin
 * pages. Each enum constant binds a command name to a static handler taking the issuing player and
 * the split argument array; fromString normalises a typed name to a constant, and handle invokes
 * its handler. Handlers check the argument count, act on the shared service (sessions, bans,
 * modules, configuration), report through chat messages, and most then reopen a page. Every page
 * is built by filling placeholders in a SmartTemplate record or page and wrapping the result with
 * buildPage, which adds the outer frame and the licence expiry date.
 */
package quatemex.core.manager.admin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import quatemex.api.IQuateMexService;
import quatemex.api.detection.SoftwareType;
import quatemex.api.entity.DetectionSource;
import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.Localization;
import quatemex.api.entity.manager.ban.IBan;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.integration.ISmartPlayer;
import quatemex.api.network.ISession;
import quatemex.api.network.NetworkStatus;
import quatemex.core.entity.ban.Ban;
import quatemex.core.entity.module.Module;
import quatemex.core.network.game.out.RequestOpenURL;
import quatemex.core.properties.GuardProperties;
import quatemex.core.properties.PropertiesLoader;
import quatemex.core.utils.HwidUtils;
import quatemex.core.utils.LogUtils;
import quatemex.spi.QuateMexSPI;

/**
 * Constant names double as the command strings typed by administrators and used in page button
 * bypasses, so renaming a constant changes the command it answers to.
 */
public enum GmCommand
{
	/**
	 * Two aliases open the same main page; the argument array is ignored.
	 */
	admin_sg((ISmartPlayer player, String[] strings) -> sendMainPage(player)),
	admin_guard((ISmartPlayer player, String[] strings) -> sendMainPage(player)),
	/**
	 * Handlers receive the full argument array, with the command name expected at index 0, which
	 * is why each handler checks the length and reads its own arguments from index 1.
	 */
	admin_sg_ban(GmCommand::processBan),
	admin_sg_unban(GmCommand::processUnban),
	admin_sg_find(GmCommand::find),
	admin_sg_bans(GmCommand::makeBansPage),
	admin_sg_modules((player, strings) -> sendModulePage(player)),
	admin_sg_setmodule(GmCommand::setModule),
	admin_sg_relmodule(GmCommand::reloadModule),
	admin_sg_show(GmCommand::show),
	admin_sg_kick_session(GmCommand::processKick),
	admin_sg_url(GmCommand::processUrl),
	admin_sg_reload(GmCommand::processReload),
	admin_sg_debug(GmCommand::debug),
	admin_sg_report(GmCommand::report),
	admin_sg_report_confirm(GmCommand::reportConfirm);
	
	/**
	 * Page size for the bans list; it drives both how many records are skipped and when rendering
	 * stops.
	 */
	private final static int BANS_PER_PAGE = 10;
	
	/**
	 * Shared formatters: the first renders ban start and end times, the second the licence expiry
	 * date shown on every page.
	 */
	private static SimpleDateFormat
	banTimeFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"),
			licenseTimeFormatter = new SimpleDateFormat("dd-MM-yyyy");
	/**
	 * Read once when the enum is initialised, so later changes to GuardProperties.Language,
	 * including a reload through sg_reload, do not switch the message language.
	 */
	private static boolean isLangRus = GuardProperties.Language == Localization.RUSSIAN;
	/**
	 * Service handle fetched once at class initialisation and used by every handler for sessions,
	 * bans, modules and update data.
	 */
	private static IQuateMexService svc = QuateMexSPI.getQuateMexService();
	
	/**
	 * Handler bound to this constant; called unchanged by handle.
	 */
	private BiConsumer<ISmartPlayer, String[]> func;
	
	/**
	 * Selects what sg_find and sg_ban match against; parsed with valueOf, so the argument must be
	 * exactly lowercase "player" or "hwid", or valueOf throws IllegalArgumentException.
	 */
	public enum QueryType
	{
		player,
		hwid;
	}
	
	GmCommand(BiConsumer<ISmartPlayer, String[]> func)
	{
		this.func = func;
	}
	
	/**
	 * Lowercases the name and adds the "admin_" prefix when absent, so "SG_BAN" and "admin_sg_ban"
	 * both resolve to admin_sg_ban; an unknown name makes valueOf throw IllegalArgumentException.
	 */
	public static GmCommand fromString(String name)
	{
		name = name.toLowerCase();
		if (!name.startsWith("admin_"))
			name = "admin_" + name;
		return GmCommand.valueOf(name);
	}
	
	/**
	 * Expects exactly one argument, the URL, which is passed unchanged to the player's own client
	 * in a RequestOpenURL packet.
	 */
	private static void processUrl(ISmartPlayer player, String[] strings)
	{
		if (strings.length != 2)
		{
			sendMessage(player, isLangRus ? "Используйте: //sg_url <url>" : "Usage: //sg_url <url>");
			sendMainPage(player);
			return;
		}
		player.getClient().sendPacket(new RequestOpenURL(strings[1]));
	}
	
	/**
	 * Only the argument "config" is acted on; any other single argument returns without a message
	 * or a page.
	 */
	private static void processReload(ISmartPlayer player, String[] strings)
	{
		if (strings.length != 2)
		{
			sendMessage(player, isLangRus ? "Используйте: //sg_reload config" : "Usage: //sg_reload config");
			sendMainPage(player);
			return;
		}
		
		final String arg = strings[1];
		if ("config".equalsIgnoreCase(arg))
		{
			try
			{
				// Reloads GuardProperties from the properties file; any exception is caught below,
				// so a failed load leaves the administrator on the main page with an error message
				// instead of breaking the command.
				PropertiesLoader.load("quatemex/config.properties", GuardProperties.class, true);
				LogUtils.log("Protection configuration reloaded.");
				sendMessage(player, isLangRus ? "Конфигурация QuateMex обновлена" : "QuateMex configuration reloaded.");
			}
			catch (Exception ex)
			{
				LogUtils.log("Failed to load reconfiguration from file.", ex);
				sendMessage(player, isLangRus ? "Произошла ошибка при обновлении конфигурации!" : "There was an error while reloading QuateMex configuration.");
			}
			sendMainPage(player);
		}
	}
	
	/**
	 * Looks up the protected session for the given hardware id and disconnects it, which drops
	 * every client sharing that id.
	 */
	private static void processKick(ISmartPlayer player, String[] strings)
	{
		if (strings.length != 2)
		{
			sendMessage(player, isLangRus ? "Используйте : //sg_kick_session <hwid>" : "Usage: //sg_kick_session <hwid>");
			sendMainPage(player);
			return;
		}
		
		// An unknown or unparsable hwid yields no session below, and the handler then returns
		// without any message or page.
		IHwidEntity hwid = HwidUtils.newInstanceSafety(strings[1]);
		ISession session = svc.getSessionManager().getSession(hwid);
		if (session == null)
			return;
		
		session.disconnect();
		sendMessage(player, isLangRus ? "Все игроки с защищенной сессией, были выброшены из игры" : "All players from guard session have been kicked.");
		sendMainPage(player);
	}
	
	/**
	 * Shows a confirmation page for flagging a client as a bot; its session id placeholder lets
	 * the page call sg_report_confirm with the same id.
	 */
	private static void report(ISmartPlayer player, String[] strings)
	{
		if (strings.length != 2)
		{
			sendMessage(player, "Usage: //sg_report <session_id>");
			return;
		}
		
		// The argument must be a decimal client id; non-numeric text makes parseInt throw
		// NumberFormatException.
		final int sessionId = Integer.parseInt(strings[1]);
		final AbstractSmartClient client = svc.getSessionManager().getClient(sessionId);
		if (client == null)
		{
			sendMessage(player, isLangRus ? "Игрок не найден" : "Player not found");
			return;
		}
		
		String page = SmartTemplate.PageReportPlayer.load();
		// A client that is connected but has no player object yet is shown as "*null*".
		page = page.replaceAll("%name%", client.getPlayer() != null ? client.getPlayer().getName() : "*null*");
		page = page.replaceAll("%account%", client.getAccountName());
		page = page.replaceAll("%hwid%", client.getClientData().getHwid().getPlain());
		page = page.replaceAll("%sid%", strings[1]);
		sendHTML(player, buildPage(page));
	}
	
	/**
	 * Second step of the report flow: flags the client as a bot unless its detection flags already
	 * carry the bot bit.
	 */
	private static void reportConfirm(ISmartPlayer player, String[] strings)
	{
		if (strings.length != 2)
		{
			sendMessage(player, "Usage: //sg_report_confirm <session_id>");
			return;
		}
		
		final int sessionId = Integer.parseInt(strings[1]);
		final AbstractSmartClient client = svc.getSessionManager().getClient(sessionId);
		if (client == null)
		{
			sendMessage(player, isLangRus ? "Игрок не найден" : "Player not found");
			return;
		}
		
		// Checking the bot bit first means repeated confirmations only report that the player is
		// already marked instead of raising the detection again.
		if (!client.getDetectFlags().get(SoftwareType.BOT.bit))
		{
			// The detection is raised through the service bus with the game-master-report source
			// rather than by setting the flag here.
			svc.getQuateMexBus().checkDetection(client, SoftwareType.BOT.make(), DetectionSource.GAME_MASTER_REPORT);
			sendMessage(player, isLangRus ? "Игрок помечен как бот. Спасибо!" : "Player marked as bot. Thank you!");
		}
		else
		{
			sendMessage(player, isLangRus ? "Игрок уже помечен как бот" : "Player already marked as bot");
		}
	}
	
	/**
	 * Toggles GuardProperties.Debug or dumps every connected client to the server log; an
	 * unrecognised option does nothing.
	 */
	private static void debug(ISmartPlayer player, String[] strings)
	{
		if (strings.length != 2)
		{
			sendMessage(player, "Usage: //sg_debug <on|off|pc>");
			return;
		}
		
		switch (strings[1].toLowerCase())
		{
			case "on":
				LogUtils.log("Debug log enabled via admin command!");
				sendMessage(player, "Console debug is ON!");
				GuardProperties.Debug = true;
				break;
			case "off":
				LogUtils.log("Debug log disabled via admin command!");
				sendMessage(player, "Console debug is OFF!");
				GuardProperties.Debug = false;
				break;
			case "pc":
				sendMessage(player, "Dumping.. Check server log!");
				// "pc" writes one log line per client with its id, connection status, master
				// connection, client data and native client, bracketed by separator lines.
				Collection<AbstractSmartClient> clients = svc.getSessionManager().getAllClients();
				LogUtils.log("---------------------------------------------------");
				LogUtils.log("Dumping QuateMex connected clients. Total {}", clients.size());
				for (AbstractSmartClient client : clients)
				{
					LogUtils.log("Client ID={} state={} masterConnected={} cd={} native={}",
							client.getUid(), client.getConnectionStatus().toString(),
							client.isMasterConnected(),
							client.getClientData(),
							client.getNativeClient());
				}
				LogUtils.log("---------------------------------------------------");
				break;
		}
	}
	
	/**
	 * Opens the session page for one hardware id; an unknown id returns silently, as in
	 * processKick.
	 */
	private static void show(ISmartPlayer player, String[] strings)
	{
		if (strings.length != 2)
		{
			sendMessage(player, isLangRus ? "Используйте: //sg_show <hwid>" : "Usage: //sg_show <hwid>");
			sendMainPage(player);
			return;
		}
		
		IHwidEntity hwid = HwidUtils.newInstanceSafety(strings[1]);
		ISession session = svc.getSessionManager().getSession(hwid);
		if (session == null)
			return;
		sendHTML(player, buildSessionPage(session));
	}
	
	/**
	 * Takes a module ordinal, as embedded in the module page buttons, and asks that module's
	 * handler to reload.
	 */
	private static void reloadModule(ISmartPlayer player, String[] strings)
	{
		if (strings.length != 2)
		{
			sendMessage(player, isLangRus ? "Используйте: //sg_relmodule <oid>" : "Usage: //sg_relmodule <oid>");
			sendModulePage(player);
			return;
		}
		
		int oid = Integer.parseInt(strings[1]);
		// The ordinal indexes Module.values() directly, so it must be within 0 and the module
		// count minus one.
		Module m = Module.values()[oid];
		// Unavailable modules and modules with no handler are reported as not reloaded and are not
		// touched.
		if (!m.isAvailable() || m.getHandler() == null)
		{
			sendMessage(player, String.format(isLangRus ? "Модуль '%s' не перезагружен." : "Module '%s' can not be reloaded.", m.getName()));
		}
		else
		{
			m.getHandler().DoReload();
			sendMessage(player, String.format(isLangRus ? "Модуль '%s' перезагружен. " : "Reload request was sent to module '%s'", m.getName()));
		}
		
		sendModulePage(player);
	}
	
	/**
	 * Expects an ordinal and a boolean; the module page buttons send the negation of the current
	 * state, so each click toggles it.
	 */
	private static void setModule(ISmartPlayer player, String[] strings)
	{
		if (strings.length != 3)
		{
			sendMessage(player, isLangRus ? "Используйте: //sg_setmodule <oid> <set>" : "Usage: //sg_setmodule <oid> <set>");
			sendModulePage(player);
			return;
		}
		
		int oid = Integer.parseInt(strings[1]);
		// Boolean.parseBoolean treats anything other than "true", ignoring case, as false, so a
		// mistyped value switches the module off.
		boolean set = Boolean.parseBoolean(strings[2]);
		Module m = Module.values()[oid];
		if (m.isAvailable())
		{
			m.setEnabled(set);
			// Module states are persisted immediately after the change, and the message reads the
			// state back from the module.
			svc.getModuleManager().save();
			sendMessage(player, String.format(isLangRus ? "Статус модуля '%s'изменен на '%s'" : "Set module '%s' state to '%s'", m.getName(), m.isEnabled() ? "ON" : "OFF"));
		}
		else
		{
			sendMessage(player, String.format(isLangRus ? "Модуль '%s' не активирован в вашей версии защиты." : "Module '%s' is not included in your protection plan", m.getName()));
		}
		
		sendModulePage(player);
	}
	
	/**
	 * Removes a ban by its plain hwid string; a non-null return from removeBan means a ban
	 * existed.
	 */
	private static void processUnban(ISmartPlayer player, String[] strings)
	{
		if (strings.length != 2)
		{
			sendMessage(player, isLangRus ? "Используйте: //sg_unban <hwid>" : "Usage: //sg_unban <hwid>");
			sendBansPage(player, 0, null);
			return;
		}
		
		String hwid = strings[1];
		if (svc.getBanManager().removeBan(hwid) != null)
			sendMessage(player, String.format(isLangRus ? "Hwid '%s' разблокирован." : "Hwid '%s' unbanned.", hwid));
		else
			sendMessage(player, String.format(isLangRus ? "Hwid '%s' не заблокирован!" : "Hwid '%s' is not banned!", hwid));
		
		// Logged whether or not a ban was actually removed.
		LogUtils.log("Admin '{}' has removed ban from HWID[{}]", player.getName(), hwid);
		sendMainPage(player);
	}
	
	/**
	 * Parses an optional page number and search query; a non-numeric page is ignored and stays 0,
	 * a negative one is clamped to 0.
	 */
	private static void makeBansPage(ISmartPlayer player, String[] strings)
	{
		int page = 0;
		String query = null;
		if (strings.length > 1)
		{
			try
			{
				page = Integer.parseInt(strings[1]);
				if (page < 0)
					page = 0;
			}
			catch (Exception ignored)
			{
			
			}
		}
		
		// An empty query argument is treated as no query, so the full ban list is paged.
		if (strings.length > 2)
		{
			query = strings[2];
			if (query.isEmpty())
				query = null;
		}
		
		sendBansPage(player, page, query);
	}
	
	/**
	 * Searches all sessions by hwid substring or in-game player name substring, then shows a
	 * message, a single session page or a result list.
	 */
	private static void find(ISmartPlayer player, String[] strings)
	{
		if (strings.length != 3)
		{
			sendMessage(player, isLangRus ? "Используйте: //sg_find <hwid|player> <query>" : "Usage: //sg_find <hwid|player> <query>");
			sendMainPage(player);
			return;
		}
		
		final QueryType type = QueryType.valueOf(strings[1]);
		String query = strings[2];
		// The query is lowercased; player names are lowercased before comparing, but hwid plain
		// strings are compared as they are.
		query = query.toLowerCase();
		
		List<ISession> result = new ArrayList<>();
		Collection<ISession> allSessions = svc.getSessionManager().getAllSessions();
		for (ISession session : allSessions)
		{
			switch (type)
			{
				case hwid:
					if (session.getHwid().getPlain().contains(query))
						result.add(session);
					break;
				// Only clients in the IN_GAME state with a player are considered, so sessions
				// whose clients are still logging in are not found by name.
				case player:
					for (AbstractSmartClient client : session.getClients())
					{
						if (client.getConnectionStatus() == NetworkStatus.IN_GAME)
						{
							ISmartPlayer p = client.getPlayer();
							if (p != null && p.getName().toLowerCase().contains(query))
							{
								result.add(session);
								// Stops scanning a session's clients after the first match, so a
								// session is added to the result at most once.
								break;
							}
						}
					}
					break;
			}
		}
		
		// With exactly one hit the session page opens directly; two or more list them on the
		// search page.
		if (result.size() == 0)
		{
			sendMessage(player, isLangRus ? "Поиск не дал результатов." : "Not fond");
			sendMainPage(player);
		}
		else if (result.size() == 1)
		{
			sendHTML(player, buildSessionPage(result.get(0)));
		}
		else
		{
			sendHTML(player, buildSearchPage(query, result));
		}
	}
	
	/**
	 * Bans by hwid string or by online player name; any words after the target are joined with
	 * spaces into the reason.
	 */
	private static void processBan(ISmartPlayer player, String[] strings)
	{
		if (strings.length < 3)
		{
			sendMessage(player, isLangRus ? "Используйте: //sg_ban <hwid|player> <victim> [причина]" : "Usage: //sg_ban <hwid|player> <victim> [reason]");
			sendBansPage(player, 0, null);
			return;
		}
		
		// A type other than lowercase "hwid" or "player" makes valueOf throw
		// IllegalArgumentException before anything is banned.
		final QueryType type = QueryType.valueOf(strings[1]);
		switch (type)
		{
			case hwid:
				String reason = null;
				String hwid_string = strings[2];
				if (strings.length > 3)
					reason = joinStrings(" ", strings, 3);
				
				// An unparsable hwid string gives null here, which is reported and stops the ban.
				IHwidEntity hwid = HwidUtils.newInstanceSafety(hwid_string);
				if (hwid == null)
				{
					sendMessage(player, String.format(isLangRus ? "Hwid '%s' не правильный" : "Hwid '%s' has bad format.", hwid_string));
					sendBansPage(player, 0, null);
					return;
				}
				
				Ban ban = new Ban(hwid, reason);
				ban.setGmObjId(player.getObjectId());
				// When BanlistAccountBan is set, the ban also collects every account name known
				// for the hwid.
				if (GuardProperties.BanlistAccountBan)
					ban.addAllKnownAccounts();
				// The ban records the administrator's object id, shown later in the bans list
				// instead of the system label.
				svc.getBanManager().addBan(ban, true);
				sendMessage(player, String.format(isLangRus ? "Hwid '%s' был заблокирован" : "Hwid '%s' has been banned.", hwid));
				if (reason != null)
					LogUtils.log("Admin '{}' has banned HWID[{}], reason: '{}'", player.getName(), hwid, reason);
				else
					LogUtils.log("Admin '{}' has banned HWID[{}]", player.getName(), hwid);
				break;
			// The player case needs the target online: it bans the hwid of that player's current
			// client.
			case player:
				String playerName = strings[2];
				reason = null;
				if (strings.length > 3)
					reason = joinStrings(" ", strings, 3);
				
				// Not-found and offline cases break out of the switch, so the bans page still
				// opens below.
				ISmartPlayer pc = svc.getSessionManager().getPlayer(playerName);
				if (pc == null)
				{
					sendMessage(player, String.format(isLangRus ? "Игрок '%s' не найден!" : "Player '%s' was not found!", playerName));
					break;
				}
				
				AbstractSmartClient client = pc.getClient();
				if (client == null)
				{
					sendMessage(player, String.format(isLangRus ? "Игрок '%s' не в сети!" : "Player '%s' appears to be offline!", playerName));
					break;
				}
				
				ban = new Ban(client.getClientData().getHwid(), reason);
				ban.setGmObjId(player.getObjectId());
				if (GuardProperties.BanlistAccountBan)
					ban.addAllKnownAccounts();
				svc.getBanManager().addBan(ban, true);
				sendMessage(player, String.format(isLangRus ? "Hwid %s был заблокирован." : "Hwid %s has been banned.", client.getClientData().getHwid()));
				LogUtils.log("Admin '{}' has banned player {}", player.getName(), client);
				break;
		}
		
		// Every path that reaches the end shows the first bans page without a query.
		sendBansPage(player, 0, null);
	}
	
	/**
	 * Filters the ban map by query, skips earlier pages, renders up to BANS_PER_PAGE records, and
	 * fills paging placeholders; pageNumSys is zero-based, while pageNumVis is what administrators
	 * see.
	 */
	private static String buildBansPage(ISmartPlayer player, int pageNumSys, String query)
	{
		int count = 0;
		StringBuilder records = new StringBuilder();
		String bansRecord = SmartTemplate.RecordBan.load();
		
		if (query != null)
			query = query.toLowerCase();
		
		// Example: pageNumSys 2 shows as page 3 and skips the first 20 bans.
		int pageNumVis = pageNumSys + 1;
		int itemsToSkip = pageNumSys * BANS_PER_PAGE;
		
		// A copy: the storage may hand out its live map, which a search must not change.
		Map<IHwidEntity, IBan> bans = new HashMap<>(svc.getBanManager().getBans());
		
		if (query != null)
		{
			// Non-matching entries are removed from the copy through its iterator, so bans.size()
			// below counts only matches.
			for (Iterator<Map.Entry<IHwidEntity, IBan>> it = bans.entrySet().iterator(); it.hasNext(); )
			{
				IBan ban = it.next().getValue();
				boolean skip = true;
				
				if (ban.getHwid().getPlain().contains(query))
					skip = false;
				
				if (ban.getComment() != null && ban.getComment().toLowerCase().contains(query))
					skip = false;
				
				// A match on any account name keeps the ban; matches on hwid, comment or account
				// name each clear skip.
				String accouns[] = ban.getAccountNames();
				if (accouns.length > 0)
					for (String account : accouns)
					{
						if (account.toLowerCase().contains(query))
						{
							skip = false;
							break;
						}
					}
				
				if (skip)
					it.remove();
			}
		}
		
		String gm;
		String banstr;
		
		for (IBan ban : bans.values())
		{
			// Decrements itemsToSkip once per skipped ban until it reaches zero, then records are
			// rendered; HashMap order decides which bans fall on which page.
			if (itemsToSkip > 0 && itemsToSkip-- > 0)
				continue;
			
			String record = bansRecord;
			
			record = record.replaceAll("%hwid%", ban.getHwid().getPlain());
			record = record.replace("%reason%", ban.getComment() != null ? ban.getComment() : "-");
			record = record.replaceAll("%date%", banTimeFormatter.format(new Date(ban.getTime())));
			record = record.replaceAll("%end%", ban.getBannedUntil() > 0 ? banTimeFormatter.format(new Date(ban.getBannedUntil())) : "-");
			
			// Bans without a recorded administrator object id are attributed to the protection
			// system.
			gm = "Защита";
			if (ban.getGmObjId() > 0)
				gm = String.format("%d", ban.getGmObjId());
			
			// Account names are listed when present; otherwise the hwid fills the ban column.
			banstr = String.join(", ", ban.getAccountNames());
			if (banstr.length() == 0)
				banstr = ban.getHwid().getPlain();
			
			record = record.replaceAll("%gm%", gm);
			record = record.replaceAll("%ban%", banstr);
			
			records.append(record);
			
			// Stops after BANS_PER_PAGE records even when more bans remain.
			if (++count == BANS_PER_PAGE)
				break;
		}
		
		String page = SmartTemplate.PageBans.load();
		
		// An empty records buffer means either no bans matched or the page number lies past the
		// last page; both show the empty page.
		if (records.length() > 0)
		{
			int bansSize = bans.size();
			int mod = bansSize % BANS_PER_PAGE;
			// Ceiling division: 23 bans give mod 3, (23 - 3) / 10 = 2, plus one for the remainder,
			// so 3 pages.
			int totalPages = ((bansSize - mod) / BANS_PER_PAGE);
			if (mod > 0)
				++totalPages;
			
			if (query == null)
				sendMessage(player, String.format(isLangRus ? "Страница с заблокированными %d / %d. Total bans: %d" : "Displaying bans page %d / %d. Total bans: %d", pageNumVis, totalPages, bansSize));
			else
				sendMessage(player, String.format(isLangRus ? "Поиск заблокированных '%s': Найдено: %d, страница: %d / %d" : "Bans search '%s': Results found: %d, page: %d / %d",
						query, bansSize, pageNumVis, totalPages));
			
			int prev_page = 0;
			int next_page = 0;
			int cur_page = pageNumVis;
			int max_page = totalPages;
			
			// Previous stays 0 on the first page, which makes the back button reload page 0.
			if (pageNumSys > 0)
				prev_page = pageNumSys - 1;
			
			// Next is clamped to the last page: with 3 pages and pageNumSys 2, 2 is not less than
			// 2, so next is 2.
			if ((totalPages - 1) > pageNumSys)
				next_page = pageNumSys + 1;
			else
				next_page = totalPages - 1;
			
			page = page.replaceAll("%count%", String.valueOf(bans.size()));
			page = page.replace("%records%", records);
			page = page.replace("%query%", query == null ? "" : query);
			page = page.replaceAll("%page_prev%", String.valueOf(prev_page));
			page = page.replaceAll("%page_next%", String.valueOf(next_page));
			page = page.replaceAll("%page_cur%", String.valueOf(cur_page));
			page = page.replaceAll("%page_max%", String.valueOf(max_page));
		}
		else
		{
			// The empty case shows page 1 of 1 with zero bans.
			page = page.replaceAll("%count%", "0");
			page = page.replaceAll("%records%", "");
			page = page.replace("%query%", query == null ? "" : query);
			page = page.replaceAll("%page_prev%", "0");
			page = page.replaceAll("%page_next%", "0");
			page = page.replaceAll("%page_cur%", "1");
			page = page.replaceAll("%page_max%", "1");
		}
		
		return buildPage(page);
	}
	
	/**
	 * Lists each matching session's hwid and a comma-separated list of its clients' player names.
	 */
	private static String buildSearchPage(String query, List<ISession> results)
	{
		StringBuilder sb = new StringBuilder();
		String searchRecord = SmartTemplate.RecordSearch.load();
		
		for (ISession session : results)
		{
			// The comma is placed by comparing a running index against session.size(), so no
			// trailing comma is added when that size equals the number of clients iterated.
			int i = 0, max = session.size();
			StringBuilder players = new StringBuilder();
			for (AbstractSmartClient client : session.getClients())
			{
				players.append((client.getPlayer() != null ? client.getPlayer().getName() : "*null*"));
				if (i < max - 1)
					players.append(",");
				i++;
			}
			
			String record = searchRecord;
			record = record.replaceAll("%hwid%", session.getHwid().getPlain());
			record = record.replaceAll("%players%", players.toString());
			sb.append(record);
		}
		
		String page = SmartTemplate.PageSearch.load();
		
		page = page.replace("%count%", String.valueOf(results.size()));
		page = page.replace("%records%", sb);
		page = page.replace("%query%", query);
		
		return buildPage(page);
	}
	
	/**
	 * Renders one row per in-game client of the session with player name, account and client id.
	 */
	private static String buildSessionPage(ISession session)
	{
		StringBuilder sb = new StringBuilder();
		String sessionRecord = SmartTemplate.RecordSession.load();
		
		for (AbstractSmartClient client : session.getClients())
		{
			// Clients not yet in game are skipped from the rows, yet the online count below uses
			// session.size(), which may include them.
			if (client.getConnectionStatus() != NetworkStatus.IN_GAME)
				continue;
			
			String record = sessionRecord;
			record = record.replaceAll("%player_name%", (client.getPlayer() != null ? client.getPlayer().getName() : "*null*"));
			record = record.replaceAll("%acc_name%", client.getAccountName());
			record = record.replaceAll("%sid%", String.valueOf(client.getUid()));
			sb.append(record);
		}
		
		String page = SmartTemplate.PageSession.load();
		
		page = page.replaceAll("%online%", String.valueOf(session.size()));
		page = page.replaceAll("%hwid%", session.getHwid().getPlain());
		page = page.replace("%records%", sb);
		
		return buildPage(page);
	}
	
	/**
	 * Renders every module with its state; available modules get a toggle button, and, when they
	 * have a handler, a reload button.
	 */
	private static String buildModulespage()
	{
		StringBuilder sb = new StringBuilder();
		String moduleRecord = SmartTemplate.RecordModule.load();
		StringBuilder sbButtons;
		
		for (Module m : Module.values())
		{
			sbButtons = new StringBuilder();
			
			String record = moduleRecord;
			record = record.replaceAll("%name%", m.getName());
			
			if (m.isAvailable())
			{
				record = record.replaceAll("%state%", (m.isEnabled() ? "<font color=00FF00>ON</font>" : "OFF"));
				sbButtons.append("<table><tr>");
				// The toggle button's bypass carries the ordinal and the opposite of the current
				// state, matching the argument order setModule expects.
				sbButtons.append("<td><button width=14 height=14 action=\"bypass -h admin_sg_setmodule ").append(m.ordinal()).append(" ")
						.append(String.valueOf(!m.isEnabled())).append("\" back=\"L2UI_ch3.next1_down\" fore=\"L2UI_ch3.next1\"></td>");
				
				if (m.getHandler() != null)
					sbButtons.append("<td><button width=14 height=14 action=\"bypass -h admin_sg_relmodule ").append(m.ordinal()).append("\" back=\"L2UI_CH3.ChatWnd.Chatting_Option2\" fore=\"L2UI_CH3.ChatWnd.Chatting_Option1\"></td>");
				sbButtons.append("</tr></table>");
			}
			else
			{
				record = record.replaceAll("%state%", "<font color=FF0000>N/A</font>");
			}
			
			record = record.replaceAll("%buttons%", sbButtons.toString());
			
			sb.append(record);
		}
		
		String page = SmartTemplate.PageModules.load();
		page = page.replace("%records%", sb);
		
		return buildPage(page);
	}
	
	/**
	 * Wraps page content in the main template and fills the licence expiry, whose value is
	 * multiplied by 1000 and so is taken as seconds since the epoch.
	 */
	private static String buildPage(CharSequence content)
	{
		String date = licenseTimeFormatter.format(new Date(svc.getUpdateManager().getUpdateData().getServer().getInfo().getExpiry() * 1000L));
		return SmartTemplate.Main.load().replace("%content%", content).replace("%expire_time%", date);
	}
	
	private static void sendMainPage(ISmartPlayer player)
	{
		sendHTML(player, buildPage(SmartTemplate.PageMain.load()));
	}
	
	private static void sendBansPage(ISmartPlayer player, int page, String query)
	{
		sendHTML(player, buildBansPage(player, page, query));
	}
	
	private static void sendModulePage(ISmartPlayer player)
	{
		sendHTML(player, buildModulespage());
	}
	
	/**
	 * Silently does nothing when the player or its client is missing, so handlers need no null
	 * checks before replying.
	 */
	private static void sendHTML(ISmartPlayer player, String html)
	{
		if (player == null)
			return;
		AbstractSmartClient client = player.getClient();
		if (client == null)
			return;
		client.sendHtml(html);
	}
	
	private static void sendMessage(ISmartPlayer player, String message)
	{
		if (player == null)
			return;
		AbstractSmartClient client = player.getClient();
		if (client == null)
			return;
		client.sendMessage(message);
	}
	
	/**
	 * Joins strings from startIdx with glueStr between non-empty partial results; a negative start
	 * counts from the end, so -1 on four elements begins at index 3.
	 */
	public static String joinStrings(String glueStr, String[] strings, int startIdx, int maxCount)
	{
		String result = "";
		
		if (startIdx < 0)
		{
			startIdx += strings.length;
			if (startIdx < 0)
				return result;
		}
		
		// Each element uses up one of maxCount; a negative maxCount never reaches zero within an
		// array's length, so all remaining elements are joined.
		while ((startIdx < strings.length) && (maxCount != 0))
		{
			// The glue is skipped while the result is still empty, so leading empty strings add no
			// separator.
			if (!result.isEmpty() && (glueStr != null) && !glueStr.isEmpty())
				result += glueStr;
			result += strings[startIdx++];
			--maxCount;
		}
		
		return result;
	}
	
	/**
	 * Joins everything from startIdx to the end; sg_ban uses it with index 3 to build the reason.
	 */
	public static String joinStrings(String glueStr, String[] strings, int startIdx)
	{
		return joinStrings(glueStr, strings, startIdx, -1);
	}
	
	/**
	 * Passes the arguments unchanged to the bound handler; argument validation is left to each
	 * handler.
	 */
	public void handle(ISmartPlayer player, String[] args)
	{
		func.accept(player, args);
	}
	
	/**
	 * Returns every constant's name, including the admin_ prefix, in declaration order.
	 */
	public static String[] values_str()
	{
		return Stream.of(values()).map(Enum::name).toArray(String[]::new);
	}
}
