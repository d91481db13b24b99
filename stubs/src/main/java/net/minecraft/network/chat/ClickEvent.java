// Stand-in for the game's chat component API (net.minecraft.network.chat), written from the mod's callers.
package net.minecraft.network.chat;

import java.net.URI;

// What clicking a piece of chat does
public sealed interface ClickEvent {
	record RunCommand(String command) implements ClickEvent {}
	record SuggestCommand(String command) implements ClickEvent {}
	record OpenUrl(URI uri) implements ClickEvent {}
}
