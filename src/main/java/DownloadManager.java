import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * This class is responsible for the look and feel of the download manager.
 **/
class DownloadManager {

    /**
     * This is the node for a downloading file.
     **/
    private static class Node {
        /**
         * One row of the download table. The id ties the row to its Downloader, which cancels by
         * id rather than by row index.
         */
        public String file;
        public int status;
        public int id;
        public int percent;
        public Downloader downloader;
    }

    /**
     * Download is queued.
     **/
    public static final int STATUS_QUEUED = 0;

    /**
     * Download is in progress.
     **/
    public static final int STATUS_DOWNLOADING = 1;

    /**
     * Download is complete.
     **/
    public static final int STATUS_DONE = 2;

    /**
     * An error occured in the download.
     **/
    public static final int STATUS_ERROR = 3;

    /**
     * The download has been canceled.
     **/
    public static final int STATUS_CANCELED = 4;

    /**
     * The list of downloads.
     **/
    private static Vector nodes;

    /**
     * The id counter for nodes.
     **/
    private static int idCount = 0;

    /**
     * The table have the downloads.
     **/
    private static JTable table;

    /**
     * The table model for downloads.
     **/
    private static DownloadModel tableModel;

    /**
     * The mutex for nodes.
     **/
    private static Mutex nodeMutex = new Mutex();

    /**
     * Create the DownloadManager display.
     *
     * @return the download manager.
     **/
    public static Component create() {
        // Must run before addNode, updateNode or clearDownloads, since they use nodes, tableModel
        // and table.
        nodes = new Vector();
        tableModel = new DownloadModel();
        table = new JTable(tableModel);
        table.addMouseListener(new DownloadListener());
        // A whole-table event makes the view read the column count and names from the model.
        table.tableChanged(new TableModelEvent(tableModel));
        return new JScrollPane(table);
    }

    /**
     * Get a new node id.
     *
     * @return a new node id.
     **/
    private static int getId() {
        // Ids only grow, so an id stays unique after rows are removed, unlike a row index.
        return idCount++;
    }

