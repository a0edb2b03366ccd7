import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The GSMS server stand-in of stubs/, run as a process on a free loopback port. */
public class StubServer
{
	public final Process process;
	/** What the server printed after its start: one line a delivered message. */
	public final List<String> printed = new CopyOnWriteArrayList<String>();
	public final String jad;

	public StubServer() throws IOException
	{
		int port = freePort();
		// Runs the source file with the java launcher and a path relative to the working
		// directory, which must be the project root.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GsmsServer.java", "" + port)
			.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		// Blocks until the server's first line, which it prints only after it has started
		// listening.
		String first = out.readLine();
		if (first == null || !first.startsWith("GSMS server"))
		{
			throw new IOException("the stub server did not start: " + first);
		}
		// Drains the output so the process never blocks on a full pipe. printed holds every line
		// after the first.
		Thread reader = new Thread(() -> {
			try
			{
				for (String line; (line = out.readLine()) != null; )
				{
					printed.add(line);
				}
			}
			catch (IOException e)
			{
			}
		});
		reader.setDaemon(true);
		reader.start();
		jad = descriptor(port);
	}

	public void stop()
	{
		process.destroy();
	}

	public static int freePort() throws IOException
	{
		// The socket is closed on return, so nothing listens on the port until someone binds it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return socket.getLocalPort();
		}
	}

	/** A descriptor that points GSMS at the port, for MicroEmulator's --propertiesjad. */
	public static String descriptor(int port) throws IOException
	{
		File jad = File.createTempFile("gsms", ".jad");
		jad.deleteOnExit();
		try (FileWriter w = new FileWriter(jad))
		{
			w.write("GSMS-Server: http://127.0.0.1:" + port + "/\n");
		}
		return jad.getPath();
	}
}
