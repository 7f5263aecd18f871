package app.util;

/** The last parsed profile results and the screen density, kept across screens. */
public class LifeCache {
    public static ResponseParser.LifeResult result;
    public static ResponseParser.LifeResult cachedResult;
    public static int dpi;
}
