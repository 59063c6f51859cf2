/*
 * Groups server endpoint settings by backend kind. The ASPServer and PHPServer fields have no
 * initializer, so they hold null until assigned. NodeJs.BASE_URL and SEARCH_API_BASE are read once
 * from system properties when the class initializes.
 */
package cyvedex.connection;

public class ConnectionsConfig {
    public static class ASPServer {
    	public static String ADD_COMMENT_PAGE;
    	public static String SEND_MESSAGE_PAGE;
    	public static String REGISTERETION_PAGE;
        public static String GET_COMMENTS_PAGES;
        public static  String USER_ID;
    }
    public static class PHPServer {
    	public static String URL_SERVER;
    	public static String ADD_COMMENT_PAGE;
    	public static String SEND_MESSAGE_PAGE;
    	public static String REGISTERETION_PAGE;
        public static String GET_COMMENTS_PAGES;
    }
    
    // The search-suggestion service, a setting too: -Dsuggest.server=URL (the query is appended)
    public static final String SEARCH_API_BASE = System.getProperty("suggest.server",
            "https://google.com/complete/search?hl=en&output=toolbar&q=");

    public static class NodeJs {
		// The comments server's address is a setting: -Dcomments.server=http://127.0.0.1:PORT
		public static final String BASE_URL = System.getProperty("comments.server", "http://203.0.113.1:3000");
		
		/**
		 * Package-private flag, not read by any code shown here.
		 */
		static boolean testServer = false;
		
		
		
	}

}
