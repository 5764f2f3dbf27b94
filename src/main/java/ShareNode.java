/*
 * Serves as a lazily filled JTree node for SMB locations. The first call that asks a node about
 * its children starts a ShareLister thread. Until that thread's results arrive, the node reports
 * no children. listingCallback then stores the folder list and tells the tree model they were
 * inserted, so the JTree draws them. Child nodes are made fresh from the stored SmbFile objects on
 * every request and are not cached, and readMutex guards the subnodes array and the hasChildren
 * flag that the listing thread and the tree share.
 */
import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import jcifs.smb.SmbFile;

class ShareNode implements TreeNode {
  // The root node.
  private static ShareNode root = null;
  // The parent node, which may be null.
  private ShareNode parent = null;
  // Path of this node/SMB share.
  private String path;
  // Path as an SmbFile.
  private SmbFile pathFile;
  // Subnodes, which may be null if the retrieval of the subnodes has not yet occured.
  private SmbFile[] subnodes = null;
  // Whether or not this node has children.
  private boolean hasChildren = true;  
  /**
   * Set on the first query, so each node instance starts at most one listing; because children are
   * rebuilt on each request, each new instance starts its own.
   */
  private boolean didRead = false;
  private Mutex readMutex = new Mutex();

  public ShareNode() { 
    path = Constants.DEFAULT_PATH;
    root = this;
  }
  
  public ShareNode(String startPath) {      
    // Make sure the path ends with a separator.
    if (startPath.endsWith("/")) {
      path = startPath;
    } else {
      path = startPath + "/";
    }

    // Make sure the path starts with smb://.
    if (!path.startsWith("smb://")) {
      path = "smb://" + path;
    }
    
    root = this;
  }
  
  private ShareNode(ShareNode parent, SmbFile smbDir) {
    this.parent = parent;
    
    // Clean up the path.
    try {
      if (smbDir.getType() == SmbFile.TYPE_WORKGROUP) {
        path = "smb://" + smbDir.getName();
      } else {
        path = smbDir.toString();
      }
    } catch (Exception ex) {
      System.out.println(ex.toString());
      path = smbDir.toString();
    }
  }
  
  public Enumeration children() {
    readChildren();
    NodeEnum nodes;
    readMutex.lock();
    {
      nodes = new NodeEnum(subnodes);
    }
    readMutex.unlock();
    return nodes;
  }
  
  public boolean getAllowsChildren() { return true; }
  
  public TreeNode getChildAt(int childIndex) {
    readChildren();
    ShareNode node;
    readMutex.lock();
    {
      node = new ShareNode(this, subnodes[childIndex]);
    }
    readMutex.unlock();
    return node;
  }
  
  public int getChildCount() {
    readChildren();
    int count = 0;
    readMutex.lock();
    {
      if (hasChildren) {
        count = subnodes.length;
      }
    }
    readMutex.unlock();
    return count;
  }
  
  /**
   * Matches by comparing the given node's path with each child's URL, ignoring case; returns -1
   * when nothing matches or the listing has not arrived. The early return releases the mutex
   * itself.
   */
  public int getIndex(TreeNode node) {
    readChildren();
    readMutex.lock();
    {
      if (hasChildren) {
        ShareNode snode = (ShareNode) node;
        for (int i = 0; i < subnodes.length; i++) {
          if (subnodes[i].toString().equalsIgnoreCase(snode.path)) {
            readMutex.unlock();
            return i;
          }
        }
      }
    }
    readMutex.unlock();
    return -1;
  }
  
  public TreeNode getParent() { return parent; }
  public boolean isLeaf() { return false; }
  
  /**
   * A null list changes nothing, so a failed listing leaves hasChildren false and the node empty.
   * Otherwise every index from 0 to length-1 is reported as inserted into the model of the tree
   * ShareBrowse currently shows.
   */
  public synchronized void listingCallback(SmbFile[] list) {
    if (list != null) {
      readMutex.lock();
      {
        hasChildren = true;
        subnodes = list;
      }
      readMutex.unlock();
      
      // Let the model know we need to refresh.
      int indices[] = new int[subnodes.length];
      for (int i = 0; i < subnodes.length; i++) {
        indices[i] = i;
      }
      
      DefaultTreeModel model = (DefaultTreeModel) ShareBrowse.getPathTree().getModel();
      model.nodesWereInserted(this, indices);
    }
  }
  
  /**
   * hasChildren is cleared while the listing runs, so getChildCount returns 0 until
   * listingCallback fills in the result.
   */
  private void readChildren() {
    if (!didRead) {
      readMutex.lock();
      {
        didRead = true;
        hasChildren = false;
        ShareLister lister = new ShareLister(path, this);
        lister.start();
      }
      readMutex.unlock();
    }
  }
  
  private class NodeEnum implements Enumeration {
    private SmbFile[] children;
    private int index = 0;
    
    public NodeEnum(SmbFile[] children) {
      this.children = children;
    }
    
    public boolean hasMoreElements() { 
      if (children != null) {
        return index < children.length;
      } else {
        return false;
      }
    }
    
    public Object nextElement() { return new ShareNode(ShareNode.this, children[index++]); }
  }
  
  public static String getRootPath() {
    return root.path;
  }
  
  public String toString() {
    String noFinalSlash = path.substring(0, path.length() - 1);
    int index = noFinalSlash.lastIndexOf('/');
    if (index > 0) {
      return path.substring(index + 1);
    } else {
      return path;
    }
  }
}
