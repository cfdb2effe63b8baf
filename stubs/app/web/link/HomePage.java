package app.web.link;

/**
 * Stand-in for the maker's link SDK, which is not available: it only gives the address of the home
 * page, taken from the system property "homepage.url" and pointing at this machine by default.
 */
public class HomePage
{
    public static String getUrl()
    {
        return System.getProperty("homepage.url", "http://localhost/");
    }
}
