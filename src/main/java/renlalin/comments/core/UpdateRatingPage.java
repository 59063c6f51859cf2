/*
 * Holds only private SOAP naming constants, where the action is the namespace followed by the
 * method name.
 */
package renlalin.comments.core;

public class UpdateRatingPage {

	private static final String NAMESPACE = "tempuri.org/",
			METHOD_NAME = "UpdateRatingPage", SOAP_ACTION = NAMESPACE
					+ METHOD_NAME;

}
