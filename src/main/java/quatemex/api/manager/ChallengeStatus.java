/*
 * States a challenge can be in: created, awaiting a response, or one of three outcomes.
 */
package quatemex.api.manager;

public enum ChallengeStatus {
	CREATED,
	PENDING_RESPONSE,
	SUCCEEDED,
	FAILED,
	TIMED_OUT,
}
