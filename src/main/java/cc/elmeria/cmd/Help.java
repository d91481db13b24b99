/*
 * Provides the /chelp and /corehelp commands, which list command categories as clickable lines and
 * show the commands in a chosen category. The category table is built once in a static block and
 * only read afterwards. overview lists each category with its command count and skips the staff
 * and region categories for players who fail Perms.staff. category shows the commands in one
 * category, each as clickable text.
 */
package cc.elmeria.cmd;

import cc.elmeria.Perms;
import cc.elmeria.Text;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/** Categorised, clickable in-game help. Staff categories are hidden from the overview for non-staff. */
public final class Help {

    /**
     * Maps each category name to rows of {command, description}. LinkedHashMap keeps insertion
     * order, so the overview and tab suggestions list categories in the order of the put calls
     * below.
     */
    private static final Map<String, String[][]> CATS = new LinkedHashMap<>();
    /**
     * Category keys that overview hides from non-staff players. Set.of makes the set immutable.
     */
    private static final Set<String> OP_CATS = Set.of("staff", "region");

    static {
        // Every category key is lowercase because category lowercases the player's input before
        // the lookup.
        CATS.put("teleport", new String[][]{
                {"/tpa", "Request to teleport to a player"},
                {"/tpahere", "Ask a player to teleport to you"},
                {"/tpaccept", "Accept a pending request"},
                {"/tpdeny", "Deny a pending request"},
                {"/tpcancel", "Cancel a request you sent"},
                {"/back", "Return to your last location or death"},
                {"/rtp", "Teleport to a random safe spot"},
                {"/top", "Teleport to the highest block"},
                {"/spawn", "Teleport to spawn"}});

        CATS.put("homes", new String[][]{
                {"/home", "Teleport to one of your homes"},
                {"/sethome", "Set a home at your position"},
                {"/delhome", "Delete a home"},
                {"/homes", "List your homes"},
                {"/warp", "Teleport to a warp"},
                {"/warps", "List available warps"}});

        CATS.put("chat", new String[][]{
                {"/msg", "Send a private message"},
                {"/reply", "Reply to the last message"},
                {"/ignore", "Ignore or unignore a player"},
                {"/msgtoggle", "Toggle private messages"},
                {"/helpop", "Message online staff"},
                {"/rules", "View the server rules"},
                {"/motd", "View the server MOTD"}});

        CATS.put("info", new String[][]{
                {"/list", "List online players"},
                {"/tps", "Server performance & uptime"},
                {"/near", "List nearby players"},
                {"/seen", "When a player was last online"},
                {"/playtime", "View your total playtime"},
                {"/afk", "Toggle your AFK status"},
                {"/ping", "View your connection ping"}});

        CATS.put("items", new String[][]{
                {"/enderchest", "Open your ender chest"},
                {"/workbench", "Open a crafting table"},
                {"/hat", "Wear the item in your hand"},
                {"/trash", "Open a bin that destroys items"}});

        // The overview count for each category is the number of rows here, so adding a row changes
        // the number shown next to it.
        CATS.put("staff", new String[][]{
                {"/vanish", "Toggle invisibility"},
                {"/god", "Toggle invulnerability"},
                {"/fly", "Toggle flight"},
                {"/heal", "Restore health and hunger"},
                {"/feed", "Restore hunger"},
                {"/speed", "Set movement speed"},
                {"/gm", "Change gamemode"},
                {"/mute", "Mute a player, optionally for a time"},
                {"/unmute", "Unmute a player"},
                {"/freeze", "Freeze or unfreeze a player"},
                {"/warn", "Warn a player"},
                {"/warnings", "View a player's warnings"},
                {"/tempban", "Temporarily ban a player"},
                {"/unban", "Lift a temporary ban"},
                {"/invsee", "View a player's inventory"},
                {"/homes <player>", "View a player's homes"},
                {"/ci", "Clear an inventory"},
                {"/repair", "Repair the held item"},
                {"/more", "Fill the held stack"},
                {"/smite", "Strike a player with lightning"},
                {"/broadcast", "Announce a message"},
                {"/tpall", "Teleport everyone to you"},
                {"/socialspy", "Spy on private messages"},
                {"/sc", "Toggle staff chat"},
                {"/kick", "Kick a player"},
                {"/jail", "Send a player to jail"},
                {"/unjail", "Release a jailed player"},
                {"/setjail", "Create a jail here"},
                {"/slowmode", "Limit chat speed"},
                {"/chatclear", "Clear the chat"}});

        // Region entries include their subcommand in the first column, and that whole text is
        // passed to Text.suggest when the line is shown.
        CATS.put("region", new String[][]{
                {"/region wand", "Get the selection wand"},
                {"/region create", "Create a region from selection"},
                {"/region delete", "Delete a region"},
                {"/region list", "List all regions"},
                {"/region info", "View region details"},
                {"/region flag", "Set a protection flag"},
                {"/region addmember", "Add a bypass member"},
                {"/region priority", "Set region priority"},
                {"/region redefine", "Update region bounds"},
                {"/region rename", "Rename a region"},
                {"/region msg", "Set greeting/farewell text"},
                {"/region tp", "Teleport to a region"}});
    }

