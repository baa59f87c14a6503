/*
 * Passes game starts and medal results for a profile on to StatsTracker.
 */
package app.game;

/**
 * Feeds each game's start and end into the StatsTracker of its profile ("ia1".."ia10", "2pl").
 */
public class Stats {

    public static void gameStarted(GameContext context, String profile) {
        StatsTracker.increment(context, profile);
    }

    /**
     * Status 1 (side 1, the human against the AI, wins) gives gold, 3 (draw) silver and 2 (side 2
     * wins) bronze; undone takes that medal back.
     */
    public static void gameEnded(GameContext context, String profile, int status, boolean undone) {
        // Medal codes are 3 gold, 2 silver and 1 bronze; any status other than 1 or 3 gets bronze.
        int medal = (status == 1) ? 3 : ((status == 3) ? 2 : 1);
        StatsTracker.addMedal(context, profile, medal, undone);
    }
}
