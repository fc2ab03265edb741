/*
 * Declares a byte state plus two int values with getters and setters.
 */
package quatemex.api.entity;

public interface IKeyObject {
	byte[] getState();

	int getX();

	int getY();

	void setX(int x);

	void setY(int y);
}
