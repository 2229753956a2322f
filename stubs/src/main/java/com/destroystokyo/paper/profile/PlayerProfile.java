// Stand-in for Paper's profile API (not the real server): a profile's id and named properties.
package com.destroystokyo.paper.profile;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PlayerProfile {
    private final UUID id;
    private final Set<ProfileProperty> properties = new HashSet<>();

    public PlayerProfile(UUID id) {
        this.id = id;
    }

    public Set<ProfileProperty> getProperties() {
        return properties;
    }

    /** Replaces a property of the same name. */
    public void setProperty(ProfileProperty property) {
        properties.removeIf(old -> old.getName().equals(property.getName()));
        properties.add(property);
    }
}
