// Stand-in for the DoJa runtime: an HTTP connection, as Connector.open gives it for http:// URLs.
// handset.Http carries it out with java.net.
package com.nttdocomo.io;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

public interface HttpConnection extends Connection
{
	String GET = "GET";

	void setRequestMethod(String method) throws IOException;

	/** Sends the request; an answer other than 2xx throws IOException. */
	void connect() throws IOException;

	InputStream openInputStream() throws IOException;
}
