/*
 * Two interceptor helpers: one forwards the chain's request unchanged, the other copies it into a
 * builder, lets a callback edit that builder and forwards the rebuilt request.
 */
package http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import kotlin.jvm.functions.Function1;

public abstract class RequestBuilders {
    public static final Response proceedUnchanged(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }

    public static final Response proceedWith(Interceptor.Chain chain, Function1<Request.Builder, Object> block) throws IOException {
        Request.Builder newBuilder = chain.request().newBuilder();
        // The block's return value is ignored; only its changes to the builder matter.
        block.invoke(newBuilder);
        return chain.proceed(newBuilder.build());
    }
}
