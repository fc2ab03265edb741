/*
 * Lists where a detection report came from, each with a display text.
 */
package quatemex.api.entity;

public enum DetectionSource {
	/**
	 * The first three constants share the same description text.
	 */
	PROTECTION_LOGIN_REPORT("QuateMex"), 
	PROTECTION_RUNTIME_REPORT("QuateMex"), 
	PROTECTION_MASTER_REPORT("QuateMex"), 
	THIRD_PARTY_SOURCE("Third-party"), 
	GAME_MASTER_REPORT("Game Master");

	public final String description;

	DetectionSource(String _description) {
		description = _description;
	}
}
