/*
 * Plays stage one under layouts that the test writes straight into the sprite fields, checking
 * walking, carrying, throwing, blasts, scoring, items, lost lives, stage clears and game over. The
 * game is launched once, with counter 1, and play() takes it from the title into stage one. The
 * methods run in name order, and each one before a test calls arrange() or clears enemies, so the
 * field and the score carry over from one test to the next. Changes go through Game.sprite, which
 * locks the canvas so that no frame sees half of them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play and its rules: one launch for the whole class, the field laid out by the test. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	@BeforeClass
	public static void launch() throws Exception
	{
		Game.start("al", Game.pack(1, 0, 0));
		Game.title();
		play();
	}

	private static void play() throws Exception
	{
		Game.key(20);
		// Action 4 is treated as the player walking in, so the wait lasts until the player can be
		// moved.
		Game.await("playing", 20, () -> (Integer)Game.get("stageState") == 0 && "中断".equals(Game.label(0)) && Game.sprite(1, "action") != 4);
		Thread.sleep(300);
	}

	/** Enemies held still in a row at the top, bombs unlit in a row at the bottom, the player standing at 30, 80. */
	private static void arrange() throws Exception
	{
		// Slots 2 to 7 hold enemies, and type -1 is an empty slot that stays empty. The live ones
		// are set in a row at y 40, 16 px apart.
		for( int i = 2; i < 8; i++ ) if( Game.sprite(i, "type") != -1 ) Game.sprite(i, "x", 16 + 16 * (i - 2), "y", 40, "action", 14, "motion", 0, "timer", 100000, "link", -1);
		// Slots 8 to 15 become type-0 bombs with fuse 0, in a row at y 126, 14 px apart.
		for( int i = 8; i < 16; i++ ) Game.sprite(i, "type", 0, "x", 16 + 14 * (i - 8), "y", 126, "action", 0, "fuse", 0, "pose", 20);
		Game.sprite(1, "x", 30, "y", 80, "action", 0, "dir", 2, "link", -1);
	}

	@Test
	public void t1_playerWalksPicksUpThrowsAndTheBombExplodes() throws Exception
	{
		arrange();
		// Bomb 8 sits 20 px to the right of the player at x 30, so holding right (18) walks the
		// player into it.
		Game.sprite(8, "x", 50, "y", 80);
		Game.press(18);
		Game.await("picked up", 5, () -> Game.sprite(1, "link") == 8);
		Game.release(18);
		Game.key(5);
		// After key 5 the bomb has left the player's link and has a fuse, and it must land to the
		// player's right.
		Game.await("thrown lit", 5, () -> Game.sprite(1, "link") == -1 && Game.sprite(8, "fuse") != 0);
		assertTrue(Game.sprite(8, "x") > Game.sprite(1, "x"));
		Game.sprite(8, "pose", 0);
		Game.await("explodes", 5, () -> Game.sprite(8, "action") == 3);
		// Sprite 0 has to bring bomb 8 back as a type-0 bomb.
		Game.await("carrier brings a bomb", 10, () -> Game.sprite(0, "link") == 8 && Game.sprite(8, "type") == 0);
		Game.press(0);
		Game.await("ducks", 5, () -> Game.sprite(1, "action") == 2);
		Game.release(0);
	}

	@Test
	public void t2_secondEnemyOfABlastScoresTwice() throws Exception
	{
		arrange();
		Game.sprite(2, "x", 60, "y", 60, "grade", 0, "fuse", -1);
		Game.sprite(3, "x", 64, "y", 60, "grade", 0, "fuse", -1);
		int score = (Integer)Game.get("score");
		// Bomb 9 is set with action 3 and timer 1 at x 62, between the enemies at 60 and 64, so
		// both are caught in one blast.
		Game.sprite(9, "x", 62, "y", 60, "action", 3, "pose", 0, "timer", 1, "grade", 0);
		Game.await("both defeated", 5, () -> Game.sprite(2, "action") == 5 && Game.sprite(3, "action") == 5);
		assertEquals(1, Game.sprite(3, "edge"));
		// The first enemy adds 1 and the second adds 1 * 2, so the score rises by 3.
		assertEquals(score + 1 + 1 * 2, Game.get("score"));
	}

	@Test
	public void t3_itemsRaisePowerAndSpeedUpToTwo() throws Exception
	{
		int score = (Integer)Game.get("score");
		Game.set("pwLevel", 1);
		Game.set("spLevel", 2);
		// Two type-0 items and one type-1 item. Each is placed 6 px to the player's right and
		// taken by walking (action 1).
		int[] types = {0, 0, 1};
		for( int type : types ) {
			arrange();
			Game.sprite(24, "type", type, "x", 36, "y", 80, "timer", 50);
			Game.sprite(1, "action", 1);
			Game.await("item taken", 5, () -> Game.sprite(24, "type") == -1);
		}
		// Power goes from 1 to 2 on the first type-0 item and then stays there, which gives the
		// player power 3.
		assertEquals(2, Game.get("pwLevel"));
		assertEquals(3, Game.sprite(1, "power"));
		// Speed was already at 2, so the type-1 item leaves it there.
		assertEquals(2, Game.get("spLevel"));
		assertEquals(3, Game.sprite(1, "speed"));
		// The three items together add 3000.
		assertEquals(score + 3000, Game.get("score"));
	}

	@Test
	public void t4_timeOverAndABlastEachCostALife() throws Exception
	{
		arrange();
		// With 23 left the time runs out almost at once; one life is lost and the timer starts
		// again at 6000.
		Game.set("timeLeft", 23);
		Game.await("player walks in again", 5, () -> (Integer)Game.get("lives") == 2 && Game.sprite(1, "action") == 4);
		assertEquals(6000, Game.get("timeLeft"));
		Game.await("standing", 10, () -> Game.sprite(1, "action") != 4);
		arrange();
		Game.sprite(1, "fuse", -1);
		// Bomb 9 blasts at the player's own place, which costs a second life.
		Game.sprite(9, "x", 30, "y", 80, "action", 3, "pose", 0, "timer", 1);
		Game.await("player walks in again", 10, () -> (Integer)Game.get("lives") == 1 && Game.sprite(1, "action") == 4);
	}

	@Test
	public void t5_clearedStagesLeadToTheNextAndTheLastToTheAllClear() throws Exception
	{
		// Emptying every enemy slot clears the stage.
		for( int i = 2; i < 8; i++ ) Game.sprite(i, "type", -1);
		Game.await("next stage", 10, () -> (Integer)Game.get("stage") == 2);
		Game.await("playing", 20, () -> (Integer)Game.get("stageState") == 0 && Game.sprite(1, "action") != 4);
		assertEquals(0x12b325, Game.get("bgColor"));
		// Stage 12 is the one whose clear leads to stage -2, the all clear.
		Game.set("stage", 12);
		for( int i = 2; i < 8; i++ ) Game.sprite(i, "type", -1);
		Game.await("all clear", 10, () -> (Integer)Game.get("stage") == -2 && "ﾀｲﾄﾙ".equals(Game.label(0)));
		Game.key(7);
		Game.title();
	}

	@Test
	public void t6_noLifeLeftEndsTheGame() throws Exception
	{
		play();
		Game.set("lives", 0);
		Game.set("timeLeft", 23);
		Game.await("shrink", 5, () -> (Integer)Game.get("stageState") == 3);
		// Stage -1 is game over, and entry 680 of tips must be filled again.
		Game.await("game over", 10, () -> (Integer)Game.get("stage") == -1 && ((Object[])Game.get("tips"))[680] != null);
		Game.key(3);
		Game.title();
	}
}
