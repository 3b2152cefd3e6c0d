/*
 * Choices of byte encoding: raw binary, hex text or Base64 text.
 */
package app.support;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum Encoding {
    Binary,
    Hex,
    Base64;

    private static final EnumEntries<Encoding> entries = EnumEntriesKt.enumEntries(values());
}
