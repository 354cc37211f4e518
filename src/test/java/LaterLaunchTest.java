/*
 * Launches the game on a scratchpad that already holds the pack, with launch counter 5 and high
 * score 1234. It checks that the title comes up without any download, then starts stage one,
 * pauses and resumes, and goes back to the title. The methods run in name order on one shared
 * launch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A later launch on a scratchpad that holds the pack, one launch for the whole class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaterLaunchTest
{
	@BeforeClass
	public static void launch() throws Exception { Game.start("al", Game.pack(5, 0, 1234)); }

	@Test
	public void t1_downloadsNothingAndCountsTheLaunch() throws Exception
	{
		Game.title();
		assertTrue(Game.server.log.isEmpty());
		// The stored counter of 5 goes up by one for this launch.
		assertEquals(6, Game.pad(Game.FOOTER - 12));
		assertEquals(1234, Game.get("hiScore"));
		// the table's addresses cross 64 KB once: the entries after the fall lie above it
		int[] address = (int[])Game.get("tipAddr");
		// Game.footer adds 65536 to the 16-bit entry 679, and the game's table must come out at
		// the same value.
		assertEquals(Game.FOOTER, address[679]);
		assertTrue(address[0] < 65536 && address[678] > 65536 && address[678] < Game.FOOTER);
	}

	@Test
	public void t2_selectStartsStageOne() throws Exception
	{
		// Select (20) changes the stage at once, before the stage screen is up.
		Game.key(20);
		assertEquals(1, Game.get("stage"));
		Game.await("playing", 20, () -> (Integer)Game.get("stageState") == 0 && "中断".equals(Game.label(0)));
		assertTrue((Integer)Game.get("clearChar") >= 0 && Game.sprite(1, "x") > 40);
		int time = (Integer)Game.get("timeLeft");
		// A value below 18000 means the countdown has already begun, and the sleep then shows it
		// still running.
		assertTrue(time < 18000);
		Thread.sleep(500);
		assertTrue((Integer)Game.get("timeLeft") < time);
	}

	@Test
	public void t3_softKey1PausesAndResumes() throws Exception
	{
		Game.key(21);
		assertTrue((Boolean)Game.get("fpause"));
		assertEquals("再開", Game.label(0));
		assertEquals("ﾀｲﾄﾙ", Game.label(1));
		int time = (Integer)Game.get("timeLeft");
		Thread.sleep(500);
		// While paused, timeLeft must not move over 500 ms.
		assertEquals(time, Game.get("timeLeft"));
		Game.key(21);
		assertEquals(false, Game.get("fpause"));
		assertEquals("中断", Game.label(0));
		assertTrue((Integer)Game.get("timeLeft") < time);
	}

	@Test
	public void t4_theBestScoreIsStoredOnReturnToTheTitle() throws Exception
	{
		// The score is set by hand so that it beats the stored 1234.
		Game.set("score", 5000);
		Game.key(21);
		// Soft key 2 is labelled ﾀｲﾄﾙ while paused, and pressing it leaves the stage.
		Game.key(22);
		Game.title();
		// The high score at FOOTER - 4 now holds 5000 in place of 1234.
		assertEquals(5000, Game.pad(Game.FOOTER - 4));
	}
}
