/*
 * Lists the selectable avatar names, each a region name in the avatar atlas.
 */
package app;

/**
 * The avatars a player can pick; each name is a region of images/avatars.atlas.
 */
public class Avatars {
    /**
     * There are twelve "A" names followed by twelve "FE" names.
     */
    public static final String[] NAMES = {
        "A01", "A02", "A03", "A04", "A05", "A06", "A07", "A08", "A09", "A10", "A11", "A12",
        "FE01", "FE02", "FE03", "FE04", "FE05", "FE06", "FE07", "FE08", "FE09", "FE10", "FE11", "FE12"
    };
}
