/*
 * Copies a list of SMB files into the local directory, one file at a time, on its own thread, and
 * reports progress to DownloadManager. When it starts, it registers one queued row per file and
 * keeps the returned ids in an array that runs parallel to a status array. cancelDownload, called
 * by the download manager's cancel menu action, marks an entry canceled under statusMutex. The
 * copy loop checks that flag before each file and after each chunk. Each row moves from
 * downloading to done, canceled or error.
 */
import java.io.FileOutputStream;
import java.io.InputStream;

import jcifs.smb.SmbFile;

class Downloader extends Thread {

    private String[] remoteFiles;
    private String localDirectory;
    private int[] ids;
    private int[] status;
    private Mutex statusMutex = new Mutex();

    public Downloader(String[] remoteFiles) {
        this.remoteFiles = remoteFiles;
        // The directory is turned into a string once, here, so a later change to ShareBrowse's
        // local directory does not affect this download.
        localDirectory = ShareBrowse.getLocalDirectory().toString();
    }

    public void run() {

        /* Add nodes to the download manager. */
        ids = new int[remoteFiles.length];
        // ids, status and remoteFiles share indexes, so index i names the same file in all three.
        status = new int[remoteFiles.length];
        int i;
        for (i = 0; i < remoteFiles.length; i++) {
            ids[i] = DownloadManager.addNode(remoteFiles[i],
                    DownloadManager.STATUS_QUEUED, this);
            status[i] = DownloadManager.STATUS_QUEUED;
        }

        /* Download the files. */
        for (i = 0; i < remoteFiles.length; i++) {
            statusMutex.lock();
            // A file canceled while still queued is skipped; the manager has already marked its
            // row canceled.
            if (status[i] == DownloadManager.STATUS_CANCELED) {
                statusMutex.unlock();
                continue;
            }
            statusMutex.unlock();
            DownloadManager.updateNode(ids[i],
                    DownloadManager.STATUS_DOWNLOADING, 0);
            int percent = 0;
            try {
                SmbFile file = new SmbFile(remoteFiles[i]);
                InputStream in = file.getInputStream();
                FileOutputStream out = new FileOutputStream(localDirectory
                        + "/" + file.getName());
                // The size is held as a double so the percent is computed in floating point: 512
                // of 2048 bytes read gives 25.
                double size = file.getContentLength();
                double totalRead = 0;
                byte[] buf = new byte[1024];
                int oldPercent;
                while (true) {
                    oldPercent = percent;
                    int count = in.read(buf);
                    if (count <= 0) {
                        break;
                    }
                    out.write(buf, 0, count);
                    totalRead += count;
                    percent = (int)(totalRead * 100.0 / size);
                    // A row update is sent only when the whole-number percent changes, so a large
                    // file sends about 101 updates rather than one per 1024-byte chunk.
                    if (percent != oldPercent) {
                        DownloadManager.updateNode(ids[i],
                            DownloadManager.STATUS_DOWNLOADING, percent);
                    }
                    statusMutex.lock();
                    // A cancel stops the loop after the current chunk; the streams are still
                    // closed below.
                    if (status[i] == DownloadManager.STATUS_CANCELED) {
                        statusMutex.unlock();
                        break;
                    }
                    statusMutex.unlock();
                }
                out.close();
                in.close();
                statusMutex.lock();
                // A canceled file's row is set to canceled again, since a percent update sent as
                // the cancel came in may have overwritten it. Any other file is marked done. The
                // row is updated after statusMutex is released, because a cancel holds the
                // download manager's row lock while it waits for statusMutex.
                int finalStatus = status[i] == DownloadManager.STATUS_CANCELED
                    ? DownloadManager.STATUS_CANCELED : DownloadManager.STATUS_DONE;
                statusMutex.unlock();
                DownloadManager.updateNode(ids[i], finalStatus, percent);
            }
            catch (Exception ex) {
                // Any exception, including a failure to open the remote or local file, marks the
                // row as an error at 0 percent, and the loop goes on to the next file.
                System.out.println(ex.toString());
                DownloadManager.updateNode(ids[i],
                        DownloadManager.STATUS_ERROR, 0);
            }
        }

    }

    /**
     * Finds the entry with this id and marks it canceled; an id this downloader does not hold
     * changes nothing.
     */
    public void cancelDownload(int id) {
        statusMutex.lock();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                status[i] = DownloadManager.STATUS_CANCELED;
                break;
            }
        }
        statusMutex.unlock();
    }

}
