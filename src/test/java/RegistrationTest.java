/*
 * Launches with counter 19, which makes the game ask the registration server before anything else;
 * ContentServer always answers /chk/ with '0'. The game then shows error 2 and waits, select ends
 * it, and the counter stays unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** At the 19th launch the game asks the registration server, which refuses. */
public class RegistrationTest
{
	@Test
	public void refusedCheckEndsTheApplicationAndKeepsTheCounter() throws Exception
	{
		Game.start("al", Game.pack(19, 0, 0));
		Game.await("error", 20, () -> (Integer)Game.get("errCode") == 2);
		// This registration check is the first request the game makes.
		assertTrue(Game.server.log.get(0).startsWith("GET http://game.example/chk/"));
		Thread.sleep(300);
		assertTrue(Game.application.isAlive());
		Game.key(20);
		Game.application.join(5000);
		assertFalse(Game.application.isAlive());
		// A refused launch is not counted, so the stored counter stays at 19.
		assertEquals(19, Game.pad(Game.FOOTER - 12));
	}
}
