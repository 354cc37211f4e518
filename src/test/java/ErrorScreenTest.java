import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A pack that the server lacks. Each download fails; the 17th failure ends loading. */
public class ErrorScreenTest
{
	@Test
	public void failedDownloadShowsTheErrorUntilAKeyRelease() throws Exception
	{
		Game.start("xx", new byte[0]);
		Game.await("error", 20, () -> (Integer)Game.get("errCode") == 1 && (Game.canvas().screen.getRGB(60, 60) & 0xffffff) == 0);
		assertEquals(17, Game.server.log.size());
		assertEquals("GET http://game.example/xx0.bin 404", Game.server.log.get(16));
		Thread.sleep(300);
		assertEquals(true, Game.application.isAlive());
		Game.key(5);
		Game.application.join(5000);
		assertFalse(Game.application.isAlive());
	}
}
