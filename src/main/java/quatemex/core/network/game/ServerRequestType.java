package quatemex.core.network.game;

/**
 * Request kinds that each server-request packet reports through getType().
 */
public enum ServerRequestType {

	Init,
	ChallengeRequest,
	MasterData,
	MasterInit

}
