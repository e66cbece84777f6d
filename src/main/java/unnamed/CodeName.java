/*
 * Holds a public, mutable pair of an Integer code and a name.
 */
package unnamed;

public final class CodeName {

	public Integer code;
	
	public String name;
	
	public CodeName (Integer code, String name) {
		this.code = code;
		this.name = name;
	}
	
	
}
