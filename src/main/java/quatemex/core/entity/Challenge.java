/*
 * Tracks one request/response check sent to a client. The constructor draws a random request and
 * works out the expected answer from it and the client's token. sendToClient stamps the first send
 * time and emits the request packet, and response records the client's answer. getStatus derives
 * the state from these fields: CREATED until the first send, then SUCCEEDED or FAILED once an
 * answer exists, otherwise PENDING_RESPONSE for 180000 ms and TIMED_OUT after that.
 */
package quatemex.core.entity;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import quatemex.api.entity.manager.challenge.IChallenge;
import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.manager.ChallengeStatus;
import quatemex.core.network.game.out.RequestChallenge;
import quatemex.core.utils.Rnd;

@Getter
@Setter
@EqualsAndHashCode
@FieldDefaults(level = AccessLevel.PRIVATE)
@ToString
public class Challenge implements IChallenge {

	final AbstractSmartClient clientRef;
	final int request, solution;
	int response;
	boolean responseProvided = false;
	/**
	 * A zero in sent or solved means that event has not happened yet; getStatus treats sent == 0
	 * as never sent.
	 */
	long sent = 0, solved = 0;

	public Challenge(AbstractSmartClient clientRef) {
		this.clientRef = clientRef;
		this.request = Rnd.getInt();
		// solve reads clientRef's token, so clientRef must be assigned first; the token is read
		// only once, so a later token change does not alter the expected answer.
		this.solution = solve(this.request);
	}

	@Override
	public void response(int val) {
		response = val;
		solved = System.currentTimeMillis();
		responseProvided = true;
	}

	@Override
	public void sendToClient() {
		// Only the first send is stamped, so sending again does not extend the 180000 ms window
		// that getStatus measures.
		if (sent == 0) {
			sent = System.currentTimeMillis();
		}
		clientRef.sendPacket(new RequestChallenge(request));
	}

	@Override
	public boolean isSent() {
		return sent != 0;
	}

	@Override
	public boolean needSend() {
		return getStatus() == ChallengeStatus.CREATED;
	}

	@Override
	public ChallengeStatus getStatus() {
		if (sent == 0) {
			return ChallengeStatus.CREATED;
		}

		// An answer counts only after a send; a response recorded before sendToClient still
		// reports CREATED.
		if (responseProvided) {
			if (response == solution) {
				return ChallengeStatus.SUCCEEDED;
			} else {
				return ChallengeStatus.FAILED;
			}
		}

		long now = System.currentTimeMillis();
		// 180000 ms is three minutes: sent at t and checked at t+179999 gives PENDING_RESPONSE,
		// while t+180000 gives TIMED_OUT.
		if (now - sent < 180000) {
			return ChallengeStatus.PENDING_RESPONSE;
		} else {
			return ChallengeStatus.TIMED_OUT;
		}
	}

	// Mixes the request with the client token into the expected response
	private int solve(int x) {
		x = x ^ clientRef.getToken();
		// Each round folds the upper 16 bits into the lower ones and then multiplies, with int
		// overflow wrapping; the last step folds once more without multiplying.
		x = (x >>> 16 ^ x) * 0x45d9f3b;
		x = (x >>> 16 ^ x) * 0x45d9f3b;
		x = x >>> 16 ^ x;
		return x;
	}
}
