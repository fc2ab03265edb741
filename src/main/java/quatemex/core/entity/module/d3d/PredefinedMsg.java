/*
 * Lists the built-in messages: none, the frame rate or the time.
 */
package quatemex.core.entity.module.d3d;

public enum PredefinedMsg {
	None, FPS, Time
}
