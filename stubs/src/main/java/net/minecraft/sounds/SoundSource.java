// Stand-in for the game's sound categories, written from the mod's callers.
package net.minecraft.sounds;

public enum SoundSource { PLAYERS }
