/*
 * Per-profile play count and medal totals stored as one encoded preferences string under "stats_"
 * plus the profile name. load resets the counts and then parses, save writes the version-1 format,
 * and the static helpers each run a load, change, save cycle that leaves the stored string
 * untouched when load fails.
 */
package app.game;

import app.util.StringUtils;
import com.badlogic.gdx.Preferences;

public class StatsTracker
  {
  private final GameContext game;

  public int played;
  public int bronze;
  public int silver;
  public int gold;

  private final String profileName;

  public StatsTracker(GameContext game, String profileName)
    {
    reset();
    this.game = game;
    this.profileName = profileName;
    }


  private void reset()
    {
    played = bronze = silver = gold = 0;
    }

  /**
   * Counts medals only; played games are not included.
   */
  public int total()
    {
    return bronze + silver + gold;
    }

  /**
   * Returns 0 on success or when nothing is stored, -1 for a version other than 1, and -2 when a
   * field cannot be parsed; in the failure cases the counts stay at zero. Before encoding the
   * stored text looks like "1|12|3|2|1|" for 12 played, 3 bronze, 2 silver, 1 gold.
   */
  public int load()
    {
    // default values
    reset();

    // parse defs
    String s = game.getPreferences().getString("stats_" + profileName, "");
    if (!StringUtils.isEmpty(s))
      {
      s = StringUtils.decode(s);
      String[] p = StringUtils.split(s, '|', 5);
      if (p == null) return 0; // OK: default values

      try
        {
        int version = Integer.parseInt(p[0]);
        if (version != 1) return -1; // unknown version - ignore all
        played = Integer.parseInt(p[1]);
        bronze = Integer.parseInt(p[2]);
        silver = Integer.parseInt(p[3]);
        gold = Integer.parseInt(p[4]);
        }
      catch (Exception ex)
        {
        reset();
        return -2; // error: cannot parse
        }
      }

    // OK: values loaded
    return 0;
    }

  public void save()
    {
    String s = "1|" + played + "|" + bronze + "|" + silver + "|" + gold + "|";
    s = StringUtils.encode(s);
    Preferences p = game.getPreferences();
    p.putString("stats_" + profileName, s);
    p.flush();
    }

  public static int increment(GameContext game, String profileName)
    {
    StatsTracker stats = new StatsTracker(game, profileName);
    // A failed load returns -1 without saving, so unreadable data is not overwritten with zeros.
    if (stats.load() != 0) return -1;
    stats.played++;
    stats.save();
    return 0;
    }

  public static int addMedal(GameContext game, String profileName, int medal, boolean remove)
    {
    StatsTracker stats = new StatsTracker(game, profileName);
    if (stats.load() != 0) return -1;

    // With remove set the medal count drops by one instead of rising; a medal other than 1 to 3
    // changes no count but is still saved.
    int k = remove ? -1 : 1;

    if (medal == 1) stats.bronze += k;
    else
    if (medal == 2) stats.silver += k;
    else
    if (medal == 3) stats.gold += k;

    stats.save(); // save modifications

    // Only bronze and silver report events to the platform, 7 and 8 respectively; gold reports
    // none.
    if (medal == 1) // IF: bronze
      {
      game.trackEvent(7);
      game.trackEvent(7);
      }
    else
    if (medal == 2) // IF: silver
      {
      game.trackEvent(8);
      }

    return 0; // OK
    }
  }
