/*
 * Registers Brigadier commands for private messages, ignore and message toggles, staff help
 * requests, staff chat controls, and editable rules and MOTD lines. Per-player switches and lists
 * live in Data, keyed by UUID, and replies are colour-coded strings passed through Text.colorize.
 * The four message aliases and /reply all end in deliver. deliver checks the target's toggle and
 * ignore list, prints both sides of the exchange, records each player as the other's last partner
 * (which /reply reads next time) and copies the text to social-spy users. Rule and MOTD edits
 * build new arrays with append and remove, then hand them back to Data.
 */
package cc.elmeria.cmd;

import cc.elmeria.Data;
import cc.elmeria.Perms;
import cc.elmeria.Text;
import cc.elmeria.Tp;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

/** Private messaging, staff chat, announcements, and communication tools. */
public final class Chat {
    /**
     * The class holds only static members, and the private constructor stops anyone from creating
     * an instance.
     */
    private Chat() {
    }

    /**
     * Must be given the server's dispatcher before players can run any of these commands. Each
     * alias is registered as its own literal tree rather than as a redirect, so all aliases behave
     * the same.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // ── private messages ────────────────────────────────────────────
        for (String alias : new String[]{"msg", "w", "whisper", "tell"}) {
            // Each alias takes a single online player and then a greedy string, so every remaining
            // word, spaces included, becomes the message.
            d.register(Commands.literal(alias)
                    .then(Commands.argument("player", EntityArgument.player())
                            .then(Commands.argument("message", StringArgumentType.greedyString())
                                    .executes(ctx -> send(ctx.getSource(),
                                            EntityArgument.getPlayer(ctx, "player"),
                                            StringArgumentType.getString(ctx, "message"))))));
        }
        // /reply needs no target because the partner is looked up from the last exchange recorded
        // by deliver.
        for (String alias : new String[]{"reply", "r"}) {
            d.register(Commands.literal(alias)
                    .then(Commands.argument("message", StringArgumentType.greedyString())
                            .executes(ctx -> reply(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "message")))));
        }

        // The command takes no arguments and flips the caller's setting. deliver refuses incoming
        // messages while the setting is on.
        d.register(Commands.literal("msgtoggle").executes(ctx -> {
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            // The returned flag is the new state: true means messages are now off, which picks the
            // red reply.
            boolean off = Data.toggleMsgToggle(p.getUUID());
            p.sendSystemMessage(Text.colorize(off
                    ? "&cPrivate messages disabled." : "&aPrivate messages enabled."));
            return 1;
        }));

        // Running /ignore a second time on the same player undoes it, because Data.toggleIgnore
        // flips the stored entry.
        d.register(Commands.literal("ignore")
                .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    ServerPlayer t = EntityArgument.getPlayer(ctx, "player");
                    // Compares UUIDs, not names, so a player cannot target themselves. The command
                    // returns 0 so Brigadier counts it as a failure.
                    if (t.getUUID().equals(p.getUUID())) {
                        p.sendSystemMessage(Text.colorize("&cYou can't ignore yourself."));
                        return 0;
                    }
                    // The stored pair is (ignorer, ignored), the same order deliver checks with
                    // isIgnoring(target, sender).
                    boolean ignored = Data.toggleIgnore(p.getUUID(), t.getUUID());
                    p.sendSystemMessage(Text.colorize(ignored
                            ? "&eNow ignoring &b" + t.getName().getString() + "&e."
                            : "&aNo longer ignoring &b" + t.getName().getString() + "&a."));
                    return 1;
                })));

        // Any player can use /helpop. The message fans out to every online player who passes
        // Perms.staff, and no one else sees it.
        d.register(Commands.literal("helpop")
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            String msg = StringArgumentType.getString(ctx, "message");
                            Component c = Text.colorize("&d[HELP] &f"
                                    + p.getName().getString() + ": " + msg);
                            // Tracks whether at least one staff member received the message, so
                            // the sender learns when nobody saw it and the command returns 0.
                            boolean sent = false;
                            for (ServerPlayer s : Tp.server(p).getPlayerList().getPlayers()) {
                                if (Perms.staff(s)) {
                                    s.sendSystemMessage(c);
                                    sent = true;
                                }
                            }
                            if (sent) {
                                p.sendSystemMessage(Text.colorize("&aYour message has been sent to online staff."));
                            } else {
                                p.sendSystemMessage(Text.colorize("&cNo staff are currently online."));
                                return 0;
                            }
                            return 1;
                        })));

        // ── staff tools ─────────────────────────────────────────────────
        d.register(Commands.literal("broadcast").requires(Perms.STAFF)
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            // Only sources that pass Perms.STAFF reach this branch. The false flag
                            // sends the text to the chat area rather than the action-bar overlay.
                            String msg = StringArgumentType.getString(ctx, "message");
                            ctx.getSource().getServer().getPlayerList().broadcastSystemMessage(
                                    Text.colorize("&c&lBroadcast &8» &r&f" + msg), false);
                            return 1;
                        })));

        // With no argument the command toggles the caller's staff-chat mode. With a message it
        // sends that one line to staff chat and leaves the mode unchanged.
        for (String alias : new String[]{"sc", "staffchat"}) {
            d.register(Commands.literal(alias).requires(Perms.STAFF)
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        // true means staff-chat mode is now on, which is why "enabled" is shown in
                        // red here.
                        boolean on = Data.toggleStaffChat(p.getUUID());
                        p.sendSystemMessage(Text.colorize(on
                                ? "&cStaff chat mode enabled." : "&aStaff chat mode disabled."));
                        return 1;
                    })
                    .then(Commands.argument("message", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                // Sending is handed to Staff.staffChat with the server and the
                                // speaking player, so it formats and routes the line the same way
                                // staff-chat mode does.
                                Staff.staffChat(ctx.getSource().getServer(), p,
                                        StringArgumentType.getString(ctx, "message"));
                                return 1;
                            })));
        }

        // Turns on or off whether deliver copies other players' private messages to this staff
        // member.
        d.register(Commands.literal("socialspy").requires(Perms.STAFF).executes(ctx -> {
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            boolean on = Data.toggleSocialSpy(p.getUUID());
            p.sendSystemMessage(Text.colorize(on
                    ? "&aSocialSpy enabled." : "&cSocialSpy disabled."));
            return 1;
        }));

        // With no argument it only reports the current delay. A value of 0 from Data.getSlowmode
        // means slow mode is off.
        d.register(Commands.literal("slowmode").requires(Perms.STAFF)
                .executes(ctx -> {
                    int sm = Data.getSlowmode();
                    ctx.getSource().getPlayerOrException().sendSystemMessage(Text.colorize(sm > 0
                            ? "&eSlow mode: &c1 message per " + sm + "s&e. Use &a/slowmode 0 &eto disable."
                            : "&eSlow mode is off. Use &a/slowmode <seconds> &eto enable."));
                    return 1;
                })
                .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 300))
                        .executes(ctx -> {
                            // IntegerArgumentType.integer(0, 300) rejects anything outside 0 to
                            // 300 before this runs, so s is a whole number of seconds in that
                            // range. Setting 0 turns slow mode off.
                            int s = IntegerArgumentType.getInteger(ctx, "seconds");
                            Data.setSlowmode(s);
                            ctx.getSource().getServer().getPlayerList().broadcastSystemMessage(Text.colorize(s > 0
                                    ? "&eChat slow mode enabled: &c1 message per " + s + "s&e."
                                    : "&aChat slow mode disabled."), false);
                            return 1;
                        })));

        // The command wipes chat only for players who fail Perms.staff. Staff keep their history,
        // and everyone, staff included, then sees the notice naming who cleared it.
        d.register(Commands.literal("chatclear").requires(Perms.STAFF).executes(ctx -> {
            ServerPlayer admin = ctx.getSource().getPlayerOrException();
            MinecraftServer server = ctx.getSource().getServer();
            // One empty component is built once and sent repeatedly. Each send adds a blank chat
            // line.
            Component blank = Component.literal("");
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (Perms.staff(p)) {
                    continue;
                }
                // 100 blank lines push earlier messages out of the visible chat window.
                for (int i = 0; i < 100; i++) {
                    p.sendSystemMessage(blank);
                }
            }
            server.getPlayerList().broadcastSystemMessage(Text.colorize(
                    "&eChat was cleared by &b" + admin.getName().getString() + "&e."), false);
            return 1;
        }));

        // ── rules & MOTD ────────────────────────────────────────────────
        d.register(Commands.literal("rules")
                .executes(ctx -> {
                    // Any player can read the rules. The add, remove, set and reload subcommands
                    // below each require Perms.OWNER.
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    p.sendSystemMessage(Text.head("&6Server Rules"));
                    // Rules are shown in stored order, one message each, with colour codes
                    // applied.
                    for (String r : Data.getRules()) {
                        p.sendSystemMessage(Text.colorize(r));
                    }
                    return 1;
                })
                .then(Commands.literal("add").requires(Perms.OWNER)
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    String text = StringArgumentType.getString(ctx, "text");
                                    // append returns a longer copy, so the new rule becomes the
                                    // last entry and takes number length + 1.
                                    Data.setRules(append(Data.getRules(), text));
                                    ctx.getSource().getPlayerOrException()
                                            .sendSystemMessage(Text.colorize("&aRule added: &f" + text));
                                    return 1;
                                })))
                .then(Commands.literal("remove").requires(Perms.OWNER)
                        .then(Commands.argument("number", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    // Rule numbers start at 1 for players. The argument type
                                    // rejects 0 and negatives, and the length check below covers
                                    // the upper end.
                                    int num = IntegerArgumentType.getInteger(ctx, "number");
                                    String[] cur = Data.getRules();
                                    // With three rules, 4 is rejected here, while 1 to 3 pass and
                                    // become array indexes 0 to 2. An empty list rejects every
                                    // number.
                                    if (num > cur.length) {
                                        ctx.getSource().getPlayerOrException().sendSystemMessage(
                                                Text.colorize("&cInvalid rule number."));
                                        return 0;
                                    }
                                    // remove shifts the later rules down, so removing #2 of
                                    // ["a","b","c"] leaves ["a","c"] and the old #3 becomes #2.
                                    Data.setRules(remove(cur, num - 1));
                                    ctx.getSource().getPlayerOrException()
                                            .sendSystemMessage(Text.colorize("&aRule #" + num + " removed."));
                                    return 1;
                                })))
                .then(Commands.literal("set").requires(Perms.OWNER)
                        .then(Commands.argument("number", IntegerArgumentType.integer(1))
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            int num = IntegerArgumentType.getInteger(ctx, "number");
                                            String text = StringArgumentType.getString(ctx, "text");
                                            String[] cur = Data.getRules();
                                            if (num > cur.length) {
                                                ctx.getSource().getPlayerOrException().sendSystemMessage(
                                                        Text.colorize("&cInvalid rule number."));
                                                return 0;
                                            }
                                            // Unlike add and remove, which pass a new array to
                                            // setRules, this writes into the array returned by
                                            // Data.getRules and then calls Data.saveRules.
                                            cur[num - 1] = text;
                                            Data.saveRules();
                                            ctx.getSource().getPlayerOrException()
                                                    .sendSystemMessage(Text.colorize("&aRule #" + num + " updated."));
                                            return 1;
                                        }))))
                .then(Commands.literal("reload").requires(Perms.OWNER).executes(ctx -> {
                    // The rules are loaded again through Data.reloadRules, which the reply
                    // describes as reading the file.
                    Data.reloadRules();
                    ctx.getSource().getPlayerOrException()
                            .sendSystemMessage(Text.colorize("&aRules reloaded from file."));
                    return 1;
                })));

        // Viewing is open to all players. Adding or removing lines and setting join messages
        // require Perms.OWNER.
        d.register(Commands.literal("motd")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    String[] motd = Data.getMotd();
                    // With no lines the command returns 0. Only owners are also told how to add
                    // one.
                    if (motd.length == 0) {
                        p.sendSystemMessage(Text.colorize("&eNo MOTD set."
                                + (Perms.owner(p) ? " Use &a/motd add <text>&e." : "")));
                        return 0;
                    }
                    for (String line : motd) {
                        // Each {player} placeholder is filled with the viewer's name on display.
                        // The stored line keeps the placeholder.
                        p.sendSystemMessage(Text.colorize(line.replace("{player}", p.getName().getString())));
                    }
                    return 1;
                })
                .then(Commands.literal("add").requires(Perms.OWNER)
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    String text = StringArgumentType.getString(ctx, "text");
                                    // New MOTD lines are appended at the end, the same way rules
                                    // are added.
                                    Data.setMotd(append(Data.getMotd(), text));
                                    ctx.getSource().getPlayerOrException()
                                            .sendSystemMessage(Text.colorize("&aMOTD line added: &r" + text));
                                    return 1;
                                })))
                .then(Commands.literal("remove").requires(Perms.OWNER)
                        .then(Commands.argument("number", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    int num = IntegerArgumentType.getInteger(ctx, "number");
                                    String[] cur = Data.getMotd();
                                    // The same 1-based check as for rules: the argument type
                                    // guarantees num is at least 1, and this guards the top.
                                    if (num > cur.length) {
                                        ctx.getSource().getPlayerOrException().sendSystemMessage(
                                                Text.colorize("&cInvalid line number."));
                                        return 0;
                                    }
                                    // Converts the 1-based line number to the array index that
                                    // remove skips.
                                    Data.setMotd(remove(cur, num - 1));
                                    ctx.getSource().getPlayerOrException()
                                            .sendSystemMessage(Text.colorize("&aMOTD line #" + num + " removed."));
                                    return 1;
                                })))
                .then(Commands.literal("joinmsg").requires(Perms.OWNER)
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    String text = StringArgumentType.getString(ctx, "text");
                                    // The word "off" in any letter case clears the message by
                                    // storing an empty string. Any other text is stored exactly as
                                    // typed.
                                    boolean off = text.equalsIgnoreCase("off");
                                    Data.setJoinMsg(off ? "" : text);
                                    // The confirmation previews the message with a sample name in
                                    // place of {player}. The stored text keeps the placeholder.
                                    ctx.getSource().getPlayerOrException().sendSystemMessage(
                                            Text.colorize(off ? "&aJoin message disabled."
                                                    : "&aJoin message set: &r"
                                                    + text.replace("{player}", "Steve")));
                                    return 1;
                                })))
                .then(Commands.literal("firstjoinmsg").requires(Perms.OWNER)
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    String text = StringArgumentType.getString(ctx, "text");
                                    boolean off = text.equalsIgnoreCase("off");
                                    // Works like joinmsg but stores the first-join message, again
                                    // using an empty string for "off".
                                    Data.setFirstJoinMsg(off ? "" : text);
                                    ctx.getSource().getPlayerOrException().sendSystemMessage(
                                            Text.colorize(off ? "&aFirst-join message disabled."
                                                    : "&aFirst-join message set: &r"
                                                    + text.replace("{player}", "Steve")));
                                    return 1;
                                }))));

    }

    /**
     * Returns a copy one element longer with text in the last slot. For example ["a","b"] plus "c"
     * gives ["a","b","c"]. The input array is left unchanged.
     */
    private static String[] append(String[] arr, String text) {
        String[] out = Arrays.copyOf(arr, arr.length + 1);
        out[arr.length] = text;
        return out;
    }

