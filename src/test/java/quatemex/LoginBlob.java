package quatemex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.zip.Adler32;

/**
 * A client's login blob as CheckAuthLoginProcessor reads it (LINEAGE2, little-endian), ending with
 * the Adler-32 of all before it.
 */
public class LoginBlob {
    public int build = 3100;
    public int[] sessionKeys = {1, 2, 3, 4};
    public int mask;
    /**
     * The updater runs (bit 1).
     */
    public int pc = 2;
    public String hwid = Host.randomHwid();
    public String hwid2 = Host.randomHwid();
    public int checksumError;

    public byte[] bytes() {
        ByteBuffer buf = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(build);
        for (int key : sessionKeys) {
            buf.putInt(key);
        }
        buf.putInt(mask).putInt(pc);
        buf.put(HexFormat.of().parseHex(hwid));
        buf.putShort((short) 1033);
        // Game language: 5 skipped bytes, native flag, language type.
        buf.put((byte) 0).putInt(0).put((byte) 1).putInt(1);
        // One plugin, then the protocol version (build 3045 on).
        buf.putInt(1);
        putString(buf, "plugin.dll");
        buf.put(new byte[20]);
        buf.putInt(140).put((byte) 2);
        // One certificate, issued by QuateMex, signing the plugin (build 3051 on).
        buf.putShort((short) 1);
        putString(buf, "Developer");
        buf.put(new byte[20]).put((byte) 1).put((byte) 3).put((byte) 0);
        buf.putShort((short) 1).putShort((short) 0);
        // HWID2 (build 3060 on).
        buf.put(HexFormat.of().parseHex(hwid2));
        Adler32 checksum = new Adler32();
        checksum.update(buf.array(), 0, buf.position());
        buf.putInt((int) checksum.getValue() + checksumError);
        return Arrays.copyOf(buf.array(), buf.position());
    }

    private static void putString(ByteBuffer buf, String text) {
        for (char c : text.toCharArray()) {
            buf.putChar(c);
        }
        buf.putChar((char) 0);
    }
}
