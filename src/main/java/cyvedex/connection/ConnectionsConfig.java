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
    
    public static class NodeJs {
		public static final String BASE_URL = "http://203.0.113.1:3000";
		
		static boolean testServer = false;
		
		
		
	}

}
