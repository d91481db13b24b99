/*
 * Routes server, player, block, chat and tick events into ban, session, jail, freeze, AFK,
 * chat-moderation and region-protection behaviour, reading and writing shared state through Data,
 * Tp and the command classes. Region checks all funnel through the two small helpers that ask
 * Data.isDenied about a block position, a dimension number and a flag name. Several static maps
 * keyed by player UUID hold session, AFK, chat and region state; each is cleared on logout. A
 * server-tick counter drives periodic auto-AFK checks and saves, and per-player ticks enforce
 * jail, freeze and region borders.
 */
package cc.elmeria;

import cc.elmeria.cmd.Jail;
import cc.elmeria.cmd.Region;
import cc.elmeria.cmd.Staff;
import cc.elmeria.cmd.Teleport;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.TriState;
import net.minecraft.util.Util;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class Events {

    /**
     * 20 ticks per second times 60 times 5 gives 6000 ticks, so a save and ban cleanup run every
     * five minutes of server ticks.
     */
    private static final long SAVE_TICKS = 20 * 60 * 5;

    /**
     * Login time in epoch milliseconds per online player; removed at logout to add the session
     * length to playtime.
     */
    public static final Map<UUID, Long> sessionStart = new ConcurrentHashMap<>();
    /**
     * Position recorded when a player goes AFK, compared each tick to detect movement; public so
     * other code can fill it too.
     */
    public static final Map<UUID, double[]> afkPos = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds at which the server finished starting; zero until then.
     */
    public static long serverStart = 0;
    /**
     * Counts server ticks since load and is never reset; the 100-tick and SAVE_TICKS schedules
     * divide it.
     */
    private static long tickCount = 0;

    /**
     * Time of the last message sent through notify per player, used for its two-second throttle.
     */
    private static final Map<UUID, Long> regionMsgCooldown = new ConcurrentHashMap<>();
    /**
     * Time of the last chat message accepted under slow mode; only written for non-staff while
     * slow mode is on.
     */
    private static final Map<UUID, Long> lastChat = new ConcurrentHashMap<>();
    /**
     * Name of the region each player was in as of the last region tick; absent when outside every
     * region.
     */
    private static final Map<UUID, String> playerRegion = new ConcurrentHashMap<>();
    /**
     * Position from the end of the previous tick, used to push a player back when a region border
     * blocks them.
     */
    private static final Map<UUID, double[]> prevTickPos = new ConcurrentHashMap<>();

    /**
     * Sends a colour-coded message at most once per two seconds per player, shared across all
     * messages, so repeated denials while holding a button don't flood chat. Example: a send at
     * 10000 ms suppresses one at 11500 ms, but one at 12000 ms goes through and resets the timer.
     */
    public static void notify(ServerPlayer player, String msg) {
        long now = System.currentTimeMillis();
        Long last = regionMsgCooldown.get(player.getUUID());
        if (last != null && now - last < 2000) return;
        regionMsgCooldown.put(player.getUUID(), now);
        player.sendSystemMessage(Text.colorize(msg));
    }

    /**
     * Asks Data whether the flag is denied at this block for this player's UUID.
     */
    private static boolean denied(ServerPlayer p, BlockPos pos, int dim, String flag) {
        return Data.isDenied(pos.getX(), pos.getY(), pos.getZ(), dim, flag, p.getUUID());
    }

    /**
     * Same lookup with null in place of a player UUID, for checks that aren't tied to the player
     * at the position, such as PvP, explosions and spawning.
     */
    private static boolean deniedAll(BlockPos pos, int dim, String flag) {
        return Data.isDenied(pos.getX(), pos.getY(), pos.getZ(), dim, flag, null);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Data is loaded before anything else reads it; later handlers assume it is populated.
        Data.load();
        serverStart = System.currentTimeMillis();
        Updater.check(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        Data.save();
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Ban check runs first so a banned player gets no session start, last-seen update,
        // teleport or broadcast.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerList players = Tp.server(player).getPlayerList();

        if (Data.isTempBanned(player.getUUID())) {
            // A negative or zero remainder means the ban has lapsed, so the entry is dropped and
            // the join continues normally.
            long remaining = Data.getBanEnd(player.getUUID()) - System.currentTimeMillis();
            if (remaining > 0) {
                String reason = Data.getBanReason(player.getUUID());
                player.connection.disconnect(Text.colorize(
                    "&cYou are temporarily banned!\n&fReason: &e" + reason
                    + "\n&fExpires in: &e" + Text.duration(remaining)));
                return;
            } else {
                Data.removeTempBan(player.getUUID());
            }
        }
        // Session start is recorded here and consumed by onPlayerLogout to compute playtime.
        sessionStart.put(player.getUUID(), System.currentTimeMillis());
        Data.setLastSeen(player.getUUID(), System.currentTimeMillis());

        String pname = player.getName().getString();
        // Vanished players join without join broadcasts but are told so privately.
        boolean silent = Data.isVanished(player.getUUID());

        // First joiners go to the configured spawn, if set, and get the first-join broadcast;
        // returning players are put back at their logout position.
        if (Data.isFirstJoin(player)) {
            double[] spawn = Data.getSpawn();
            if (spawn != null) Tp.go(player, spawn);
            String fj = Data.getFirstJoinMsg();
            if (!fj.isEmpty() && !silent) {
                players.broadcastSystemMessage(Text.colorize(fj.replace("{player}", pname)), false);
            }
        } else {
            double[] logout = Data.getLogoutPos(player);
            if (logout != null) Tp.go(player, logout);
        }

        // The regular join message is broadcast for every non-silent join, including a first join,
        // so a first joiner can trigger both broadcasts.
        String jm = Data.getJoinMsg();
        if (!jm.isEmpty() && !silent) {
            players.broadcastSystemMessage(Text.colorize(jm.replace("{player}", pname)), false);
        }
        if (silent) {
            player.sendSystemMessage(Text.colorize("&7You joined silently, vanish is still on."));
        }
        for (String line : Data.getMotd()) {
            player.sendSystemMessage(Text.colorize(line.replace("{player}", pname)));
        }

        // A non-staff joiner has every online vanished player hidden from them; the joiner's own
        // UUID is skipped.
        if (!Perms.staff(player)) {
            for (UUID hidden : Data.getVanished()) {
                if (hidden.equals(player.getUUID())) continue;
                if (players.getPlayer(hidden) != null) Staff.hideFrom(player, hidden);
            }
        }

        // Re-applies vanish to a player who logged out while vanished, so the state carries across
        // sessions.
        if (Data.isVanished(player.getUUID())) Staff.vanish(player, true);

        // Staff get an update notice with a clickable download link when Updater reports a newer
        // version.
        if (Updater.isAvailable() && Perms.staff(player)) {
            MutableComponent upd = Component.empty();
            upd.append(Text.colorize("&8[&6ElmeRia&8] &eA new version (&a"
                + Updater.latest() + "&e) is available. "));
            upd.append(Text.link("[Download]",
                Updater.PAGE, "&7Open on Modrinth"));
            player.sendSystemMessage(upd);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // remove returns null if no join was recorded, in which case no playtime is added.
        Long start = sessionStart.remove(player.getUUID());
        if (start != null) Data.addPlaytime(player.getUUID(), System.currentTimeMillis() - start);
        Data.setLastSeen(player.getUUID(), System.currentTimeMillis());
        // Logout position is what onPlayerJoin teleports returning players to; the same point is
        // also stored as the last location.
        Data.setLogoutPos(player, Tp.pos(player));
        Data.setLastLoc(player, Tp.pos(player));
        // All per-player maps are cleared so no stale region, cooldown or AFK state applies when
        // the player returns.
        playerRegion.remove(player.getUUID());
        prevTickPos.remove(player.getUUID());
        regionMsgCooldown.remove(player.getUUID());
        afkPos.remove(player.getUUID());
        Data.setAfk(player, false);
        lastChat.remove(player.getUUID());
        Tp.forget(player.getUUID());
        Teleport.forget(player.getUUID());
    }

    @SubscribeEvent
    public void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Changing dimension ends AFK, with a private message only and no broadcast.
        if (Data.isAfk(player)) {
            Data.setAfk(player, false);
            afkPos.remove(player.getUUID());
            player.sendSystemMessage(Text.colorize("&aYou are no longer AFK."));
        }
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Data.setDeathLoc(player, Tp.pos(player));
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Leaving the End through the exit portal also fires a respawn, so that case and a
        // disabled back feature show no death prompt.
        if (event.isEndConquered() || !Data.isBackEnabled()) return;
        double[] loc = Data.getDeathLoc(player);
        if (loc == null) return;

        MutableComponent c = Component.empty();
        // Coordinates are cast to int for display; the fourth element is the dimension number
        // passed to Tp.dimName.
        c.append(Text.colorize("&7You died at &e" + (int)loc[0] + ", " + (int)loc[1]
            + ", " + (int)loc[2] + " &8(&7" + Tp.dimName((int)loc[3]) + "&8) "));
        c.append(Text.run("[Back]", ChatFormatting.GREEN, "/back", "&7Return to your death location"));
        player.sendSystemMessage(c);
    }

    @SubscribeEvent
    public void onPlayerDamage(LivingDamageEvent.Pre event) {
        // Checks run in order god mode, region damage flag, PvP or mob damage, then fall damage;
        // the first match zeroes the damage and stops.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (Data.isGod(player.getUUID())) {
            event.setNewDamage(0f);
            return;
        }
        BlockPos bp = player.blockPosition();
        int dim = Tp.dimOf(player);

        if (denied(player, bp, dim, "damage")) {
            event.setNewDamage(0f);
            return;
        }
        // The source entity is null for environmental damage such as falling or lava, which skips
        // both the PvP and mob-damage checks.
        Entity source = event.getSource().getEntity();
        if (source instanceof ServerPlayer attacker) {
            // PvP is judged at the victim's position without a player exemption, and only the
            // attacker is told why the hit did nothing.
            if (deniedAll(bp, dim, "pvp")) {
                event.setNewDamage(0f);
                notify(attacker, "&c&lHey! &7Sorry, PvP is disabled here.");
                return;
            }
        } else if (source != null) {
            if (deniedAll(bp, dim, "mob-damage")) {
                event.setNewDamage(0f);
                return;
            }
        }
        // Fall damage uses the damage type tag rather than the source entity, so it is checked
        // regardless of the two branches above.
        if (event.getSource().is(DamageTypeTags.IS_FALL)
                && denied(player, bp, dim, "fall-damage")) {
            event.setNewDamage(0f);
        }
    }

    @SubscribeEvent
    public void onBlockBreak(BreakBlockEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // Staff bypass both the jail and region checks for breaking.
        if (Perms.staff(player)) return;
        if (Data.getJailed(player.getUUID()) != null) {
            event.setCanceled(true);
            notify(player, "&cYou can't do that while jailed.");
            return;
        }
        if (denied(player, event.getPos(), Tp.dimOf(player), "break")) {
            event.setCanceled(true);
            notify(player, "&c&lHey! &7Sorry, you can't break blocks here.");
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Placement mirrors onBlockBreak: staff bypass, jailed players are blocked, then the place
        // flag is checked.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (Perms.staff(player)) return;
        if (Data.getJailed(player.getUUID()) != null) {
            event.setCanceled(true);
            notify(player, "&cYou can't do that while jailed.");
            return;
        }
        if (denied(player, event.getPos(), Tp.dimOf(player), "place")) {
            event.setCanceled(true);
            notify(player, "&c&lHey! &7Sorry, you can't place blocks here.");
        }
    }

    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var pos = event.getPos();
        // Staff holding a wooden axe set selection corner one instead of hitting the block; staff
        // without one return here and skip the region check.
        if (Perms.staff(player)) {
            if (!player.getMainHandItem().is(Items.WOODEN_AXE)) return;
            Region.pos1.put(player.getUUID(),
                new int[]{pos.getX(), pos.getY(), pos.getZ(), Tp.dimOf(player)});
            player.sendSystemMessage(Text.colorize("&ePos1 set to &b("
                + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + ")&e."));
            // Cancelled so the selection click doesn't start breaking the block.
            event.setCanceled(true);
            return;
        }
        // Non-staff left-clicks are checked against break so protected blocks can't be mined,
        // though there is no jail check on this path.
        if (denied(player, pos, Tp.dimOf(player), "break")) {
            event.setCanceled(true);
            notify(player, "&c&lHey! &7Sorry, you can't break blocks here.");
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var pos = event.getPos();
        // Right-clicking with a wooden axe as staff sets corner two, mirroring onLeftClickBlock.
        if (Perms.staff(player)) {
            if (!player.getMainHandItem().is(Items.WOODEN_AXE)) return;
            Region.pos2.put(player.getUUID(),
                new int[]{pos.getX(), pos.getY(), pos.getZ(), Tp.dimOf(player)});
            player.sendSystemMessage(Text.colorize("&ePos2 set to &b("
                + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + ")&e."));
            event.setCanceled(true);
            return;
        }
        int dim = Tp.dimOf(player);
        if (Data.getJailed(player.getUUID()) != null) {
            event.setCanceled(true);
            notify(player, "&cYou can't do that while jailed.");
            return;
        }
        // Blocks with a container block entity are checked against container first so that denial
        // gets its own message; if allowed, they still face the general interact check below.
        if (player.level().getBlockEntity(pos) instanceof Container) {
            if (denied(player, pos, dim, "container")) {
                event.setCanceled(true);
                notify(player, "&c&lHey! &7Sorry, you can't open containers here.");
                return;
            }
        }
        if (denied(player, pos, dim, "interact")) {
            event.setCanceled(true);
            notify(player, "&c&lHey! &7Sorry, you can't use that here.");
        }
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (Perms.staff(player)) return;
        Entity target = event.getTarget();
        // The target entity's own position and level decide the check, not the player's.
        if (denied(player, target.blockPosition(),
                Tp.dimOf(target.level()), "interact")) {
            event.setCanceled(true);
            notify(player, "&c&lHey! &7Sorry, you can't use that here.");
        }
    }

    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (Perms.staff(player)) return;
        Entity target = event.getTarget();
        // Only armor stands and hanging entities such as frames and paintings are protected;
        // attacking any other entity passes through.
        if (!(target instanceof ArmorStand) && !(target instanceof HangingEntity)) return;
        if (denied(player, target.blockPosition(),
                Tp.dimOf(target.level()), "break")) {
            event.setCanceled(true);
            notify(player, "&c&lHey! &7Sorry, you can't break that here.");
        }
    }

    @SubscribeEvent
    public void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (Perms.staff(player)) return;
        // Trampling counts as breaking and is cancelled silently.
        if (denied(player, event.getPos(), Tp.dimOf(player), "break")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onItemPickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (Perms.staff(player)) return;
        if (denied(player, player.blockPosition(),
                Tp.dimOf(player), "pickup-item")) {
            // Pickup is judged at the player's position and refused without a message, since it
            // could fire every tick while standing on an item.
            event.setCanPickup(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public void onItemDrop(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (Perms.staff(player)) return;
        if (denied(player, player.blockPosition(),
                Tp.dimOf(player), "drop-item")) {
            event.setCanceled(true);
            // The cancelled item stack is added back to the inventory so the player doesn't lose
            // it.
            player.getInventory().add(event.getEntity().getItem());
            notify(player, "&c&lHey! &7Sorry, you can't drop items here.");
        }
    }

    @SubscribeEvent
    public void onExplosion(ExplosionEvent.Detonate event) {
        int dim = Tp.dimOf(event.getLevel());
        // Only protected blocks are dropped from the blast list; other blocks in the same
        // explosion are still destroyed.
        event.getAffectedBlocks().removeIf(pos -> deniedAll(pos, dim, "explosions"));
    }

    @SubscribeEvent
    public void onMobSpawn(FinalizeSpawnEvent event) {
        // With no regions defined there is nothing to deny, so the per-spawn lookup is skipped.
        if (Data.getRegions().isEmpty()) return;
        EntitySpawnReason type = event.getSpawnType();
        // Spawns from spawn eggs, commands, summoning mobs and buckets are not
        // affected by mob-spawning protection rules.
        if (type == EntitySpawnReason.SPAWN_ITEM_USE
                || type == EntitySpawnReason.COMMAND
                || type == EntitySpawnReason.MOB_SUMMONED
                || type == EntitySpawnReason.BUCKET) return;
        ServerLevel level = event.getLevel().getLevel();
        // containing floors the spawn coordinates to the block the mob stands in.
        BlockPos pos = BlockPos.containing(event.getX(), event.getY(), event.getZ());
        if (deniedAll(pos, Tp.dimOf(level), "mob-spawning")) {
            event.setSpawnCancelled(true);
        }
    }

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();

        if (Data.isMuted(sender.getUUID())) {
            long end = Data.getMuteEnd(sender.getUUID());
            // A positive mute end shows the time left; zero or below is shown as a mute with no
            // end time.
            sender.sendSystemMessage(Text.colorize(end > 0
                ? "&cYou are muted for another &e"
                    + Text.duration(end - System.currentTimeMillis()) + "&c."
                : "&cYou are muted."));
            event.setCanceled(true);
            return;
        }

        boolean staff = Perms.staff(sender);
        int sm = Data.getSlowmode();
        // Slow mode value is in seconds; staff are exempt and their messages don't touch lastChat.
        if (sm > 0 && !staff) {
            long now = System.currentTimeMillis();
            Long last = lastChat.get(sender.getUUID());
            if (last != null && now - last < sm * 1000L) {
                // Remaining time is rounded up to whole seconds; for a five-second slow mode and a
                // message 2300 ms after the last, rem is 2700, which becomes 3000 ms, shown as
                // three seconds.
                long rem = sm * 1000L - (now - last);
                sender.sendSystemMessage(Text.colorize("&cSlow mode is on. Wait &e"
                    + Text.duration(((rem + 999) / 1000) * 1000) + "&c."));
                event.setCanceled(true);
                return;
            }
            // Only accepted messages reset the timer, so refused attempts don't extend the wait.
            lastChat.put(sender.getUUID(), now);
        }

        // Messages that are mostly capital letters are lower-cased.
        String raw = event.getRawText();
        // Messages of more than 8 characters with more than 6 letters are tested; for 10 letters
        // with 6 capitals the ratio is 60, not above 60, so it is kept, while 7 letters with 5
        // capitals gives 500 / 7 = 71 and is lower-cased.
        if (raw.length() > 8 && !staff) {
            int caps = 0, letters = 0;
            for (char c : raw.toCharArray()) {
                if (Character.isLetter(c)) {
                    letters++;
                    if (Character.isUpperCase(c)) caps++;
                }
            }
            if (letters > 6 && caps * 100 / letters > 60) {
                // Replaces the outgoing message with plain lower-cased text; staff are never
                // lower-cased.
                event.setMessage(Component.literal(raw.toLowerCase(Locale.ROOT)));
            }
        }

        // Staff chat receives the raw text rather than any lower-cased version, and the public
        // message is cancelled.
        if (Data.isStaffChatToggled(sender.getUUID())) {
            event.setCanceled(true);
            Staff.staffChat(Tp.server(sender), sender, raw);
        }
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Region handling runs before prevTickPos is updated, so during tickRegions the map still
        // holds the previous tick's position.
        if (!Data.getRegions().isEmpty()) tickRegions(player);

        prevTickPos.put(player.getUUID(), Tp.pos(player));

        var jd = Data.getJailed(player.getUUID());
        if (jd != null) {
            // An until of zero or less never expires; otherwise the player is released once the
            // current time passes it.
            if (jd.until > 0 && System.currentTimeMillis() > jd.until) {
                Jail.release(player);
            } else {
                // Every 10 ticks a jailed player in another dimension or more than 8 blocks away
                // (squared distance over 64) is sent back to the jail point.
                if (player.tickCount % 10 == 0) {
                    var jp = Data.getJailPos(jd.jail);
                    if (jp != null) {
                        double dx = player.getX() - jp[0];
                        double dy = player.getY() - jp[1];
                        double dz = player.getZ() - jp[2];
                        if (Tp.dimOf(player) != (int) jp[3]
                                || dx * dx + dy * dy + dz * dz > 64.0) {
                            Tp.go(player, jp);
                            notify(player, "&cYou are jailed and can't leave.");
                        }
                    }
                }
                // Jailed players skip the freeze and AFK handling below.
                return;
            }
        }

        if (Data.isFrozen(player.getUUID())) {
            double[] pos = Data.getFreezePos(player.getUUID());
            if (pos != null) {
                double dx = Math.abs(player.getX() - pos[0]);
                double dy = Math.abs(player.getY() - pos[1]);
                double dz = Math.abs(player.getZ() - pos[2]);
                // Any drift over 0.05 blocks on one axis snaps a frozen player back to the freeze
                // position, every tick.
                if (dx > 0.05 || dy > 0.05 || dz > 0.05) {
                    Tp.go(player, pos);
                }
            }
            return;
        }

        if (!Data.isAfk(player)) return;
        double[] last = afkPos.get(player.getUUID());
        if (last == null) return;
        // Only horizontal movement over 0.1 blocks ends AFK, so falling or being pushed vertically
        // doesn't.
        if (Math.abs(player.getX() - last[0]) > 0.1 || Math.abs(player.getZ() - last[2]) > 0.1) {
            Data.setAfk(player, false);
            afkPos.remove(player.getUUID());
            player.sendSystemMessage(Text.colorize("&aYou are no longer AFK."));
            Tp.server(player).getPlayerList().broadcastSystemMessage(
                Text.colorize("&b" + player.getName().getString() + " &ais no longer AFK."), false);
        }
    }

    private void tickRegions(ServerPlayer player) {
        BlockPos bp = player.blockPosition();
        int dim = Tp.dimOf(player);

        // When the hunger flag is denied here, food and saturation are refilled to 20 whenever
        // food drops below full.
        if (denied(player, bp, dim, "hunger")) {
            if (player.getFoodData().getFoodLevel() < 20) {
                player.getFoodData().setFoodLevel(20);
                player.getFoodData().setSaturation(20.0f);
            }
        }

        if (denied(player, bp, dim, "heal")) {
            // When the heal flag is denied here, a hurt player gains one health point once every
            // 20 ticks.
            if (player.getHealth() < player.getMaxHealth() && player.tickCount % 20 == 0) {
                player.heal(1.0f);
            }
        }

        Map.Entry<String, Data.RData> here = Data.regionAt(bp.getX(), bp.getY(), bp.getZ(), dim);
        String cur = here == null ? null : here.getKey();
        String prev = playerRegion.get(player.getUUID());
        // Nothing more happens while the player stays in the same region or stays outside all
        // regions; Objects.equals treats two nulls as equal.
        if (Objects.equals(cur, prev)) return;

        boolean staff = Perms.staff(player);
        double[] pp = prevTickPos.get(player.getUUID());

        // Entering a region that denies entry pushes the player back to last tick's position;
        // playerRegion is left unchanged so the check repeats on the next tick.
        if (cur != null && !staff && denied(player, bp, dim, "entry")) {
            if (pp != null) Tp.go(player, pp);
            notify(player, "&c&lHey! &7Sorry, you can't enter this area.");
            return;
        }
        if (prev != null && !staff) {
            Data.RData pr = Data.getRegion(prev);
            // Exit uses the previous region's own flag and member list, since the player's
            // position is no longer inside it for a position lookup.
            if (pr != null && pr.denies("exit") && !pr.isMember(player.getUUID())) {
                if (pp != null) Tp.go(player, pp);
                notify(player, "&c&lHey! &7Sorry, you can't leave this area.");
                return;
            }
        }

        String pn = player.getName().getString();
        // A region's farewell text is shown on leaving, or a short default tag when its notify
        // flag is denied; nothing is shown otherwise.
        if (prev != null) {
            Data.RData pr = Data.getRegion(prev);
            if (pr != null) {
                if (pr.farewell != null && !pr.farewell.isEmpty()) {
                    player.sendSystemMessage(Text.colorize(pr.farewell.replace("{player}", pn)));
                } else if (pr.denies("notify")) {
                    player.sendSystemMessage(Text.colorize("&8[&c- &e" + prev + "&8]"));
                }
            }
        }
        // On entering, the greeting works the same way, then the new region is recorded; moving
        // into no region clears the record.
        if (cur != null) {
            Data.RData cr = here.getValue();
            if (cr.greeting != null && !cr.greeting.isEmpty()) {
                player.sendSystemMessage(Text.colorize(cr.greeting.replace("{player}", pn)));
            } else if (cr.denies("notify")) {
                player.sendSystemMessage(Text.colorize("&8[&a+ &e" + cur + "&8]"));
            }
            playerRegion.put(player.getUUID(), cur);
        } else {
            playerRegion.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        tickCount++;
        // Tp.tick runs every server tick; auto-AFK runs every 100 ticks.
        Tp.tick();
        if (tickCount % 100 == 0) autoAfk(event);
        // Saving and ban cleanup share the SAVE_TICKS schedule.
        if (tickCount % SAVE_TICKS == 0) {
            Data.save();
            Data.cleanBans();
        }
    }

    private void autoAfk(ServerTickEvent.Post event) {
        // A setting of zero or less turns automatic AFK off.
        int mins = Data.getAfkAutoMinutes();
        if (mins <= 0) return;
        // Util.getMillis is used because the player's last action time is kept on that clock, not
        // the wall clock.
        long now = Util.getMillis();
        for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
            // A player idle at least the configured minutes, such as 5 times 60000 = 300000 ms,
            // becomes AFK, and their position is saved so onPlayerTick can notice movement.
            if (!Data.isAfk(p) && now - p.getLastActionTime() >= mins * 60_000L) {
                Data.setAfk(p, true);
                afkPos.put(p.getUUID(), Tp.pos(p));
                p.sendSystemMessage(Text.colorize("&7You are now AFK."));
                event.getServer().getPlayerList().broadcastSystemMessage(
                    Text.colorize("&b" + p.getName().getString() + " &7is now AFK."), false);
            }
        }
    }
}
