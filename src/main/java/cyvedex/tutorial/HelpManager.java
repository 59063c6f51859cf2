/*
 * Declares an empty class in the tutorial package with no members.
 */
package cyvedex.tutorial;

public class HelpManager {
}
