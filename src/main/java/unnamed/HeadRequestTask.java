/*
 * Sends an HTTP HEAD request to the stored URL and logs the status code the server returns; no
 * body is read.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final public class HeadRequestTask extends SafeTimerTask
{
    private String url;

    public HeadRequestTask(String url)
    {
        this.url = url;
    }

    public final void execute() throws IOException
    {
        HttpConnection conn = null;
        try
        {
            Nemo.log.debug("Making request to " + url);
            // The third argument asks the connector to allow timeout exceptions.
            conn = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
            conn.setRequestMethod("HEAD");
            int responseCode = conn.getResponseCode();
            Nemo.log.debug("Server returned: " + responseCode);
        }
        finally
        {
            // Closes the connection even when opening or the request throws; the exception still
            // reaches the caller.
            if (conn != null)
            {
                conn.close();
            }
        }
    }
}
