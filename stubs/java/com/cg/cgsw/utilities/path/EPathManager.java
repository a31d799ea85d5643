// Stand-in for the maker's resource path library.
package com.cg.cgsw.utilities.path;

/**
 * Class-path relative resource locations (no leading '/').
 */
public enum EPathManager
{
  PATH_IMAGE_SMALL("images/small/"),
  PATH_IMAGE_MEDIUM("images/medium/"),
  PATH_IMAGE_LARGE("images/large/"),
  PATH_KBV_XPM_EXPORT_PROPERTY("properties/kbvXpmExport.properties"),
  PATH_CLIENT_PROPERTY_GUI("properties/clientGui.properties");

  private final String path;

  EPathManager(String path)
  {
    this.path = path;
  }

  public String getPath()
  {
    return path;
  }
}
