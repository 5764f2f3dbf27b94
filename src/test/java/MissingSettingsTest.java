import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * Starts the program, in a JVM of its own, with no settings file in the working directory.
 **/
public class MissingSettingsTest {

    @Test
    public void startWithoutSettingsFileUsesHomeDirectory() {
        new File(Constants.PROP_FILE).delete();
        ShareBrowse.main(new String[0]);
        assertEquals(new File(System.getProperty("user.home")), ShareBrowse.getLocalDirectory());
    }

}
