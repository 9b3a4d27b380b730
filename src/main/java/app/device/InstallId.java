/*
 * Returns a per-installation identifier. On first use a random UUID is written to a file in the
 * app's files directory, read back, and then cached in a static field for the life of the process.
 */
package app.device;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallId {
    private static String installId = null;

    /**
     * Synchronized so that concurrent first calls cannot both create and write the file.
     */
    public static synchronized String getInstallId(Context context) {
        if (installId == null) {
            File installation = new File(context.getFilesDir(), "lokalise_id");
            try {
                // An existing but empty file is treated like a missing one and gets a fresh UUID.
                if (!installation.exists() || installation.length() == 0) {
                    FileOutputStream fs = new FileOutputStream(installation);
                    try {
                        fs.write(UUID.randomUUID().toString().getBytes());
                    } finally {
                        fs.close();
                    }
                }
                RandomAccessFile f = new RandomAccessFile(installation, "r");
                byte[] bytes;
                try {
                    bytes = new byte[(int) f.length()];
                    f.readFully(bytes);
                } finally {
                    f.close();
                }
                installId = new String(bytes);
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked; installId stays null, so the next call
                // tries again.
                throw new RuntimeException(e);
            }
        }
        return installId;
    }
}
