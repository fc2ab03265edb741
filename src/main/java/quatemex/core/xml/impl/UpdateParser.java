/*
 * Maps quatemex/data/update.xml to update settings: the accepted client revision range and, for
 * the server, its own revision range, a set of descriptive info fields and an optional master
 * server entry. Client, server, revision and info fields start as default objects, so their
 * getters return non-null values when the file omits those elements.
 */
package quatemex.core.xml.impl;

import java.net.InetSocketAddress;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import quatemex.api.entity.BitFlags;
import quatemex.api.entity.manager.update.IClient;
import quatemex.api.entity.manager.update.IMasterServer;
import quatemex.api.entity.manager.update.IRevision;
import quatemex.api.entity.manager.update.IServer;
import quatemex.api.entity.manager.update.IServerInfo;
import quatemex.api.entity.manager.update.IUpdateData;
import quatemex.core.xml.AbstractXmlEditor;

public class UpdateParser extends AbstractXmlEditor<UpdateParser.UpdateEntity> {

  public UpdateParser() {
    super("quatemex/data/update.xml", UpdateEntity.class);
  }

  @XmlRootElement(name = "content")
  public static class UpdateEntity implements IUpdateData {

    @XmlElement
    private Client client = new Client();

    @Override
    public Client getClient() {
      return client;
    }

    @XmlElement
    private Server server = new Server();

    @Override
    public Server getServer() { return server; }
  }

  @XmlRootElement(name = "server")
  public static class Server implements IServer {

    @XmlElement
    private Revision revision = new Revision();

    @Override
    public Revision getRevision() {
      return revision;
    }

    @XmlElement
    private ServerInfo info = new ServerInfo();

    @Override
    public ServerInfo getInfo() {
      return info;
    }

    /**
     * No default instance, unlike revision and info, so getMaster returns null when the file has
     * no master element.
     */
    @XmlElement
    private MasterServer master;

    @Override
    public MasterServer getMaster() {
      return master;
    }
  }

  @XmlRootElement(name = "master")
  public static class MasterServer implements IMasterServer {

    @XmlElement
    private String host;

    @XmlElement
    private int port;

    @XmlElement
    private String token;

    @Override
    public InetSocketAddress getAddress() {
      // A missing host or a zero port, which is also the value when the port element is absent,
      // yields null; otherwise InetSocketAddress is built, which tries to resolve the host name
      // and throws IllegalArgumentException for a port outside 0 to 65535.
      if (host == null || port == 0) {
        return null;
      }

      return new InetSocketAddress(host, port);
    }

    @Override
    public String getHost() {
      return host;
    }

    @Override
    public int getPort() {
      return port;
    }

    @Override
    public String getToken() {
      return token;
    }
  }

  @XmlRootElement(name = "info")
  public static class ServerInfo implements IServerInfo {
    @XmlElement
    private int options;

    @XmlElement
    private String branch;

    @XmlElement
    private String type;

    @XmlElement
    private String plan;

    @XmlElement
    private String chronicle;

    @XmlElement
    private long expiry;

    @Override
    public BitFlags getOptions() {
      // Wraps the raw options integer in a new BitFlags on every call.
      return new BitFlags(options);
    }

    @Override
    public String getBranch() {
      return branch;
    }

    @Override
    public String getType() {
      return type;
    }

    @Override
    public String getPlan() {
      return plan;
    }

    @Override
    public String getChronicle() {
      return chronicle;
    }

    @Override
    public long getExpiry() {
      return expiry;
    }
  }

  @XmlRootElement(name = "client")
  public static class Client implements IClient {

    /**
     * Declared as the interface but bound with Revision as the concrete class; it is public,
     * unlike the other mapped fields, so callers can read or replace it directly.
     */
    @XmlElement(type = Revision.class)
    public IRevision revision = new Revision();

    @Override
    public IRevision getRevision() {
      return revision;
    }
  }

  @XmlRootElement(name = "revision")
  @XmlAccessorType(value = XmlAccessType.FIELD)
  public static class Revision implements IRevision {

    @XmlElement(name = "min")
    private int min;

    @XmlElement(name = "max")
    private int max;

    public Revision() {
      // The default range accepts every revision from 3000 upward; e.g. contains(2999) is false
      // and contains(3000) is true.
      this.min = 3000;
      this.max = Integer.MAX_VALUE;
    }

    public Revision(int min, int max) {
      this.min = min;
      this.max = max;
    }

    @Override
    public boolean contains(int rev) {
      // Both bounds are inclusive; when min is greater than max no revision matches.
      return rev >= min && rev <= max;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Revision revision = (Revision) o;

      if (min != revision.min) return false;
      return max == revision.max;
    }

    @Override
    public int hashCode() {
      // Combines the same min and max that equals compares, so equal ranges hash alike; e.g. min 1
      // and max 2 give 31 * 1 + 2 = 33.
      int result = min;
      result = 31 * result + max;
      return result;
    }

    @Override
    public String toString() {
      // Prints the range as min-max, e.g. 3000-2147483647 for the default range.
      return min + "-" + max;
    }

    @Override
    public int getMin() {
      return min;
    }

    @Override
    public void setMin(int min) {
      this.min = min;
    }

    @Override
    public int getMax() {
      return max;
    }

    @Override
    public void setMax(int max) {
      this.max = max;
    }
  }
}
