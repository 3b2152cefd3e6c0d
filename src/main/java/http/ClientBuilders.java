/*
 * Helpers that configure a z_2.a_2 builder and run calls on a z_2 client. The builder helpers
 * change the builder passed in and return it, so they can be chained; configureConnection adds one
 * interceptor made by InterceptorFactory.create from its arguments, and
 * configureConnection$default fills omitted arguments from a bit mask first. applyKeyStore derives
 * a trust manager, then a socket factory from it, and only touches the builder when both are
 * non-null. The two call helpers print any Throwable and swallow it.
 */
package http;

import a5.b0_2;
import a5.d0_2;
import a5.f_2;
import a5.w_2;
import a5.z_2;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import app.crypto.TlsContexts;

public abstract class ClientBuilders {
    public static final z_2.a_2 addInterceptors(z_2.a_2 builder, w_2... interceptors) {
        for (w_2 interceptor : interceptors) {
            builder.b(interceptor);
        }
        return builder;
    }

    public static final z_2.a_2 configureConnection(z_2.a_2 builder, String url, boolean enabled, long timeout, Integer maxSize, Integer extraValue) {
        return builder.b(InterceptorFactory.create(url, enabled, timeout, maxSize, extraValue));
    }

    /**
     * Bit 2 sets enabled to true, bit 4 sets timeout to -1, bit 8 sets maxSize to null and bit 16
     * sets extra to 0; url has no default and is always used as given. Example: mask 12 keeps
     * enabled but replaces timeout with -1 and maxSize with null.
     */
    public static z_2.a_2 configureConnection$default(z_2.a_2 builder, String url, boolean enabled, long timeout, Integer maxSize, Integer extraValue, int i, Object obj) {
        String baseUrl = url;
        boolean enabledValue = enabled;
        if ((i & 2) != 0) {
            enabledValue = true;
        }
        long timeoutValue = timeout;
        if ((i & 4) != 0) {
            timeoutValue = -1L;
        }
        Integer maxSizeValue = maxSize;
        if ((i & 8) != 0) {
            maxSizeValue = null;
        }
        Integer extra = extraValue;
        if ((i & 16) != 0) {
            extra = Integer.valueOf(0);
        }
        return configureConnection(builder, baseUrl, enabledValue, timeoutValue, maxSizeValue, extra);
    }

    public static final void enqueueQuietly(z_2 client, b0_2 request, f_2 callback) {
        try {
            // Failures raised while creating or enqueuing the call are printed and dropped, so the
            // caller gets no exception.
            client.a(request).p(callback);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static final d0_2 executeQuietly(z_2 client, b0_2 request) {
        try {
            // Returns null rather than throwing when the call fails, so callers must null-check
            // the result.
            return client.a(request).a();
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static final boolean applyKeyStore(z_2.a_2 builder, String protocol, KeyStore keyStore, HostnameVerifier hostnameVerifier) {
        X509TrustManager trustManager = TlsContexts.getTrustManager(keyStore);
        if (trustManager == null) {
            return false;
        }
        // The socket factory is built from the trust manager, so this step must follow the null
        // check above.
        SSLSocketFactory createSocketFactory = TlsContexts.createSocketFactory(protocol, trustManager);
        if (createSocketFactory == null) {
            return false;
        }
        // Returns false without changing the builder if either step above yields null.
        setSslSocketFactory(builder, createSocketFactory, trustManager, hostnameVerifier);
        return true;
    }

    public static final z_2.a_2 setAllTimeouts(z_2.a_2 builder, long timeout, TimeUnit timeUnit) {
        // The same timeout and unit go to four builder setters, d, e, T and W.
        builder.d(timeout, timeUnit);
        builder.e(timeout, timeUnit);
        builder.T(timeout, timeUnit);
        builder.W(timeout, timeUnit);
        return builder;
    }

    public static final z_2.a_2 setSslSocketFactory(z_2.a_2 builder, SSLSocketFactory sslSocketFactory, X509TrustManager trustManager, HostnameVerifier hostnameVerifier) {
        return builder.V(sslSocketFactory, trustManager).Q(hostnameVerifier);
    }
}
