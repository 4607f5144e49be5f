package io.vallelin.bluetoothscanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

    @Test
    public void initInjectsTheRepositoriesAndInitIfNeededKeepsTheInstance() {
        // The singleton is cleared so get() can be checked before any init, whatever earlier tests
        // left behind.
        ReflectionHelpers.setStaticField(BluetoothService.class, "instance", null);
        try {
            // get() must throw until one of the init methods has run.
            BluetoothService.get();
            fail("get() before init()");
        } catch (IllegalStateException e) {
            assertEquals("Client is not yet initialized. Please call NetworkService.init()", e.getMessage());
        }
        Context context = RuntimeEnvironment.getApplication();

        BluetoothService service = BluetoothService.initIfNeeded(context);

        assertSame(service, BluetoothService.get());
        assertNotNull(service.getBleRepository().getBleScanner());
        assertNotNull(service.getBtClassicRepository().getBtClassicScanner());
        // A second initIfNeeded returns the same service and builds no new repositories.
        assertSame(service, BluetoothService.initIfNeeded(context));
        // init() replaces the instance (its null check is on the context), initIfNeeded() keeps it.
        BluetoothService replaced = BluetoothService.init(context);
        assertNotSame(service, replaced);
        assertSame(replaced, BluetoothService.get());
    }
}
