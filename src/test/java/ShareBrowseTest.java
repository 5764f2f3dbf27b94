/*
 * Starts the program once, in this JVM, after writing a settings file that points at a fresh
 * download directory, and before that installs a repaint manager that records which non-event
 * threads ask Swing to repaint. The tests then run in name order and share one frame, one local
 * directory and the growing download table, so each test starts from what the earlier ones left.
 * Helpers act on components through the event thread, find them by walking the frame's component
 * tree, and poll with waitFor until the program's background threads have updated the tree or
 * tables. job12Exit closes the window and so must sort last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Drives the program as a user does, against the Samba test network (src/test/smb/network.sh):
 * one test for each thing a user does with it, File > Exit last.
 **/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShareBrowseTest {

    /**
     * The share's URL as typed into the path field; download rows show file URLs built by
     * appending a file name to it.
     */
    private static final String SHARE = "smb://FILESRV/share/";
    /**
     * The file table in name order with case ignored, each name followed by its size in bytes;
     * listShare waits for exactly this, so a test that changes the sort order must restore it
     * before a later test lists the share.
     */
    private static final String BY_NAME =
        "[hello.txt 17, large.bin 40000000, Medium.bin 135091, secret.txt 23]";

    /**
     * The share's folder on the local disk, read to compare downloaded files byte for byte.
     */
    private static File shareDir;
    /**
     * Where downloads land; job09ChooseLocalDirectory reassigns it, and job12Exit expects the
     * reassigned value in the settings file.
     */
    private static File localDir;
    private static JFrame frame;

    /**
     * The classes of the threads other than the event thread that had Swing repaint a component.
     **/
    private static final Set offEventThread = Collections.synchronizedSet(new HashSet());

    /**
     * Runs once before all tests, so every test sees the same running program.
     */
    @BeforeClass
    public static void start() throws Exception {
        // SMB_TEST_DIR must name the directory whose share subfolder is served as the share.
        shareDir = new File(System.getenv("SMB_TEST_DIR"), "share");
        // The '=' in the folder name checks that the settings reader keeps everything after the
        // first '=' as the value.
        localDir = new File("downloads=1").getAbsoluteFile();
        localDir.mkdirs();
        // Written before main so the program reads this directory at startup; no newline is
        // written here, while job12Exit expects the program's own copy to end with one.
        Files.write(new File(Constants.PROP_FILE).toPath(), ("local_dir=" + localDir).getBytes());
        // Installed before main so repaints from the program's first component on are seen.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                // Records the thread's class name rather than its thread name, so tests can look
                // for program thread classes such as a nested Starter class.
                if (!SwingUtilities.isEventDispatchThread()) {
                    offEventThread.add(Thread.currentThread().getClass().getName());
                }
                // Passing the request on keeps painting working normally.
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        ShareBrowse.main(new String[0]);
        // The frame main created; every component helper searches from it.
        frame = ShareBrowse.getFrame();
    }

    @Test
    public void job01Start() throws Exception {
        assertTrue(frame.isShowing());
        // Menus are AbstractButtons, so texts picks up their titles in menu bar order.
        assertEquals("[File, Go, Sort, Help]",
                texts(Arrays.asList(frame.getJMenuBar().getComponents())));
        assertEquals("smb://", pathField().getText());
        // table(2) is the file table and table(3) the download table, told apart only by column
        // count.
        assertEquals("File Size", table(2).getColumnName(0) + " " + table(2).getColumnName(1));
        assertEquals("File Status %", table(3).getColumnName(0) + " " + table(3).getColumnName(1)
                + " " + table(3).getColumnName(2));
        // The settings file is read first, and a value with '=' in it is kept whole.
        assertEquals(localDir, ShareBrowse.getLocalDirectory());
        // The Starter thread puts the network tree in place of the empty one.
        waitForRow("/TESTGROUP/");
        // By the time the network tree is showing, the Starter thread has done its work, so any
        // repaint it caused would already be recorded.
        assertFalse(offEventThread.contains("ShareBrowse$Starter"));
    }

    @Test
    public void job02BrowseTree() throws Exception {
        // Resets the tree to the network root so the expansions below start from a known state.
        clickMenu("Go", "Home");
        // expand waits for the child row because children are listed by a background thread.
        expand("/TESTGROUP/", "/TESTGROUP/FILESRV/");
        expand("/TESTGROUP/FILESRV/", "/TESTGROUP/FILESRV/share/");
        assertTrue(rows().contains("/TESTGROUP/FILESRV/docs/"));
        expand("/TESTGROUP/FILESRV/share/", "/TESTGROUP/FILESRV/share/sub/");
        // The tree shows folders only: after expanding the share no row names a .txt or .bin file.
        assertFalse(rows().toString().matches(".*(txt|bin).*"));
        assertFalse(offEventThread.contains("ShareLister"));
    }

    @Test
    public void job03OpenTypedPath() throws Exception {
        // Opening a typed path replaces the tree's root with the share, so rows start with share/.
        openPath(SHARE);
        waitForText("[share/, share/sub/]", () -> rows().toString());
    }

    @Test
    public void job03TypedPathWithoutSchemeOrSlashGivesSameRoot() throws Exception {
        // Without scheme or trailing slash the path still yields the same tree, and selecting its
        // root writes the full URL back into the path field.
        openPath("FILESRV/share");
        waitForText("[share/, share/sub/]", () -> rows().toString());
        select("share/");
        waitForText(SHARE, () -> pathField().getText());
    }

    @Test
    public void job04ListFiles() throws Exception {
        listShare();
        // Expanding sub without selecting it is enough to make it the listed folder; no child row
        // is awaited since the tree has no subfolders under it.
        expand("share/sub/", null);
        waitForText(SHARE + "sub/", () -> pathField().getText());
        waitForFiles("[inner.txt 16]");
        assertFalse(offEventThread.contains("ShareNodeListener$FileLister"));
    }

    @Test
    public void job04UnlistableFolderGivesEmptyTable() throws Exception {
        listShare();
        // An unlistable folder still gets a root row; selecting it must replace the previous
        // listing with an empty table.
        openPath("smb://FILESRV/nothere/");
        select("nothere/");
        waitForFiles("[]");
    }

    @Test
    public void job05Sort() throws Exception {
        listShare();
        clickMenu("Sort", "By Size");
        // Numeric: 17 before 135091, which text order would turn round.
        assertEquals("[hello.txt 17, secret.txt 23, Medium.bin 135091, large.bin 40000000]",
                files());
        // Reversed turns the current order round without changing the key.
        clickMenu("Sort", "Reversed");
        assertEquals("[large.bin 40000000, Medium.bin 135091, secret.txt 23, hello.txt 17]",
                files());
        // Choosing By Name keeps the reversed direction, so names come out descending: sort key
        // and direction are separate settings.
        clickMenu("Sort", "By Name");
        assertEquals("[secret.txt 23, Medium.bin 135091, large.bin 40000000, hello.txt 17]",
                files());
        // A second Reversed restores ascending name order, which later calls to listShare wait
        // for.
        clickMenu("Sort", "Reversed");
        // Case is ignored: Medium.bin comes after large.bin.
        assertEquals(BY_NAME, files());
    }

    @Test
    public void job06Download() throws Exception {
        listShare();
        // Rows are appended after those of earlier tests, so only rows from first on belong to
        // this batch.
        int first = download("hello.txt", "Medium.bin");
        // Each row reads as URL, status and percent.
        waitForText("[" + SHARE + "hello.txt Done 100, " + SHARE + "Medium.bin Done 100]",
                () -> cells(table(3), first, 0, 1, 2));
        assertSameBytes("hello.txt");
        assertSameBytes("Medium.bin");
        // The Downloader thread must hand its table updates to the event thread.
        assertFalse(offEventThread.contains("Downloader"));
    }

    @Test
    public void job06UnreadableFileShowsErrorAndNextGoesOn() throws Exception {
        listShare();
        // In reversed name order the unreadable secret.txt comes first in the batch.
        clickMenu("Sort", "Reversed");
        int first = download("secret.txt", "Medium.bin");
        // Restores ascending name order for later tests; the batch order was fixed when the rows
        // were added.
        clickMenu("Sort", "Reversed");
        // The Error on secret.txt does not stop the queue: Medium.bin still finishes.
        waitForText("[Error, Done]", () -> statuses(first));
        assertSameBytes("Medium.bin");
    }

    @Test
    public void job07CancelDownloads() throws Exception {
        listShare();
        int first = download("hello.txt", "large.bin", "Medium.bin");
        // Downloads run one at a time: hello.txt is finished while large.bin is still running and
        // Medium.bin waits.
        waitForText("[Done, Downloading, Queued]", () -> statuses(first));
        // Waits until large.bin has a percent other than "0", so the cancel hits a transfer in
        // progress.
        waitFor(() -> !table(3).getValueAt(first + 1, 2).equals("0"));
        // The selection includes the finished row, which must stay Done.
        selectDownloads(first, first + 2);
        clickPopup(table(3), "Cancel Download");
        waitForText("[Done, Canceled, Canceled]", () -> statuses(first));
        File large = new File(localDir, "large.bin");
        // The file's length is read after half a second, then again a second later; equal readings
        // show the transfer has stopped.
        Thread.sleep(500);
        long size = large.length();
        Thread.sleep(1000);
        assertEquals(size, large.length());
        assertTrue(size < 40000000);
        // Medium.bin never started, and its old copy was deleted by download, so no file exists.
        assertFalse(new File(localDir, "Medium.bin").exists());
    }

    @Test
    public void job07MutexHoldsASecondLockUntilUnlocked() throws Exception {
        // Tested directly rather than through the window.
        Mutex mutex = new Mutex();
        mutex.lock();
        Thread second = new Thread(() -> {
            mutex.lock();
            mutex.unlock();
        });
        second.start();
        // A thread still alive after half a second is taken as blocked in its lock call.
        second.join(500);
        assertTrue(second.isAlive());
        mutex.unlock();
        second.join(5000);
        assertFalse(second.isAlive());
    }

    @Test
    public void job08RemoveFinishedRows() throws Exception {
        listShare();
        clickMenu("Sort", "Reversed");
        // Gives one of each state: an error, a finished file, a long transfer and one still queued
        // behind it.
        int first = download("secret.txt", "Medium.bin", "large.bin", "hello.txt");
        clickMenu("Sort", "Reversed");
        waitForText("[Error, Done, Downloading, Queued]", () -> statuses(first));
        // Selects every row, including finished and canceled rows left by earlier tests.
        selectDownloads(0, table(3).getRowCount() - 1);
        clickPopup(table(3), "Remove Completed");
        // All finished rows, whatever their outcome, are gone from row 0 on; only active rows
        // stay.
        assertEquals("[Downloading, Queued]", statuses(0));
        clickMenu("File", "Clear Downloads");
        // Clear Downloads leaves active rows in place.
        assertEquals("[Downloading, Queued]", statuses(0));
        selectDownloads(0, 1);
        clickPopup(table(3), "Cancel Download");
        // Checked without waiting: canceling marks both the running and the queued row at once.
        assertEquals("[Canceled, Canceled]", statuses(0));
        clickMenu("File", "Clear Downloads");
        // Once nothing is active, Clear Downloads empties the table.
        assertEquals("[]", statuses(0));
    }

    @Test
    public void job09ChooseLocalDirectory() throws Exception {
        File chosen = new File("chosen").getAbsoluteFile();
        chosen.mkdirs();
        // Clicked later rather than waited for, because the chooser opens as a modal dialog that
        // would block until closed.
        clickMenuLater("File", "Set Local Directory");
        // Retries until a dialog is showing and holds a file chooser.
        JFileChooser chooser = (JFileChooser) waitFor(() -> find(JFileChooser.class, dialog()));
        assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
        // approveSelection closes the chooser as the user's Open button does.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(chosen);
            chooser.approveSelection();
        });
        // Later checks, and the settings file in job12Exit, must use the chosen directory.
        localDir = chosen;
        listShare();
        int first = download("hello.txt");
        waitForText("[Done]", () -> statuses(first));
        assertSameBytes("hello.txt");
    }

    @Test
    public void job10GoHome() throws Exception {
        openPath(SHARE);
        clickMenu("Go", "Home");
        waitForRow("/TESTGROUP/");
        // With the network root back, the first row is the root node alone.
        assertEquals("/", rows().get(0));
    }

    @Test
    public void job11About() throws Exception {
        // Clicked later because About is modal.
        clickMenuLater("Help", "About");
        JDialog dialog = (JDialog) waitFor(() -> dialog());
        assertEquals("About", dialog.getTitle());
        assertTrue(dialog.isModal());
        // The dialog's label and button texts in component order.
        assertEquals("[ShareBrowse v" + Constants.VERSION + ", by Alex Sample,"
                + " ShareBrowse uses jCIFS, see http://jcifs.samba.org, OK]", texts(all(dialog)));
        // Centred on the main window.
        waitFor(() -> Math.abs(onScreen("ShareBrowse v0.5").getCenterX()
                    - onScreen("About").getCenterX()) <= 1
                && Math.abs(onScreen("ShareBrowse v0.5").getCenterY()
                    - onScreen("About").getCenterY()) <= 1);
        // click returns only after the OK action has run, so the dialog is already hidden.
        click(button(dialog, "OK"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void job12Exit() throws Exception {
        clickMenu("File", "Exit");
        // Exit disposes the frame, so it no longer has a native window.
        assertFalse(frame.isDisplayable());
        // The settings are written once the window has closed.
        waitForText("local_dir=" + localDir + "\n",
                () -> new String(Files.readAllBytes(new File(Constants.PROP_FILE).toPath())));
    }

    /* The user's steps. */

    private static void openPath(String path) throws Exception {
        // Setting the text and posting the action event on the event thread is what pressing Enter
        // in the field does.
        SwingUtilities.invokeAndWait(() -> {
            pathField().setText(path);
            pathField().postActionEvent();
        });
        // Waits only for some row; callers then wait for the row they need.
        waitFor(() -> rows().size() > 0);
    }

    private static void listShare() throws Exception {
        openPath(SHARE);
        // Selecting the share's root lists its files in the file table.
        select("share/");
        waitForFiles(BY_NAME);
    }

    private static void select(String row) throws Exception {
        TreePath path = waitForRow(row);
        SwingUtilities.invokeAndWait(() -> tree().setSelectionPath(path));
    }

    private static void expand(String row, String child) throws Exception {
        TreePath path = waitForRow(row);
        SwingUtilities.invokeAndWait(() -> tree().expandPath(path));
        // A null child means no row is awaited after expanding.
        if (child != null) {
            waitForRow(child);
        }
    }

    /**
     * Selects the named files, chooses Download... and returns the first new download row.
     **/
    private static int download(String... names) throws Exception {
        for (String name : names) {
            // Deleting old copies makes the byte and size checks see only this run's files.
            new File(localDir, name).delete();
        }
        // New rows are appended, so the current count is the index of the first one.
        int first = table(3).getRowCount();
        SwingUtilities.invokeAndWait(() -> {
            JTable table = table(2);
            // Clears rows left selected by earlier tests so they do not join this batch.
            table.clearSelection();
            for (int i = 0; i < table.getRowCount(); i++) {
                // Matches on the name in column 0; the batch follows table order, not argument
                // order.
                if (Arrays.asList(names).contains(table.getValueAt(i, 0))) {
                    table.addRowSelectionInterval(i, i);
                }
            }
        });
        clickPopup(table(2), "Download...");
        // Returns once one row per name has been added.
        waitFor(() -> table(3).getRowCount() == first + names.length);
        return first;
    }

    private static void selectDownloads(int from, int to) throws Exception {
        SwingUtilities.invokeAndWait(() -> table(3).setRowSelectionInterval(from, to));
    }

    private static void clickMenu(String menu, String item) throws Exception {
        click(menuItem(menu, item));
    }

    private static void clickMenuLater(String menu, String item) {
        // doClick inside invokeLater keeps the test thread free while a modal dialog the item
        // opens is showing.
        SwingUtilities.invokeLater(() -> menuItem(menu, item).doClick());
    }

    /**
     * Sends the table a right-button click and clicks the named item of the menu that opens.
     **/
    private static void clickPopup(JTable table, String item) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Clears any open menu so the first entry of the selected path is the popup this click
            // opens.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            // A single right-button click at (5, 5) marked as popup trigger; the program opens its
            // popup on it, which registers the popup with the menu selection manager.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
        });
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        // Checks that the popup belongs to this table and not to the other one.
        assertEquals(table, menu.getInvoker());
        click(button(menu, item));
    }

    private static void click(AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(() -> button.doClick());
    }

    /* What the user sees. */

    private static JTextField pathField() {
        // The first text field found depth-first in the frame.
        return (JTextField) find(JTextField.class, frame);
    }

    private static JTree tree() {
        return (JTree) find(JTree.class, frame);
    }

    /**
     * The file table has two columns, the download table three.
     **/
    private static JTable table(int columns) {
        // Searched depth-first; returns null when no table has that many columns.
        for (Component c : all(frame)) {
            if (c instanceof JTable && ((JTable) c).getColumnCount() == columns) {
                return (JTable) c;
            }
        }
        return null;
    }

    private static AbstractButton menuItem(String menu, String item) {
        for (Component m : frame.getJMenuBar().getComponents()) {
            if (((JMenu) m).getText().equals(menu)) {
                // A menu's items live in its popup menu, not among its own children.
                return button(((JMenu) m).getPopupMenu(), item);
            }
        }
        throw new AssertionError("no menu " + menu);
    }

    private static AbstractButton button(Container in, String text) {
        for (Component c : all(in)) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static JDialog dialog() {
        // The first showing dialog, or null so waitFor keeps polling.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    /**
     * Where the X server shows the named window: without a window manager AWT may keep a stale
     * location for a window.
     **/
    private static Rectangle onScreen(String title) throws Exception {
        // Needs an X display; reads xwininfo's whole output for the named window.
        Process xwininfo = new ProcessBuilder("xwininfo", "-name", title).start();
        String info = new String(xwininfo.getInputStream().readAllBytes());
        int[] bounds = new int[4];
        String[] keys = { "Absolute upper-left X", "Absolute upper-left Y", "Width", "Height" };
        for (int i = 0; i < 4; i++) {
            Matcher m = Pattern.compile(keys[i] + ": *(\\d+)").matcher(info);
            // A missing key gives -1000, so the centres differ and the caller's waitFor tries
            // again.
            bounds[i] = m.find() ? Integer.parseInt(m.group(1)) : -1000;
        }
        return new Rectangle(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    /**
     * The texts of the labels and buttons among the components.
     **/
    private static String texts(List<Component> components) {
        List texts = new ArrayList();
        for (Component c : components) {
            if (c instanceof JLabel) {
                texts.add(((JLabel) c).getText());
            } else if (c instanceof AbstractButton) {
                texts.add(((AbstractButton) c).getText());
            }
        }
        return texts.toString();
    }

    /**
     * The visible rows of the tree, each as its nodes' names joined, e.g. "/TESTGROUP/".
     **/
    private static List rows() {
        List rows = new ArrayList();
        // Only visible rows count: collapsed children have no row.
        for (int i = 0; i < tree().getRowCount(); i++) {
            rows.add(name(tree().getPathForRow(i)));
        }
        return rows;
    }

    private static String name(TreePath path) {
        String name = "";
        for (Object node : path.getPath()) {
            // Joins the nodes' texts; for example the root / followed by TESTGROUP/ gives
            // /TESTGROUP/.
            name += node;
        }
        return name;
    }

    /**
     * The table's rows from the first on, each as the given columns' cells joined by spaces.
     **/
    private static String cells(JTable table, int first, int... columns) {
        List rows = new ArrayList();
        for (int i = first; i < table.getRowCount(); i++) {
            String row = "";
            for (int j : columns) {
                // Puts a space only between cells, so hello.txt and 17 give "hello.txt 17".
                row += (row.isEmpty() ? "" : " ") + table.getValueAt(i, j);
            }
            rows.add(row);
        }
        return rows.toString();
    }

    private static String files() {
        // File table rows from the top, as name and size.
        return cells(table(2), 0, 0, 1);
    }

    private static String statuses(int first) {
        // Download rows from first on, status column only.
        return cells(table(3), first, 1);
    }

    private static void assertSameBytes(String name) throws Exception {
        // The downloaded copy must equal the share's original.
        assertArrayEquals(Files.readAllBytes(new File(shareDir, name).toPath()),
                Files.readAllBytes(new File(localDir, name).toPath()));
    }

    /* Waiting for the program's threads. */

    private static Object waitFor(Callable condition) throws Exception {
        // Polls every 100 ms for up to sixty seconds.
        long end = System.currentTimeMillis() + 60000;
        Object last = null;
        while (System.currentTimeMillis() < end) {
            try {
                last = condition.call();
                // Any result other than null or false counts as met and is returned, so callers
                // can wait for a TreePath or dialog and get it back.
                if (last != null && !Boolean.FALSE.equals(last)) {
                    return last;
                }
            } catch (RuntimeException e) {
                // A table or tree read while a background thread changes it; try again.
                last = e;
            }
            Thread.sleep(100);
        }
        // Reports the last value or exception seen.
        throw new AssertionError("timed out, last seen: " + last);
    }

    private static void waitForText(String expected, Callable seen) throws Exception {
        try {
            // String.valueOf makes a null reading compare as the text "null" rather than fail.
            waitFor(() -> expected.equals(String.valueOf(seen.call())));
        } catch (AssertionError e) {
            // On time-out one last reading gives an assertion message showing expected and actual.
            assertEquals(expected, seen.call());
        }
    }

    private static TreePath waitForRow(String row) throws Exception {
        // Returns the path of the first visible row whose joined name matches.
        return (TreePath) waitFor(() -> {
            for (int i = 0; i < tree().getRowCount(); i++) {
                if (name(tree().getPathForRow(i)).equals(row)) {
                    return tree().getPathForRow(i);
                }
            }
            return null;
        });
    }

    /**
     * Waits until the file table lists the expected files and no listing is running that would
     * change it.
     **/
    private static void waitForFiles(String expected) throws Exception {
        waitForText(expected, () -> {
            // While a file listing thread is alive the table may be stale or half filled, so
            // "listing" keeps the wait going.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().equals("ShareNodeListener$FileLister")) {
                    return "listing";
                }
            }
            return files();
        });
    }

    private static Component find(Class type, Container in) {
        // A null container gives an empty search, so find(..., dialog()) returns null and can be
        // retried.
        for (Component c : in == null ? new ArrayList<Component>() : all(in)) {
            if (type.isInstance(c)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Depth-first, each parent before its children, in component order.
     */
    private static List<Component> all(Container in) {
        List<Component> found = new ArrayList<Component>();
        for (Component c : in.getComponents()) {
            found.add(c);
            if (c instanceof Container) {
                found.addAll(all((Container) c));
            }
        }
        return found;
    }

}
