/*
 * Builds a list of country names in the player's language from a fixed code list, using Locale for
 * the names and a Collator for their order, and maps codes back to names.
 */
package app.ui;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The countries a player can pick, by ISO 3166 code as the server stores them and as the flag
 * atlas names its regions, with names in the player's language, sorted by name.
 */
public class CountryNames {
	/**
	 * Region codes only; their display names come from the JDK's locale data at load time.
	 */
	private static final String[] CODES = {"AO", "AR", "AU", "BO", "BR", "CA", "CL", "CO", "CR", "CU", "DE", "DO",
			"EC", "ES", "FR", "GB", "GQ", "GT", "HN", "IE", "IN", "IT", "MX", "MZ", "NI", "NZ", "PA", "PE", "PR",
			"PT", "PY", "SV", "US", "UY", "VE"};

	public static class Entry {
		public String name;
		public String code;

		public Entry(String name, String code) {
			this.name = name;
			this.code = code;
		}
	}

	/**
	 * load appends, so a second call duplicates every entry.
	 */
	public List<Entry> entries = new ArrayList<Entry>();

	/** With withUnspecified the list starts with an entry of code "" that clears a country. */
	public void load(AppContext context, boolean withUnspecified) {
		final Locale language = new Locale(context.getLanguage());
		for (String code : CODES) {
			entries.add(new Entry(new Locale("", code).getDisplayCountry(language), code));
		}
		final Collator collator = Collator.getInstance(language);
		Collections.sort(entries, new Comparator<Entry>() {
			@Override
			public int compare(Entry a, Entry b) {
				return collator.compare(a.name, b.name);
			}
		});
		// Inserted after sorting, so it stays first whatever its name.
		if (withUnspecified) entries.add(0, new Entry(Strings.localize(context, Strings.unspecified), ""));
	}

	/** The name of a loaded code; an unknown code is its own name. */
	public String nameOf(String code) {
		// Linear scan; with the unspecified entry loaded, code "" maps to its localized name.
		for (Entry entry : entries) {
			if (entry.code.equals(code)) return entry.name;
		}
		return code;
	}
}