    /**
     * Requires index to lie in 0..arr.length-1, and the rule and MOTD handlers check this before
     * calling. The result is one shorter with order kept, so ["a","b","c"] with index 1 gives
     * ["a","c"].
     */
    private static String[] remove(String[] arr, int index) {
        String[] out = new String[arr.length - 1];
        int j = 0;
        for (int i = 0; i < arr.length; i++) {
            if (i != index) {
                out[j++] = arr[i];
            }
        }
        return out;
    }

    /**
     * Throws CommandSyntaxException when the source is not a player, for example the console.
     * Otherwise it rejects self-messages and passes everything else to deliver.
     */
    private static int send(CommandSourceStack src, ServerPlayer target, String msg)
            throws CommandSyntaxException {
        ServerPlayer sender = src.getPlayerOrException();
        // Returns 0 before deliver runs, so messaging yourself never updates the reply partner or
        // reaches social spy.
        if (target.getUUID().equals(sender.getUUID())) {
            sender.sendSystemMessage(Text.colorize("&cYou can't message yourself."));
            return 0;
        }
        return deliver(sender, target, msg);
    }

    /**
     * Reply resolves its target from the partner recorded by the last deliver that involved the
     * sender, whether they sent or received it.
     */
    private static int reply(CommandSourceStack src, String msg) throws CommandSyntaxException {
        ServerPlayer sender = src.getPlayerOrException();
        // null means the sender has not exchanged a message since Data began tracking them.
        UUID last = Data.getLastMsgRecipient(sender.getUUID());
        if (last == null) {
            sender.sendSystemMessage(Text.colorize("&cNo one to reply to."));
            return 0;
        }
        // The partner is looked up by UUID among online players, so a player who logged out yields
        // null rather than a stale player object.
        ServerPlayer target = src.getServer().getPlayerList().getPlayer(last);
        if (target == null) {
            sender.sendSystemMessage(Text.colorize("&cPlayer is no longer online."));
            return 0;
        }
        return deliver(sender, target, msg);
    }

