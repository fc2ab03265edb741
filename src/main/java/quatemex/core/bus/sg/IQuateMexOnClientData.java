/*
 * Bus listener callback that takes a client and a raw byte array, with no result.
 */
package quatemex.core.bus.sg;

import quatemex.api.integration.AbstractSmartClient;

public interface IQuateMexOnClientData extends IQuateMexListener {

    void onClientData(AbstractSmartClient client, byte[] data);

}
