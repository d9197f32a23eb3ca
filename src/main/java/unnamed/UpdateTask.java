/*
 * Runs one update against a server and installs the records it returns. execute first decides
 * whether the update may go ahead, using the network location, the stored white and black lists,
 * the roaming setting or a timed user answer. It then calls applyUpdate, which writes into the
 * live cache, or applyStoredUpdate, which fills a child cache and swaps the global store. Both
 * begin with openConnection, which posts statistics, settings and config as a table over HTTP or a
 * raw socket and leaves connection and streams open for the reply. The scheduler is told when the
 * update begins and when it ends, with an error status if anything throws.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

public final class UpdateTask extends SafeTimerTask {
    private UpdateScheduler scheduler;
    /**
     * Connection and streams are fields so that execute's finally block can close whatever
     * openConnection opened; the apply methods null them once they have closed them.
     */
    StreamConnection connection;
    DataInputStream inputStream;
    private OutputStream outputStream;
    Date updateDate;
    /**
     * Sent as request parameter 4. A value of 3 makes execute skip the update when the
     * system-deny-scheduled variable is "true".
     */
    private Integer updateType;

    public UpdateTask(UpdateScheduler scheduler, Date updateDate, int updateType) {
        this.scheduler = scheduler;
        this.updateDate = updateDate;
        this.updateType = new Integer(updateType);
    }

    public final void execute() throws Exception {
        try {
            this.scheduler.beginUpdate();
            if ((this.updateType.intValue() != 3) || (!"true".equals(Nemo.variables.get("system-deny-scheduled")))) {
                // The location is a network id followed by a network code. The first property
                // carries no separate code, so networkCode stays empty when it is found; the
                // second pair of properties is tried only when the first is absent.
                String networkId = System.getProperty("com.nokia.mid.networkID");
                String networkCode = "";
                if (networkId == null) {
                    networkId = System.getProperty("com.sonyericsson.net.cmcc");
                    networkCode = System.getProperty("com.sonyericsson.net.cmnc");
                }
                boolean allowed = false;
                // If either part is missing, the location is unknown and the update is allowed.
                if ((networkId == null) || (networkCode == null)) {
                    Nemo.log.debug("Couldn't determine location so defaulting to allow roaming");
                    allowed = true;
                } else {
                    String location = networkId + networkCode;
                    Nemo.log.debug("Location: " + location);
                    ParamTable config = Nemo.store.getTable(Constants.CONFIG);
                    if (config == null) {
                        config = new ParamTable();
                    }
                    String[] whiteList = (String[]) config.getParam((short) 8);
                    if (whiteList == null) {
                        whiteList = new String[0];
                    }
                    boolean decided = false;
                    // A white-list match allows the update at once, and the black list is then not
                    // checked.
                    for (int i = 0; i < whiteList.length; i++) {
                        if (location.equals(whiteList[i])) {
                            Nemo.log.debug("Found location in white list");
                            allowed = true;
                            decided = true;
                            break;
                        }
                    }
                    if (!decided) {
                        String[] blackList = (String[]) config.getParam((short) 9);
                        if (blackList == null) {
                            blackList = new String[0];
                        }
                        for (int i = 0; i < blackList.length; i++) {
                            if (location.equals(blackList[i])) {
                                Nemo.log.debug("Found location in black list");
                                // A black-list match denies the update after a queryBoolean call
                                // to the broker.
                                Nemo.broker.queryBoolean((short) 13);
                                allowed = false;
                                decided = true;
                                break;
                            }
                        }
                    }
                    if (!decided) {
                        // With no list match, the roaming variable decides: "yes" allows and "no"
                        // denies. Any other value asks the broker and, if that query returns true,
                        // waits for an answer.
                        String allowRoaming = Nemo.variables.get("system-allow-roaming");
                        if ("yes".equals(allowRoaming)) {
                            allowed = true;
                        } else if ("no".equals(allowRoaming)) {
                            allowed = false;
                        } else if (Nemo.broker.queryBoolean((short) 12)) {
                            Nemo.log.debug("Location in grey list, waiting for user response...");
                            // Waits up to 30000 ms. Only a case-insensitive "true" allows the
                            // update, so a timeout or any other reply denies it.
                            String response = Nemo.broker.waitForResponse((short) 12, 30000);
                            Nemo.broker.sendRequest((short) 12);
                            Nemo.log.debug("User response was \"" + response + "\"");
                            allowed = "true".equalsIgnoreCase(response);
                        } else {
                            Nemo.log.debug("No user confirmation, defaulting to deny for grey list item");
                            allowed = false;
                        }
                    }
                }
                if (allowed) {
                    Nemo.log.debug("Commencing update...");
                    Nemo.broker.queryBoolean((short) 6);
                    String storeOption = Nemo.variables.get("saveOfflineData");
                    Nemo.log.debug("storeOption " + storeOption);
                    // Only a saveOfflineData value of "no", in any case, writes straight into the
                    // current cache; a missing or different value builds a separate cache first.
                    if ((storeOption != null) && (storeOption.equalsIgnoreCase("no"))) {
                        this.applyUpdate();
                    } else {
                        this.applyStoredUpdate();
                    }
                }
            }
            // Reached also when the update was skipped or denied, so the scheduler sees a normal
            // finish in those cases.
            this.scheduler.finishUpdate();
        } catch (Exception e) {
            Nemo.broker.sendRequest((short) 6);
            Nemo.broker.queryBoolean((short) 7);
            Nemo.log.log("Update Failed! Due to: " + e, Logger.ERROR);
            this.scheduler.finishWithStatus(e.toString());
        } finally {
            // close what a failed read or an answer of another branch or version leaves open
            try {
                if (this.outputStream != null) {
                    this.outputStream.close();
                }
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
                if (this.connection != null) {
                    this.connection.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Linear scan that runs once per received record, so total cost grows with the merged-id count
     * times the record count.
     */
    private static boolean contains(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a count and then that many ints. The array starts at no more than 256 entries and
     * doubles, capped at the count, only as ints actually arrive. For a count of 600, it grows to
     * 512 at the 257th int and to 600 at the 513th. A short stream ends in EOFException from
     * readInt.
     */
    private int[] readIds() throws IOException {
        int size = this.inputStream.readInt();
        if (size < 0) {
            throw new IOException("Invalid id count");
        }
        int[] ids = new int[Math.min(size, 256)];
        for (int i = 0; i < size; i++) {
            if (i == ids.length) {
                int[] grown = new int[Math.min(size, ids.length * 2)];
                System.arraycopy(ids, 0, grown, 0, i);
                ids = grown;
            }
            ids[i] = this.inputStream.readInt();
        }
        return ids;
    }

    /**
     * Reads exactly length bytes in pieces of at most 1024, because a single read may return
     * fewer. A length of 0 gives an empty array, and a stream that ends early throws EOFException.
     */
    private byte[] readBytes(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid record length");
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 1024));
        byte[] chunk = new byte[1024];
        while (length > 0) {
            int read = this.inputStream.read(chunk, 0, Math.min(length, chunk.length));
            if (read < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, read);
            length -= read;
        }
        return buffer.toByteArray();
    }

    private void applyUpdate() throws Exception {
        CacheBase cache = Nemo.store.getCache();
        this.openConnection(cache);
        // The reply starts with a branch and a version. Only branch 0 with version 201 is read
        // further; anything else is logged and the rest of the reply is left unread.
        short branch = this.inputStream.readShort();
        short version = this.inputStream.readShort();
        Nemo.log.debug("Branch is " + branch + " Version is " + version);
        if ((branch == 0) && (version == 201)) {
            // The reply body holds the ids to merge and a record count, then for each record an
            // id, a length and its data.
            int[] mergedIds = this.readIds();
            int count = this.inputStream.readInt();
            if (count < 0) {
                throw new IOException("Invalid record count");
            }
            boolean keepSettings = false;
            boolean keepStatistics = false;
            // If -6 is among the merged ids, the variables are kept, and if -5 is among them, the
            // statistics are kept; each one not kept is cleared before any record is written.
            for (int i = 0; i < mergedIds.length; i++) {
                if (mergedIds[i] == -6) {
                    keepSettings = true;
                }
                if (mergedIds[i] == -5) {
                    keepStatistics = true;
                }
            }
            if (!keepSettings) {
                Nemo.variables.clear();
            }
            if (!keepStatistics) {
                Nemo.statistics.reset();
            }
            float progress = 0.0F;
            int done = 0;
            while (done < count) {
                Integer id = new Integer(this.inputStream.readInt());
                int length = this.inputStream.readInt();
                // An id outside the merge list replaces the cached record with the raw bytes. An
                // id in the list is parsed as a table whose keys are put over the existing table,
                // which is then re-encoded and written back.
                if (!contains(mergedIds, id.intValue())) {
                    byte[] data = this.readBytes(length);
                    cache.write(id, data);
                } else {
                    // merge the received entries into the existing table
                    ParamTable table = Nemo.store.getTable(id);
                    Hashtable changes = Nemo.store.readTable(this.inputStream);
                    Enumeration keys = changes.keys();
                    while (keys.hasMoreElements()) {
                        Object key = keys.nextElement();
                        table.put(key, changes.get(key));
                    }
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    Nemo.store.writeTable(buffer, table);
                    cache.write(id, buffer.toByteArray());
                }
                done++;
                // Progress is reported only once it has risen by more than 0.01. With 250 records,
                // each record adds 0.004, so a report goes out every third record. A count of 0
                // skips the loop, so the division never runs with a zero divisor.
                float current = (float) done / count;
                if ((current - progress) > 0.01F) {
                    progress = current;
                    Nemo.broker.setFloatValue((short) 6, progress);
                }
                // A zero-wait poll after each record. Any response cancels the update, closing the
                // streams and returning with the records already written left in the cache.
                if (Nemo.broker.waitForResponse((short) 6, 0) != null) {
                    this.outputStream.close();
                    this.inputStream.close();
                    this.connection.close();
                    Nemo.log.debug("Cancelled Update");
                    Nemo.broker.sendRequest((short) 6);
                    return;
                }
            }
            // Each field is nulled after closing so execute's finally block does not close it
            // again.
            this.outputStream.close();
            this.outputStream = null;
            this.inputStream.close();
            this.inputStream = null;
            this.connection.close();
            this.connection = null;
            Nemo.events.postAction(new UpdateCompleter());
            Nemo.broker.queryBoolean((short) 8);
            Nemo.log.debug("Finished Update Successfully");
            return;
        }
        Nemo.log.debug("Layout Schema is not compatible with this client");
        Nemo.log.debug("This client supports branch == 0 and version == 201");
    }

    private void applyStoredUpdate() throws Exception {
        CacheBase cache = Nemo.store.getCache();
        // The current cache is saved before any reply is read.
        cache.save();
        this.openConnection(cache);
        short branch = this.inputStream.readShort();
        short version = this.inputStream.readShort();
        Nemo.log.debug("Branch is " + branch + " Version is " + version);
        if ((branch == 0) && (version == 201)) {
            int[] mergedIds = this.readIds();
            int count = this.inputStream.readInt();
            // The upper bound also keeps mergedIds.length + count from overflowing int when the
            // child cache is sized below.
            if ((count < 0) || (count > Integer.MAX_VALUE - mergedIds.length)) {
                throw new IOException("Invalid record count");
            }
            // The child cache is sized for every merged and received record, and each merged id is
            // selected in it before any record arrives.
            CacheBase newCache = cache.getChild(mergedIds.length + count);
            boolean keepSettings = false;
            boolean keepStatistics = false;
            for (int i = 0; i < mergedIds.length; i++) {
                if (mergedIds[i] == -6) {
                    keepSettings = true;
                }
                if (mergedIds[i] == -5) {
                    keepStatistics = true;
                }
                newCache.select(mergedIds[i]);
            }
            if (!keepSettings) {
                Nemo.variables.clear();
            }
            if (!keepStatistics) {
                Nemo.statistics.reset();
            }
            // A store built on the child cache, so merged tables are read from and put into the
            // child, not the live store.
            Constants newStore = new Constants(newCache);
            byte[] chunk = new byte[1024];
            float progress = 0.0F;
            int done = 0;
            while (done < count) {
                Integer id = new Integer(this.inputStream.readInt());
                int length = this.inputStream.readInt();
                if (!contains(mergedIds, id.intValue())) {
                    OutputStream stream = null;
                    try {
                        stream = newCache.createOutput(id);
                        int read;
                        // Copies each record body straight into the child cache's output in pieces
                        // of at most 1024 bytes, instead of buffering the whole record.
                        for (; length > 0; length -= read) {
                            read = this.inputStream.read(chunk, 0, Math.min(length, chunk.length));
                            if (read < 0) {
                                throw new EOFException();
                            }
                            stream.write(chunk, 0, read);
                        }
                    } catch (Throwable e) {
                        if (stream != null) {
                            stream.close();
                        }
                        throw e;
                    }
                    stream.close();
                } else {
                    // merge the received entries into the existing table
                    ParamTable table = newStore.getTable(id);
                    Hashtable changes = newStore.readTable(this.inputStream);
                    Enumeration keys = changes.keys();
                    while (keys.hasMoreElements()) {
                        Object key = keys.nextElement();
                        table.put(key, changes.get(key));
                    }
                    newStore.putTable(id, table);
                }
                done++;
                float current = (float) done / count;
                if ((current - progress) > 0.01F) {
                    progress = current;
                    Nemo.broker.setFloatValue((short) 6, progress);
                }
                // On cancel, the child cache is not saved and the global store and broker are left
                // unchanged.
                if (Nemo.broker.waitForResponse((short) 6, 0) != null) {
                    this.outputStream.close();
                    this.inputStream.close();
                    this.connection.close();
                    Nemo.log.debug("Cancelled Update");
                    Nemo.broker.sendRequest((short) 6);
                    return;
                }
            }
            this.outputStream.close();
            this.outputStream = null;
            this.inputStream.close();
            this.inputStream = null;
            this.connection.close();
            this.connection = null;
            // Only after the streams close is the child cache saved, the old broker closed and the
            // global store swapped. The new broker is then built from the new store's messages
            // table, so later broker calls go to it.
            newCache.save();
            Nemo.broker.close();
            Nemo.store = newStore;
            Nemo.events.postAction(new UpdateCompleter());
            Nemo.broker = new MessageBroker(newStore.getTable(Constants.MESSAGES));
            Nemo.broker.queryBoolean((short) 8);
            Nemo.log.debug("Finished Update Successfully");
            return;
        }
        Nemo.log.debug("Layout Schema is not compatible with this client");
        Nemo.log.debug("This client supports branch == 0 and version == 201");
    }

    /**
     * Masks the values of settings whose names end in -username or -password by XORing each byte
     * with the key bytes, repeated as needed; with key "ab", "xyz" becomes x^a, y^b, z^a.
     * Parameter 1 holds the names and parameter 2 the values, in parallel. When any value is
     * changed, a PasswordsEncoded entry set to "yes" is appended. A null key becomes "-1", but the
     * caller builds the key by string concatenation, so a missing config value arrives as the text
     * "null".
     */
    private void encodePasswords(ParamTable table, String key) {
        boolean encoded = false;
        if (key == null) {
            key = "-1";
        }
        String[] names = (String[]) table.getParam((short) 1);
        String[] values = (String[]) table.getParam((short) 2);
        for (int i = 0; i < names.length; i++) {
            if ((names[i].endsWith("-username")) || (names[i].endsWith("-password"))) {
                // XOR the value with the repeated key bytes
                byte[] keyBytes = key.getBytes();
                String value = values[i];
                byte[] mask = new byte[value.getBytes().length];
                for (int j = 0; j < mask.length; j++) {
                    mask[j] = keyBytes[j % keyBytes.length];
                }
                byte[] valueBytes = value.getBytes();
                for (int j = 0; j < valueBytes.length; j++) {
                    valueBytes[j] ^= mask[j];
                }
                values[i] = new String(valueBytes);
                encoded = true;
            }
        }
        if (encoded) {
            String[] newNames = new String[names.length + 1];
            System.arraycopy(names, 0, newNames, 0, names.length);
            newNames[names.length] = "PasswordsEncoded";
            String[] newValues = new String[values.length + 1];
            System.arraycopy(values, 0, newValues, 0, values.length);
            newValues[values.length] = "yes";
            table.setParam((short) 1, newNames);
            table.setParam((short) 2, newValues);
        }
    }

    /**
     * Builds the request table, sends it, checks for a 200 status and leaves inputStream
     * positioned at the reply body for the caller.
     */
    private void openConnection(CacheBase cache) throws Exception {
        ParamTable config = Nemo.store.getTable(Constants.CONFIG);
        StatisticsStore statistics = Nemo.statistics;
        // Statistics counts, and below them settings, are each flattened into parallel name and
        // value arrays in a single enumeration pass, so each name and its value share an index.
        String[] counterNames = new String[statistics.counts.size()];
        Integer[] counterValues = new Integer[statistics.counts.size()];
        int i = 0;
        Enumeration counterKeys = statistics.counts.keys();
        while (counterKeys.hasMoreElements()) {
            String name = (String) counterKeys.nextElement();
            Integer count = (Integer) statistics.counts.get(name);
            counterNames[i] = name;
            counterValues[i] = count;
            i++;
        }
        ParamTable counters = new ParamTable();
        counters.setParam((short) 1, counterNames);
        counters.setParam((short) 2, counterValues);
        PreferenceStore settings = Nemo.variables;
        String[] settingNames = new String[settings.values.size()];
        String[] settingValues = new String[settings.values.size()];
        int j = 0;
        Enumeration settingKeys = settings.values.keys();
        while (settingKeys.hasMoreElements()) {
            String name = (String) settingKeys.nextElement();
            String value = (String) settings.values.get(name);
            settingNames[j] = name;
            settingValues[j] = value;
            j++;
        }
        ParamTable settingsTable = new ParamTable();
        settingsTable.setParam((short) 1, settingNames);
        settingsTable.setParam((short) 2, settingValues);
        Object serial = config.getParam((short) 5);
        // The settings are masked with config parameter 6 as the key, which is the same value sent
        // as request parameter 1.
        this.encodePasswords(settingsTable, "" + config.getParam((short) 6));
        ParamTable request = new ParamTable();
        request.setParam((short) 1, config.getParam((short) 6));
        if (this.scheduler.autoUpdate) {
            // The list of cached ids is sent only when the scheduler's autoUpdate is set.
            request.setParam((short) 2, cache.listIds());
        }
        request.setParam((short) 3, serial);
        request.setParam((short) 4, this.updateType);
        request.setParam((short) 5, counters.getParam((short) 1));
        request.setParam((short) 6, counters.getParam((short) 2));
        request.setParam((short) 7, settingsTable.getParam((short) 1));
        request.setParam((short) 8, settingsTable.getParam((short) 2));
        request.setParam((short) 9, config.getParam((short) 13));
        request.setParam((short) 10, config.getParam((short) 15));
        String userAgent = System.getProperty("microedition.platform") + " " + System.getProperty("microedition.configuration") + " " + System.getProperty("microedition.profiles");
        // When the proxy variable is "true", the request is written by hand as HTTP/1.0 over a
        // socket to the address in config parameter 16; otherwise the URL in config parameter 7
        // goes through HttpConnection.
        if ("true".equals(Nemo.variables.get("system-use-proxy"))) {
            String address = config.getString((short) 16);
            Nemo.log.debug("Opening socket request to: " + address);
            SocketConnection socket = (SocketConnection) Connector.open(address);
            this.connection = socket;
            String path = config.getString((short) 18);
            // When checkOnStart is set, the path in config parameter 18 gets "/synchronise.do"
            // appended.
            if (this.scheduler.checkOnStart) {
                path = path + "/synchronise.do";
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            Nemo.store.writeTable(buffer, request);
            byte[] body = buffer.toByteArray();
            // Content-Length counts only the table body; the CRLF written after the body falls
            // outside it.
            String header = "POST " + path + " HTTP/1.0\r\n"
                    + "Content-Type: application/octet-stream\r\n"
                    + "Content-Length: " + body.length + "\r\n"
                    + "Connection: keep-alive\r\n"
                    + "X-Cibenix-CSN: " + serial + " ( Acme ; Falcon ; Java )\r\n"
                    + "User-Agent: " + userAgent + "\r\n\r\n";
            this.outputStream = socket.openOutputStream();
            this.outputStream.write(header.getBytes("UTF-8"));
            this.outputStream.write(body);
            this.outputStream.write('\r');
            this.outputStream.write('\n');
            this.outputStream.flush();
            this.inputStream = socket.openDataInputStream();
            // the status line, such as "HTTP/1.0 200 OK", gives the code after the first space
            int read;
            while ((read = this.inputStream.read()) != -1 && read != ' ') {
            }
            byte[] code = new byte[3];
            this.inputStream.readFully(code);
            // Any code other than 200 fails the update, and a stream that ends before three code
            // bytes throws EOFException from readFully.
            if (!"200".equals(new String(code))) {
                throw new IOException("Invalid response code");
            }
            // skip the rest of the status line and the response headers up to the first empty line
            while ((read = this.inputStream.read()) != -1
                    && (read != '\r' || this.inputStream.read() != '\n' || this.inputStream.read() != '\r' || this.inputStream.read() != '\n')) {
            }
            // When the loop stops on \r\n\r\n, the stream sits at the first body byte, ready for
            // the caller's branch and version reads.
            return;
        }
        String url = config.getString((short) 7);
        if (this.scheduler.checkOnStart) {
            url = url + "/synchronise.do";
        }
        Nemo.log.debug("Making HTTP request to: " + url);
        // Opened for reading and writing, with timeout exceptions enabled by the third argument.
        HttpConnection http = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
        this.connection = http;
        http.setRequestMethod("POST");
        http.setRequestProperty("User-Agent", userAgent);
        http.setRequestProperty("Content-Type", "application/octet-stream");
        http.setRequestProperty("X-Cibenix-CSN", serial + " ( Acme ; Falcon ; Java )");
        this.outputStream = http.openOutputStream();
        Nemo.store.writeTable(this.outputStream, request);
        // getResponseCode sends the written request and waits for the status; any status other
        // than 200 throws before a data stream is opened.
        int responseCode = http.getResponseCode();
        String responseMessage = http.getResponseMessage();
        Nemo.log.debug("Server returned status code: " + responseCode + " " + responseMessage);
        if (responseCode != HttpConnection.HTTP_OK) {
            throw new IOException("Invalid response code");
        }
        this.inputStream = http.openDataInputStream();
    }
}
