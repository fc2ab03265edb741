/*
 * Maps quatemex/data/playerdata.xml to a set of player records, each identified by a hardware id
 * and holding an optional accumulated ban time. Records compare and hash by hwid alone, so records
 * with equal hwids collapse into one set entry, and a record without hwid counts as invalid. A
 * zero ban time is kept as an absent element.
 */
package quatemex.core.xml.impl;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.manager.player.IPlayerData;
import quatemex.api.entity.manager.player.IPlayerDataList;
import quatemex.core.entity.Hwid;
import quatemex.core.xml.AbstractXmlEditor;

public class PlayerDataParser extends AbstractXmlEditor<PlayerDataParser.PlayerDataList> {

  public PlayerDataParser() {
    super("quatemex/data/playerdata.xml", PlayerDataList.class);
  }

  @XmlRootElement(name = "playerdata")
  @XmlSeeAlso(PlayerData.class)
  public static class PlayerDataList implements IPlayerDataList {
    @XmlElement(name = "player", type = PlayerData.class)
    private Set<IPlayerData> players = new HashSet<>();

    @Override
    public Set<IPlayerData> getPlayers() {
      return players;
    }
  }

  @XmlRootElement(name = "player")
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class PlayerData implements IPlayerData {

    @XmlAttribute(name = "hwid", required = true)
    private Hwid hwid;

    @XmlElement(name = "bantime")
    private Integer banTotalTime;


    /**
     * No-argument constructor for JAXB; hwid stays null until the attribute is read.
     */
    public PlayerData() {
    }

    public PlayerData(IHwidEntity hwid) {
      if (hwid == null) {
        throw new InvalidParameterException("hwid can not be null");
      }
      // The cast throws ClassCastException for any IHwidEntity that is not a Hwid.
      this.hwid = (Hwid) hwid;
    }

    @Override
    public IHwidEntity getHwid() {
      return hwid;
    }

    @Override
    public int getBanTotalTime() {
      // An absent bantime element reads as zero.
      if (banTotalTime == null) {
        return 0;
      }
      return banTotalTime;
    }

    @Override
    public void setBanTotalTime(int time) {
      // Zero is stored as null so the bantime element is left out of the saved file; e.g.
      // setBanTotalTime(0) followed by getBanTotalTime() still returns 0.
      this.banTotalTime = time != 0 ? time : null;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      PlayerData that = (PlayerData) o;

      return hwid != null ? hwid.equals(that.hwid) : that.hwid == null;
    }

    @Override
    public int hashCode() {
      return hwid != null ? hwid.hashCode() : 0;
    }

    @Override
    public boolean isValid() {
      return hwid != null;
    }
  }
}
