/*
 * Connection states, each holding an int code that matches its place in declaration order, from 0
 * for Default to 5 for Connected.
 */
package app.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConnectionState {
    Default(0),
    Authing(1),
    Ready(2),
    Checking(3),
    Connecting(4),
    Connected(5);

    private static final EnumEntries<ConnectionState> entries = EnumEntriesKt.enumEntries(values());

    private final int code;

    ConnectionState(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
