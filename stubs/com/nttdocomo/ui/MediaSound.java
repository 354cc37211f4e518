// Stand-in for the DoJa runtime: a sound resource.
package com.nttdocomo.ui;

public interface MediaSound extends MediaResource
{
}
