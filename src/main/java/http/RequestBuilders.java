package http;

import a5.b0_2;
import a5.d0_2;
import a5.w_2;

import kotlin.jvm.functions.Function1;

public abstract class RequestBuilders {
    public static final d0_2 buildRequest(w_2.a_2 chain) {
        // Passes the current request on unchanged.
        return chain.a(chain.d());
    }

    public static final d0_2 buildRequestWith(w_2.a_2 chain, Function1 block) {
        // block edits a builder made from the current request, and the rebuilt request is what
        // proceeds.
        b0_2.a_2 newBuilder = chain.d().h();
        block.invoke(newBuilder);
        return chain.a(newBuilder.a());
    }
}
