package renlalin.basewebview;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class URLCreatorTest {

    @Test
    public void addressesKeepOrGainTheirSchemeAndOtherTextIsSearched() {
        assertEquals("http://example.org/a", URLCreator.getSImpleUrlOrGoogleSearch("http://example.org/a"));
        assertEquals("https://example.org", URLCreator.getSImpleUrlOrGoogleSearch("https://example.org"));
        assertEquals("http://example.com", URLCreator.getSImpleUrlOrGoogleSearch("example.com"));
        assertEquals("http://walla.co.il", URLCreator.getSImpleUrlOrGoogleSearch("walla.co.il"));
        assertEquals("http://bbc.co.uk", URLCreator.getSImpleUrlOrGoogleSearch("bbc.co.uk"));
        assertEquals("http://www.google.com/search?q=kittens", URLCreator.getSImpleUrlOrGoogleSearch("kittens"));
        // Space, &, # and + are each escaped, and spaces become %20, not +.
        assertEquals("http://www.google.com/search?q=cats%20%26%20dogs%231%2B", URLCreator.getSImpleUrlOrGoogleSearch("cats & dogs#1+"));
        // getFormat classes a bare host as search, even though getSImpleUrlOrGoogleSearch makes it
        // an address.
        assertEquals(URLCreator.UrlFormat.search, URLCreator.getFormat("example.org"));
    }
}
