package app.online.protocol;

import java.util.ArrayList;

import app.util.StringUtils;

/**
 * Id list plus counters. Only parseIds and addId touch ids, and only addId touches sinceReset.
 */
public class IdList {
	public int		moveCount	= 0;
	public int		turnCount	= 0;
	public int		lastMove	= 0;
	public int		sinceReset	= 0;
	public ArrayList<Integer> ids = new ArrayList<Integer>();
	public int		flags		= 0;
	public boolean	dirty		= false;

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
	 * Ignores duplicates. increase resets sinceReset to 0 even when the id is already present.
	 */
	public void addId(int id, boolean increase) {
		if (increase) {
			sinceReset = 0;
		}

		if (!containsId(id)) {
			if (ids != null) {
				ids.add(id);
			}
		}			
	}
}
