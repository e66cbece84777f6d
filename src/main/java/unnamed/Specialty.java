/*
 * Holds a specialty's display name and its numeric code, both final.
 */
package unnamed;

public final class Specialty {

	final String name;
	final int code;
	
	public Specialty (String name, int code) {
		this.name = name;
		this.code = code;
	}
	
	
}
