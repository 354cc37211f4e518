import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A scratchpad whose footer is broken is downloaded again; a file that fails once is asked again. */
public class DownloadRetryTest
{
	@Test
	public void brokenFooterDownloadsAgainAndAFailedFileIsRetried() throws Exception
	{
		byte[] pad = Game.pack(7, 0, 0);
		pad[Game.FOOTER + 3]++;
		final int[] asked = {0};
		byte[] file = Files.readAllBytes(new File("web/al3.bin").toPath());
		Game.start("al", pad);
		Game.server.http.createContext("/al3.bin", e -> {
			e.sendResponseHeaders(asked[0]++ == 0 ? 500 : 200, file.length);
			e.getResponseBody().write(file);
			e.close();
		});
		Game.title();
		assertEquals(2, asked[0]);
		assertEquals(8, Game.server.log.size());
		assertEquals(1, Game.pad(Game.FOOTER - 12));
	}
}
