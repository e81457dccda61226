package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The exclusive lock on a file of the app: held once, refused while held, free again after release. */
@RunWith(RobolectricTestRunner.class)
public class FileLockHandleTest {

    @Test
    public void lockIsExclusiveUntilReleased() {
        Context app = RuntimeEnvironment.getApplication();
        FileLockHandle first = FileLockHandle.acquire(app, "pos.lock");
        assertNotNull(first);
        assertTrue(first.lock.isValid());
        assertNull(FileLockHandle.acquire(app, "pos.lock"));

        first.release();
        FileLockHandle again = FileLockHandle.acquire(app, "pos.lock");
        assertNotNull(again);
        again.release();
    }
}
