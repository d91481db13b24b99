// Stand-in for the game's player argument (net.minecraft.commands.arguments), written from the mod's callers.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** One online player, typed by name; the name is resolved when the command reads it. */
public final class EntityArgument implements ArgumentType<String> {
	private EntityArgument() {}

	public static EntityArgument player() { return new EntityArgument(); }

	public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		String typed = context.getArgument(name, String.class);
		ServerPlayer p = context.getSource().getServer().getPlayerList().getPlayerByName(typed);
		if (p == null) throw new CommandSyntaxException("No player was found");
		return p;
	}

	@Override
	public String parse(StringReader reader) {
		// Reads one bare word, so selectors such as @p are not understood, unlike the game's
		// argument, which parses entity selectors.
		return reader.readWord();
	}

	@Override
	public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
		if (context.getSource() instanceof CommandSourceStack s) s.getOnlinePlayerNames().forEach(builder::suggest);
		return builder.buildFuture();
	}
}
