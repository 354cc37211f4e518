/*
 * Drives one launch of the game on an empty scratchpad from the first download through the title,
 * the settings menu and sound to quitting. JUnit runs the methods in name order against the single
 * launch made in launch(), and t2 to t4 each begin from the title screen that the test before them
 * left, so none of them can run alone. The game is watched through Game: the server's request log,
 * the scratchpad's footer words and Bu's static fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A first launch on a fresh scratchpad, one launch for the whole class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstLaunchTest
{
	/**
	 * A zero-length pad gives the game a fresh scratchpad, so it has to fetch the whole pack.
	 */
	@BeforeClass
	public static void launch() throws Exception { Game.start("al", new byte[0]); }

	@Test
	public void t1_downloadsThePackAndShowsTheTitle() throws Exception
	{
		Game.title();
		// Files al0 to al8 must each have been answered with 200, and the size check below rules
		// out any extra or repeated request.
		for( int i = 0; i < 9; i++ ) assertTrue(Game.server.log.contains("GET http://game.example/al" + i + ".bin 200"));
		assertEquals(9, Game.server.log.size());
		// The launch counter lies at FOOTER - 12, where Game.pack writes it, and a first launch
		// leaves it at 1.
		assertEquals(1, Game.pad(Game.FOOTER - 12));
		assertEquals(0, Game.get("hiScore"));
		assertTrue(((Object[])Game.get("tips"))[680] != null);
	}

	@Test
	public void t2_settingsMenuTogglesSoundAndSendsTheHighScore() throws Exception
	{
		Game.key(21);
		// Soft key 1 (21) opens the menu, and the test waits for entry 0 with its ﾀｲﾄﾙ label.
		Game.await("menu", 5, () -> (Integer)Game.get("menu") == 0 && "ﾀｲﾄﾙ".equals(Game.label(0)));
		Game.key(18);
		assertTrue((Boolean)Game.get("fSound"));
		// Down (19) moves the menu to entry 1.
		Game.key(19);
		assertEquals(1, Game.get("menu"));
		Game.key(5);
		// With hc1 and hc2 agreeing, ContentServer logs "score 0", which the assertion after this
		// wait looks for.
		Game.await("sent", 10, () -> (Integer)Game.get("progress") == 2);
		assertTrue(Game.server.log.contains("score 0"));

		// refused, then unreachable
		Game.server.http.removeContext("/sc/");
		// This handler always answers '0', which the game takes as a refusal, so progress ends at
		// -1.
		Game.server.http.createContext("/sc/", e -> { e.sendResponseHeaders(200, 1); e.getResponseBody().write('0'); e.close(); });
		Game.key(5);
		Game.await("refused", 10, () -> (Integer)Game.get("progress") == -1);
		// Setting progress back to 0 keeps the next wait from passing on the old -1.
		Game.set("progress", 0);
		// Once the server is stopped, the proxy port no longer answers and the upload fails.
		Game.server.http.stop(0);
		Game.key(5);
		Game.await("unreachable", 10, () -> (Integer)Game.get("progress") == -1);

		Game.key(21);
		Game.title();
		// The sound flag at FOOTER - 8 was stored as 1 when the game returned to the title.
		assertEquals(1, Game.pad(Game.FOOTER - 8));
	}

	@Test
	public void t3_soundLoopsWhileOnAndStopsWhenTurnedOff() throws Exception
	{
		Game.await("music", 5, () -> (Integer)Game.get("playing") == 2);
		// AudioPresenter reports a sound's end after 1500 ms, so at 2500 ms the music has ended
		// once and must have been played again.
		Thread.sleep(2500);	// past the end of the first play
		assertEquals(2, Game.get("playing"));
		Game.key(21);
		Game.key(5);
		assertFalse((Boolean)Game.get("fSound"));
		assertEquals(-1, Game.get("playing"));
		Game.key(21);
		Game.title();
		assertEquals(0, Game.pad(Game.FOOTER - 8));
	}

	@Test
	public void t4_softKey2OnTheTitleEndsTheApplication() throws Exception
	{
		Game.key(22);
		Game.application.join(5000);
		assertFalse(Game.application.isAlive());
	}
}
