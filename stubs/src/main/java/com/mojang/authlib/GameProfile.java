// Stand-in for the game's profile class (not the real one): an id, a name and named properties.
package com.mojang.authlib;

import java.util.HashMap;
import java.util.UUID;

import com.mojang.authlib.properties.Property;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final HashMap<String, Property> properties = new HashMap<>();

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * One property per name here; authlib's PropertyMap holds several.
     */
    public HashMap<String, Property> getProperties() {
        return properties;
    }
}
