package http;

import a5.a0_2;
import a5.d0_2;
import a5.e0_2;
import a5.w_2;

import android.content.Context;
import android.net.c_2;

public final class NetworkCheckInterceptor implements w_2 {
    private final Context context;
    /**
     * enabled is fixed at construction; nothing in this class changes it.
     */
    private boolean enabled;

    public NetworkCheckInterceptor(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }

    // Answers with a local 403 instead of proceeding when the check is enabled and fails.
    @Override
    public d0_2 a(w_2.a_2 chain) {
        if (this.enabled && !c_2.e(this.context)) {
            // The made-up 403 carries the original request and an empty body, and the chain is
            // never called.
            return new d0_2.a_2().o(a0_2.HTTP_2).e(403).l("Forbidden").r(chain.d()).b(e0_2.a.b("", AuthApi.emptyBytes())).c();
        }
        return chain.a(chain.d());
    }
}
