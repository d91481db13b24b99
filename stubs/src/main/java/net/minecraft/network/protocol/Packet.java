// Stand-in for the game's network packet type; toString is what the stand-in server shows.
package net.minecraft.network.protocol;

public interface Packet<T> {}
