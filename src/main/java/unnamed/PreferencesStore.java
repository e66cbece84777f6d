/*
 * Static helpers that read and write string and int settings in the Java Preferences user tree,
 * below a fixed root node set once when the class loads. Each call resolves pathName relative to
 * that root and creates the node on first use, so a getter on a new path returns its default.
 */
package unnamed;

import java.util.prefs.Preferences;

public final class PreferencesStore {
	
	private static Preferences root = null;
	
	static {
		root = Preferences.userRoot().node("ru/medsoftpro/Exam302");
	}
	
	public static void setString(String pathName, String key, String value) {
		Preferences node = root.node(pathName);
		node.put(key, value);
	}
	
	public static void setInt(String pathName, String key, int value) {
		Preferences node = root.node(pathName);
		node.putInt(key, value);
	}
	
	public static String getString(String pathName, String key, String defaultValue) {
		Preferences node = root.node(pathName);
		return node.get(key, defaultValue);
	}
	
	public static int getInt(String pathName, String key, int defaultValue) {
		Preferences node = root.node(pathName);
		return node.getInt(key, defaultValue);
	}
	
	/**
	 * Same as getString with an empty default, so a missing key gives "" rather than null.
	 */
	public static String getStringOrEmpty(String pathName, String key) {
		Preferences node = root.node(pathName);
		return node.get(key, "");
	}
}
