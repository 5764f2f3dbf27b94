/**
 * This class contains constants shared across the program.
 **/
class Constants {

    /**
     * The version of ShareBrowse.
     **/
    public static final String VERSION = "0.5";

    /**
     * The default width of the main window.
     **/
    public static final int DEFAULT_WIDTH = 800;

    /**
     * The default height of the main window.
     **/
    public static final int DEFAULT_HEIGHT = 600;

    /**
     * The initial location of the horizontal splitter.
     **/
    public static final int HORIZ_SPLIT_LOCATION = 240;

    /**
     * The initial location of the vertical splitter.
     **/
    public static final int VERT_SPLIT_LOCATION = 340;

    /**
     * The width of the path text box.
     **/
    public static final int PATH_FIELD_WIDTH = 40;

    /**
     * The default path.
     **/
    public static final String DEFAULT_PATH = "smb://";

    /**
     * The property file name.
     **/
    public static final String PROP_FILE = ".ShareBrowserc";

}
