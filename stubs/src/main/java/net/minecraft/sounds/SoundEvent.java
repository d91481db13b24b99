// Stand-in for the game's sound event, written from the mod's callers.
package net.minecraft.sounds;

public record SoundEvent(String location) {}
