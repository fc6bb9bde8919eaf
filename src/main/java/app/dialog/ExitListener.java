/*
 * Callback a dialog uses to ask its host to close the app.
 */
package app.dialog;

public interface ExitListener {
    void exitApp();
}
