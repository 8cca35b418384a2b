/*
 * Exposes one public static array of twelve integer constants, listed in ascending order, for
 * other code to read.
 */
package app.attrs;

public final class StyleableAttrs {
    public static final int[] attributeIds = {
        16842948,
        16842987,
        16842993,
        2130969003,
        2130969004,
        2130969005,
        2130969006,
        2130969007,
        2130969158,
        2130969444,
        2130969499,
        2130969510
    };

}
