/*
 * Declares an empty page model with no fields or behaviour.
 */
package renlalin.comments.core;

public class PageModel   {
	
}
