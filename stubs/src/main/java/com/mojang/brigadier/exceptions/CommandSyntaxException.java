// Stand-in for Brigadier's command error (com.mojang.brigadier.exceptions), written from the mod's callers.
package com.mojang.brigadier.exceptions;

/** A command line that cannot run; getMessage() is the text shown to the sender. */
public class CommandSyntaxException extends Exception {
	public CommandSyntaxException(String message) {
		super(message);
	}
}
