/*
 * Registers staff-only commands that store named jail positions, list and delete them, and jail or
 * release players. Jail positions are held in Data under lowercased names, and each jailed
 * player's record is held there under their UUID. The jail helper builds a record with the cell
 * name, an expiry time (or 0 for permanent), a return position and a reason. It stores that record
 * and then teleports the target to the cell. Release does the reverse: it removes the record and
 * sends the player back to the stored position.
 */
package cc.elmeria.cmd;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import cc.elmeria.Data;
import cc.elmeria.Perms;
import cc.elmeria.Text;
import cc.elmeria.Tp;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/** Local jails + jail command family. Jailed state is kept in Data. */
public final class Jail {
    private Jail() { }

    /**
     * Offers every stored jail name as a completion; both deljail and the jail argument of jail
     * use it.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST = (ctx, b) -> {
        for (String j : Data.getJails().keySet()) b.suggest(j);
        return b.buildFuture();
    };

    /** Release a jailed player back to where they were jailed from. */
    public static void release(ServerPlayer p) {
        // A missing record makes this a no-op, so calling it on a free player sends no message;
        // unjail checks first so it can report that case to the sender.
        Data.JailData jd = Data.getJailed(p.getUUID());
        if (jd == null) return;
        // The record is removed before any teleport, so the player counts as free even when
        // neither a back position nor a spawn exists to send them to.
        Data.removeJailed(p.getUUID());
        // fall back to spawn if no back position was ever recorded
        double[] back = jd.back != null ? jd.back : Data.getSpawn();
        // With no back position and no spawn the player stays where they are but is still told
        // they were released.
        if (back != null) Tp.safe(p, back);
        p.sendSystemMessage(Text.colorize("&aYou have been released from jail."));
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(literal("setjail").requires(Perms.STAFF)
                .then(argument("name", StringArgumentType.word()).executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // Lowercasing here, in deljail and in jail means "Cell" and "cell" name the
                    // same jail.
                    String name = StringArgumentType.getString(ctx, "name").toLowerCase();
                    Data.setJailLoc(name, Tp.pos(p));
                    p.sendSystemMessage(Text.colorize("&aJail '&e" + name + "&a' set at your location."));
                    return 1;
                })));

        d.register(literal("deljail").requires(Perms.STAFF)
                .then(argument("name", StringArgumentType.word()).suggests(SUGGEST).executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    String name = StringArgumentType.getString(ctx, "name").toLowerCase();
                    // delJail reports false for an unknown name, and the command then returns 0 to
                    // signal failure.
                    if (!Data.delJail(name)) { p.sendSystemMessage(Text.colorize("&cJail '&e" + name + "&c' not found.")); return 0; }
                    p.sendSystemMessage(Text.colorize("&aJail '&e" + name + "&a' deleted.")); return 1;
                })));

        d.register(literal("jails").requires(Perms.STAFF).executes(ctx -> {
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            Map<String, double[]> jails = Data.getJails();
            if (jails.isEmpty()) { p.sendSystemMessage(Text.colorize("&eNo jails set. Use &a/setjail <name>&e.")); return 0; }
            p.sendSystemMessage(Text.colorize("&6Jails&7: &e" + String.join("&7, &e", jails.keySet())));
            // The command result is the number of jails, for example 3 when three are set.
            return jails.size();
        }));

        // The duration is a single word, so a reason can only be given after a duration. With just
        // a player and jail name the sentence is permanent with "No reason".
        d.register(literal("jail").requires(Perms.STAFF)
                .then(argument("player", EntityArgument.player())
                        .then(argument("jail", StringArgumentType.word()).suggests(SUGGEST)
                                .executes(ctx -> jail(ctx, null, "No reason"))
                                .then(argument("duration", StringArgumentType.word())
                                        .executes(ctx -> jail(ctx, StringArgumentType.getString(ctx, "duration"), "No reason"))
                                        .then(argument("reason", StringArgumentType.greedyString())
                                                .executes(ctx -> jail(ctx,
                                                        StringArgumentType.getString(ctx, "duration"),
                                                        StringArgumentType.getString(ctx, "reason"))))))));

        d.register(literal("unjail").requires(Perms.STAFF)
                .then(argument("player", EntityArgument.player()).executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    ServerPlayer t = EntityArgument.getPlayer(ctx, "player");
                    if (Data.getJailed(t.getUUID()) == null) {
                        p.sendSystemMessage(Text.colorize("&b" + t.getName().getString() + " &cis not jailed.")); return 0;
                    }
                    release(t);
                    p.sendSystemMessage(Text.colorize("&aReleased &b" + t.getName().getString() + " &afrom jail."));
                    return 1;
                })));
    }

    /**
     * This is shared by the three jail branches; a null durStr means no duration was typed, so the
     * sentence is permanent.
     */
    private static int jail(CommandContext<CommandSourceStack> ctx, String durStr, String reason)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        ServerPlayer t = EntityArgument.getPlayer(ctx, "player");
        String name = StringArgumentType.getString(ctx, "jail").toLowerCase();
        double[] jp = Data.getJailPos(name);
        // The jail is checked before the staff check, so an unknown jail name is reported even
        // when the target is staff.
        if (jp == null) { p.sendSystemMessage(Text.colorize("&cJail '&e" + name + "&c' not found. Use &e/jails &cto see them.")); return 0; }
        if (Perms.staff(t)) { p.sendSystemMessage(Text.colorize("&cYou can't jail staff members.")); return 0; }
        long dur = 0;
        if (durStr != null) {
            // A result of zero or less is rejected, so a duration string that parses to nothing
            // cannot produce an instant or permanent sentence.
            dur = Text.parseDuration(durStr);
            if (dur <= 0) { p.sendSystemMessage(Text.colorize("&cInvalid duration. Use format: 1d2h30m")); return 0; }
        }
        Data.JailData jd = new Data.JailData();
        jd.jail = name;
        // The duration is treated as milliseconds, since it is added to the clock. For example,
        // 1,800,000 jails until now plus 30 minutes, and 0 marks no expiry.
        jd.until = dur > 0 ? System.currentTimeMillis() + dur : 0;
        // Recorded before the teleport so that release() returns the player to where they stood
        // when jailed; jailing again keeps that first spot rather than the cell.
        jd.back = Data.getJailed(t.getUUID()) != null ? Data.getJailed(t.getUUID()).back : Tp.pos(t);
        jd.reason = reason;
        // Storing the record replaces any earlier one for this UUID, including its cell, expiry
        // and reason.
        Data.setJailed(t.getUUID(), jd);
        Tp.go(t, jp);
        // The zero duration that marks a permanent sentence is shown as "permanent" rather than
        // passed to the formatter.
        String time = dur > 0 ? Text.duration(dur) : "permanent";
        t.sendSystemMessage(Text.colorize("&cYou have been jailed!\n&fReason: &e" + reason + "\n&fTime: &e" + time));
        p.sendSystemMessage(Text.colorize("&eJailed &b" + t.getName().getString() + " &ein '&e" + name + "&e' (&a" + time + "&e)."));
        return 1;
    }
}