    /**
     * The class holds only static members, and the private constructor stops anyone from creating
     * an instance.
     */
    private Help() {
    }

    /**
     * Both aliases get the same tree. With no argument they show the overview, and with one word
     * they show that category.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        for (String alias : new String[]{"chelp", "corehelp"}) {
            d.register(Commands.literal(alias)
                    .executes(ctx -> overview(ctx.getSource().getPlayerOrException()))
                    .then(Commands.argument("category", StringArgumentType.word())
                            .suggests((c, b) -> {
                                // Tab completion offers every key in CATS, the staff-only ones
                                // included.
                                CATS.keySet().forEach(b::suggest);
                                return b.buildFuture();
                            })
                            .executes(ctx -> category(ctx.getSource().getPlayerOrException(),
                                    StringArgumentType.getString(ctx, "category").toLowerCase()))));
        }
    }

    /**
     * Checks staff status once, then prints one clickable line per visible category. Clicking runs
     * "/chelp <category>".
     */
    private static int overview(ServerPlayer player) {
        boolean op = Perms.staff(player);
        player.sendSystemMessage(Text.head("&6&lElmeRia"));
        player.sendSystemMessage(Text.colorize("&7Click a category to view its commands:"));
        for (String cat : CATS.keySet()) {
            // A category is skipped only when it is in OP_CATS and the viewer is not staff. All
            // other categories appear for everyone.
            if (OP_CATS.contains(cat) && !op) {
                continue;
            }
            MutableComponent line = Component.literal("  ");
            line.append(Text.run("» " + cap(cat), ChatFormatting.YELLOW,
                    "/chelp " + cat, "&7View &e" + cap(cat) + " &7commands"));
            // Shows the number of command rows in brackets, for example (9) for teleport.
            line.append(Text.colorize(" &8(&7" + CATS.get(cat).length + "&8)"));
            player.sendSystemMessage(line);
        }
        return 1;
    }

    /**
     * Returns 0 and prints a hint when the lowercased name is not a key. Otherwise it prints a
     * header and one line per row, in table order.
     */
    private static int category(ServerPlayer player, String cat) {
        String[][] cmds = CATS.get(cat);
        if (cmds == null) {
            player.sendSystemMessage(Text.colorize("&cUnknown category. Use &e/chelp &cto see them."));
            return 0;
        }
        player.sendSystemMessage(Text.head("&6" + cap(cat)));
        for (String[] c : cmds) {
            MutableComponent line = Component.literal("");
            // The command column goes to Text.suggest along with its description, and the
            // description is then printed again after a dash on the same line.
            line.append(Text.suggest(c[0], ChatFormatting.YELLOW, c[0], "&7" + c[1]));
            line.append(Text.colorize(" &8- &7" + c[1]));
            player.sendSystemMessage(line);
        }
        return 1;
    }

    /**
     * Uppercases only the first character, so "teleport" becomes "Teleport". It would throw on an
     * empty string, but every caller passes a non-empty CATS key.
     */
    private static String cap(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
