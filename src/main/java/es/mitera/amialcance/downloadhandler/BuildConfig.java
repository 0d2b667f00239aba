package es.mitera.amialcance.downloadhandler;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
