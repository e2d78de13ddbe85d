// Stand-in for Minecraft's attribute list: only the walking speed is read.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed");

    private Attributes() {}
}
