/*
 * Kinds of client response: a challenge response, or master data.
 */
package quatemex.api.network;

public enum ClientResponseType {
	
	ChallengeResponce,
	MasterData
}
