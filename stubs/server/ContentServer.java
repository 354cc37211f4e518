// Stand-in for the content provider's server, on this machine: it serves the download pack from a
// folder, refuses every registration check (/chk/ answers 0) and takes a score upload (/sc/) when
// hc1 and hc2 carry the same score. The game reaches it as its HTTP proxy.
// usage: ContentServer FOLDER PORT
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ContentServer
{
	public final HttpServer http;
	/** What the server printed, a line for each request. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	public ContentServer(final File folder, int port) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", e -> {
			File file = new File(folder, e.getRequestURI().getPath());
			boolean found = file.isFile() && ! e.getRequestURI().getPath().contains("..");
			answer(e, found ? 200 : 404, found ? Files.readAllBytes(file.toPath()) : new byte[0]);
		});
		http.createContext("/chk/", e -> answer(e, 200, new byte[] {'0'}));
		http.createContext("/sc/", e -> {
			String query = e.getRequestURI().getQuery();
			int first = (param(query, "hc1") ^ 0x49ff) - 8378, second = (param(query, "hc2") ^ 0x29de) - 2094;
			if( first == second ) print("score " + first);
			answer(e, 200, new byte[] {(byte)(first == second ? '1' : '0')});
		});
		http.start();
	}

	public static void main(String[] args) throws IOException
	{
		ContentServer server = new ContentServer(new File(args[0]), Integer.parseInt(args[1]));
		server.print("serving " + args[0] + " on 127.0.0.1:" + server.http.getAddress().getPort());
	}

	private static int param(String query, String name)
	{
		for( String pair : (query == null ? "" : query).split("&") )
			if( pair.startsWith(name + "=") ) return Integer.parseInt(pair.substring(name.length() + 1));
		return -1;
	}

	private void answer(HttpExchange e, int status, byte[] body) throws IOException
	{
		print(e.getRequestMethod() + " " + e.getRequestURI() + " " + status);
		e.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = e.getResponseBody();
		out.write(body);
		out.close();
	}

	private void print(String line)
	{
		log.add(line);
		System.out.println(line);
	}
}
