// Stand-in for the DoJa runtime: what presents a media resource.
package com.nttdocomo.ui;

public interface MediaPresenter
{
}
