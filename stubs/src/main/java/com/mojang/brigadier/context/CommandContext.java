// Stand-in for Brigadier's command context (com.mojang.brigadier.context), written from the mod's callers.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source running a command and the arguments parsed so far, by name. */
public class CommandContext<S> {
	private final S source;
	private final Map<String, Object> arguments;

	public CommandContext(S source, Map<String, Object> arguments) {
		this.source = source;
		this.arguments = arguments;
	}

	public S getSource() { return source; }

	public <V> V getArgument(String name, Class<V> clazz) {
		Object v = arguments.get(name);
		if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		if (!clazz.isInstance(v))
			throw new IllegalArgumentException("Argument '" + name + "' is a " + v.getClass().getSimpleName() + ", not " + clazz.getSimpleName());
		return clazz.cast(v);
	}
}
