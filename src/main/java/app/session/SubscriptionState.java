package app.session;

import collection.EnumEntriesKt;
import collection.ReadOnlyList;

public enum SubscriptionState {
    Default,
    NewUser,
    Expired,
    Subscribed;

    /**
     * Read-only list of all constants, in declaration order.
     */
    private static final ReadOnlyList entries = EnumEntriesKt.enumEntries(values());
}
