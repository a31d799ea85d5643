/*
 * Runs the move of the version-4 installation on a SwingWorker thread and reports each finished
 * stage to the controller on the event thread. doInBackground queues the destination path for
 * display, moves the files, records the destination in the registry, then publishes "install" or
 * "install_failed" depending on whether source still has an addon folder. process turns each
 * published token into one controller call. All paths come from the shared DMP4Action singleton
 * and its relocator.
 */
package com.cg.cgsw.dmp.setup.action;

import com.cg.cgsw.dmp.setup.CleanupController;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class CleanupAction extends SwingWorker<Void, java.lang.String>
{
  /**
   * The singleton is shared with other actions, so source and destination are the folders resolved
   * once when DMP4Action was created.
   */
  DMP4Action dmp4Action = DMP4Action.getInstance();
  private CleanupController controller = null;

  public CleanupAction(CleanupController controller)
  {
    this.controller = controller;
  }

  @Override
  public void done()
  {

  }

  @Override
  protected Void doInBackground() throws Exception
  {
    // The controller is a Swing object, so it is updated through invokeLater rather than from this
    // worker thread.
    SwingUtilities.invokeLater(() -> controller.setMoveToDirectory(dmp4Action.getDestination().getAbsolutePath()));
    // If the move throws, doInBackground ends here and no later token is published, so the
    // controller sees no further stage.
    dmp4Action.relocator.moveDmp4();
    publish("move");
    dmp4Action.relocator.writeDestinationToRegistry();
    publish("registry");
    // The migration leaves the version-5 database in the addon folder of source.
    publish(new File(dmp4Action.getSource(), "addon").isDirectory() ? "install" : "install_failed");
    return null;
  }

  @Override
  protected void process(List<java.lang.String> chunks)
  {
    // One call may carry several tokens published since the last call; they arrive in publish
    // order, and unknown tokens are ignored.
    for (java.lang.String chunk : chunks)
    {
      if (chunk.equals("move"))
      {
        this.controller.setIconMoveFinished();
        continue;
      }
      else if (chunk.equals("registry"))
      {
        this.controller.setDMP4Moved();
        this.controller.setIconRegistryFinished();
        continue;
      }
      else if (chunk.equals("install"))
      {
        this.controller.setDmp5InstalledFinished(dmp4Action.getSource().getAbsolutePath(), dmp4Action.getDestination().getAbsolutePath());
        continue;
      }
      else if (chunk.equals("install_failed"))
      {
        this.controller.setDmp5InstalledFinishedWithCancel();
        continue;
      }
    }
  }
  
  

}
