// Stand-in for the SimpAPI menu library (not the real one): a menu could not be created.
package me.kodysimpson.simpapi.exceptions;

public class MenuManagerException extends Exception {
    public MenuManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
