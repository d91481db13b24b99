// The stand-in game server that loads the mod here: it constructs the mod class the way the
// loader does, posts the loader's events, and turns console lines into players' actions. Each line
// a player receives is printed as "[NAME] text".
// The console lines are listed in README.md; among them `food NAME LEVEL` and `latency NAME MS` set
// a player's food level and latency, `menu NAME` prints the open chest menu's non-empty slots,
// `put NAME SLOT` swaps the held stack with that slot of it, and `close NAME` closes it.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import cc.elmeria.ElmeRia;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.TriState;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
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

public class Server extends MinecraftServer {
	public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
	private static boolean modLoaded;
	private final Map<String, Entity> targets = new HashMap<>();
	private ServerPlayer joining;
	private String raw; // the line as typed, so a tab partial keeps its trailing space

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.line(line);
		server.stop();
	}

	// What the loader does: construct the mod (once a process), then register commands and start
	public void start() {
		if (!modLoaded) new ElmeRia();
		modLoaded = true;
		post(new RegisterCommandsEvent(dispatcher));
		post(new ServerStartedEvent(this));
	}

	public void stop() {
		for (ServerPlayer p : getPlayerList().getPlayers()) leave(p);
		post(new ServerStoppingEvent(this));
	}

	private static <E extends Event> E post(E event) { return NeoForge.EVENT_BUS.post(event); }

	private static boolean cancelled(Event e) { return e instanceof ICancellableEvent c && c.isCanceled(); }

	// Runs one console line and returns the lines it printed
	public List<String> line(String line) {
		int from = output.size();
		raw = line;
		String[] a = line.trim().split(" +");
		try {
			if (!a[0].isEmpty() && !a[0].startsWith("#")) run(line.trim(), a);
		} catch (RuntimeException e) {
			say("error: " + e);
			e.printStackTrace();
		}
		runTasks();
		return new ArrayList<>(output.subList(from, output.size()));
	}

	private void run(String line, String[] a) {
		switch (a[0]) {
			case "join" -> join(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0);
			case "leave" -> leave(player(a[1]));
			case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) tick(); }
			case "sleep" -> sleep(Double.parseDouble(a[1]));
			case "setblock" -> level(a, 5).setBlock(pos(a, 1), block(a[4]).defaultBlockState());
			case "explode" -> explode(level(a, 5), pos(a, 1), Integer.parseInt(a[4]));
			case "spawnmob" -> {
				ServerLevel level = level(a, 4);
				// Only the event is posted, and no mob is made or added; the game's spawn event
				// carries the mob being spawned.
				FinalizeSpawnEvent e = post(new FinalizeSpawnEvent(level, num(a[1]), num(a[2]), num(a[3]), EntitySpawnReason.NATURAL));
				say(e.isSpawnCancelled() ? "mob spawn cancelled" : "mob spawned");
			}
			case "border" -> overworld().getWorldBorder().setSize(num(a[1]));
			case "console" -> command(null, line.substring(line.indexOf('/') + 1));
			case "move", "where", "inv", "hold", "break", "place", "hit", "use", "trample", "attack", "hurt", "respawn",
					"entity", "strike", "interact", "drop", "pickup", "idle", "food", "latency", "menu", "put", "close" -> {
				ServerPlayer p = player(a[1]);
				p.resetLastActionTime();
				verb(p, a);
			}
			default -> act(player(a[0]), line.substring(a[0].length()).trim(), a);
		}
	}

	// "VERB NAME ARGS": what a player does in the world
	private void verb(ServerPlayer p, String[] a) {
		switch (a[0]) {
			case "move" -> {
				ServerLevel from = p.level();
				p.moveTo(a.length > 5 ? dim(a[5]) : from, num(a[2]), num(a[3]), num(a[4]));
				if (p.level() != from) post(new PlayerEvent.PlayerChangedDimensionEvent(p));
			}
			case "where" -> where(p);
			case "inv" -> inv(p);
			case "hold" -> {
				ItemStack s = new ItemStack(Item.byName(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
				if (a.length > 4) s.setDamageValue(Integer.parseInt(a[4]));
				p.getInventory().setItem(p.getInventory().getSelectedSlot(), s);
			}
			case "break" -> {
				BlockPos pos = pos(a, 2);
				boolean no = cancelled(post(new BreakBlockEvent(p, pos)));
				if (!no) p.level().setBlock(pos, Blocks.AIR.defaultBlockState());
				say("[" + name(p) + "] " + (no ? "break cancelled" : "broke the block"));
			}
			case "place" -> {
				BlockPos pos = pos(a, 2);
				boolean no = cancelled(post(new BlockEvent.EntityPlaceEvent(p, pos)));
				if (!no) p.level().setBlock(pos, block(a[5]).defaultBlockState());
				say("[" + name(p) + "] " + (no ? "place cancelled" : "placed " + a[5]));
			}
			case "hit" -> say("[" + name(p) + "] " + (cancelled(post(new PlayerInteractEvent.LeftClickBlock(p, pos(a, 2)))) ? "hit cancelled" : "hit the block"));
			case "use" -> {
				BlockPos pos = pos(a, 2);
				// Any Container block entity opens a three-row chest menu with id 0, which the
				// game keeps for the player's own inventory menu.
				if (cancelled(post(new PlayerInteractEvent.RightClickBlock(p, pos)))) say("[" + name(p) + "] use cancelled");
				else if (p.level().getBlockEntity(pos) instanceof Container c) p.containerMenu = ChestMenu.threeRows(0, p.getInventory(), c);
				else say("[" + name(p) + "] used the block");
				if (p.containerMenu instanceof ChestMenu) say("[" + name(p) + "] opened the chest");
			}
			case "trample" -> {
				BlockPos pos = pos(a, 2);
				// Posted for any block at pos, and the message follows the event alone; the game
				// posts this event only when an entity lands on farmland.
				boolean no = cancelled(post(new BlockEvent.FarmlandTrampleEvent(p, pos)));
				if (!no && p.level().getBlockState(pos).is(Blocks.FARMLAND)) p.level().setBlock(pos, Blocks.DIRT.defaultBlockState());
				say("[" + name(p) + "] " + (no ? "trample cancelled" : "trampled the farmland"));
			}
			case "attack" -> damage(player(a[2]), new DamageSource(p), (float) num(a[3]));
			case "hurt" -> {
				String kind = a.length > 3 ? a[3] : "";
				DamageSource src = kind.equals("fall") ? new DamageSource(null, DamageTypeTags.IS_FALL)
						: kind.equals("mob") ? new DamageSource(new Entity(p.level(), java.util.UUID.randomUUID())) : new DamageSource(null);
				damage(p, src, (float) num(a[2]));
			}
			case "respawn" -> {
				// The same player object is healed, fed and put at world spawn; the game builds a
				// new player, copies data across and may use a bed or anchor, so anything held on
				// the old object carries over here.
				p.setHealth(p.getMaxHealth());
				p.getFoodData().setFoodLevel(20);
				BlockPos spawn = overworld().getRespawnData().pos();
				p.moveTo(overworld(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
				post(new PlayerEvent.PlayerRespawnEvent(p, false));
			}
			case "entity" -> {
				Entity e = switch (a[2]) {
					case "armorstand" -> new ArmorStand(p.level());
					case "painting" -> new HangingEntity(p.level());
					default -> new Entity(p.level(), java.util.UUID.randomUUID());
				};
				e.setPos(num(a[3]), num(a[4]), num(a[5]));
				targets.put(name(p), e);
			}
			case "strike" -> say("[" + name(p) + "] " + (cancelled(post(new AttackEntityEvent(p, targets.get(name(p))))) ? "attack cancelled" : "attacked the entity"));
			case "interact" -> say("[" + name(p) + "] " + (cancelled(post(new PlayerInteractEvent.EntityInteract(p, targets.get(name(p))))) ? "interact cancelled" : "interacted with the entity"));
			case "drop" -> {
				// As in the game: one item leaves the hand, then the event decides whether it enters the world
				ItemStack s = p.getInventory().removeItem(p.getInventory().getSelectedSlot(), 1);
				boolean none = s.isEmpty(), no = !none && cancelled(post(new ItemTossEvent(new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), s), p)));
				say("[" + name(p) + "] " + (none ? "has nothing to drop" : no ? "drop cancelled" : "dropped " + s));
			}
			case "pickup" -> {
				boolean no = post(new ItemEntityPickupEvent.Pre(p)).getCanPickup() == TriState.FALSE;
				if (!no) p.getInventory().add(new ItemStack(Item.byName(a[2])));
				say("[" + name(p) + "] " + (no ? "pickup cancelled" : "picked up " + a[2]));
			}
			case "idle" -> p.lastActionTime -= (long) (num(a[2]) * 1000);
			case "food" -> p.getFoodData().setFoodLevel(Integer.parseInt(a[2]));
			case "latency" -> p.connection.latency = Integer.parseInt(a[2]);
			case "menu" -> {
				ChestMenu m = chest(p);
				StringBuilder sb = new StringBuilder("[" + name(p) + "] menu:");
				for (int i = 0; i < m.slots; i++) if (!m.container.getItem(i).isEmpty()) sb.append(" ").append(i).append("=").append(m.container.getItem(i));
				say(sb.toString());
			}
			case "put" -> {
				// As a click with the held stack: it swaps with the slot's, through the menu's container
				ChestMenu m = chest(p);
				int slot = Integer.parseInt(a[2]), sel = p.getInventory().getSelectedSlot();
				if (slot < 0 || slot >= m.slots) throw new IllegalArgumentException("no slot " + slot + " in the open menu");
				// The game ignores a click in a menu that is no longer valid
				if (!m.stillValid(p)) throw new IllegalArgumentException("the open menu is no longer valid");
				// Always a swap with the selected hotbar slot; in the game the held stack is on
				// the cursor, and a click with the same item as the slot merges the stacks
				// instead.
				ItemStack in = m.container.getItem(slot);
				m.container.setItem(slot, p.getInventory().getItem(sel));
				p.getInventory().setItem(sel, in);
			}
			// The game drops the menu; a chest menu's container hands nothing back
			case "close" -> p.containerMenu = p.inventoryMenu;
		}
	}

	private void act(ServerPlayer p, String rest, String[] a) {
		p.resetLastActionTime();
		if (rest.startsWith("/")) {
			command(p, rest.substring(1));
			return;
		}
		if (a.length > 1 && a[1].equals("tab")) {
			String partial = raw.substring(raw.indexOf('/') + 1);
			List<Suggestion> list = dispatcher.getCompletionSuggestions(dispatcher.parse(partial, new CommandSourceStack(this, p))).join().getList();
			say("[" + name(p) + "] suggestions: " + list.stream().map(Suggestion::getText).collect(Collectors.joining(", ")));
		} else {
			chat(p, rest);
		}
	}

	public void join(String name, int level) {
		if (getPlayerList().getPlayerByName(name) != null) {
			say(name + " is already online");
			return;
		}
		ServerPlayer p = new ServerPlayer(this, overworld(), name, level);
		BlockPos spawn = overworld().getRespawnData().pos();
		p.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
		getPlayerList().getPlayers().add(p);
		say(name + " joined");
		joining = p;
		post(new PlayerEvent.PlayerLoggedInEvent(p));
		joining = null;
	}

	private void leave(ServerPlayer p) {
		p.connection.disconnect(Component.literal("left the game"));
	}

	// A closed connection: a player who was not yet in the game leaves no logout behind
	@Override
	public void removePlayer(ServerPlayer p) {
		if (p != joining) post(new PlayerEvent.PlayerLoggedOutEvent(p));
		super.removePlayer(p);
	}

	private void command(ServerPlayer p, String cmd) {
		CommandSourceStack src = new CommandSourceStack(this, p);
		try {
			dispatcher.execute(cmd, src);
		} catch (CommandSyntaxException e) {
			tell(p, e.getMessage());
		} catch (RuntimeException e) {
			tell(p, "An unexpected error occurred trying to execute that command: " + e);
			e.printStackTrace();
		}
	}

	private void tell(ServerPlayer p, String text) {
		if (p != null) p.sendSystemMessage(Component.literal(text));
		else say("[Server] " + text);
	}

	private void chat(ServerPlayer p, String text) {
		ServerChatEvent e = post(new ServerChatEvent(p, text, Component.literal(text)));
		if (e.isCanceled()) return;
		for (ServerPlayer to : getPlayerList().getPlayers()) {
			to.sendSystemMessage(Component.literal("<" + name(p) + "> ").append(e.getMessage()));
		}
	}

	public void tick() {
		long start = System.nanoTime();
		tickCount++;
		// Only the Post tick event is posted, and before the players tick; the game posts Pre
		// before and Post after the levels and players tick.
		post(new ServerTickEvent.Post(this));
		for (ServerLevel level : getAllLevels()) {
			long t = System.nanoTime();
			for (ServerPlayer p : getPlayerList().getPlayers()) {
				if (p.level() != level) continue;
				p.tickCount++;
				// As the game's player tick: a menu that is no longer valid is closed
				if (!p.containerMenu.stillValid(p)) {
					p.containerMenu = p.inventoryMenu;
					say("[" + name(p) + "] menu closed");
				}
				post(new PlayerTickEvent.Post(p));
			}
			level.tickTimes[tickCount % 100] = System.nanoTime() - t;
		}
		runTasks();
		tickTimes[tickCount % 100] = System.nanoTime() - start;
	}

	private void sleep(double seconds) {
		try {
			Thread.sleep((long) (seconds * 1000));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void damage(ServerPlayer p, DamageSource src, float amount) {
		// Health falls straight by the event's final damage, while the game first applies
		// invulnerability time, armour and absorption, none of which happen here; a result of 0 or
		// less changes nothing.
		float d = post(new LivingDamageEvent.Pre(p, src, amount)).getNewDamage();
		if (d > 0) p.setHealth(p.getHealth() - d);
		say("[" + name(p) + "] took " + d + " damage, health " + p.getHealth());
		if (d > 0 && p.getHealth() <= 0) {
			say("[" + name(p) + "] died");
			// Cancelling this event does not undo the death here, though the game keeps a living
			// entity alive when its death event is cancelled.
			post(new LivingDeathEvent(p));
		}
	}

	private void explode(ServerLevel level, BlockPos c, int r) {
		List<BlockPos> hit = new ArrayList<>();
		// Every non-air block with x*x+y*y+z*z <= r*r is hit, so r = 2 tests 33 positions; the
		// game casts rays, weighs blast resistance and also lists the entities hit.
		for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
			BlockPos pos = new BlockPos(c.getX() + x, c.getY() + y, c.getZ() + z);
			if (x * x + y * y + z * z <= r * r && !level.getBlockState(pos).isAir()) hit.add(pos);
		}
		List<BlockPos> left = post(new ExplosionEvent.Detonate(level, hit)).getAffectedBlocks();
		for (BlockPos pos : left) level.setBlock(pos, Blocks.AIR.defaultBlockState());
		say("explosion destroyed " + left.size() + " of " + hit.size() + " blocks");
	}

	private void where(ServerPlayer p) {
		say("[" + name(p) + "] at " + round(p.getX()) + " " + round(p.getY()) + " " + round(p.getZ())
				+ " in " + p.level().dimension().identifier().getPath() + ", health " + p.getHealth() + "/" + p.getMaxHealth()
				+ ", food " + p.getFoodData().getFoodLevel() + ", " + p.gameMode().getName()
				+ ", flying " + p.getAbilities().flying + (p.mayFly() ? " (may fly)" : "")
				+ ", speed " + p.getAbilities().getFlyingSpeed() + "/" + p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED).getBaseValue()
				+ ", effects " + p.getActiveEffects().keySet().stream().map(h -> h.value().name()).toList());
	}

	private void inv(ServerPlayer p) {
		Inventory inv = p.getInventory();
		StringBuilder sb = new StringBuilder("[" + name(p) + "] inventory:");
		for (int i = 0; i < inv.getContainerSize(); i++) {
			if (!inv.getItem(i).isEmpty()) sb.append(i == Inventory.HEAD_SLOT ? " head=" : " " + i + "=").append(inv.getItem(i));
		}
		sb.append("; ender chest:");
		for (int i = 0; i < 27; i++) {
			if (!p.getEnderChestInventory().getItem(i).isEmpty()) sb.append(" ").append(i).append("=").append(p.getEnderChestInventory().getItem(i));
		}
		say(sb.toString());
	}

	private static ChestMenu chest(ServerPlayer p) {
		if (p.containerMenu instanceof ChestMenu m) return m;
		throw new IllegalArgumentException(name(p) + " has no chest menu open");
	}

	private ServerPlayer player(String name) {
		ServerPlayer p = getPlayerList().getPlayerByName(name);
		if (p == null) throw new IllegalArgumentException("no player " + name + " online");
		return p;
	}

	private ServerLevel level(String[] a, int i) { return a.length > i ? dim(a[i]) : overworld(); }

	private ServerLevel dim(String name) {
		ResourceKey<Level> key = switch (name.toLowerCase(Locale.ROOT)) {
			case "nether" -> Level.NETHER;
			case "end" -> Level.END;
			default -> Level.OVERWORLD;
		};
		return getLevel(key);
	}

	private static Block block(String name) {
		Block b = Blocks.byName(name);
		if (b == null) throw new IllegalArgumentException("no block " + name);
		return b;
	}

	private static BlockPos pos(String[] a, int i) {
		return BlockPos.containing(num(a[i]), num(a[i + 1]), num(a[i + 2]));
	}

	private static double num(String s) { return Double.parseDouble(s); }
	private static String round(double d) { return String.valueOf(Math.round(d * 100) / 100.0); }
	private static String name(ServerPlayer p) { return p.getName().getString(); }
}
