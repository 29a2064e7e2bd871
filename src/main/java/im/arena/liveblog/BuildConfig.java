package im.arena.liveblog;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String LIBRARY_PACKAGE_NAME = "im.arena.liveblog";
    public final static String BUILD_TYPE = "release";
}
