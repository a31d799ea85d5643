// Stand-in for the starter of the outside assist service, which is not available here: it only
// marks the connector as initialised.
package com.cg.cgsw.communication.cgmAssist;

public class CgmAssistStarter
{
  public CgmAssistStarter()
  {
  }

  public void initializeSystems(Object argument)
  {
    CgmAssistConnector.getInstance().setInitialized(true);
  }
}