    /**
     * Shared by /msg and /reply. The target's message toggle is checked first, then whether the
     * target ignores the sender. Either check returns 0 before anything is sent or recorded.
     */
    private static int deliver(ServerPlayer sender, ServerPlayer target, String msg) {
        if (Data.isMsgToggled(target.getUUID())) {
            sender.sendSystemMessage(Text.colorize("&cThis player has messages disabled."));
            return 0;
        }
        // Asks whether the target's ignore list contains the sender, so a sender's own ignore list
        // never blocks their outgoing messages.
        if (Data.isIgnoring(target.getUUID(), sender.getUUID())) {
            sender.sendSystemMessage(Text.colorize("&cThis player is ignoring you."));
            return 0;
        }
        String s = sender.getName().getString();
        String t = target.getName().getString();
        sender.sendSystemMessage(Text.colorize("&8[&dPM&8] &7You &8→ &b" + t + "&7: &f" + msg));
        // The recipient's copy is built from pieces so that only the sender's name goes through
        // Text.suggest, together with "/reply " and a click hint naming the sender.
        MutableComponent in = Component.empty();
        in.append(Text.colorize("&8[&dPM&8] "));
        in.append(Text.suggest(s, ChatFormatting.AQUA, "/reply ", "&7Click to reply to &b" + s));
        in.append(Text.colorize(" &8→ &7You&7: &f" + msg));
        target.sendSystemMessage(in);
        // Plays a soft, slightly high-pitched pickup sound to the recipient only: volume 0.3,
        // pitch 1.2.
        Tp.sound(target, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.3f, 1.2f);
        // Both directions are recorded, so after A messages B, A's /reply goes to B and B's /reply
        // goes to A.
        Data.setLastMsgRecipient(sender.getUUID(), target.getUUID());
        Data.setLastMsgRecipient(target.getUUID(), sender.getUUID());
        for (ServerPlayer p : Tp.server(sender).getPlayerList().getPlayers()) {
            // Social-spy users see a plain copy of the message. The sender and target are skipped
            // even when they have spy on, since they already saw the exchange.
            if (Data.isSocialSpy(p.getUUID()) && !p.getUUID().equals(sender.getUUID())
                    && !p.getUUID().equals(target.getUUID())) {
                p.sendSystemMessage(Text.colorize("&8[Spy] &7" + s + " -> " + t + ": &f" + msg));
            }
        }
        return 1;
    }
}
