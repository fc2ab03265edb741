/*
 * Parses and validates the extra login data a client sends. The blob is decrypted in place,
 * checked against an Adler-32 sum stored in its last four bytes, and then read little-endian field
 * by field into an AuthData. Optional sections are read only when ProtocolFeature checks on the
 * fields already read allow it, so the read order must match the client's layout exactly. Any
 * failed check goes through onFail, which reports onFailAuthLoginCheck to the game server bus;
 * success hands the AuthData to checkClientData on the QuateMex bus.
 */
package quatemex.core.processors.impl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;

import quatemex.api.detection.DetectedState;
import quatemex.api.entity.AuthData;
import quatemex.api.entity.BitFlags;
import quatemex.api.entity.CertificateInfo;
import quatemex.api.entity.GamePluginInfo;
import quatemex.api.entity.GameType;
import quatemex.api.entity.HwidGen;
import quatemex.api.entity.Sha1Digest;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.QuateMexService;
import quatemex.core.bus.sg.IQuateMexCheckAuthLogin;
import quatemex.core.entity.Hwid;
import quatemex.core.entity.ProtocolFeature;
import quatemex.core.network.game.out.MsgPacket.MsgType;
import quatemex.core.processors.AbstractProcessor;
import quatemex.core.properties.GuardProperties;
import quatemex.core.utils.LogUtils;

public class CheckAuthLoginProcessor extends AbstractProcessor implements IQuateMexCheckAuthLogin
{

  public CheckAuthLoginProcessor(QuateMexService svc)
  {
    super(svc);
  }

