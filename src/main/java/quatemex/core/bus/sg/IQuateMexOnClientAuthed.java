/*
 * Bus listener callback that takes a client and returns nothing.
 */
package quatemex.core.bus.sg;

import quatemex.api.integration.AbstractSmartClient;

public interface IQuateMexOnClientAuthed extends IQuateMexListener {

    void onClientAuthed(AbstractSmartClient client);

}
