/*
 * Bus listener callback with no arguments and no result.
 */
package quatemex.core.bus.sg;

public interface IQuateMexOnShutdown extends IQuateMexListener {

    void onShutdown();

}
