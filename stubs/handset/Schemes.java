// Stand-in for the handset's storage and network: the delegate of javax.microedition.io.Connector
// for scratchpad:///0;pos=N (a file kept across launches), resource:///NAME (the class path) and
// http:// (java.net).
package handset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.io.ConnectorAdapter;

public final class Schemes extends ConnectorAdapter
{
	private static final String RESOURCE = "resource:///";

	/** The scratchpad's file: the setting -Dscratchpad=FILE, by default scratchpad.bin here. */
	public static String scratchpad() { return System.getProperty("scratchpad", "scratchpad.bin"); }

	public Connection open(String name, int mode, boolean timeouts) throws IOException
	{
		if( name.startsWith("http://") ) return new Http(name);
		throw new ConnectionNotFoundException(name);
	}

	/** Reads the scratchpad from byte pos on (-1 past its end), or a resource. */
	public InputStream openInputStream(String name) throws IOException
	{
		if( name.startsWith(RESOURCE) ) {
			InputStream in = Schemes.class.getResourceAsStream("/" + name.substring(RESOURCE.length()));
			if( in == null ) throw new ConnectionNotFoundException(name);
			return in;
		}
		return new BufferedInputStream(Channels.newInputStream(at(name).getChannel()));
	}

	/** Writes the scratchpad from byte pos on; a write past its end makes it longer. */
	public OutputStream openOutputStream(String name) throws IOException
	{
		return new BufferedOutputStream(Channels.newOutputStream(at(name).getChannel()));
	}

	private static RandomAccessFile at(String name) throws IOException
	{
		if( ! name.startsWith("scratchpad:///0;pos=") ) throw new ConnectionNotFoundException(name);
		RandomAccessFile file = new RandomAccessFile(scratchpad(), "rw");
		file.seek(Integer.parseInt(name.substring(name.indexOf('=') + 1)));
		return file;
	}
}
