// Stand-in for Paper's profile API (not the real server): one named property of a profile, such as textures.
package com.destroystokyo.paper.profile;

public class ProfileProperty {
    private final String name;
    private final String value;

    public ProfileProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
