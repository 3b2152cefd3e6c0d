/*
 * Resolves only the id UTC, matched in any case, to time.Zone.UTC. Any other id, including null,
 * yields null.
 */
package app.zone;

import java.util.Collections;
import java.util.Set;

public final class UtcZoneResolver implements ZoneResolver {

    private static final Set<String> ZONE_IDS = Collections.singleton("UTC");

    @Override
    public time.Zone resolveZone(String zoneId) {
        if ("UTC".equalsIgnoreCase(zoneId)) {
            return time.Zone.UTC;
        } else {
            return null;
        }
    }

    @Override
    public Set<String> getZoneIds() {
        return ZONE_IDS;
    }

}
