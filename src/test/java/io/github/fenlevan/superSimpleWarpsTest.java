/*
 * Drives the warps plug-in through the Server's typed-line console and checks what it prints and
 * the config.yml it saves. The server and plugin fields survive across run() calls, so a test can
 * split its lines over several calls to one running plug-in. A stop line disables the plug-in and
 * clears both fields, so the next run loads a new plug-in from the same folder and reads back what
 * was saved. A test may set server before its first run to choose the worlds or the Permission
 * provider.
 */
package io.github.fenlevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.stream.IntStream;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test loads the plug-in into the stand-in server as the start does and types lines to it. */
class superSimpleWarpsTest {

	/**
	 * The join lines give nodes, then groups; alice holds the admin node and, with no groups
	 * field, no groups.
	 */
	static final String ADMIN = "join alice world 10 64 -5 superSimpleWarps.user,superSimpleWarps.admin";
	static final String BUILDER = "join bob world 0 70 0 superSimpleWarps.user builders";
	/**
	 * A "-" gives an empty list, so carol is in no group.
	 */
	static final String USER = "join carol world 1 2 3 superSimpleWarps.user -";
	/**
	 * The text Location.toString() gives for alice's join spot, with yaw and pitch 0; saved warps
	 * and teleport lines show it.
	 */
	static final String ALICE_SPOT = "Location{world=World{name=world},x=10.0,y=64.0,z=-5.0,pitch=0.0,yaw=0.0}";

	/**
	 * JUnit makes a new folder per test, so each test starts with no saved config.
	 */
	@TempDir
	File dir;
	/**
	 * Null until the first run and again after a stop line; a test may set it first to pick worlds
	 * or providers.
	 */
	Server server;
	JavaPlugin plugin;

