/*
 * Holds the mutable cipher state behind IKeyObject; getState returns the live array, so writes by
 * the caller change this key directly.
 */
package quatemex.core.crypt;

import quatemex.api.entity.IKeyObject;

/**
 * RC4 state: the 256-byte permutation and the two indexes.
 */
public class KeyObject implements IKeyObject {
    private final byte[] state = new byte[256];
    /**
     * x and y start at 0, and nothing here keeps them within 0..255; that is up to the caller.
     */
    private int x;
    private int y;

    @Override
    public byte[] getState() {
        return state;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }
}
