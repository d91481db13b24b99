/*
 * Registers the named warp commands: any player can list warps or teleport to one, and staff can
 * create or delete them. Warps are stored through Data, and players are moved through Tp. Names
 * are lowercased before every lookup, store and delete, so warp names ignore case. Teleports run
 * inside Tp.warm, with Tp.back called before Tp.safe, like the other player moves.
 */
package cc.elmeria.cmd;

import cc.elmeria.Data;
import cc.elmeria.Perms;
import cc.elmeria.Text;
import cc.elmeria.Tp;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/** Named warp points: /warp, /warps, /listwarps, /setwarp, /delwarp. */
public final class Warps {

    /**
     * Suggestions are rebuilt from the current warp keys on each request, so new or deleted warps
     * show up at once.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST = (ctx, b) -> {
        Data.getWarps().keySet().forEach(b::suggest);
        return b.buildFuture();
    };

    private Warps() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {

        // ---- /warp [name] ----
        d.register(Commands.literal("warp")
                .executes(c -> list(c.getSource()))
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(SUGGEST)
                        .executes(c -> {
                    // Lowercasing here matches the lowercased names stored by /setwarp.
                    String name = StringArgumentType.getString(c, "name").toLowerCase();
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    double[] warp = Data.getWarp(name);
                    if (warp == null) {
                        player.sendSystemMessage(Text.colorize("&cWarp '&e" + name + "&c' not found."));
                        return 0;
                    }
                    // An unknown warp is reported before the blocked check, so a blocked player
                    // still learns that the name is wrong.
                    if (Tp.blocked(player)) return 0;
                    Tp.warm(player, () -> {
                        Tp.back(player);
                        Tp.safe(player, warp);
                        Tp.whoosh(player);
                        player.sendSystemMessage(Text.colorize("&aTeleported to warp: &e" + name));
                    });
                    return 1;
                })));

        // ---- /warps, /listwarps ----
        for (String alias : new String[]{"warps", "listwarps"}) {
            d.register(Commands.literal(alias)
                    .executes(c -> list(c.getSource())));
        }

        // ---- /setwarp <name> ----
        d.register(Commands.literal("setwarp").requires(Perms.STAFF)
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> {
                    String name = StringArgumentType.getString(c, "name").toLowerCase();
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    // Tp.pos captures the staff member's position when the command runs, and it is
                    // stored under the lowercased name.
                    Data.setWarp(name, Tp.pos(player));
                    player.sendSystemMessage(Text.colorize("&aWarp '&e" + name + "&a' created!"));
                    return 1;
                })));

        // ---- /delwarp <name> ----
        d.register(Commands.literal("delwarp").requires(Perms.STAFF)
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(SUGGEST)
                        .executes(c -> {
                    String name = StringArgumentType.getString(c, "name").toLowerCase();
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    // delWarp returning false means nothing was stored under that name.
                    if (!Data.delWarp(name)) {
                        player.sendSystemMessage(Text.colorize("&cWarp '&e" + name + "&c' not found."));
                        return 0;
                    }
                    player.sendSystemMessage(Text.colorize("&aWarp '&e" + name + "&a' deleted."));
                    return 1;
                })));
    }

    /**
     * Returns 0 for an empty list, otherwise 1. All names go on one line with comma separators,
     * and each name is clickable to run /warp with that name. The order follows the key order of
     * the map from Data.getWarps.
     */
    private static int list(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        Map<String, double[]> warps = Data.getWarps();
        if (warps.isEmpty()) {
            player.sendSystemMessage(Text.colorize("&eNo warps available."));
            return 0;
        }
        player.sendSystemMessage(Text.head("&6Warps"));
        MutableComponent line = Component.empty();
        boolean first = true;
        for (String w : warps.keySet()) {
            if (!first) line.append(Text.colorize("&7, "));
            line.append(Text.run(w, ChatFormatting.YELLOW, "/warp " + w, "&7Click to teleport"));
            first = false;
        }
        player.sendSystemMessage(line);
        return 1;
    }
}
