import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;

import handset.Launcher;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;

import server.ContentServer;

/** One launch of Bu, headless, as the launcher starts it, against the content-server stand-in. */
final class Game
{
	static ContentServer server;
	static File scratchpad;
	static Thread application;
	static final int FOOTER = footer();

	/** Starts the server on a free port and the game with a scratchpad that holds what was given (nothing: a fresh one). */
	static void start(String parameter, byte[] pad) throws Exception
	{
		server = new ContentServer(new File("web"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.http.getAddress().getPort());
		scratchpad = File.createTempFile("scratchpad", ".bin");
		scratchpad.deleteOnExit();
		Files.write(scratchpad.toPath(), pad);
		System.setProperty("scratchpad", scratchpad.getPath());
		application = new Thread(() -> {
			try { Launcher.main(new String[] {"Bu", "http://game.example/", parameter}); } catch( Exception e ) { throw new RuntimeException(e); }
		});
		application.start();
	}

	/** The pack as a first launch lays it in the scratchpad, with the launch counter, sound flag and high score given. */
	static byte[] pack(int launches, int sound, int hiScore) throws Exception
	{
		byte[] pad = new byte[FOOTER + 16];
		for( int i = 0; i < 9; i++ ) {
			byte[] file = Files.readAllBytes(new File("web/al" + i + ".bin").toPath());
			System.arraycopy(file, 0, pad, i * 10240, file.length);
		}
		int[] values = {launches, sound, hiScore};
		for( int i = 0; i < 3; i++ ) for( int b = 0; b < 4; b++ ) pad[FOOTER - 12 + i * 4 + b] = (byte)(values[i] >> (8 * b));
		return pad;
	}

	/** The footer's address: the last table entry, taken as lying above 64 KB. */
	private static int footer()
	{
		try( RandomAccessFile file = new RandomAccessFile("web/al0.bin", "r") ) {
			file.seek(679 * 4);
			return (file.read() | file.read() << 8) + 65536;
		} catch( Exception e ) { throw new RuntimeException(e); }
	}

	/** A 32-bit little-endian value of the scratchpad. */
	static int pad(int address) throws Exception
	{
		try( RandomAccessFile file = new RandomAccessFile(scratchpad, "r") ) {
			file.seek(address);
			return file.read() | file.read() << 8 | file.read() << 16 | file.read() << 24;
		}
	}

	static Canvas canvas() { return (Canvas)Launcher.current; }

	static String label(int key) { return canvas().softLabels[key]; }

	/** A static field of Bu's GameCanvas. */
	static Object get(String name) throws Exception { return field(Class.forName("Bu$GameCanvas"), name).get(null); }

	static void set(String name, Object value) throws Exception { field(Class.forName("Bu$GameCanvas"), name).set(null, value); }

	static int sprite(int i, String name) throws Exception
	{
		Object sprite = ((Object[])get("sprites"))[i];
		return field(sprite.getClass(), name).getInt(sprite);
	}

	/** Sets a sprite's fields, given as name, value, ..., between two frames. */
	static void sprite(int i, Object... values) throws Exception
	{
		synchronized( canvas() ) {
			Object sprite = ((Object[])get("sprites"))[i];
			for( int k = 0; k < values.length; k += 2 ) field(sprite.getClass(), (String)values[k]).setInt(sprite, (Integer)values[k + 1]);
		}
	}

	private static Field field(Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static void press(int code) { canvas().processEvent(Display.KEY_PRESSED_EVENT, code); }

	static void release(int code) { canvas().processEvent(Display.KEY_RELEASED_EVENT, code); }

	/** Presses and releases a key, each held over two frames. */
	static void key(int code) throws Exception
	{
		press(code);
		Thread.sleep(400);
		release(code);
		Thread.sleep(400);
	}

	interface Check { boolean holds() throws Exception; }

	/** Waits up to the given seconds for the game to reach a state. */
	static void await(String what, int seconds, Check check) throws Exception
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while( ! check.holds() ) {
			if( System.currentTimeMillis() > end ) throw new AssertionError("not reached: " + what);
			Thread.sleep(20);
		}
	}

	/** Waits for the title screen. */
	static void title() throws Exception
	{
		await("title", 30, () -> Launcher.current != null && (Integer)get("stage") == 0 && (Integer)get("menu") == -1 && "設定".equals(label(0)) && "終了".equals(label(1)));
	}
}
