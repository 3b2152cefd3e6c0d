/*
 * Looks up a time.Zone by id and lists the ids it can resolve.
 */
package app.zone;

import java.util.Set;

public interface ZoneResolver {
    time.Zone resolveZone(String zoneId);

    Set<String> getZoneIds();
}
