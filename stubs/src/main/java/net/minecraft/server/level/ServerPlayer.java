// Stand-in for a player on the server, with what the mod reads and changes; messages, menus
// and packets it receives become output lines of the server.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.util.Util;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
	public final MinecraftServer server;
	public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
	public final InventoryMenu inventoryMenu = new InventoryMenu();
	public AbstractContainerMenu containerMenu = inventoryMenu;
	public int permissionLevel;
	public boolean disconnected;
	public long lastActionTime = Util.getMillis();
	private final String name;
	private final Inventory inventory = new Inventory(this);
	private final SimpleContainer enderChest = new SimpleContainer(27);
	private final FoodData food = new FoodData();
	private final Abilities abilities = new Abilities();
	private GameType gameMode = GameType.SURVIVAL;
	private int menuId;

	public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
		// Offline-mode ids: the same name always gets the same id
		super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		this.server = server;
		this.name = name;
		this.permissionLevel = permissionLevel;
	}

	@Override
	public ServerLevel level() { return (ServerLevel) super.level(); }

	public Component getName() { return Component.literal(name); }
	public PermissionSet permissions() { return new PermissionSet(permissionLevel); }
	public boolean hasDisconnected() { return disconnected; }
	public long getLastActionTime() { return lastActionTime; }
	public void resetLastActionTime() { lastActionTime = Util.getMillis(); }
	public Inventory getInventory() { return inventory; }
	public SimpleContainer getEnderChestInventory() { return enderChest; }
	public FoodData getFoodData() { return food; }
	public Abilities getAbilities() { return abilities; }
	public boolean mayFly() { return abilities.mayfly; }
	/**
	 * Here this only clears flying, whereas the game's player sends its abilities to the client.
	 */
	public void onUpdateAbilities() { if (!abilities.mayfly) abilities.flying = false; }
	public GameType gameMode() { return gameMode; }
	public ItemStack getMainHandItem() { return inventory.getItem(inventory.getSelectedSlot()); }

	public void sendSystemMessage(Component message) {
		server.say("[" + name + "] " + message.display());
	}

	public boolean setGameMode(GameType mode) {
		if (mode == gameMode) return false;
		gameMode = mode;
		abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
		if (!abilities.mayfly) abilities.flying = false;
		return true;
	}

	/**
	 * The relative flags and reset argument are ignored, so every coordinate and angle is taken as
	 * absolute, unlike the game.
	 */
	public void teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relative, float yRot, float xRot, boolean reset) {
		this.level = level;
		setPos(x, y, z);
		this.yRot = yRot;
		this.xRot = xRot;
	}

	public OptionalInt openMenu(MenuProvider provider) {
		menuId = menuId % 100 + 1;
		containerMenu = provider.createMenu(menuId, inventory, this);
		server.say("[" + name + "] opened menu: " + provider.getDisplayName().getString() + " (" + containerMenu.slots + " slots)");
		return OptionalInt.of(menuId);
	}

	/**
	 * The slot argument is ignored and the head slot is always used, unlike the game, which reads
	 * the slot asked for.
	 */
	public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getItem(Inventory.HEAD_SLOT); }
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.setItem(Inventory.HEAD_SLOT, stack); }
}
