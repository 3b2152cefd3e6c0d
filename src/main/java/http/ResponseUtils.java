/*
 * Converts a5 request bodies and headers into plain strings and maps.
 */
package http;

import a5.c0_2;
import a5.s_2;

import java.util.HashMap;

public abstract class ResponseUtils {
    public static final String readBodyString(c0_2 body) {
        try {
            o5.b_2 buffer = new o5.b_2();
            // Any Throwable while writing or reading is printed and turns into a null result.
            body.f(buffer);
            return buffer.c0();
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static final HashMap headersToMap(s_2 headers) {
        HashMap hashMap = new HashMap();
        int size = headers.j();
        for (int i = 0; i < size; i++) {
            // A key returned again at a later index overwrites its earlier value, so only the last
            // one survives.
            hashMap.put(headers.i(i), headers.k(i));
        }
        return hashMap;
    }
}
