/*
 * Holds an online game's settings as public fields, together with a list of ids. parseIds fills
 * the list from a comma-separated line, containsId scans it linearly, and addId extends it without
 * duplicates.
 */
package app.online.protocol;

import java.util.ArrayList;

import app.util.StringUtils;

/**
 * The current online game's settings plus the ids of blocked users. Only parseIds and addId touch
 * ids, and only addId touches chatMode.
 */
public class GameInfo {
	public int		gameId		= 0;
	public int		gameType	= 0;
	public int		secondsToMove	= 0;
	public int		chatMode	= 0;
	public ArrayList<Integer> ids = new ArrayList<Integer>();
	public int		resignMoves	= 0;
	public boolean	canRematch	= false;

	public void parseIds(String line) {
		// Replaces the list rather than appending. A null or empty split leaves it empty.
		ids = new ArrayList<Integer>();

		int[] listArray = StringUtils.splitInts(line, ',');
		
		if (listArray != null && listArray.length>0) {
			for (int id : listArray) {
				ids.add(id);
			}
		}			
	}

	public boolean containsId(int id) {
		// A null or empty list holds no id.
		if (ids != null && ids.size()>0) {
			for (int aId : ids) {
				if (id == aId) {
					return true;
				}
			}
		}
		return false;			
	}

	/**
	 * Ignores duplicates. muteChat sets chatMode to 0 even when the id is already present.
	 */
	public void addId(int id, boolean muteChat) {
		if (muteChat) {
			chatMode = 0;
		}

		if (!containsId(id)) {
			// A null list, possible since the field is public, takes no id.
			if (ids != null) {
				ids.add(id);
			}
		}			
	}
}
