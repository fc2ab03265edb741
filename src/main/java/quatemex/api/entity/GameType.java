/*
 * Lists the game types as plain constants.
 */
package quatemex.api.entity;

public enum GameType {
	LINEAGE2,

	BLACKDESERTONLINE,

	RUST,

	HURTWORLD;
}
