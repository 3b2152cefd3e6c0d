/*
 * Builds a5 requests and URLs from strings, bodies and optional configuration callbacks. The
 * request factories set URL and body on a fresh b0_2.a_2 builder, optionally pass it through a
 * callback via SafeRunKt.tryComputeWithDefaults, and build it. newRequestWithUrl first parses the
 * string with v_2.k.d and applies a URL callback through applyUrlBuilder. addDefaultHeaders sets a
 * fixed set of browser-style headers plus the given User-Agent.
 */
package http;

import a5.b0_2;
import a5.c0_2;
import a5.v_2;

import kotlin.jvm.functions.Function1;

import app.support.SafeRunKt;

public abstract class RequestFactories {
    public static final b0_2.a_2 addDefaultHeaders(b0_2.a_2 builder, String userAgent) {
        return builder.h("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8").h("Accept-Language", "zh-CN,zh;q=0.9,en-US;q=0.8,en;q=0.7").h("Upgrade-Insecure-Requests", "1").h("DNT", "1").h("Connection", "keep-alive").h("User-Agent", userAgent);
    }

    public static b0_2.a_2 addDefaultHeaders$default(b0_2.a_2 builder, String userAgent, int i, Object obj) {
        // Bit 1 of the mask replaces userAgent with UserAgents.defaultUserAgent().
        if ((i & 1) != 0) {
            userAgent = UserAgents.defaultUserAgent();
        }
        return addDefaultHeaders(builder, userAgent);
    }

    public static final v_2 buildUrlFrom(String url, Function1 configure) {
        return applyUrlBuilder(v_2.k.d(url), configure);
    }

    public static final b0_2 newRequest(v_2 url, c0_2 body, Function1 configure) {
        b0_2.a_2 builder = new b0_2.a_2().r(url).k(body);
        if (configure != null) {
            b0_2.a_2 configured = (b0_2.a_2) SafeRunKt.tryComputeWithDefaults(configure, builder, null, 2, null);
            // A null result keeps the builder that was passed in, so the request is still built
            // with its URL and body.
            if (configured != null) {
                builder = configured;
            }
        }
        return builder.a();
    }

    public static final b0_2 newRequestWithUrl(String url, c0_2 body, Function1 urlConfig, Function1 requestConfig) {
        b0_2.a_2 builder = new b0_2.a_2().r(buildUrlFrom(url, urlConfig)).k(body);
        if (requestConfig != null) {
            b0_2.a_2 configured = (b0_2.a_2) SafeRunKt.tryComputeWithDefaults(requestConfig, builder, null, 2, null);
            if (configured != null) {
                builder = configured;
            }
        }
        return builder.a();
    }

    public static final v_2 applyUrlBuilder(v_2 url, Function1 configure) {
        // With no callback the URL is returned as is, skipping the rebuild.
        if (configure == null) {
            return url;
        }
        v_2.a_2 newBuilder = url.k();
        configure.invoke(newBuilder);
        return newBuilder.c();
    }
}
