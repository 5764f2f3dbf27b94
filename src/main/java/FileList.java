import java.awt.Component;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * This class is responsible for displaying the list of
 * files.
 **/
class FileList {

    /**
     * The file nodes.
     **/
    private static class FileNode {
        /**
         * One row of the list. size holds the int passed to addFile.
         */
        public String name;
        public int size;
    }

    /**
     * Order by name.
     **/
    public static final int SORT_NAME = 1;

    /**
     * Order by size.
     **/
    public static final int SORT_SIZE = 2;

    /**
     * A table for displaying the files.
     */
    private static JTable table;

    /**
     * The FileModel associated with the table.
     **/
    private static FileModel model;
    
    /**
     * The vector of files.
     **/
    private static Vector files;

    /**
     * The comparator used for ordering.
     **/
    private static Comparator comparator = new NameCompare();

    /**
     * If true, use descending order.
     **/
    private static boolean reverseOrder = false;

    /**
     * Create the FileList display.
     *
     * @return the file list display.
     **/
    public static Component create() {
        // Must run before the other methods, since they use files, model and table.
        files = new Vector();
        model = new FileModel();
        table = new JTable(model);
        return new JScrollPane(table);
    }

    /**
     * Get the current table.
     *
     * @return the current table.
     **/
    public static JTable getTable() {
        // Null until create has run.
        return table;
    }

    /**
     * Add a file to the list.
     *
     * @param name the file name.
     * @param size the file size.
     **/
    public static void addFile(String name, int size) {
        FileNode node = new FileNode();
        node.name = name;
        node.size = size;
        // Adding does not refresh the table. The table is refreshed only by sortList or clear.
        files.add(node);
    }
    
    /**
     * Sort the list.
     **/
    public static void sortList() {

        /* Sort the list. */
        if (files.size() > 0) {
            // The nodes are copied into an array for Arrays.sort. It is stable, so equal keys keep
            // their previous order.
            FileNode[] fnodes = new FileNode[files.size()];
            for (int i = 0; i < files.size(); i++) {
                fnodes[i] = (FileNode)(files.elementAt(i));
            }
            Arrays.sort(fnodes, comparator);
            files.clear();
            // Descending order walks the ascending result backwards instead of using a reversed
            // comparator, so equal keys also come out reversed.
            if (reverseOrder) {
                for (int i = fnodes.length - 1; i >= 0; i--) {
                    files.add(fnodes[i]);
                }
            }
            else {
                for (int i = 0; i < fnodes.length; i++) {
                    files.add(fnodes[i]);
                }
            }
        }

        /* Update the display. */
        table.tableChanged(new TableModelEvent(model));

    }
    
    /**
     * Clear the list.
     **/
    public static void clear() {
        // The view is refreshed at once, so the table never asks for a removed row.
        files.clear();
        table.tableChanged(new TableModelEvent(model));
    }
    
    /**
     * Get the name of the file at the specified index.
     *
     * @return the name of the file at the specified index.
     **/
    public static String getName(int index) {
        // Table row indexes map straight to positions in files.
        FileNode node = (FileNode)(files.elementAt(index));
        return node.name;
    }

    /**
     * The model for the file list.
     **/
    private static class FileModel implements TableModel{

        /**
         * A vector with the listeners.
         */
        private Vector listeners = new Vector();
        
        /**
         * The column names for the table.
         **/
        private static final String[] COLUMN_NAMES = { "File", "Size" };

        /**
         * Add a listener.
         * 
         * @param l the table model listener to add.
         **/
        public void addTableModelListener(TableModelListener l) {
            // Listeners are only stored. The view is refreshed through direct table.tableChanged
            // calls.
            listeners.add(l);
        }
    
        /**
         * Get the column class for a specified column.
         * 
         * @param col the column number.
         * @return the column class.
         **/
        public Class getColumnClass(int col) {
            // Every column is returned as a String.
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
         * @Return the column name.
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
            return files.size();
        }
    
        /**
         * Get the value at the specified row and column.
         * 
         * @param row the row.
         * @param col the colum.
         * @return the string at the specified row and column.
         **/
        public Object getValueAt(int row, int col) {
            FileNode node = (FileNode)(files.elementAt(row));
            switch (col) {
                case 0:
                    return node.name;
                case 1:
                    // The size is shown as decimal text. Sorting by size uses the int, so the
                    // order is numeric, not textual.
                    return Integer.toString(node.size);
                default:
                    return "ERROR";
            }
        }
    
        /**
         * See if a cell is modifiable.
         * 
         * @param row the row.
         * @param col the column.
         **/
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    
        /**
         * Remove a listner.
         * 
         * @param l the table model listener to remove.
         **/
        public void removeTableModelListener(TableModelListener l) {
            listeners.remove(l);
        }
    
        /**
         * Set the value at the specified row and column.
         * This will not do anything because modifying the file
         * list is not supported.
         * 
         * @param value
         *            the new value.
         * @param row
         *            the row.
         * @param col
         *            the column.
         **/
        public void setValueAt(Object value, int row, int col) {
            /* This space is intentionally left blank. */
        }

    }

    /**
     * Compare based on the file name.
     **/
    private static class NameCompare implements Comparator {

        /**
         * True if the two objects are nameCompare
         **/
        public boolean equals(Object obj) {
            // Any two NameCompare instances are equal, since they hold no state.
            return obj instanceof NameCompare;
        }
        
        /** 
         * Compare the file names.
         **/
        public int compare(Object o1, Object o2) {
            FileNode nodeOne = (FileNode)o1;
            FileNode nodeTwo = (FileNode)o2;
            // Case is ignored, so "readme" and "README" compare equal and keep their prior
            // relative order.
            return nodeOne.name.compareToIgnoreCase(nodeTwo.name);
        }
        
    }

    /**
     * Compare based on file size.
     **/
    private static class SizeCompare implements Comparator {
        
        /**
         * True if the two objects are sizeCompare
         **/
        public boolean equals(Object obj) {
            return obj instanceof SizeCompare;
        }
        
        /** 
         * Compare the file sizes.
         **/
        public int compare(Object o1,Object o2) {
            FileNode nodeOne = (FileNode)o1;
            FileNode nodeTwo = (FileNode)o2;
            // Only the sign matters. A smaller size sorts first, so the order is ascending.
            return nodeOne.size - nodeTwo.size;
        }
        
    }

    /**
     * Set the order.
     *
     * @param flag true if order should be reversed.
     **/
    public static void setReverseOrder(boolean flag) {
        // The list is re-sorted only when the flag actually changes.
        if (reverseOrder != flag) {
            reverseOrder = flag;
            sortList();
        }
    }

    /**
     * Set the ordering.
     *
     * @param order the type of ordering to use.
     **/
    public static void setOrdering(int order) {
        // An unknown order value keeps the current comparator but still re-sorts.
        switch (order) {
            case SORT_NAME:
                comparator = new NameCompare();
                break;
            case SORT_SIZE:
                comparator = new SizeCompare();
                break;
            default:
                break;
        }
        sortList();
    }

}
