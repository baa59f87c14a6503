/*
 * fetch reads a fixed table of apps with one row each. It counts the rows whose id differs from
 * appId, turns the day number into an index among them, and walks the table again to that row.
 * From the row it builds an Ad in the chosen language and for the given platform.
 */
package app.util;

/**
 * The in-house ad catalogue: the studio's other apps, one of which is offered in the menu banner.
 * Icons are regions of images/quarzoapps.atlas.
 */
public class AdData {

    public static class Ad {
        public String iconName;
        public String title;
        public String body;
        /** Store id on Android, store link on iOS. */
        public String target;
    }

    // app id, icon region, Android target, iOS target, then title and body in en, es, pt
    private static final String[][] CATALOGUE = {
        {"21", "app_sudoku", "com.example.sudoku", "https://apps.example.com/sudoku",
            "Sudoku", "Thousands of puzzles, from easy to fiendish.",
            "Sudoku", "Miles de sudokus, de f\u00e1ciles a diab\u00f3licos.",
            "Sudoku", "Milhares de sudokus, de f\u00e1ceis a diab\u00f3licos."},
        {"22", "app_dots", "com.example.dots", "https://apps.example.com/dots",
            "Dots and Boxes", "Close more boxes than your rival.",
            "Puntos y cajas", "Cierra m\u00e1s cajas que tu rival.",
            "Pontos e caixas", "Feche mais caixas que o seu rival."},
    };

    /**
     * Picks another app than appId, a different one each day, in the locale's language (English
     * for any other). Returns null when the catalogue holds no other app.
     */
    public static Ad fetch(int appId, String locale, boolean isIos) {
        // lang is 0, 1 or 2 and selects the title and body columns at 4 + 2 * lang and 5 + 2 *
        // lang.
        int lang = 0;
        if (locale != null && locale.startsWith("es")) lang = 1;
        else if (locale != null && locale.startsWith("pt")) lang = 2;
        int count = 0;
        // The id is compared as text, so "" + appId must equal the row's first column exactly.
        for (String[] row : CATALOGUE) if (!row[0].equals("" + appId)) count++;
        if (count == 0) return null;
        // The milliseconds are divided into whole days of 86400000 ms, taken modulo count, so the
        // pick changes once a day. With count 1 it is always 0.
        int pick = (int) (System.currentTimeMillis() / 86400000L % count);
        for (String[] row : CATALOGUE) {
            if (row[0].equals("" + appId)) continue;
            // Each other app that is passed lowers pick; the row taken is the one reached when
            // pick is already 0.
            if (pick-- > 0) continue;
            Ad ad = new Ad();
            ad.iconName = row[1];
            ad.target = isIos ? row[3] : row[2];
            // Example: a locale starting with "pt" gives lang 2, so the title and body come from
            // columns 8 and 9.
            ad.title = row[4 + lang * 2];
            ad.body = row[5 + lang * 2];
            return ad;
        }
        return null;
    }
}
