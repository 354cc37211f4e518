// Stand-in for the DoJa runtime: a picture or sound that is read on use().
package com.nttdocomo.ui;

import java.io.IOException;

public interface MediaResource
{
	void use() throws IOException;
}
