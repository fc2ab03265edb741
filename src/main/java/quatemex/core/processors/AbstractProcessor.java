/*
 * Base for the login and detection processors: it holds the shared service and gives subclasses
 * common failure handling. Every onFail variant first runs the subclass's onFailCallback and then
 * sends a message packet to the client. The two string variants also write the reason to the basic
 * logger, and the short form sends GENERAL_ERROR.
 */
package quatemex.core.processors;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.core.QuateMexService;
import quatemex.core.network.game.out.MsgPacket;
import quatemex.core.network.game.out.MsgPacket.MsgType;

public abstract class AbstractProcessor
{

  protected QuateMexService svc;

  protected void onFail(AbstractSmartClient client, String errorMsg)
  {
    onFail(client, errorMsg, MsgType.GENERAL_ERROR);
  }

  protected void onFail(AbstractSmartClient client, String errorMsg, MsgType msgType)
  {
    svc.getLoggingService().getBasicLogger().log(errorMsg);
    onFailCallback(client);
    // static_ is the message packet kept on the MsgType itself, so one instance is sent for that
    // type.
    client.sendPacket(msgType.static_);
  }

  protected void onFail(AbstractSmartClient client, MsgPacket msgPacket)
  {
    onFailCallback(client);
    client.sendPacket(msgPacket);
  }

  protected abstract void onFailCallback(AbstractSmartClient client);

  public AbstractProcessor(QuateMexService svc)
  {
    this.svc = svc;
  }
}
