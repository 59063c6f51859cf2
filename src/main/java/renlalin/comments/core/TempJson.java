/*
 * Holds a single package-visible string field and has no behaviour.
 */
package renlalin.comments.core;

public class TempJson {
	String str = "";

}
