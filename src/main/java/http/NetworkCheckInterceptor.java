/*
 * An interceptor that, when enabled, checks connectivity before each request and short-circuits
 * with a locally built response instead of calling the rest of the chain. The enabled flag is set
 * by the constructor and no shown code changes it.
 */
package http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;
import android.net.ConnectivityUtils;

public final class NetworkCheckInterceptor implements Interceptor {
    private final Context context;
    private boolean enabled;

    public NetworkCheckInterceptor(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }

    // Answers with a local 403 instead of proceeding when the check is enabled and fails.
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (this.enabled && !ConnectivityUtils.isNetworkAvailable(this.context)) {
            // The original request is attached so callers can see which request was refused;
            // chain.proceed is not called, so no later interceptor runs.
            return new Response.Builder().protocol(Protocol.HTTP_2).code(403).message("Forbidden").request(chain.request()).body(ResponseBody.create(MediaTypes.emptyBytes(), null)).build();
        }
        return chain.proceed(chain.request());
    }
}
