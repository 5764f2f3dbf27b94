/*
 * Builds the browser window: a path field on top, a split pane with the SMB share tree on the left
 * and the file list on the right, the download manager below, and File, Go, Sort and Help menus.
 * All state is static and shared, so the window is built once from main and the other classes
 * reach it through the static accessors. The share tree is rebuilt in three places: at startup
 * through Starter, from Go > Home, and when Enter is pressed in the path field. Each rebuild
 * attaches the same ShareNodeListener and keeps the divider where it was. Settings are read before
 * the window is built and written once the window has been closed.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import jcifs.smb.SmbFile;

class ShareBrowse {
  /**
   * Folder used by the download side; main gives it a value when it is still null after the
   * settings are read.
   */
  private static File localDirectory = null;
  private static JFrame frame;
  private static JTextField pathInput;
  private static JSplitPane mainPanel;
  private static JTree shareList;
  private static ShareNodeListener shareListener;

  public static void main(String[] args) {
    // These jcifs client settings are all set first, before any SMB class is used further down.
    System.setProperty("jcifs.util.log", "NON");
    System.setProperty("jcifs.smb.client.responseTimeout", "800"); // In millis.
    System.setProperty("jcifs.smb.client.soTimeout", "800"); // In millis.
    System.setProperty("jcifs.netbios.soTimeout", "800"); // In millis.
    System.setProperty("jcifs.netbios.retryCount", "1");
    System.setProperty("jcifs.netbios.retryTimeout", "800"); // In millis.
    System.setProperty("jcifs.smb.client.disablePlainTextPasswords", "false");

    Settings.readSettings();

    // Falls back to the user's home folder only when nothing set localDirectory during the
    // settings read.
    if (localDirectory == null) {
      localDirectory = new File(System.getProperty("user.home"));
    }
    
    frame = new JFrame("ShareBrowse v" + Constants.VERSION);
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    Container content = frame.getContentPane();
    content.setLayout(new BorderLayout());

    // Create address bar.
    JPanel addressBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    content.add(addressBar, BorderLayout.NORTH);
    addressBar.add(new JLabel("Path:"));
    pathInput = new JTextField(Constants.PATH_FIELD_WIDTH);
    pathInput.setText(Constants.DEFAULT_PATH);
    addressBar.add(pathInput);

    // Create bottom component with download manager.
    JSplitPane bottom = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    bottom.setDividerLocation(Constants.VERT_SPLIT_LOCATION);
    content.add(bottom, BorderLayout.CENTER);
    mainPanel = new JSplitPane();
    mainPanel.setDividerLocation(Constants.HORIZ_SPLIT_LOCATION);
    bottom.setTopComponent(mainPanel);

    // Create main panel.
    shareListener = new ShareNodeListener();
    // Placeholder tree shown until Starter swaps in the real share tree on the event thread.
    JTree emptyTree = new JTree(new EmptyTree());
    mainPanel.setLeftComponent(new JScrollPane(emptyTree));
    mainPanel.setRightComponent(FileList.create());
    new FileNodeListener(shareListener);
    
    // Add the download manager.
    bottom.setBottomComponent(DownloadManager.create());

    createMenus();
    
    pathInput.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // The divider position is read before the left component is replaced and restored after
        // it, so the split stays where the user left it.
        int divLoc = mainPanel.getDividerLocation();
        shareList = new JTree(new ShareNode(pathInput.getText()));
        // The single shared listener goes onto every new tree, so the file listing it tracks can
        // be cancelled even after the tree is replaced.
        shareList.addTreeSelectionListener(shareListener);
        shareList.addTreeExpansionListener(shareListener);
        mainPanel.setLeftComponent(new JScrollPane(shareList));
        mainPanel.setDividerLocation(divLoc);
      }
    });
    
    frame.addWindowListener(new ExitChecker());
    frame.pack();
    frame.setSize(Constants.DEFAULT_WIDTH, Constants.DEFAULT_HEIGHT);
    frame.show();
    
    // Starter is a Thread, but only its run method is used here: invokeLater runs it on the event
    // thread after the window is shown.
    SwingUtilities.invokeLater(new Starter());
  }
  
  /**
   * Same steps as Starter: a new tree with a default root node replaces the left pane, and the
   * divider is kept in place.
   */
  private static void goHome() {
    int divLoc = mainPanel.getDividerLocation();
    shareList = new JTree(new ShareNode());
    shareList.addTreeSelectionListener(shareListener);
    shareList.addTreeExpansionListener(shareListener);
    mainPanel.setLeftComponent(new JScrollPane(shareList));
    mainPanel.setDividerLocation(divLoc);
  }
  
  /**
   * Rebuilds the right-hand list from scratch: it is cleared, each element's name and content
   * length is added, then it is sorted by the current ordering. Every element must be an SmbFile
   * or the cast fails, and an empty Vector leaves the list empty. FileLister calls this on the
   * event thread.
   */
  public static void setFileList(Vector smbFiles) {
    FileList.clear();
    
    for (int i = 0; i < smbFiles.size(); i++) {
      SmbFile file = (SmbFile) smbFiles.elementAt(i);
      FileList.addFile(file.getName(), file.getContentLength());
    }
    FileList.sortList();
  }
  
  public static void setPath(String path) {
    pathInput.setText(path);
  }
  
  public static synchronized File getLocalDirectory() {
    return localDirectory;
  }
  
  /**
   * A null argument is ignored, so the previous folder is kept.
   */
  public static void setLocalDirectory(File dir) {
    if (dir != null) {
      localDirectory = dir;
    }
  }
  
  /**
   * Null until Starter, Go > Home or the path field has built a tree; ShareNode.listingCallback
   * reads the tree model through this.
   */
  public static JTree getPathTree() {
    return shareList;
  }
  
  /**
   * The menus are added in this order, which is the order they appear in the bar.
   */
  private static void createMenus() {
    JMenuBar menuBar = new JMenuBar();
    frame.setJMenuBar(menuBar);    
    createFileMenu(menuBar);
    createGoMenu(menuBar);
    createSortMenu(menuBar);
    createHelpMenu(menuBar);
  }
  
  private static void createFileMenu(JMenuBar mb) {
    JMenu file = new JMenu("File");
    mb.add(file);
    
    JMenuItem dir = new JMenuItem("Set Local Directory");
    file.add(dir);
    JMenuItem clr = new JMenuItem("Clear Downloads");
    file.add(clr);
    file.add(new JSeparator());
    JMenuItem exit = new JMenuItem("Exit");
    file.add(exit);
    
    dir.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) { setLocalDirectory(); }
    });
    clr.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) { DownloadManager.clearDownloads(); }
    });    
    exit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) { frame.dispose(); }
    });
  }
  
  private static void createGoMenu(JMenuBar mb) {
    JMenu go = new JMenu("Go");
    mb.add(go);
    JMenuItem home = new JMenuItem("Home");
    go.add(home);
    
    home.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) { goHome(); }
    });
  }
  
  private static void createSortMenu(JMenuBar mb) {
    JMenu sort = new JMenu("Sort");
    mb.add(sort);
    
    // The group makes the name and size orderings exclusive, with name selected at start; the
    // reverse check box stands apart from the group.
    ButtonGroup group = new ButtonGroup();
    
    JRadioButtonMenuItem name = new JRadioButtonMenuItem("By Name");
    name.setSelected(true);
    sort.add(name);
    group.add(name);
    JRadioButtonMenuItem size = new JRadioButtonMenuItem("By Size");
    sort.add(size);
    group.add(size);
    sort.add(new JSeparator());
    JCheckBoxMenuItem reverse = new JCheckBoxMenuItem("Reversed");
    sort.add(reverse);
    
    name.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // The change is applied only when the item ends up selected.
        JRadioButtonMenuItem source = (JRadioButtonMenuItem) evt.getSource();
        if (source.isSelected()) {
          FileList.setOrdering(FileList.SORT_NAME);
        }
      }
    });
    size.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        JRadioButtonMenuItem source = (JRadioButtonMenuItem) evt.getSource();
        if (source.isSelected()) {
          FileList.setOrdering(FileList.SORT_SIZE);
        }
      }
    });
    reverse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        JCheckBoxMenuItem source = (JCheckBoxMenuItem) evt.getSource();
        FileList.setReverseOrder(source.isSelected());
      }
    });
  }
  
  private static void createHelpMenu(JMenuBar mb) {
    JMenu help = new JMenu("Help");
    mb.add(help);
    JMenuItem about = new JMenuItem("About");
    help.add(about);
    
    about.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) { AboutDialog.showDialog(); }
    });
  }
  
  /**
   * The chooser opens at the current folder and accepts folders only; a cancelled dialog leaves
   * localDirectory as it was.
   */
  private static void setLocalDirectory() {
    JFileChooser fc = new JFileChooser(localDirectory);
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
      localDirectory = fc.getSelectedFile();
    }
  }
  
  /**
   * Places the dialog so its centre is on the frame's centre. Example: a frame at (100, 50) of
   * size 800x600 and a dialog of 200x100 give x = 100 + 400 - 100 = 400 and y = 50 + 300 - 50 =
   * 300. The compound assignment truncates the double result to int. The dialog should already
   * have its size, because a 0x0 dialog puts its corner at the frame centre.
   */
  public static void centerDialog(Window dialog) {
    Point parentLocation = frame.getLocation();
    Dimension parentSize = frame.getSize();
    Dimension dialogSize = dialog.getSize();
    
    parentLocation.x += parentSize.getWidth() / 2 - dialogSize.getWidth() / 2;
    parentLocation.y += parentSize.getHeight() / 2 - dialogSize.getHeight() / 2;
    
    dialog.setLocation(parentLocation);
  }
  
  public static JFrame getFrame() {
    return frame;
  }
  
  private static class Starter extends Thread {
    public void run() {
      int divLoc = mainPanel.getDividerLocation();
      shareList = new JTree(new ShareNode());
      shareList.addTreeSelectionListener(shareListener);
      shareList.addTreeExpansionListener(shareListener);
      mainPanel.setLeftComponent(new JScrollPane(shareList));
      mainPanel.setDividerLocation(divLoc);
    }
  }
  
  /**
   * windowClosed comes after dispose, whether from the close button under DISPOSE_ON_CLOSE or from
   * File > Exit, so settings are saved once the window is gone.
   */
  private static class ExitChecker extends WindowAdapter {
    public void windowClosed(WindowEvent evt) {
      Settings.writeSettings();
    }
  }
}
