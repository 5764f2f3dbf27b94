import static org.junit.Assert.assertEquals;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Starts the program, in a JVM of its own, with no settings file in the working directory, and
 * closes its window.
 **/
public class MissingSettingsTest {

    @Test
    public void startWithoutSettingsFileUsesHomeDirectory() throws Exception {
        new File(Constants.PROP_FILE).delete();
        ShareBrowse.main(new String[0]);
        assertEquals(new File(System.getProperty("user.home")), ShareBrowse.getLocalDirectory());
        // Closing the window by its title bar writes the settings too.
        JFrame frame = ShareBrowse.getFrame();
        SwingUtilities.invokeAndWait(() ->
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("local_dir=" + System.getProperty("user.home") + "\n",
                new String(Files.readAllBytes(new File(Constants.PROP_FILE).toPath())));
    }

}
