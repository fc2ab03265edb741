/*
 * Names five text sizes, each holding a size value from 12 to 36.
 */
package quatemex.core.entity.module.d3d;

@Deprecated
public enum Font {
    Small(0xC),
    Normal(0x10),
    Large(0x16),
    VeryLarge(0x1C),
    Giant(0x24);

    public int _size;

    Font(int size) {
        _size = size;
    }
}
