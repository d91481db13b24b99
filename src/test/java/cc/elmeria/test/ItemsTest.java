/*
 * Checks the menu commands and /hat by reading what the console reports about opened menus, their
 * slots and inventories.
 */
package cc.elmeria.test;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ItemsTest extends ServerTest {
	@Test
	void menus() {
		// Each alias runs once, so the counts equal the number of names per menu: two for the
		// ender chest and three each for crafting and trash.
		String out = run("join Ivy", "Ivy /ec", "Ivy /enderchest", "Ivy /craft", "Ivy /wb", "Ivy /workbench", "Ivy /bin", "Ivy /trash", "Ivy /disposal");
		assertEquals(2, out.lines().filter("[Ivy] opened menu: Ender Chest (27 slots)"::equals).count(), out);
		assertEquals(3, out.lines().filter("[Ivy] opened menu: Crafting (10 slots)"::equals).count(), out);
		assertEquals(3, out.lines().filter("[Ivy] opened menu: Trash (items are destroyed on close) (27 slots)"::equals).count(), out);
		// Dirt put in the ender chest is still there on reopening, while stone put in the trash is
		// gone once that menu is closed and opened again.
		out = run("hold Ivy dirt 3", "Ivy /ec", "put Ivy 4", "close Ivy", "Ivy /ec", "menu Ivy", "hold Ivy stone 2", "Ivy /trash",
				"put Ivy 0", "menu Ivy", "close Ivy", "Ivy /trash", "menu Ivy", "inv Ivy");
		assertTrue(out.contains("[Ivy] menu: 4=dirt x3\n") && out.contains("[Ivy] menu: 0=stone x2\n"), out);
		assertTrue(out.endsWith("[Ivy] menu:\n[Ivy] inventory:; ender chest: 4=dirt x3"), out);
	}

	@Test
	void hat() {
		// The first /hat has nothing in hand; when stone is held, the helmet worn before returns
		// to slot 0 and the stack of five goes on the head.
		String out = run("join Ivy", "Ivy /hat", "hold Ivy diamond_helmet", "Ivy /hat", "hold Ivy stone 5", "Ivy /hat", "inv Ivy");
		assertTrue(out.contains("[Ivy] Hold an item to wear."), out);
		assertTrue(out.contains("[Ivy] Enjoy your new hat!"), out);
		assertTrue(out.contains("[Ivy] inventory: 0=diamond_helmet x1 head=stone x5;"), out);
	}
}
