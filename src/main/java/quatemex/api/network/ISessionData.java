/*
 * Session keys held as two login keys and two play keys, with a check against four given values.
 */
package quatemex.api.network;

public interface ISessionData {
	
	int getLoginKey1();
	
	int getLoginKey2();
	
	int getPlayKey1();
	
	int getPlayKey2();
	
	/**
	 * Returns true only when every key matches in its own position, so stored login keys (5, 7)
	 * checked against (7, 5) give false.
	 */
	default boolean checkEquals(int loginKey1, int loginKey2, int playKey1, int playKey2) {
		return getLoginKey1() == loginKey1
				&& getLoginKey2() == loginKey2
				&& getPlayKey1() == playKey1
				&& getPlayKey2() == playKey2;
	}
}
