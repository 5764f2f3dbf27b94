import java.util.Vector;

import javax.swing.SwingUtilities;

import jcifs.smb.SmbFile;

class ShareLister extends Thread {
  private String path;
  private ShareNode node;
  
  public ShareLister(String p, ShareNode n) {
    path = p;
    node = n;
  }

  public void run() {
    try {
      SmbFile[] files = (new SmbFile(path)).listFiles();

      // Add only the SmbFile's that actually represent directories.
      Vector list = new Vector();
      for (int i = 0; i < files.length; i++) {
        if (!files[i].isFile()) {
          list.add(files[i]);
        }
      }

      // Repack the array.
      SmbFile[] folders = new SmbFile[list.size()];
      for (int i = 0; i < folders.length; i++) {
        folders[i] = (SmbFile) list.elementAt(i);
      }
      
      // The node and its tree model are changed on the event thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          node.listingCallback(folders);
        }
      });
    } catch (Exception e) {
      System.out.println(e.toString());
      node.listingCallback(null);
    }
  }
}
