/*
 * Declares an empty interface with no methods or constants.
 */
package quatemex.api.entity.manager;

public interface dummy
{
}
