package mo.in.en.diary;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");

    /** Address of the YQL weather service; the system property diary.yql.url points it elsewhere. */
    public static String yqlUrl() {
        return System.getProperty("diary.yql.url", "https://query.yahooapis.com/v1/public/yql");
    }
}
