/*
 * Turns tree selection, expansion and collapse events into a file listing. Each event rebuilds an
 * SMB URL from the root node's path and the tree path's node labels, puts it in the path field,
 * cancels the previous FileLister and starts a new one. The lister lists the location, keeps only
 * plain files and passes them to ShareBrowse.setFileList on the event thread. Cancelling does not
 * stop a listing that is running; it only stops its results from being posted.
 */
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import jcifs.smb.SmbFile;

class ShareNodeListener implements TreeSelectionListener, TreeExpansionListener {
  private String path = null;
  private FileLister lister = null;
  
  public void valueChanged(TreeSelectionEvent event) {
    doChange(event.getPath());
  }
  
  public void treeCollapsed(TreeExpansionEvent event) {
    doChange(event.getPath());
  }
  
  public void treeExpanded(TreeExpansionEvent event) {
    doChange(event.getPath());
  }
  
  private void doChange(TreePath p) {
    String rootPath = ShareNode.getRootPath();
    StringBuffer path = new StringBuffer(rootPath);
    
    int pathCount = p.getPathCount();
    if (pathCount > 2) {
      for (int i = 1; i < pathCount; i++) {
        // Skip the first component when the root is the bare smb:// path.
        if (!((i == 1) && (rootPath.length() <= 6))) {
          path.append(trim(p.getPathComponent(i).toString()));
        }
      }
    } else if (pathCount > 1) {
      path.append(trim(p.getPathComponent(1).toString()));
    }
    
    this.path = path.toString();
    ShareBrowse.setPath(this.path);
    
    if (lister != null) {
      lister.cancel();
    }
    lister = new FileLister(this.path);
    lister.start();
  }
  
  /**
   * Drops one leading slash and adds a trailing one when it is missing, so "/" becomes "/" and
   * "share" becomes "share/".
   */
  private static String trim(String path) {
    if (path.charAt(0) == '/') {
      path = path.substring(1);
    }
    
    if (path.charAt(path.length() -1) != '/') {
      path += "/";
    }
    
    return path;
  }
  
  private static class FileLister extends Thread {
    private boolean canceled = false;
    private Mutex cancelMutex = new Mutex();
    private String path;
    
    public FileLister(String path) {
      this.path = path;
    }
    
    /**
     * The canceled check and the post are made under cancelMutex, the same lock cancel takes, so
     * once cancel returns this lister posts nothing more. A failure posts an empty list unless the
     * lister was cancelled.
     */
    public void run() {
      boolean locked = false;
      try {
        SmbFile[] files = (new SmbFile(path)).listFiles();
                
        cancelMutex.lock();
        locked = true;
        if (!canceled) {
          Vector list = new Vector();
          for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
              list.add(files[i]);
            }
          }
          // The file table is changed on the event thread.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              ShareBrowse.setFileList(list);
            }
          });
        }
        cancelMutex.unlock();
      } catch (Exception ex) {
        // A failure after the lock was taken, while checking the files, still holds it.
        if (!locked) {
          cancelMutex.lock();
        }
        if (!canceled) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              ShareBrowse.setFileList(new Vector());
            }
          });
        }
        cancelMutex.unlock();
      }
    }
    
    public void cancel() {
      cancelMutex.lock();
      {
        canceled = true;
      }
      cancelMutex.unlock();
    }
  }
  
  /**
   * The last URL built by doChange, or null before the first tree event.
   */
  public String getPath() {
    return path;
  } 
}
