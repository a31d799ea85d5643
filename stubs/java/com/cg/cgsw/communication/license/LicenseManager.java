// Stand-in for the maker's licence library. No licence check is made.
package com.cg.cgsw.communication.license;

import com.cg.cgsw.communication.api.ILicenseManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseManager implements ILicenseManager
{
  private static final Pattern LANR = Pattern.compile("\\d{9}");

  public LicenseManager()
  {
  }

  @Override
  public String parseLanr(String licenceSerialNumber)
  {
    Matcher matcher = LANR.matcher(licenceSerialNumber);
    return matcher.find() ? matcher.group() : "";
  }
}
