/*
 * Reports connection success, failure with its exception, or disconnection.
 */
package callbacks;

public interface ConnectionCallback {

    void onSuccess();

    void onFail(Exception ex);

    void onDisconnected();

}
