/*
 * Stand-in for the update server that UpdateTask syncs the content with: CONFIG 7 over HTTP or, when
 * "system-use-proxy" is "true", the socket CONFIG 16 with path 18, each plus /synchronise.do. A small
 * HTTP server on localhost that answers POST /nemo/synchronise.do from a readable content source (the
 * content designer's text form, as src/main/resources/content.txt), read again for every request and
 * turned into records by designer.ContentDesigner. From the request table (Constants.readTable) it
 * answers short branch 0, short version 201, the ids to keep or merge, then every record of the source:
 * the ids the client holds (request param 2: settings -6, statistics -5 and its stored records) are
 * kept, and a table among them that the source has is merged (its record is the source's table); a
 * resource the client holds is not kept, as the source's record replaces it. HEAD /nemo/ping answers
 * 200; a GET for a sound file of the bundled content (src/main/resources/content/, such as
 * /nemo/beep.wav) answers that file; a source or request that cannot be read answers 500.
 *
 *   java -cp target/classes updateserver.UpdateServer [PORT [SOURCE]]
 * PORT defaults to 8080 (CONFIG's URL and proxy), SOURCE to stubs/updateserver/update.txt.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import designer.ContentDesigner;
import unnamed.Constants;
import unnamed.ParamTable;

public final class UpdateServer implements HttpHandler {
    /** The bundled content's files, whose sounds the server hands out. */
    private static final File CONTENT = new File("src/main/resources/content");
    private final HttpServer server;
    /** The readable content source; tests may point it elsewhere between updates. */
    public volatile File source;

    public UpdateServer(int port, File source) throws IOException {
        this.source = source;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/nemo/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = null;
        int status = 404;
        String type = URLConnection.guessContentTypeFromName(path);
        File sound = new File(CONTENT, path.substring("/nemo/".length()));
        try {
            if (path.equals("/nemo/ping")) {
                status = 200;
            } else if (path.equals("/nemo/synchronise.do") && exchange.getRequestMethod().equals("POST")) {
                answer = answer(new Constants(null).readTable(exchange.getRequestBody()));
                status = 200;
            } else if (exchange.getRequestMethod().equals("GET") && type != null && type.startsWith("audio/")
                    && sound.isFile()) {
                answer = Files.readAllBytes(sound.toPath());
                exchange.getResponseHeaders().set("Content-Type", type);
                status = 200;
            }
        } catch (IOException e) {
            System.err.println("update server: " + e);
            status = 500;
        }
        exchange.sendResponseHeaders(status, answer == null ? -1 : answer.length);
        if (answer != null) exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private byte[] answer(ParamTable request) throws IOException {
        Map<Integer, byte[]> records = records();
        Set<Integer> resources = new HashSet<Integer>();
        for (String line : Files.readAllLines(source.toPath())) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("resource")) resources.add(Integer.valueOf(words[1]));
        }
        int[] held = (int[]) request.getParam((short) 2);
        List<Integer> keep = new ArrayList<Integer>();
        for (int i = 0; held != null && i < held.length; i++) {
            if (!resources.contains(held[i])) keep.add(held[i]);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeShort(201);
        out.writeInt(keep.size());
        for (Integer id : keep) out.writeInt(id);
        out.writeInt(records.size());
        for (Map.Entry<Integer, byte[]> record : records.entrySet()) {
            out.writeInt(record.getKey());
            out.writeInt(record.getValue().length);
            out.write(record.getValue());
        }
        return bytes.toByteArray();
    }

    /** The source's records by id, as the content designer writes them into a pack. */
    private Map<Integer, byte[]> records() throws IOException {
        File pack = File.createTempFile("update", ".pack");
        try {
            ContentDesigner.main(new String[] { source.getPath(), pack.getPath() });
            DataInputStream in = new DataInputStream(new FileInputStream(pack));
            try {
                in.readShort();
                in.readShort();
                in.skipBytes(4 * in.readInt());
                Map<Integer, byte[]> records = new LinkedHashMap<Integer, byte[]>();
                for (int count = in.readInt(); count > 0; count--) {
                    Integer id = in.readInt();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    records.put(id, data);
                }
                return records;
            } finally {
                in.close();
            }
        } finally {
            pack.delete();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8080");
        File source = new File(args.length > 1 ? args[1] : "stubs/updateserver/update.txt");
        UpdateServer server = new UpdateServer(port, source);
        System.out.println("update server on http://localhost:" + server.port() + "/nemo, content from " + source);
    }
}
