// Stand-in for Minecraft's net.minecraft.world.item.JukeboxSong, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item;

/** A song of the jukebox_song data registry; the mod only names songs by key. */
public final class JukeboxSong {
    private JukeboxSong() {
    }
}
