/*
 * Callback interface with two no-argument methods, one for success and one for failure.
 */
package melvivio.stime.module.main.listener;

public interface WebLoginListener {
    void loginCompleted();
    void loginFailed();
}
