// Stand-in for the maker's licence library.
package com.cg.cgsw.communication.api;

public interface ILicenseManager
{
  /** The LANR in the licence serial number: its first run of 9 digits, or "" when there is none. */
  String parseLanr(String licenceSerialNumber);
}
