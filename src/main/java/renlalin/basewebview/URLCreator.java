package renlalin.basewebview;

import android.net.Uri;

public class URLCreator {
    public enum UrlFormat {
        simple, search, wohost
    }

    public static String getSImpleUrlOrGoogleSearch(String Url) {
        switch (getFormat(Url)) {
            case search:
                Url = "http://www.google.com/search?q=" + Uri.encode(Url);
                break;
            case wohost:
                Url = "http://" + Url;
                break;
        }
        return Url;
    }

    /**
     * The checks are plain prefix and suffix matches: "example.co.uk" becomes a host, while
     * "example.org" becomes a search.
     */
    public static UrlFormat getFormat(String Url) {
        UrlFormat format = UrlFormat.simple;
        if (!Url.startsWith("http://") && !Url.startsWith("https"))
            if (Url.endsWith(".com") || Url.endsWith(".co.il") || Url.endsWith("co.uk")) {
                format = UrlFormat.wohost;
            } else
                format = UrlFormat.search;
        return format;
    }
}
