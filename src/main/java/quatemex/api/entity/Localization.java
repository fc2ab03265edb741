/*
 * Lists the supported languages, each with a two-letter code, and finds one from a code.
 */
package quatemex.api.entity;

public enum Localization {
	RUSSIAN("ru"), ENGISH("en");
	private final String iso;

	private Localization(String iso) {
		// The code is stored in upper case, but the lookup below ignores case, so "ru" and "RU"
		// both match.
		this.iso = iso.toUpperCase();
	}

	public static Localization fromIso(String string) {
		if (string == null) {
			throw new IllegalArgumentException("string can not be null");
		}
		for (Localization it : values()) {
			if (it.iso.equalsIgnoreCase(string)) {
				return it;
			}
		}
		// Any code that matches nothing, the empty string included, falls back to ENGISH instead
		// of failing.
		return ENGISH;
	}
}
