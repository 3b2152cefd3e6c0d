package androidx.updater;

public final class R {

    private R() { }

}
