// Stand-in for IridiumColorAPI (not the real one): turns &-colour codes into the section-sign codes chat uses.
package com.iridium.iridiumcolorapi;

public final class IridiumColorAPI {
    private IridiumColorAPI() {
    }

    public static String process(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }
}
