package quatemex.core.entity;

import java.util.function.Predicate;

import quatemex.api.entity.AuthData;
import quatemex.api.entity.GameType;
import quatemex.spi.QuateMexSPI;

/**
 * Each feature pairs an optional game filter with an optional build test; a null filter or test
 * means no restriction.
 */
public enum ProtocolFeature {
	/**
	 * Lineage II, any build.
	 */
	LINEAGE2_GAME_LANGUAGE      (GameType.LINEAGE2,			null),

	/**
	 * Lineage II, build 3045 and later.
	 */
	LINEAGE2_PROTOCOL_VERSION	(GameType.LINEAGE2,			authData -> authData.getBuild() >= 3045),

	/**
	 * Lineage II, build 3051 and later.
	 */
	PLUGIN_LIST_EX				(GameType.LINEAGE2,			authData -> authData.getBuild() >= 3051),

	/**
	 * Lineage II: build 3060 and later.
	 *
	 * Black Desert Online: build 1023 and later.
	 */
	HWID2						(null,			authData -> {
		// HWID2 has no game filter, so the game is checked here; any other game type yields false.
		switch (QuateMexSPI.getQuateMexService().getGameType()) {
			case LINEAGE2:
				return authData.getBuild() >= 3060;
			case BLACKDESERTONLINE:
				return authData.getBuild() >= 1023;
		}
		return false;
	});

	private final GameType gameType;
	private final Predicate<AuthData> predicate;

	ProtocolFeature(GameType gameType, Predicate<AuthData> predicate) {
		this.gameType = gameType;
		this.predicate = predicate;
	}

	public boolean isAvailable(AuthData authData) {
		// The game is checked first, so a build test only ever sees builds from its own game.
		if (gameType != null && gameType != QuateMexSPI.getQuateMexService().getGameType()) {
			return false;
		}
		if (predicate != null) {
			return predicate.test(authData);
		}
		return true;
	}
}
