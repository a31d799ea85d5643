// Stand-in for the maker's resource reading library.
package com.cg.cgsw.utilities.api;

public interface IResourceReader
{
  /** The value for the key, or null when the key is missing. */
  String getValue(String key);
}
