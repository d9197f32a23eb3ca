/*
 * Blocks in receive until a message arrives. It takes the text payload, or decodes a binary one as
 * UTF-8, and cuts it at the first '|' before storing it.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Takes one incoming SMS per run, stores its text in the "system-sms-notification" variable and
 * then tells the broker (message 14).
 */
public final class SmsReceiver extends SafeTimerTask {

	private MessageConnection connection;
	
	public SmsReceiver(MessageConnection connection) {
		this.connection = connection;
	}

	public final void execute() {
		try {
			Message message = connection.receive();
			
			String content = null;
			if (message instanceof TextMessage) {
				TextMessage textMessage = (TextMessage) message;
				content = textMessage.getPayloadText();
			}
			// Any other message type leaves content null, and null is stored.
			if (message instanceof BinaryMessage) {
				BinaryMessage binMessage = (BinaryMessage) message;
				byte[] payloadData = binMessage.getPayloadData();
				content = new String(payloadData, "UTF-8");
			}

			/* Strip the number after '|'. */
			if (content != null && !content.equals("")) {
				// The part after '|' is only checked as a number, and a failure is logged. With
				// "Hello|12" the stored text is "Hello".
				int pos = content.indexOf("|");
				if (pos != -1) {
					String ver = content.substring(pos + 1).trim();
					if (ver != null) {
						try {
							Integer.parseInt(ver);
						} catch (NumberFormatException ex) {
							Nemo.log.log("parse sms : " + ex.toString(), Logger.ERROR);
						}
					}
					content = content.substring(0, pos);
				}
			}
			
			Nemo.variables.set("system-sms-notification", content);
			Nemo.broker.queryBoolean((short) 14);
		} catch (Throwable e) {
			// Any Throwable, including a checked IOException from receive, goes on to the caller
			// without being declared.
			throw rethrow(e);
		}
	}

	/**
	 * The cast to T is unchecked after erasure, so the original exception is thrown unchanged.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
