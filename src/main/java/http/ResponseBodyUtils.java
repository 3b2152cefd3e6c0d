/*
 * Reads details of a5 responses: the body charset with a fallback, the buffer behind the body
 * source, whether a body is present, and whether gzip appears in encoding headers.
 */
package http;

import a5.d0_2;
import a5.e0_2;
import a5.x;

import g5.e_2;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;

public abstract class ResponseBodyUtils {
    public static final Charset responseCharset(e0_2 body) {
        x contentType = body.p();
        Charset charset = contentType != null ? contentType.a(d4.d_2.b) : null;
        // Falls back to d4.d_2.b both when there is no content type and when it yields no charset.
        return charset == null ? d4.d_2.b : charset;
    }

    public static final o5.b_2 peekBody(e0_2 body) {
        o5.d_2 source = body.u();
        // Requests Long.MAX_VALUE bytes from the source with n before taking its b() result.
        source.n(Long.MAX_VALUE);
        return source.b();
    }

    public static final boolean hasBody(d0_2 response) {
        return response.y() && e_2.b(response);
    }

    // True when an Accept-Encoding or Content-Encoding header mentions gzip.
    public static final boolean hasGzipEncoding(d0_2 response) {
        // Responses for which hasBody is false return false whatever their headers say.
        if (!hasBody(response)) {
            return false;
        }
        Set names = response.G().h();
        Iterator iterator = names.iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            // The scan stops at the first header name whose value contains gzip.
            if ((d4.o_2.u(name, "Accept-Encoding", true) && d4.o_2.L(response.G().a(name), "gzip", false, 2, null))
                    || (d4.o_2.u(name, "Content-Encoding", true) && d4.o_2.L(response.G().a(name), "gzip", false, 2, null))) {
                return true;
            }
        }
        return false;
    }
}