  @Override
  public boolean checkAuthLogin(AbstractSmartClient client, byte[] binaryBlob)
  {
    // no data or too short to hold the checksum
    if ((binaryBlob == null) || (binaryBlob.length <= 4))
    {
        onFail(client, "Client tried logging with invalid extra data length!");
        return false;
    }

    // Account names that are null or longer than 14 characters are rejected before any decryption
    // work.
    if ((client.getAccountName() == null) || (client.getAccountName().length() > 14))
    {
        onFail(client, "Client tried logging with invalid account data! Possible hack attempt!");
        return false;
    }

    try
    {
        // first decrypt as guarddata
        if (!svc.getLicenseManager().cryptInternalData(binaryBlob))
        {
            onFail(client, "Failed to decrypt internal data.");
            return false;
        }
        // wrap shares binaryBlob, so the buffer sees the bytes just decrypted in place;
        // positioning at capacity minus 4 points at the trailing checksum.
        PacketBuffer buf = new PacketBuffer(ByteBuffer.wrap(binaryBlob).order(ByteOrder.LITTLE_ENDIAN));
        buf.position(buf.capacity() - 4);

        // this field is used as a checksum to verify packet data; hashCheck reports the failure
        if (!hashCheck(client, buf))
        {
            return false;
        }

        // hashCheck leaves the position at 0, so the build number is the first field of the blob.
        int build = buf.readD();

        if(svc.getGameType() == GameType.LINEAGE2)
        {
          // old sgl files protection
          if (build < 3000)
          {
              onFail(client, "Client uses old QuateMex files.");
              return false;
          }

          // check session data on lineage servers
          if (!client.getSessionData().checkEquals(buf.readD(), buf.readD(), buf.readD(), buf.readD()))
          {
              onFail(client, "Client tried logging with invalid session data! Possible hack attempt!");
              return false;
          }
        }

        // On games other than Lineage 2, no session fields are read, so the mask follows the build
        // directly.
        AuthData authData = new AuthData();
        authData.setBuild(build);
        authData.setMask(new BitFlags(buf.readDD()));
        authData.setPc(new BitFlags(buf.readDD()));

        // misc check
        if (!GuardProperties.AllowTradeBot && DetectedState.TRADEBOT.check(authData.getPc()))
        {
            onFail(client, String.format("Client '%s' tried logging with TradeBot that is not allowed on this server!", client.getAccountName()));
            return false;
        }

        // version validation
        if (!svc.getUpdateManager().checkBuild(authData.getBuild()))
        {
            // accepted_rev stays null when no update data or client entry exists, and the log then
            // shows null as the allowed version.
            String accepted_rev = null;
            if (svc.getUpdateManager().getUpdateData() != null && svc.getUpdateManager().getUpdateData().getClient() != null)
              accepted_rev = svc.getUpdateManager().getUpdateData().getClient().getRevision().toString();
            
            onFail(client, String.format("Client '%s' tried logging with incorrect version(%d), allowed versions(%s)", client.getAccountName(), authData.getBuild(), accepted_rev), MsgType.VERSION_MISMATCH);
            return false;
        }

        // The first HWID is always 16 bytes and is stored as the VERSION1 generation.
        byte[] hwidData = new byte[16];
        buf.readB(hwidData, 0, hwidData.length);
        authData.setHwid(HwidGen.VERSION1, new Hwid(hwidData));

        authData.setLangId(buf.readH());

        if (ProtocolFeature.LINEAGE2_GAME_LANGUAGE.isAvailable(authData))
        {
            // Five bytes (one and then four) are skipped without being read into AuthData.
            buf.position(buf.position() + 1 + 4);
            authData.setNative(buf.readCB());
            authData.setLanguageType(buf.readD());
        }
        
        // read plugins list
        int pluginCount = buf.readD();
        // Post-decrement loop runs exactly pluginCount times; zero or a negative count reads no
        // plugins.
        while (pluginCount-- > 0)
        {
            GamePluginInfo gpi = new GamePluginInfo();
            gpi.setName(buf.readS());
            gpi.setHash(Sha1Digest.readFrom(buf));
            authData.getPlugins().add(gpi);
        }

        // read protocol versions
        if (ProtocolFeature.LINEAGE2_PROTOCOL_VERSION.isAvailable(authData))
        {
            authData.setProtocolVersion(buf.readD());
            authData.setProtocolGeneration(buf.readC());
        }

        // read plugin signatures
        if (ProtocolFeature.PLUGIN_LIST_EX.isAvailable(authData) && !authData.getPlugins().isEmpty())
        {
            // A single certificate table is read first; each plugin then lists indexes into it.
            // The section is only present when plugins were sent.
            int certCount = buf.readHH();
            List<CertificateInfo> certs = new ArrayList<>(certCount);
            while (certCount-- > 0)
            {
                CertificateInfo cert = new CertificateInfo();
                cert.setCommonName(buf.readS());
                cert.setHash(Sha1Digest.readFrom(buf));
                cert.setIssuedByQuateMex(buf.readCB());

                // The authority and license-restriction fields exist on the wire only for
                // certificates marked as issued by QuateMex.
                if (cert.isIssuedByQuateMex())
                {
                    cert.setAuthority(buf.readC());
                    cert.setLicenseIdRestricted(buf.readCB());
                }
                certs.add(cert);
            }

            // read records
            for (GamePluginInfo plugin : authData.getPlugins())
            {
                int signCount = buf.readHH();
                while (signCount-- > 0)
                {
                    int certIndex = buf.readHH();
                    // An index past the certificate table throws, which the catch below turns into
                    // a GENERAL_ERROR failure.
                    CertificateInfo certInfo = certs.get(certIndex);
                    plugin.getSignatures().add(certInfo);
                }
            }
        }

        // The second HWID is the last field read and is stored as VERSION2.
        if (ProtocolFeature.HWID2.isAvailable(authData))
        {
            byte[] hwid2Data = new byte[16];
            buf.readB(hwid2Data, 0, hwid2Data.length);
            authData.setHwid(HwidGen.VERSION2, new Hwid(hwid2Data));
        }

        return svc.getQuateMexBus().checkClientData(client, authData);
    }
    catch (Exception e)
    {
        // Any exception lands here, including a read past the end of a truncated blob. This onFail
        // form does not use the basic logger, so LogUtils.log(e) is the only record.
        LogUtils.log(e);
        onFail(client, MsgType.GENERAL_ERROR.static_);
        return false;
    }
  }

  @Override
  protected void onFailCallback(AbstractSmartClient client)
  {
    svc.getGameServerBus().onFailAuthLoginCheck(client);
  }

  private boolean hashCheck(AbstractSmartClient client, PacketBuffer buf)
  {
    // Reads the stored sum from the last four bytes, then rewinds to 0 so parsing starts at the
    // first field.
    long hash = buf.readDD();
    buf.position(0);
    Adler32 checksum = new Adler32();
    // The sum covers every decrypted byte except the trailing four; for a 20-byte blob it covers
    // bytes 0..15 and is compared with the value read from bytes 16..19.
    checksum.update(buf.array(), 0, buf.capacity() - 4);

    long hash_calc = checksum.getValue();
    if (hash != hash_calc)
    {
      onFail(client, "Client tried logging with invalid extra data! Possible hack attempt!");
      return false;
    }

    return true;
  }
}
