/*
 * Takes an exclusive lock on a file in the app's private files directory and keeps the channel and
 * lock together so both can be freed in one call. acquire creates the file if needed and blocks
 * until the lock is granted.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Provides exclusive lock on a given file.
 */
public class FileLockHandle {
    public final FileChannel channel;
    public final FileLock lock;

    public FileLockHandle(FileChannel channel, FileLock lock) {
        this.channel = channel;
        this.lock = lock;
    }

    /**
     * Returns null if the lock could not be taken.
     */
    public static FileLockHandle acquire(Context context, String lockFile) {
        FileChannel channel = null;
        FileLock lock = null;

        try {
            File file = new File(context.getFilesDir(), lockFile);
            channel = new RandomAccessFile(file, "rw").getChannel();
            // Blocks until no other process holds the lock. OverlappingFileLockException comes
            // instead when this process already locks the file, and the partly opened channel is
            // then closed below.
            lock = channel.lock();
            return new FileLockHandle(channel, lock);
        } catch (IOException | OverlappingFileLockException | Error e) {
            // Fall through and release whatever was acquired.
        }

        if (lock != null) {
            try {
                lock.release();
            } catch (IOException ignored) {
            }
        }

        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }

        return null;
    }

    public void release() {
        try {
            lock.release();
            channel.close();
        } catch (IOException ignored) {
        }
    }
}
