// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.player;

/** What the player's game mode allows. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
