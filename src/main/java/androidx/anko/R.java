package androidx.anko;

public final class R {

    private R() { }

}
