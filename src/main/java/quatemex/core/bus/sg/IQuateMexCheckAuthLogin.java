/*
 * Bus listener that returns a boolean verdict on a client's raw login bytes.
 */
package quatemex.core.bus.sg;

import quatemex.api.integration.AbstractSmartClient;

public interface IQuateMexCheckAuthLogin extends IQuateMexListener {

    boolean checkAuthLogin(AbstractSmartClient client, byte[] data);

}
