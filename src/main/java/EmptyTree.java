import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree model with no root, shown until the network tree is ready.
 **/
class EmptyTree implements TreeModel {

    /**
     * Get the root, which is none.
     **/
    public Object getRoot() {
        return null;
    }

    /**
     * Get a child, which is none.
     **/
    public Object getChild(Object parent, int index) {
        return null;
    }

    /**
     * Get the number of children, which is zero.
     **/
    public int getChildCount(Object parent) {
        return 0;
    }

    /**
     * Every node is a leaf.
     **/
    public boolean isLeaf(Object node) {
        return true;
    }

    /**
     * Nothing changes, so this does nothing.
     **/
    public void valueForPathChanged(TreePath path, Object newValue) {
        /* This space is intentionally left blank. */
    }

    /**
     * Get the index of a child, which is never found.
     **/
    public int getIndexOfChild(Object parent, Object child) {
        return -1;
    }

    /**
     * Listeners are not kept, since nothing changes.
     **/
    public void addTreeModelListener(TreeModelListener l) {
        /* This space is intentionally left blank. */
    }

    /**
     * Listeners are not kept, since nothing changes.
     **/
    public void removeTreeModelListener(TreeModelListener l) {
        /* This space is intentionally left blank. */
    }

}
