/*
 * Subscription states with no extra data; the private entries list holds them in declaration
 * order.
 */
package app.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SubscriptionState {
    Default,
    NewUser,
    Expired,
    Subscribed;

    private static final EnumEntries<SubscriptionState> entries = EnumEntriesKt.enumEntries(values());
}
