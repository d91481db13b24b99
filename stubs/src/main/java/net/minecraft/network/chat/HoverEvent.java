// Stand-in for the game's chat component API (net.minecraft.network.chat), written from the mod's callers.
package net.minecraft.network.chat;

// What hovering over a piece of chat shows
public sealed interface HoverEvent {
	record ShowText(Component value) implements HoverEvent {}
}
