// Stand-in for the SimpAPI menu library (not the real one): a menu was opened before MenuManager.setup.
package me.kodysimpson.simpapi.exceptions;

public class MenuManagerNotSetupException extends Exception {
    public MenuManagerNotSetupException() {
        super("MenuManager.setup was not called");
    }
}
