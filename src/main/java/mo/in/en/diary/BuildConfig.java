package mo.in.en.diary;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
