/*
 * Describes one challenge bound to a client: its request value, expected solution and received
 * response. It also records whether and when the challenge was sent and solved, and its
 * ChallengeStatus, with setters for recording the outcome.
 */
package quatemex.api.entity.manager.challenge;

import quatemex.api.integration.AbstractSmartClient;
import quatemex.api.manager.ChallengeStatus;

/**
 * Данные теста и его статус.
 *
 */
public interface IChallenge
{
    void response(int response);
    void sendToClient();

    boolean isSent();

    boolean needSend();

    ChallengeStatus getStatus();

    AbstractSmartClient getClientRef();

    int getRequest();
    int getSolution();
    int getResponse();

    boolean isResponseProvided();

    long getSent();
    long getSolved();

    void setResponse(int response);

    void setResponseProvided(boolean responseProvided);

    void setSent(long sent);

    void setSolved(long solved);
}
