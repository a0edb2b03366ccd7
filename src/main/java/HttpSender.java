import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * This class establishes connections to web and communicates with it.
 */

public final class HttpSender
implements Runnable{
	public GSMS midlet;
	public HttpConnection connection = null;
	public String postData;
	public String url;
	public String response = "";

	/** Simple constructor */
	public HttpSender(GSMS source){
		midlet = source;
	}
	/** Close connection to web */
	public final void closeConnection(){
		try {
			if (connection != null) connection.close();
		} catch(IOException e){
		}
	}

	/** run() method */
	public final void run() {

		InputStream reader = null;
		OutputStream os = null;


		try {
			connection = (HttpConnection) Connector.open (url);
			connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
			connection.setRequestProperty("Accept_Language", "en-US");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestMethod(HttpConnection.POST);
			os = connection.openOutputStream();
			// getResponseCode sends the request; the streams and the connection are closed at the end.
			os.write(postData.getBytes());

			int respCode = connection.getResponseCode();

			if (respCode == HttpConnection.HTTP_OK) {

				//read response

				StringBuffer b = new StringBuffer();
				reader = connection.openDataInputStream();

				int ch;
				while ((ch = reader.read()) != -1) {

					// Each byte is cast to a char directly, so only single-byte text reads
					// correctly.
					b.append((char)ch);
				}
				response = b.toString();
				//connect failed

			} else {

				response = "Error: Can't connect";
			}

			// The handler for a reply is chosen by the URL ending, so url must end in one of these
			// names.
			if (url.endsWith("check.php")) {     				//Do this after checking ussername and password

				midlet.statusItem.setText(response);
				midlet.display.setCurrent(midlet.creditsForm);

				midlet.waitScreen.stop();
				midlet.accountKeys.updateKeys();

				RecordStorage.writeString("Credits_"+
						midlet.currentService +
						midlet.userName, response);


			} else if (url.endsWith("gsms.php")) {				//Do this after sending message	

				String responseHtml = response;
				//success marker in the response
				if (responseHtml.indexOf("^_^") != -1) {

					response = midlet.textCodec.decode("Gu+?i tha`nh co^ng");

					if (responseHtml.indexOf("[") != -1 & responseHtml.indexOf("]") > responseHtml.indexOf("[")) {

						// The remaining count is the text from the first "[" through the first
						// "]", shown only when that "]" comes after the "[".
						response += "\n" + midlet.textCodec.decode("So^' tin co`n: ") +
								responseHtml.substring(responseHtml.indexOf("["), responseHtml.indexOf("]") + 1);
					}
					//failure markers in the response
				} else if (responseHtml.indexOf(">_<") != -1) {

					response = midlet.textCodec.decode("Sai User/Pass");

				} else if (responseHtml.indexOf("T_T") != -1) {

					response = midlet.textCodec.decode("He^'t tin nha('n ddu+o+.c gu+?i");

				}

				if (responseHtml.indexOf("[") != -1 & responseHtml.indexOf("]") > responseHtml.indexOf("[")) {

					midlet.accountKeys.updateKeys();

					RecordStorage.writeString("Credits_"+
							midlet.currentService +
							midlet.userName,
							responseHtml.substring(responseHtml
									.indexOf("["), 
									responseHtml.indexOf("]") + 1));
				}


				// Unmarked responses are shown unchanged.
				midlet.display.setCurrent(midlet.Result());
				midlet.statusItem.setText(response);


				midlet.waitScreen.stop();


			} else if (url.endsWith("update.php")){


			} else if (url.endsWith("danhba.php")) {

				midlet.statusItem.setText(midlet.textCodec.decode(response));
				midlet.directoryForm.addCommand(midlet.backCommand);
				midlet.display.setCurrent(midlet.directoryForm);

				midlet.waitScreen.stop();

			} else if (url.endsWith("dic.php")) {

				midlet.statusItem.setText(midlet.textCodec.decode(response));
				midlet.dictForm.addCommand(midlet.backCommand);
				midlet.display.setCurrent(midlet.dictForm);

				midlet.waitScreen.stop();

			}

		} catch (NullPointerException nullException){

		} catch (IOException e) {	

			showError();

		} catch (SecurityException secException) {

			showError();
		} finally {

			try {
				if (reader != null) reader.close();
				if (os != null) os.close();
			} catch (IOException e) {
			}
			closeConnection();
		}
	}//end of run()

	/** A request that failed and was not cancelled with #: the error, then the main menu */
	private void showError() {
		if (midlet.waitScreen.running) {
			midlet.waitScreen.stop();
			midlet.display.setCurrent(new Alert(".:: GSMS ::.", "Error: Can't connect", null, AlertType.ERROR),
					midlet.mainMenu);
		}
	}

	/** A form value URL-encoded: letters, digits and - _ . * as they are, other UTF-8 bytes as %XX */
	public static String encode(String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) != -1) {
				b.append((char) c);
			} else {
				b.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return b.toString();
	}
}//end of httpSender
