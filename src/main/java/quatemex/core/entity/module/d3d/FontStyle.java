/*
 * Lists the two text styles, plain or with a shadow.
 */
package quatemex.core.entity.module.d3d;

public enum FontStyle {
	Normal, Shadowed
}
