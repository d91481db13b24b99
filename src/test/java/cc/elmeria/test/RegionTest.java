/*
 * Checks regions made with the wand: creating, listing, editing, moving and deleting them, the
 * protection flags against a plain player, and which region wins where two overlap, by bounds,
 * priority and membership. claim runs the console lines for one region, so Sam must already have
 * joined at a level.
 */
package cc.elmeria.test;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class RegionTest extends ServerTest {
	// Sam sets pos1 and pos2 with the wand and creates region NAME
	String claim(String name, String... c) {
		// c holds the first corner's x y z and then the second's; hit sets Pos1 and use sets Pos2,
		// as the expected Pos messages show.
		return run("Sam /region wand", "hit Sam " + c[0] + " " + c[1] + " " + c[2], "use Sam " + c[3] + " " + c[4] + " " + c[5],
				"Sam /region create " + name);
	}

	@Test
	void management() throws Exception {
		run("join Sam 4", "join Bob");
		// The region is named Base but saved as base, so creating base again is refused. Claims
		// run the full build height here: 11 by 11 blocks from y -64 to 319 is 11 × 384 × 11 =
		// 46464, and info lists the corners low to high.
		String out = claim("Base", "10", "70", "10", "0", "63", "0") + run("inv Sam", "Sam /region create base", "Sam /region list", "Sam /region info base");
		assertTrue(out.contains("[Sam] inventory: 0=wooden_axe x1 \"Region Wand\""), out);
		assertTrue(out.contains("[Sam] Pos1 set to (10, 70, 10).") && out.contains("[Sam] Pos2 set to (0, 63, 0)."), out);
		assertTrue(out.contains("[Sam] Region 'base' created. (46464 blocks)") && out.contains("[Sam] Region 'base' already exists."), out);
		assertTrue(out.contains("base {/region info base} [Overworld] p:0"), out);
		assertTrue(out.contains("Pos1: (0, -64, 0)  Pos2: (10, 319, 10)") && out.contains("break: [DENY]") && out.contains("heal: [ALLOW]"), out);
		// tp puts Sam at the centre of the 0 to 10 box, 5.5 64 5.5, where the greeting shows;
		// moving to 40 64 40 and ticking leaves the region and prints the farewell.
		out = run("Sam /region priority base 5", "Sam /region addmember base Bob", "Sam /region info base", "Sam /region removemember base Bob",
				"Sam /region rename base home", "Sam /region msg home greeting Hi {player}", "Sam /region msg home farewell Bye",
				"Sam /region tp home", "where Sam", "tick", "move Sam 40 64 40", "tick");
		assertTrue(out.contains("Priority: 5") && out.contains("[Sam] Members: ") && out.contains("renamed to 'home'"), out);
		assertTrue(out.contains("[Sam] Teleported to region 'home'.\n[Sam] at 5.5 64.0 5.5") && out.contains("[Sam] Hi Sam") && out.contains("[Sam] Bye"), out);
		assertTrue(Files.readString(DIR.resolve("data/regions.json")).contains("Hi {player}"));
		// Redefine takes the current wand points, and with full height still on, Pos2 becomes (1,
		// 319, 1); msg with no text clears the greeting.
		out = run("hit Sam 0 63 0", "use Sam 1 63 1", "Sam /region redefine home", "Sam /region info home", "Sam /region msg home greeting",
				"Sam /region delete home", "Sam /region delete home", "Sam /region list");
		assertTrue(out.contains("Pos2: (1, 319, 1)") && out.contains("[Sam] Greeting for 'home' cleared."), out);
		assertTrue(out.contains("[Sam] Region 'home' deleted.\n[Sam] Region not found.\n[Sam] No regions defined."), out);
		// With claimFullHeight off, the next claim keeps its own heights, 3 × 3 × 3 = 27 blocks,
		// and expand vert stretches it down to -64.
		run("Sam /cc config claimFullHeight false");
		out = claim("low", "0", "60", "0", "2", "62", "2") + run("Sam /region expand low vert", "Sam /region info low");
		assertTrue(out.contains("created. (27 blocks)") && out.contains("Pos1: (0, -64, 0)"), out);
	}

	@Test
	void protection() {
		run("join Sam 2", "join Bob", "join Cy", "setblock 16 64 16 chest");
		claim("r", "10", "60", "10", "20", "70", "20");
		// Each of these flags is denied explicitly; heal, for one, is allowed by default, as the
		// info output in management shows.
		for (String f : new String[]{"drop-item", "pickup-item", "hunger", "fall-damage", "container", "mob-spawning", "heal"})
			run("Sam /region flag r " + f + " deny");
		// Bob stands inside r while Cy stays at spawn outside it, so Cy's own drop goes through
		// but her attack on Bob is refused as PvP.
		String out = run("move Bob 15 64 15", "tick", "break Bob 15 63 15", "hit Bob 15 63 15", "place Bob 15 64 14 stone",
				"use Bob 15 63 15", "use Bob 16 64 16", "entity Bob armorstand 15 64 15", "strike Bob", "interact Bob",
				"trample Bob 15 63 15", "attack Cy Bob 3", "hurt Bob 3 mob", "hurt Bob 3 fall",
				"hold Bob dirt 5", "drop Bob", "inv Bob", "hold Cy dirt 5", "drop Cy", "inv Cy", "pickup Bob stone", "explode 15 63 15 1", "spawnmob 15 64 15", "spawnmob 30 64 30");
		assertTrue(out.contains("[Bob] [+ r]") && out.contains("[Bob] Hey! Sorry, you can't break blocks here."), out);
		for (String s : new String[]{"break", "hit", "place", "use", "attack", "interact", "trample", "drop", "pickup"})
			assertTrue(out.contains("[Bob] " + s + " cancelled"), s + "\n" + out);
		assertFalse(out.contains("opened the chest"), out);
		assertTrue(out.contains("[Bob] inventory: 0=dirt x5;") && out.contains("[Cy] dropped dirt x1\n[Cy] inventory: 0=dirt x4;"), out);
		assertTrue(out.contains("[Cy] Hey! Sorry, PvP is disabled here."), out);
		assertEquals(3, out.split("took 0.0 damage", -1).length - 1, out);
		// Of the two spawns, the one inside r at 15 64 15 is cancelled and the one at 30 64 30
		// goes ahead, in that order.
		assertTrue(out.contains("explosion destroyed 0 of 6") && out.contains("mob spawn cancelled\nmob spawned"), out);
		out = run("food Bob 5", "hurt Bob 3", "tick 20", "where Bob");
		assertTrue(out.contains("took 3.0 damage, health 17.0") && out.contains("health 18.0/20.0, food 20,"), out);
		// With exit denied, Bob's move out to 30 64 30 is undone and he stays at 15 64 15.
		out = run("Sam /region flag r damage deny", "hurt Bob 3", "Sam /region flag r exit deny", "move Bob 30 64 30", "tick", "where Bob");
		assertTrue(out.contains("took 0.0 damage") && out.contains("[Bob] at 15.0 64.0 15.0"), out);
		// With entry denied, Cy's move into r is undone and she stays at spawn.
		out = run("Sam /region flag r entry deny", "move Cy 12 64 12", "tick", "where Cy");
		assertTrue(out.contains("[Cy] at 0.5 64.0 0.5"), out);
		// Sam stands inside r, so /region flag with no name lists r's flags.
		out = run("move Sam 15 64 15", "Sam /region flag", "Sam /region flag r bogus deny", "Sam /region flag r break maybe", "Sam /region flag x break deny");
		assertTrue(out.contains("Flags - r") && out.contains("[Sam] Invalid flag.") && out.contains("[Sam] Invalid value.") && out.contains("[Sam] Region not found."), out);
	}

	@Test
	void boundsPriorityMembers() {
		run("join Sam 2", "join Bob");
		claim("big", "0", "63", "0", "20", "63", "20");
		claim("inner", "5", "63", "5", "6", "63", "6");
		// inner lies inside big and allows breaking; at priority 1 it outranks big at first, and
		// after big is raised to 2 big wins again.
		String out = run("Sam /region flag inner break allow", "Sam /region priority inner 1", "break Bob 6 63 6", "break Bob 7 63 6",
				"break Bob 0 63 0", "break Bob 20 63 20", "break Bob 21 63 20", "break Bob -1 63 0", "break Bob 20 63 21",
				"break Bob 20 -65 20", "break Bob 20 319 20", "Sam /region priority big 2", "break Bob 5 63 5",
				"Sam /region addmember big Bob", "break Bob 10 63 10", "break Bob 6 63 5", "Sam /region removemember big Bob",
				"break Bob 10 63 10", "break Sam 10 63 10");
		// One symbol per break line, in order: x 0 and 20 are inside big, x 21, x -1, z 21 and y
		// -65 are outside, and y 319 is inside since the claim spans the full height; at 5 63 5
		// big now wins, membership in big then lets Bob break even inside inner, and Sam's own
		// break goes through.
		assertEquals("+---++++--++-+", String.join("", out.lines().filter(l -> l.matches("\\[(Bob|Sam)\\] b.*"))
				.map(l -> l.contains("cancelled") ? "-" : "+").toList()), out);
	}
}
