// Stand-in for Minecraft's brain activity.
package net.minecraft.world.entity.schedule;

public record Activity(String name) {
    public static final Activity IDLE = new Activity("idle");
}
