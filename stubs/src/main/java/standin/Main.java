// The stand-in server's start (not the real server): the server folder run/, the plug-in from the classpath,
// console lines from standard input until stop. Option --papi loads the PlaceholderAPI stand-in.
package standin;

import org.bukkit.Server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        File folder = new File("run");
        folder.mkdirs();
        Server server = new Server(folder);
        server.loadPlugins(Arrays.asList(args).contains("--papi"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equalsIgnoreCase("stop")) {
            if (!line.isBlank()) {
                server.console(line);
            }
        }
        server.shutdown();
    }
}
