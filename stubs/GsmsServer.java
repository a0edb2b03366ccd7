/*
 * Stand-in for the GSMS server, which GSMS posts to and which cannot be had here. The real one
 * sends the SMS through the carrier's web SMS with the user's account; this one keeps the
 * accounts, the phone directory and the dictionaries in the small files beside it, delivers a
 * message by printing it, and answers in the same plain VIQR text.
 *
 * Run from the project root: java stubs/GsmsServer.java [port]   (JDK only; listens on 127.0.0.1,
 * default port 8765)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsmsServer
{
	static final Path DATA = Paths.get("stubs");
	static final String[] DICTIONARIES = {"Anh-Vie^.t", "Vie^.t-Anh", "Vie^.t-Pha'p", "Vie^.t-DDu+'c", "Vie^.t-Vie^.t"};

	/** Accounts by "service|user": the password and the messages left. */
	static final Map<String, String[]> accounts = new HashMap<>();

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		for (String[] a : rows("accounts.txt"))
		{
			accounts.put(a[0] + "|" + a[1], new String[] {a[2], a[3]});
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", GsmsServer::handle);
		server.start();
		System.out.println("GSMS server stand-in on http://127.0.0.1:" + port + "/");
	}

	static void handle(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String reply;
		if (path.endsWith("/gsms.php"))
		{
			reply = send(fields(body));
		}
		else if (path.endsWith("/check.php"))
		{
			reply = check(fields(body));
		}
		else if (path.endsWith("/danhba.php"))
		{
			reply = directory(fields(body));
		}
		else if (path.endsWith("/dic.php"))
		{
			reply = dictionary(fields(body));
		}
		else
		{
			reply = "Not found";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/** The account of service pro and user u when p is its password, else null. */
	static String[] account(Map<String, String> f)
	{
		String[] account = accounts.get(f.get("pro") + "|" + f.get("u"));
		return account != null && account[0].equals(f.get("p")) ? account : null;
	}

	/** gsms.php: deliver the message from the account, one off its count. */
	static synchronized String send(Map<String, String> f)
	{
		String[] account = account(f);
		if (account == null)
		{
			return "Sai User/Pass >_<";
		}
		int left = Integer.parseInt(account[1]);
		if (left <= 0)
		{
			return "T_T [0]";
		}
		account[1] = String.valueOf(--left);
		System.out.println("SMS " + f.get("pro") + " " + f.get("u") + " -> " + f.get("n") + ": " + f.get("m"));
		System.out.flush();
		return "^_^ [" + left + "]";
	}

	/** check.php: the messages the account has left. */
	static synchronized String check(Map<String, String> f)
	{
		String[] account = account(f);
		if (account == null)
		{
			return "Sai User/Pass";
		}
		return "[" + account[1] + "]";
	}

	/** danhba.php: the entries (area code, phone, name, address) matching every field given. */
	static String directory(Map<String, String> f)
	{
		StringBuilder out = new StringBuilder();
		for (String[] e : rows("danhba.txt"))
		{
			if ((f.get("z").isEmpty() || e[0].equals(f.get("z")))
				&& part(e[1], f.get("p")) && part(e[2], f.get("n")) && part(e[3], f.get("a")))
			{
				out.append(e[2]).append(" - ").append(e[3]).append(" - (").append(e[0]).append(") ").append(e[1]).append('\n');
			}
		}
		return out.length() > 0 ? out.toString() : "Khong tim thay so nay";
	}

	/** dic.php: the meanings of the word in dictionary t (0 to 4). */
	static String dictionary(Map<String, String> f)
	{
		StringBuilder out = new StringBuilder();
		for (String[] e : rows("dic.txt"))
		{
			if (e[0].equals(f.get("t")) && plain(e[1]).equals(plain(f.get("w"))))
			{
				out.append(e[1]).append(": ").append(e[2]).append('\n');
			}
		}
		return out.length() > 0 ? DICTIONARIES[Integer.parseInt(f.get("t"))] + "\n" + out : "Khong co tu nay";
	}

	/** True when the wanted text is empty or stands in the value, both without case or marks. */
	static boolean part(String value, String wanted)
	{
		return plain(value).contains(plain(wanted));
	}

	/** VIQR text without its marks, in lower case: "Nguye^~n" and "nguyen" compare equal. */
	static String plain(String viqr)
	{
		String s = viqr.trim().replace("DD", "D").replace("Dd", "D").replace("dd", "d").toLowerCase();
		StringBuilder out = new StringBuilder();
		boolean afterVowel = false;
		for (char c : s.toCharArray())
		{
			if (afterVowel && "(^+'`?~.".indexOf(c) != -1)
			{
				continue;
			}
			out.append(c);
			afterVowel = "aeiouy".indexOf(c) != -1;
		}
		return out.toString();
	}

	/** The request body as a form is read: key=value pairs joined by '&', each URL-encoded in UTF-8. */
	static Map<String, String> fields(String body)
	{
		Map<String, String> f = new HashMap<>();
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq != -1)
			{
				f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return f;
	}

	/** The lines of a data file split on '|', without blank lines and '#' comments. */
	static List<String[]> rows(String file)
	{
		List<String[]> rows = new ArrayList<>();
		try
		{
			for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.US_ASCII))
			{
				if (!line.trim().isEmpty() && !line.startsWith("#"))
				{
					rows.add(line.split("\\|", -1));
				}
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return rows;
	}
}
