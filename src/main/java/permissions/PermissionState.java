/*
 * Immutable record of five permission flags, which PermissionHelper builds through createState and
 * callers read through getters. It performs no checks of its own, so a flag is only as accurate as
 * the map it was built from.
 */
package permissions;

public final class PermissionState {

    private final boolean locationGranted;
    private final boolean storageGranted;
    private final boolean bluetoothGranted;
    private final boolean notificationsGranted;
    private final boolean backgroundLocationGranted;

    /**
     * The parameter order is storage, location, background location, Bluetooth, notifications,
     * which differs from the field order; swapping two booleans still compiles.
     */
    public PermissionState(
            boolean storageGranted,
            boolean locationGranted,
            boolean backgroundLocationGranted,
            boolean bluetoothGranted,
            boolean notificationsGranted
    ) {
        this.storageGranted = storageGranted;
        this.locationGranted = locationGranted;
        this.backgroundLocationGranted = backgroundLocationGranted;
        this.bluetoothGranted = bluetoothGranted;
        this.notificationsGranted = notificationsGranted;
    }

    public boolean isBackgroundLocationGranted() {
        return backgroundLocationGranted;
    }

    public boolean isBluetoothGranted() {
        return bluetoothGranted;
    }

    public boolean isStorageGranted() {
        return storageGranted;
    }

    public boolean isLocationGranted() {
        return locationGranted;
    }

    public boolean isNotificationsGranted() {
        return notificationsGranted;
    }

}
