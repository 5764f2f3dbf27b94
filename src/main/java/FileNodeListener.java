/*
 * Gives the file list table a right-click popup that offers to download the selected files. The
 * constructor fetches FileList's table and registers itself on it, so it must run after
 * FileList.create. When the menu is shown, it captures the selected names and the current share
 * path. The Download item's listener joins the path to each name and starts a new Downloader
 * thread. The Cancel item has no listener, so choosing it only closes the menu.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;

class FileNodeListener extends MouseAdapter {

    private JTable table;
    private ShareNodeListener shareListener;

    /**
     * Constructor for FileNodeListener.
     **/
    public FileNodeListener(ShareNodeListener shareListener) {
        table = FileList.getTable();
        table.addMouseListener(this);
        this.shareListener = shareListener;
    }

    /**
     * A mouse button was clicked.
     **/
    public void mouseClicked(MouseEvent evt) {
        // The menu appears only for the right button and only when at least one row is selected,
        // so showMenu never builds an empty download list.
        if (evt.getButton() == MouseEvent.BUTTON3
                && table.getSelectedRowCount() > 0) {
            showMenu(evt.getX(), evt.getY());
        }
    }

    /**
     * Show the popup menu.
     **/
    public void showMenu(int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        /* Add cancel option. */
        menu.add(new JMenuItem("Cancel"));
        menu.add(new JSeparator());

        /* Add download option. */
        JMenuItem item;
        menu.add(item = new JMenuItem("Download..."));

        /* Determine selected files. */
        int[] selection = table.getSelectedRows();
        // Names are copied when the menu opens, so a later change to the list does not change what
        // gets downloaded.
        String[] selFiles = new String[selection.length];
        for (int i = 0; i < selFiles.length; i++) {
            selFiles[i] = FileList.getName(selection[i]);
        }

        item.addActionListener(new DownloadListener(selFiles,
                    shareListener.getPath()));

        menu.show(table, x, y);

    }

    /**
     * Listen for a download action.
     **/
    private static class DownloadListener implements ActionListener {

        /**
         * The selection.
         **/
        private Object[] selection;

        /**
         * The base path.
         **/
        private String basePath;

        /**
         * Constructor for DownloadListener.
         *
         * @param selection the selection.
         * @param basePath the base path.
         **/
        public DownloadListener(Object[] selection,
                String basePath) {
            this.selection = selection;
            this.basePath = basePath;
        }

        /**
         * Handle action command.
         **/
        public void actionPerformed(ActionEvent evt) {
            String[] selectedFiles = new String[selection.length];
            for (int i = 0; i < selectedFiles.length; i++) {
                selectedFiles[i] = basePath + selection[i];
            }
            Downloader downloader = new Downloader(selectedFiles);
            // Each choice starts its own thread, so the transfer runs off the event thread and
            // several downloads can run at once.
            downloader.start();
        }

    }

}
