/*
 * Collects values per key across repeated puts and reports the single value when they all agree,
 * or a fixed marker text once any value differs. All stores live in one static map shared by every
 * caller until clear is called.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ValueStore {
	private static final Map<String, ValueStore> stores = new HashMap<String, ValueStore>();
	private String value = null;
	private boolean modified = false;
	
	/** Запоминает значение; если оно отличается от прежнего, помечает набор как изменённый */
	private void storeValue(String aValue) {
		// The first value for a store becomes the baseline, with null taken as "". For example,
		// put(k, null) then put(k, "") stays unmodified, while put(k, "a") then put(k, "b") marks
		// it modified.
		if (value == null) {
			if (aValue == null) {
				value = "";
			} else {
				value = aValue;
			}
		}
		
		if (aValue == null) {
			aValue = "";
		}
		
		if (!value.equals(aValue)) {
			// Once set, modified is never cleared, so a later matching value still reports the
			// marker.
			modified = true;
		}
		value = aValue;
	}
	
	/** Добавление значения в набор для данного источника */
	public static void put(String key, String value) {
		if (stores.containsKey(key)) {
			ValueStore vs = stores.get(key);
			vs.storeValue(value);
		}
		else {
			ValueStore vs = new ValueStore();
			vs.storeValue(value);
			stores.put(key, vs);
		}
	}

	/** Возвращает значение для заданного источника */
	public static String get(String key) {
		if (stores.containsKey(key)) {
			ValueStore vs = stores.get(key);
			if (vs.modified) {
				return "<Различные значения>";
			}
			else {
				return vs.value;
			}
		}
		else {
			// null means no value was ever put for this key.
			return null;
		}
	}

	public static void clear() {
		stores.clear();
	}
}