	/** Runs the lines and returns what the server printed; a first call starts it, stop ends it. */
	String run(String... lines) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer before it is read back.
		System.setOut(new PrintStream(printed, true));
		try{
			if(plugin == null){
				// Keeps a server the test built, so its worlds and provider registrations take
				// effect.
				server = server == null ? new Server("world") : server;
				plugin = server.load(dir);
			}
			for(String line : lines){
				// After a stop the loop goes on with a null server, so stop must be the last line
				// of a call.
				if(!server.handle(line)){
					server.stop();
					server = null;
					plugin = null;
				}
			}
		}
		finally{
			// In finally, so a line that throws still gives JUnit its console back.
			System.setOut(console);
		}
		return printed.toString();
	}

	/**
	 * Checks each text as a substring anywhere in the output; order is not checked.
	 */
	static void assertShows(String out, String... expected){
		for(String text : expected){
			assertTrue(out.contains(text), "expected \"" + text + "\" in:\n" + out);
		}
	}

	@Test
	void disableSavesWarpsAndEnableLoadsThemBackSkippingOneWithoutLocation() throws Exception {
		// The empty folder gives "Loading 0 warps."; stop then saves both warps, Secret listing
		// alice, dave and the group builders.
		assertShows(run(ADMIN, BUILDER, USER, "alice /warps set Secret -p", "alice /warps add Secret g:builders,dave",
				"alice /warps set Spawn", "stop"), "Loading 0 warps.", "Successfully saved 2 warps.");
		File config = new File(dir, "superSimpleWarps/config.yml");
		String saved = Files.readString(config.toPath());
		assertShows(saved, "Secret:", "location: " + ALICE_SPOT, "private: true", "- alice", "- dave", "- builders", "private: false");
		// A changed pitch and yaw checks that both are parsed back from the stored text.
		String tower = ALICE_SPOT.replace("pitch=0.0,yaw=0.0", "pitch=10.0,yaw=90.0");
		// Two-space indentation adds Lost, with no location, and Tower as entries of the warps
		// section.
		Files.writeString(config.toPath(), saved + "  Lost:\n    private: false\n  Tower:\n    location: " + tower + "\n");

		String out = run(ADMIN, BUILDER, USER, "bob /warp secret", "carol /warp secret", "carol /warp spawn", "carol /warp lost", "bob /warp tower");
		// 4 entries are read but Lost is skipped, giving 3; bob enters Secret through builders
		// while carol, who is not listed, is refused.
		assertShows(out, "Loading 4 warps.", "Successfully loaded 3 warps.", "bob is now at " + ALICE_SPOT, "bob is now at " + tower,
				"[carol] You do not have the power to warp there.", "carol is now at " + ALICE_SPOT, "[carol] That warp does not exist.");

		run("stop");
		server = new Server("nether"); // a start without the warps' world keeps them for a start with it
		assertShows(run("join bob nether 0 0 0 superSimpleWarps.user", "bob /warp spawn", "stop"), "[bob] That warp does not exist.");
		// The stop left server null, so run builds a Server("world") and the kept spawn warp works
		// again.
		assertShows(run(USER, "carol /warp spawn"), "carol is now at " + ALICE_SPOT);
	}

	@Test
	void enableWithoutPermissionProviderDisablesThePlugin() throws Exception {
		superSimpleWarps.permission = null; // as a fresh class load leaves it
		server = new Server("world");
		// A null provider removes Permission, so enabling finds none.
		server.getServicesManager().register(Permission.class, null);
		// With no lines, run only loads and enables the plug-in; no stop clears plugin, so the
		// next line can test it.
		assertShows(run(), "[SEVERE] [superSimpleWarps] Couldn't load permissions, disabling self.");
		assertFalse(plugin.isEnabled());
	}

	@Test
	void warpTeleportsIgnoringCaseAndRefusesWithReasons() throws Exception {
		String out = run(ADMIN, BUILDER, USER, "join dave world 0 0 0", "alice /warps set Home", "alice /warps set Vault -p",
				"carol /warp hOME", "carol /warp", "console /warp home", "dave /warp home", "carol /warp nowhere", "carol /warp vault");
		assertShows(out, "carol is now at " + ALICE_SPOT, "[carol] Successfully warped.",
				"[carol] Please specify a warp to travel to.", "[carol] /warp <name>", "[console] Only players can warp, silly!",
				"[dave] You do not have the power to warp.", "[carol] That warp does not exist.",
				"[carol] You do not have the power to warp there.");
	}

	@Test
	void privateWarpAdmitsListedUsersGroupMembersAndAdmins() throws Exception {
		String out = run(ADMIN, BUILDER, USER, "join erin world 0 0 0 superSimpleWarps.user,superSimpleWarps.admin", "alice /warps set Vault -p",
				"bob /warp vault", "alice /warps add vault carol,g:builders", "bob /warp vault", "carol /warp vault", "erin /warp vault",
				"alice /warps remove vault carol,g:builders", "bob /warp vault", "carol /warp vault");
		// Split gives one piece more than the matches: bob is refused before the add and after the
		// remove, and gets in between through g:builders.
		assertEquals(2, out.split("\\[bob\\] You do not have the power to warp there.").length - 1);
		assertShows(out, "bob is now at", "carol is now at", "erin is now at", "[carol] You do not have the power to warp there.");
	}

	@Test
	void groupsAreIgnoredWithoutGroupSupport() throws Exception {
		server = new Server("world");
		// The join lines still record nodes through this provider; only group support is off, so
		// g:builders admits nobody.
		server.getServicesManager().register(Permission.class, new Permission(){
			public boolean hasGroupSupport(){
				return false;
			}
		});
		assertShows(run(ADMIN, BUILDER, "alice /warps set Vault -p", "alice /warps add vault g:builders", "bob /warp vault"),
				"[bob] You do not have the power to warp there.");
	}

	@Test
	void listShowsUsableWarpsSortedAndTheConsoleAll() throws Exception {
		String out = run(ADMIN, USER, "join dave world 0 0 0", "carol /warps list", "alice /warps set Zed", "alice /warps set Vault -p",
				"alice /warps set Alpha", "carol /warps list", "console /warps list", "dave /warps list");
		// carol sees the public warps in their typed case, the console sees every warp by its
		// lowercase key, and dave lacks the user node.
		assertShows(out, "[carol] Page 1 out of 1:\n[carol] []", "[carol] [Alpha, Zed]", "[console] [alpha, vault, zed]",
				"[dave] You do not have the power to warp.");
	}

	@Test
	void listPagesHold36NamesAndClampThePage() throws Exception {
		run(ADMIN);
		// w10 to w45 are 36 two-digit names, so sorted order matches numeric order and exactly one
		// page fills.
		run(IntStream.range(10, 46).mapToObj(i -> "alice /warps set w" + i).toArray(String[]::new));
		String out = run("alice /warps list");
		assertShows(out, "Page 1 out of 1:");
		assertFalse(out.contains("see more"), out);
		run(IntStream.range(46, 50).mapToObj(i -> "alice /warps set w" + i).toArray(String[]::new));
		// With 40 names there are 2 pages; page 0 is raised to 1 and page 9 lowered to 2, which
		// holds the last 4.
		assertShows(run("alice /warps list 0"), "Page 1 out of 2:", "Use /warps list 2 to see more.");
		assertShows(run("alice /warps list 9"), "Page 2 out of 2:\n[alice] [w46, w47, w48, w49]");
	}

	@Test
	void playerListIsRebuiltAfterEveryChange() throws Exception {
		run(ADMIN, USER, "alice /warps set Vault -p", "carol /warps list");
		assertShows(run("alice /warps add vault carol", "carol /warps list"), "[carol] [Vault]");
		assertShows(run("alice /warps set Spawn", "carol /warps list"), "[carol] [Spawn, Vault]");
		assertShows(run("alice /warps remove vault carol", "carol /warps list"), "[carol] [Spawn]");
		assertShows(run("alice /warps delete spawn", "carol /warps list"), "[carol] []");
	}

	@Test
	void reloadReadsConfigFromDisk() throws Exception {
		run(ADMIN, BUILDER, "alice /warps set Old");
		File config = new File(dir, "superSimpleWarps/config.yml");
		config.getParentFile().mkdirs();
		Files.writeString(config.toPath(), "warps:\n  New:\n    location: " + ALICE_SPOT + "\n");
		assertShows(run("bob /warps reload", "alice /warps reload", "console /warps list"),
				"[bob] You don't have the power to manipulate warps.", "Successfully reloaded.", "[console] [new]");
	}

	@Test
	void setMakesPrivateWarpsForTheCreatorAndReplacesAcrossCase() throws Exception {
		// HOME -p replaces Home, so bob is refused; the console lists the lowercase key, alice the
		// typed name.
		String out = run(ADMIN, BUILDER, "console /warps set x", "alice /warps set a.b", "alice /warps set Home", "alice /warps set HOME -p",
				"bob /warp home", "console /warps list", "alice /warps list");
		assertShows(out, "[console] Only players can set warps, silly!", "[alice] Warp names can't contain dots.", "[bob] You do not have the power to warp there.",
				"[console] [home]", "[alice] [HOME]");
	}

	@Test
	void deleteRemovesTheWarp() throws Exception {
		String out = run(ADMIN, "alice /warps set Home", "console /warps delete HOME", "alice /warp home", "alice /warps delete home");
		// A warp to a deleted warp and a second delete give differently worded refusals.
		assertShows(out, "Warp successfully removed.", "[alice] That warp does not exist.", "[alice] That warp doesn't exist.",
				"[alice] /warps list");
	}

	@Test
	void sendTeleportsAnOnlinePlayerToAnyWarp() throws Exception {
		// The private Vault still works for send, and carol is told who sent her.
		String out = run(ADMIN, USER, "alice /warps set Vault -p", "console /warps send carol vault",
				"alice /warps send nobody vault", "alice /warps send carol nowhere");
		assertShows(out, "carol is now at " + ALICE_SPOT, "[carol] console has warped you.", "[console] carol has successfully been warped.",
				"[alice] Player is not online.", "[alice] That warp does not exist.");
	}

	@Test
	void adminCommandsNeedTheNodeAndArguments() throws Exception {
		String out = run(ADMIN, USER, "carol /warps set x", "alice /warps", "alice /warps add Home", "alice /warps delete");
		assertShows(out, "[carol] You don't have the power to manipulate warps.");
		// Three bad commands each print the same two-line reply, counted by split as above.
		assertEquals(3, out.split("\\[alice\\] Please specify a valid warp command.\n\\[alice\\] /warps list").length - 1, out);
	}

	@Test
	void tabCompletesUsableWarpsByTheCaseRule() throws Exception {
		String out = run(ADMIN, USER, "alice /warps set Spawn", "alice /warps set Secret -p", "alice /warps set other",
				"tab carol /warp s", "tab carol /warp S", "tab alice /warps send carol S", "tab alice /warps delete ", "tab console /warp s");
		// carol cannot see alice's private Secret; "s" gives lowercase names, "S" typed case; an
		// empty prefix lists all, sorted ignoring case, and the console's /warp tab prints null.
		assertShows(out, "\n[spawn]\n", "\n[Spawn]\n", "\n[Secret, Spawn]\n", "\n[other, Secret, Spawn]\nnull\n");
	}
}
