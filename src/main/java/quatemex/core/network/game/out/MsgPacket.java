package quatemex.core.network.game.out;

import quatemex.api.network.packet.PacketBuffer;
import quatemex.core.network.game.GameOutPacket;

/**
 * A message the client shows to the player: one of the predefined types, or a text.
 */
public class MsgPacket extends GameOutPacket {
	/**
	 * Sent in place of a type when the message is a text.
	 */
	private static final int TEXT_MESSAGE = 0xFF;

	private final MsgType type;
	private final String text;
	private final boolean closeGame;
	private long timeout;

	public MsgPacket(MsgType type, boolean closeGame) {
		this(type, null, closeGame);
	}

	public MsgPacket(String text, boolean closeGame) {
		this(null, text, closeGame);
	}

	private MsgPacket(MsgType type, String text, boolean closeGame) {
		this.type = type;
		this.text = text;
		this.closeGame = closeGame;
	}

	/**
	 * Seconds the message counts down, such as the time left of a temporary ban.
	 */
	public void setTimeout(long seconds) {
		this.timeout = seconds;
	}

	@Override
	protected void writeBody(PacketBuffer buffer) {
		buffer.writeC(type != null ? type.ordinal() : TEXT_MESSAGE);
		buffer.writeC(closeGame);
		buffer.writeQ(timeout);
		buffer.writeS(text != null ? text : "");
	}

	@Override
	protected int getOpcode() {
		return 0x01;
	}

	public enum MsgType {
		SERVER_DISCONNECT,
		GENERAL_ERROR,
		VERSION_MISMATCH,
		VM_LOGIN,
		NO_UPDATER,
		INSTANCE_LIMIT,
		BANNED_TEMP,
		BANNED_FOREVER,
		DETECTED_BAN;

		/**
		 * One shared packet of the type, for messages without a timeout.
		 */
		public final MsgPacket static_;

		MsgType() {
			static_ = create();
		}

		public MsgPacket create() {
			return new MsgPacket(this, true);
		}
	}
}
