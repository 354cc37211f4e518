// Stand-in for the handset's application manager: it registers the Connector delegate, creates the
// application class, hands it its parameters and source URL, and calls start(). Its window shows
// the current Frame with the soft-key labels below it and hands key presses and releases on.
// usage: Launcher CLASS SOURCE_URL [PARAMETER...]   (-Dscratchpad=FILE: where the scratchpad lies)
package handset;

import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Frame;
import com.nttdocomo.ui.IApplication;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.microemu.microedition.ImplFactory;

public final class Launcher
{
	public static final int WIDTH  = 240;
	public static final int HEIGHT = 240;
	private static final int LABELS = 24;	// the soft-key labels' strip below the screen

	public static String[] args = {};
	public static String sourceUrl;
	/** The Frame that the display shows. */
	public static volatile Frame current;

	private static JFrame window;
	private static JPanel panel;
	private static int held;	// key codes held down, so that a key's repeat is not a new press

	public static void main(String[] argv) throws Exception
	{
		Schemes schemes = new Schemes();
		ImplFactory.registerGCF("scratchpad", schemes);
		ImplFactory.registerGCF("resource", schemes);
		ImplFactory.registerGCF("http", schemes);
		sourceUrl = argv[1];
		args = Arrays.copyOfRange(argv, 2, argv.length);
		IApplication application = (IApplication)Class.forName(argv[0]).getDeclaredConstructor().newInstance();
		application.start();
	}

	public static void show(Frame frame)
	{
		current = frame;
		if( ! GraphicsEnvironment.isHeadless() ) SwingUtilities.invokeLater(Launcher::open);
	}

	public static void refresh() { if( panel != null ) panel.repaint(); }

	/** Closes the window: the process ends once start() has returned. */
	public static void terminate() { if( window != null ) SwingUtilities.invokeLater(window::dispose); }

	private static void open()
	{
		if( window != null ) return;
		panel = new JPanel() {
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				if( current instanceof Canvas ) synchronized( ((Canvas)current).screen ) { g.drawImage(((Canvas)current).screen, 0, 0, null); }
				g.setColor(Color.WHITE);
				g.setFont(new Font(Font.DIALOG, Font.PLAIN, 14));
				g.drawString(current.softLabels[Frame.SOFT_KEY_1], 8, Launcher.HEIGHT + 17);
				g.drawString(current.softLabels[Frame.SOFT_KEY_2], Launcher.WIDTH - 8 - g.getFontMetrics().stringWidth(current.softLabels[Frame.SOFT_KEY_2]), Launcher.HEIGHT + 17);
			}
		};
		panel.setBackground(Color.DARK_GRAY);
		panel.setPreferredSize(new Dimension(WIDTH, HEIGHT + LABELS));
		window = new JFrame("i-appli");
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.add(panel);
		window.pack();
		window.setResizable(false);
		window.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) { key(e, true); }

			public void keyReleased(KeyEvent e) { key(e, false); }
		});
		window.setVisible(true);
	}

	private static void key(KeyEvent e, boolean down)
	{
		int code = code(e.getKeyCode());
		if( code < 0 || ! (current instanceof Canvas) || ((held & (1 << code)) != 0) == down ) return;
		held ^= 1 << code;
		((Canvas)current).processEvent(down ? Display.KEY_PRESSED_EVENT : Display.KEY_RELEASED_EVENT, code);
	}

	/** The handset's key code: 0-9 the digits, 10 '*', 11 '#', 16-19 left, up, right, down, 20 select, 21-22 the soft keys. */
	private static int code(int key)
	{
		if( key >= KeyEvent.VK_0 && key <= KeyEvent.VK_9 ) return key - KeyEvent.VK_0;
		if( key >= KeyEvent.VK_NUMPAD0 && key <= KeyEvent.VK_NUMPAD9 ) return key - KeyEvent.VK_NUMPAD0;
		switch( key ) {
			case KeyEvent.VK_MULTIPLY: case KeyEvent.VK_ASTERISK: return 10;
			case KeyEvent.VK_NUMBER_SIGN: return 11;
			case KeyEvent.VK_LEFT:  return 16;
			case KeyEvent.VK_UP:    return 17;
			case KeyEvent.VK_RIGHT: return 18;
			case KeyEvent.VK_DOWN:  return 19;
			case KeyEvent.VK_ENTER: return 20;
			case KeyEvent.VK_F1:    return 21;
			case KeyEvent.VK_F2:    return 22;
		}
		return -1;
	}
}
