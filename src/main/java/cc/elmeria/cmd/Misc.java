/*
 * Registers player commands with no permission requirement that open virtual menus or move the
 * held item to the head slot, with each alias registered as its own literal. The ender chest
 * command shows the player's own ender chest inventory in a three-row chest menu. The workbench
 * opens a crafting menu tied to no block. Trash opens a fresh 27-slot container on each use. Hat
 * swaps the held stack with whatever is worn.
 */
package cc.elmeria.cmd;

import static net.minecraft.commands.Commands.literal;

import cc.elmeria.Text;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;

/** Smaller player-facing utilities: enderchest, workbench, trash, hat. */
public final class Misc {
    private Misc() { }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        for (String name : new String[]{"enderchest", "ec"}) {
            d.register(literal(name).executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                // The captured player's own ender chest inventory backs the menu, so changes land
                // in that player's ender chest.
                p.openMenu(new SimpleMenuProvider(
                        (id, inv, pl) -> ChestMenu.threeRows(id, inv, p.getEnderChestInventory()),
                        Component.literal("Ender Chest")));
                return 1;
            }));
        }

        for (String name : new String[]{"workbench", "craft", "wb"}) {
            d.register(literal(name).executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                // The level access is fixed to the player's position when the menu is built.
                p.openMenu(new SimpleMenuProvider(
                        (id, inv, pl) -> new CraftingMenu(id, inv,
                                ContainerLevelAccess.create(pl.level(), pl.blockPosition())) {
                            // no crafting table block backs this menu, so it never closes on distance
                            @Override public boolean stillValid(Player player) { return true; }
                        },
                        Component.literal("Crafting")));
                return 1;
            }));
        }

        for (String name : new String[]{"trash", "bin", "disposal"}) {
            d.register(literal(name).executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                p.openMenu(new SimpleMenuProvider(
                        (id, inv, pl) -> ChestMenu.threeRows(id, inv, new SimpleContainer(27)),
                        Text.colorize("&cTrash &8(items are destroyed on close)")));
                return 1;
            }));
        }

        d.register(literal("hat").executes(ctx -> {
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            ItemStack hand = p.getMainHandItem();
            if (hand.isEmpty()) { p.sendSystemMessage(Text.colorize("&cHold an item to wear.")); return 0; }
            // The old head item is copied before the slot is overwritten, so it survives the swap.
            ItemStack old = p.getItemBySlot(EquipmentSlot.HEAD).copy();
            p.setItemSlot(EquipmentSlot.HEAD, hand.copy());
            // The whole held stack goes to the head and the old head item takes the selected
            // hotbar slot. For example, 64 dirt held with an empty head leaves 64 dirt worn and an
            // empty hand.
            p.getInventory().setItem(p.getInventory().getSelectedSlot(), old);
            p.sendSystemMessage(Text.colorize("&aEnjoy your new hat!"));
            return 1;
        }));
    }
}
