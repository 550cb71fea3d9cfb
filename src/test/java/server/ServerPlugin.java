package server;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Starts the server stand-in (stubs/server) before Robolectric creates the Application of each test, so the
 * "server.url" property is set before any server address constant is read (the start command is a test too).
 */
public class ServerPlugin implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		try {
			Server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