    /**
     * Add a node.
     *
     * @param file the file.
     * @param status the download status.
     * @param downloader the downloader.
     * @return the new id.
     **/
    public synchronized static int addNode(String file, int status,
            Downloader downloader) {
        Node node = new Node();
        node.id = getId();
        node.file = file;
        node.status = status;
        node.downloader = downloader;
        node.percent = 0;
        // The list is changed under nodeMutex because Downloader threads add rows while the table
        // model reads it.
        nodeMutex.lock();
        nodes.add(node);
        nodeMutex.unlock();
        // A whole-table event so the new row count is picked up. Downloader threads call this, so
        // the table is told on the event thread.
        TableModelEvent e = new TableModelEvent(tableModel);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.tableChanged(e);
            }
        });
        return node.id;
    }

    /**
     * Update a node.
     *
     * @param id the node id.
     * @param status the status.
     * @param percent the download percent.
     **/
    public synchronized static void updateNode(int id, int status,
            int percent) {
        nodeMutex.lock();
        // If no node has the id, index stays 0 and only row 0 is refreshed.
        int index = 0;
        for (int i = 0; i < nodes.size(); i++) {
            Node node = (Node)(nodes.elementAt(i));
            if (node.id == id) {
                index = i;
                node.status = status;
                node.percent = percent;
                break;
            }
        }
        nodeMutex.unlock();
        // A single-row event: only the matched row's cells are redrawn, on the event thread.
        TableModelEvent e = new TableModelEvent(tableModel, index);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.tableChanged(e);
            }
        });
    }

    /**
     * Remove finished downloads.
     **/
    public static void clearDownloads() {
        nodeMutex.lock();
        // Removals go into a copy so indexes into nodes stay stable during the loop. Afterwards
        // nodes is replaced by the copy.
        Vector newNodes = new Vector(nodes);
        for (int i = 0; i < nodes.size(); i++) {
            Node node = (Node)(nodes.elementAt(i));
            // Only finished states are dropped. Queued and downloading rows stay.
            switch (node.status) {
                case STATUS_DONE:
                case STATUS_ERROR:
                case STATUS_CANCELED:
                    newNodes.remove(node);
                    break;
                default:
                    break;
            }
        }
        nodes = newNodes;
        nodeMutex.unlock();
        table.tableChanged(new TableModelEvent(tableModel));
    }

    /**
     * This model displays the download information.
     **/
    private static class DownloadModel implements TableModel {

        /**
         * A vector with the listeners.
         **/
        private Vector listeners = new Vector();

        /**
         * The column names for the table.
         **/
        private static final String[] COLUMN_NAMES =
            { "File", "Status", "%" };

        /**
         * Add a listener.
         **/
        public void addTableModelListener(TableModelListener l) {
            // Listeners are only stored. Updates reach the view through the direct
            // table.tableChanged calls in the outer class.
            listeners.add(l);
        }

        /**
         * Get the column class for a specified column.
         *
         * @param col the column number.
         *
         * @return the column class.
         **/
        public Class getColumnClass(int col) {
            // Every column, including the percent, is returned as a String.
            return String.class;
        }

        /**
         * Get the number of columns in the table.
         *
         * @return the number of columns in the table.
         **/
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        /**
         * Get the name of the specified column.
         *
         * @param col the column number.
         *
         * @return the column name.
         **/
        public String getColumnName(int col) {
            return COLUMN_NAMES[col];
        }

        /**
         * Get the number of rows in the table.
         *
         * @return the number of rows.
         **/
        public int getRowCount() {
            nodeMutex.lock();
            int count = nodes.size();
            nodeMutex.unlock();
            return count;
        }

        /**
         * Get the value at the specified row and column.
         *
         * @param row the row.
         * @param col the column.
         *
         * @return the string at the specified row and column.
         **/
        public Object getValueAt(int row, int col) {
            nodeMutex.lock();
            // row must be below getRowCount(). The node is read under nodeMutex.
            Node node = (Node)(nodes.elementAt(row));
            String str;
            switch (col) {
                case 0:
                    str = node.file;
                    break;
                case 1:
                    str = getStatusName(node.status);
                    break;
                case 2:
                    // The percent is shown as plain number text, e.g. 42 becomes "42".
                    str = Integer.toString(node.percent);
                    break;
                default:
                    // Column numbers beyond the three names produce the text "ERROR".
                    str = "ERROR";
                    break;
            }
            nodeMutex.unlock();
            return str;
        }

        /**
         * See if a cell is editable.
         *
         * @param row the row.
         * @param col the column.
         *
         * @return true if the cell is editable, false if not.
         **/
        public boolean isCellEditable(int row, int col) {
            // The table is read-only, which is why setValueAt does nothing.
            return false;
        }

        /**
         * Remove a listner.
         **/
        public void removeTableModelListener(TableModelListener l) {
            listeners.remove(l);
        }

        /**
         * Set the value of a cell.
         *
         * @param value the new value.
         * @param row the row.
         * @param col the column.
         **/
        public void setValueAt(Object value, int row, int col) {
            /* This space is intentionally left blank. */
        }

    }

    /**
     * This class takes action if the mouse is clicked on the
     * download manager.
     **/
    private static class DownloadListener extends MouseAdapter {

        /**
         * A mouse button was clicked.
         **/
        public void mouseClicked(MouseEvent evt) {
            // Only the third mouse button opens the menu.
            if (evt.getButton() == MouseEvent.BUTTON3) {
                showMenu(evt.getX(), evt.getY());
            }
        }

    }

    /**
     * Show the popup menu.
     **/
    private static void showMenu(int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem cancelItem;
        menu.add(cancelItem = new JMenuItem("Cancel Download"));
        JMenuItem removeItem = new JMenuItem("Remove Completed");
        menu.add(removeItem);
        cancelItem.addActionListener(new CancelListener());
        removeItem.addActionListener(new RemoveListener());
        // The menu opens at the click point, in table coordinates.
        menu.show(table, x, y);
    }

    /**
     * This class cancels selected downloads.
     **/
    private static class CancelListener implements ActionListener {

        /**
         * An action was performed.
         **/
        public void actionPerformed(ActionEvent evt) {

            // Selected view rows are used directly as indexes into nodes.
            int[] selection = table.getSelectedRows();
            if (selection == null || selection.length == 0) {
                return;
            }

            nodeMutex.lock();
            for (int i = 0; i < selection.length; i++) {
                Node node = (Node)(nodes.elementAt(selection[i]));
                // Only queued or active downloads are canceled. Finished rows keep their status.
                switch (node.status) {
                    case STATUS_DOWNLOADING:
                    case STATUS_QUEUED:
                        // The Downloader is told by id so it stops its loop. The row is marked
                        // canceled at once, without waiting for the thread.
                        node.downloader.cancelDownload(node.id);
                        node.status = STATUS_CANCELED;
                        break;
                    default:
                        break;
                }
            }
            nodeMutex.unlock();

            // Only the span from the smallest to the largest selected row is refreshed, e.g. rows
            // 2, 5 and 3 refresh rows 2 through 5.
            int minRow = selection[0], maxRow = minRow;
            int i;
            for (i = 1; i < selection.length; i++) {
                if (selection[i] < minRow) {
                    minRow = selection[i];
                }
                if (selection[i] > maxRow) {
                    maxRow = selection[i];
                }
            }
            table.tableChanged(new TableModelEvent(tableModel,
                    minRow, maxRow));

        }

    }

    /**
     * Get the status name.
     *
     * @param status the status.
     *
     * @return the name of the status.
     **/
    private static String getStatusName(int status) {

        // Any value not listed, including STATUS_ERROR, reads "Error".
        switch (status) {
            case STATUS_QUEUED:
                return "Queued";
            case STATUS_DOWNLOADING:
                return "Downloading";
            case STATUS_DONE:
                return "Done";
            case STATUS_CANCELED:
                return "Canceled";
            default:
                return "Error";
        }
    }

    /**
     * This class removes finished downloads.
     **/
    private static class RemoveListener implements ActionListener {

        /**
         * An action was performed.
         **/
        public void actionPerformed(ActionEvent evt) {

            // Works like clearDownloads, but only among the selected rows.
            int[] selection = table.getSelectedRows();
            if (selection == null) {
                return;
            }

            nodeMutex.lock();
            // A copy keeps the selection indexes valid against nodes while rows are removed.
            Vector newNodes = new Vector(nodes);
            int i;
            for (i = 0; i < selection.length; i++) {
                Node node = (Node)(nodes.elementAt(selection[i]));
                switch (node.status) {
                    case STATUS_DONE:
                    case STATUS_ERROR:
                    case STATUS_CANCELED:
                        newNodes.remove(node);
                        break;
                    default:
                        break;
                }
            }
            nodes = newNodes;
            nodeMutex.unlock();

            // A whole-table event, since the row count may have changed.
            table.tableChanged(new TableModelEvent(tableModel));

        }

    }

}
