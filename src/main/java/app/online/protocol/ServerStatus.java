/*
 * Splits a server status text into its first line, its second line and the remaining lines, kept
 * next to an online count that is passed in.
 */
package app.online.protocol;

import app.util.StringUtils;

public class ServerStatus {
	public int		onlineCount	= 0;
	public String	firstLine	= "";
	public String	secondLine	= "";
	public String	rest		= "";

	/**
	 * Limpia todos los datos de la respuesta
	 */
	void clear() {
		onlineCount = 0;
		firstLine = "";
		secondLine = "";
		rest = "";
	}

	public void parse(int onlineCount, String data) {
		// Resets every field first, because rest is built by appending.
		clear();
		this.onlineCount = onlineCount;
		
		// Empty data leaves all three strings empty, with only the count set.
		if (!StringUtils.isEmpty(data)) {
			// Given "a\nb\nc\nd", firstLine is "a", secondLine is "b" and rest is "c\nd\n". Every
			// rest line ends with a newline.
			String[]	list = StringUtils.split(data, '\n');
			
			if (list.length >= 1) {
				firstLine = list[0];
			}
			if (list.length >= 2) {
				secondLine = list[1];
			}

			if (list.length >= 3) {
				for (int i = 2; i < list.length; i++) {
					rest += list[i] + "\n";
				}
			}
		}			
	}
	
}
