/*
 * Reads and writes a settings file named by Constants.PROP_FILE, a relative path resolved against
 * the working directory. readSettings sets ShareBrowse's local directory from a local_dir= line,
 * and writeSettings writes that line back. I/O errors are printed and otherwise ignored.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * This class reads and writes program settings.
 **/
class Settings {

    /**
     * Read the settings file.
     **/
    public static void readSettings() {
        try {

            /* Open the settings file. */
            FileInputStream fileStream = new FileInputStream(Constants.PROP_FILE);
            InputStreamReader inputReader = new InputStreamReader(fileStream);
            BufferedReader fileReader = new BufferedReader(inputReader);

            /* Read the file line by line. */
            while (true) {
                String line = fileReader.readLine();
                if (line == null) {
                    break;
                }
                // The value is everything after the first '=', so "local_dir=/a=b" gives "/a=b".
                int equalsPos = line.indexOf('=');
                String value = null;
                if (equalsPos >= 0) {
                    value = line.substring(equalsPos + 1);
                }
              
                /* Handle the settings. */
                if (line.startsWith("local_dir=")) {
                    // If several local_dir lines appear, the last one wins.
                    ShareBrowse.setLocalDirectory(new File(value));
                }

            }
            fileReader.close();

        }
        catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Write the settings file.
     **/
    public static void writeSettings() {
        try {
            // Opening the stream replaces the whole file, so any other lines are lost.
            FileOutputStream fileStream = new FileOutputStream(Constants.PROP_FILE);
            PrintWriter fileWriter = new PrintWriter(fileStream);
            fileWriter.println("local_dir="
                    + ShareBrowse.getLocalDirectory().toString());
            // PrintWriter reports write errors through checkError rather than by throwing, so the
            // catch below covers only opening the file.
            fileWriter.close();
        }
        catch (IOException e) {
            System.out.println(e.toString());
        }
    }

}
