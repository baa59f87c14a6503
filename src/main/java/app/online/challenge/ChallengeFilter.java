/*
 * Holds a challenge query filter made of a date selection, an int mode that toggleMode flips
 * between 0 and 1, and a country string. copyFrom copies into the DateSelection each filter owns,
 * so copies never share that object.
 */
package app.online.challenge;

public class ChallengeFilter {

    public DateSelection    dates;
    public int              mode;
    public String           country;

    /**
     *  Creazione
     */

    public ChallengeFilter () {
        dates = new DateSelection();
        reset();
    }

    public ChallengeFilter (ChallengeFilter other) {
        dates = new DateSelection();
        copyFrom(other);
    }

    /**
     *  Operazioni
     */

    public void reset () {
        dates.reset();
        mode    = 0;
        country = "";
    }

    public void copyFrom (ChallengeFilter other) {
        this.dates.copyFrom(other.dates);
        this.mode   = other.mode;
        this.country = other.country;
    }

    public void toggleMode () {
        // Any non-zero mode becomes 0, not only 1.
        this.mode = (this.mode == 0) ? 1 : 0;
    }

}
