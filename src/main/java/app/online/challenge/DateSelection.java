/*
 * Represents a date selection as an encoded date value plus a granularity mode, with a value of 0
 * meaning no date. shift moves the value by one unit of the mode through LocaleInfo. getValue
 * reduces the value to a key for that granularity, and describe formats it relative to the current
 * year. A value of 0 or a mode outside 1 to 4 makes shift do nothing and getValue return 0.
 */
package app.online.challenge;

import lib.LocaleInfo;

public class DateSelection {

    public int value;
    // 1 year, 2 month, 3 week, 4 day
    public int mode;

    /**
     *  Creazione
     */

    public DateSelection () {
        value = 0;
        mode = 0;
    }

    /**
     *  Operazioni
     */

    public void shift (int direction) {
        // Disabled for none & today
        if ( value == 0 )
            return;

        // Year shift
        if ( mode == 1 ) {
            value = LocaleInfo.addToDate (value, 0, 0, direction);
        }
        // Month shift
        else if ( mode == 2 ) {
            value = LocaleInfo.addToDate (value, 0, direction, 0);
        }
        // Week shift
        else if ( mode == 3 ) {
            // A week is taken as seven single-day steps in the given direction.
            for ( int i = 0; i < 7; ++i )
                value = LocaleInfo.addToDate (value, direction, 0, 0);
        }
        // Day shift
        else if ( mode == 4 ) {
            value = LocaleInfo.addToDate (value, direction, 0, 0);
        }
    }

    /**
     * Only the granularity changes; value is kept, so getValue and describe read the same date at
     * the new mode.
     */
    public void setMode (int x) {
        mode = x;
    }

    public int getValue () {
        if ( value == 0 )
            return 0x0;

        LocaleInfo.DateParts dl = LocaleInfo.split (value);
        if ( mode == 1 ) {
            return dl.year;
        }
        else if ( mode == 2 ) {
            // The month key is year*100 plus the month field plus one; a month field of 11 in year
            // Y gives Y*100+12.
            return (dl.year * 100) + (dl.month + 1);
        }
        else if ( mode == 3 ) {
            LocaleInfo.WeekRange monday = new LocaleInfo.WeekRange();
            // getWeek fills the range for the week holding value, and the range's start becomes
            // the week key.
            LocaleInfo.getWeek (value, monday);
            return monday.start;
        }
        else if ( mode == 4 ) {
            return value;
        }

        return 0x0;
    }

    public String describe () {
        if ( value == 0 )
            return "";

        String a = "";

        LocaleInfo.DateParts dl = LocaleInfo.split (value);
        if ( mode == 1 ) {
            a += dl.year;
        }
        else if ( mode == 2 ) {
            a += LocaleInfo.formatMonth (value);
        }
        else if ( mode == 3 ) {
            LocaleInfo.WeekRange monday = new LocaleInfo.WeekRange();
            LocaleInfo.getWeek (value, monday);
            int tt = LocaleInfo.today();
            // Years are added to both ends only when either end falls outside the current year.
            if (   LocaleInfo.getYear (tt) == LocaleInfo.getYear (monday.start)
                && LocaleInfo.getYear (tt) == LocaleInfo.getYear (monday.end) )
            {
                a += LocaleInfo.formatDayMonth(monday.start) + " - " + LocaleInfo.formatDayMonth(monday.end);
            } else {
                int dim = LocaleInfo.getYear (monday.start), dib = LocaleInfo.getYear (monday.end);
                a += LocaleInfo.formatDayMonth(monday.start) + " " + dim + " - " + LocaleInfo.formatDayMonth(monday.end) + " " + dib;
            }
        }
        else if ( mode == 4 ) {
            if ( LocaleInfo.getYear (LocaleInfo.today()) == LocaleInfo.getYear (value) )
                a += LocaleInfo.formatShortDate(value);
            else a += LocaleInfo.formatLongDate(value);
        }

        return a;
    }

    public void reset () {
        value = 0;
        // Day mode with no value is the state ChallengeList.parse treats as today and fills from
        // the server.
        mode  = 4;
    }

    public void copyFrom (DateSelection other) {
        this.value = other.value;
        this.mode  = other.mode;
    }

}
