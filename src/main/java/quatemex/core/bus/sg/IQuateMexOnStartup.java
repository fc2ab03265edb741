/*
 * Bus listener callback with no arguments and no result.
 */
package quatemex.core.bus.sg;

public interface IQuateMexOnStartup extends IQuateMexListener {

    void onStartup();

}
