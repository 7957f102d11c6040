// Stand-in for the Bukkit API (not the real one): a player head's owner, or the game profile whose
// "textures" property gives its skin (RxMenu sets the profile field by reflection).
package org.bukkit.inventory.meta;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

public class SkullMeta extends ItemMeta {
    private String owner;
    private GameProfile profile;

    public boolean setOwner(String owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }

    @Override
    public String toString() {
        Property texture = profile == null ? null : profile.getProperties().get("textures");
        return super.toString() + (owner == null ? "" : " owner=" + owner)
            + (texture == null ? "" : " texture=" + texture.getValue());
    }
}
