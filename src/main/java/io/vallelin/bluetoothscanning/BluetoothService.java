/*
 * Holds one process-wide object that exposes the classic Bluetooth and BLE repositories, whose
 * fields Dagger fills when the private constructor builds a DaggerBluetoothComponent around an
 * AppModule for the given context. Callers must run init or initIfNeeded before get or the
 * repository getters, and get throws IllegalStateException while no instance exists. init and
 * initIfNeeded synchronize on the class, so concurrent first calls through initIfNeeded build a
 * single instance.
 */
package io.vallelin.bluetoothscanning;

import android.content.Context;

import androidx.annotation.NonNull;

import io.vallelin.bluetoothscanning.dagger.component.DaggerBluetoothComponent;
import io.vallelin.bluetoothscanning.dagger.module.AppModule;
import io.vallelin.bluetoothscanning.scanning.BleRepository;
import io.vallelin.bluetoothscanning.scanning.BtClassicRepository;

import javax.inject.Inject;

public class BluetoothService {

    private static final String NETWORK_SERVICE_ILLEGAL_STATE_EXCEPTION = "Client is not yet initialized. Please call NetworkService.init()";


    @Inject
    public BtClassicRepository btClassicRepository;
    @Inject
    public BleRepository bleRepository;

    /**
     * Set only by init and null until then, which isInitialized and get rely on.
     */
    private static BluetoothService instance;


    private BluetoothService(@NonNull Context context) {
        DaggerBluetoothComponent.builder().appModule(new AppModule(context)).build().inject(this);
    }


    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Returns the existing instance when there is one, ignoring the context argument in that case.
     */
    public static synchronized BluetoothService initIfNeeded(Context context) {
        if (isInitialized()) {
            return instance;
        }
        else {
            return init(context);
        }
    }

    /**
     * Unlike initIfNeeded, builds a new instance on every call and replaces the stored one, so
     * references taken earlier keep their own repositories.
     */
    public static synchronized BluetoothService init(@NonNull Context context) {
        throwIllegalStateExceptionIfNullStatic(context, context.getString(R.string.client_already_initialized));

        instance = new BluetoothService(context);
        return instance;

    }

    public static BluetoothService get() {
        throwIllegalStateExceptionIfNullStatic(instance, NETWORK_SERVICE_ILLEGAL_STATE_EXCEPTION);
        return instance;
    }

    public BtClassicRepository getBtClassicRepository() {
        throwIllegalStateExceptionIfNull(btClassicRepository, NETWORK_SERVICE_ILLEGAL_STATE_EXCEPTION);
        return btClassicRepository;
    }
    public BleRepository getBleRepository() {
        throwIllegalStateExceptionIfNull(bleRepository, NETWORK_SERVICE_ILLEGAL_STATE_EXCEPTION);
        return bleRepository;
    }


    /**
     * Shared guard behind both check methods: throws IllegalStateException with the given message
     * when the object is null, and does nothing otherwise.
     */
    public static void throwIllegalStateExceptionIfNullStatic(Object objectToCheckForNull, String exceptionMessage) {
        if (objectToCheckForNull == null) {
            throw new IllegalStateException(exceptionMessage);
        }
    }

    public void throwIllegalStateExceptionIfNull(Object objectToCheckForNull, String exceptionMessage) {
        throwIllegalStateExceptionIfNullStatic(objectToCheckForNull, exceptionMessage);
    }

}
