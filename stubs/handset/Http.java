// Stand-in for the handset's HTTP: a com.nttdocomo.io.HttpConnection carried out by java.net.
package handset;

import com.nttdocomo.io.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class Http implements HttpConnection
{
	private final HttpURLConnection con;

	Http(String url) throws IOException { con = (HttpURLConnection)new URL(url).openConnection(); }

	public void setRequestMethod(String method) throws IOException { con.setRequestMethod(method); }

	public void connect() throws IOException
	{
		int code = con.getResponseCode();
		if( code / 100 != 2 ) throw new IOException("HTTP " + code + " " + con.getURL());
	}

	public InputStream openInputStream() throws IOException { return con.getInputStream(); }

	public void close() { con.disconnect(); }
}
