/*
 * Stand-in for the content designer, the desktop tool that lays out this program's screens: it
 * turns the readable content source (src/main/resources/content.txt) into the pack that
 * ResourcePack reads, with each table written by Constants.writeTable. The build runs it.
 *
 *   table ID COMPONENT   a table: COMPONENT is a node class name or a number (a command id)
 *   NAME TYPE VALUE      an entry of the table above: i int, s short, f float, b boolean, t text
 *                        (\n for a new line), I int list "1,2", T text list "a|b"
 *   resource ID TYPE FILE  a resource: content type and a file beside the source
 */
package designer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.Constants;
import unnamed.ParamTable;

public final class ContentDesigner {
    /** Node classes by the component id the node loader gives them. */
    private static final String[] COMPONENTS = { "Group", "ScaledGroup", "GroupNode", "ImageWidget", "ToggleImage",
            "ValueImage", "WrappedText", "TextInputField", "ProgressBar", "CircularLayout", "Carousel", "CarouselPanel",
            "VerticalCarouselPanel", "ScrollBar", "GridView", "DigitPicker", "MediaPlayerView" };

    public static void main(String[] args) throws IOException {
        File source = new File(args[0]);
        Map<Integer, byte[]> records = new LinkedHashMap<Integer, byte[]>();
        Constants writer = new Constants(null);
        ParamTable table = null;
        int tableId = 0;
        BufferedReader in = new BufferedReader(new FileReader(source));
        String line;
        for (int number = 1; (line = in.readLine()) != null; number++) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) continue;
            String[] words = line.split("\\s+", 4);
            try {
                if (words[0].equals("table") || words[0].equals("resource")) {
                    if (table != null) records.put(tableId, bytes(writer, table));
                    table = null;
                    int id = Integer.parseInt(words[1]);
                    if (records.containsKey(id)) throw new IllegalArgumentException("id " + id + " used twice");
                    if (words[0].equals("resource")) {
                        records.put(id, resource(words[2], Files.readAllBytes(new File(source.getParentFile(), words[3]).toPath())));
                    } else {
                        tableId = id;
                        table = new ParamTable(component(words[2]));
                    }
                } else {
                    String[] entry = line.split("\\s+", 3);
                    table.setParam(Short.parseShort(entry[0]), value(entry[1], entry.length < 3 ? "" : entry[2]));
                }
            } catch (RuntimeException e) {
                throw new IOException(source + ":" + number + ": " + e, e);
            }
        }
        in.close();
        if (table != null) records.put(tableId, bytes(writer, table));

        DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]));
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(0);
        out.writeInt(records.size());
        for (Map.Entry<Integer, byte[]> record : records.entrySet()) {
            out.writeInt(record.getKey());
            out.writeInt(record.getValue().length);
            out.write(record.getValue());
        }
        out.close();
    }

    private static short component(String name) {
        for (int i = 0; i < COMPONENTS.length; i++)
            if (COMPONENTS[i].equals(name)) return (short) (i + 1);
        return Short.parseShort(name);
    }

    private static Object value(String type, String text) {
        switch (type.charAt(0)) {
            case 'i': return Integer.valueOf(text.startsWith("0x") ? (int) Long.parseLong(text.substring(2), 16) : Integer.parseInt(text));
            case 's': return Short.valueOf(text);
            case 'f': return Float.valueOf(text);
            case 'b': return Boolean.valueOf(text);
            case 't': return text.replace("\\n", "\n");
            case 'I': {
                String[] items = text.split(",");
                Integer[] values = new Integer[items.length];
                for (int i = 0; i < items.length; i++) values[i] = Integer.valueOf(items[i].trim());
                return values;
            }
            case 'T': return text.split("\\|", -1);
            default: throw new IllegalArgumentException("unknown type " + type);
        }
    }

    private static byte[] bytes(Constants writer, ParamTable table) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeTable(out, table);
        return out.toByteArray();
    }

    private static byte[] resource(String type, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(type);
        out.writeInt(data.length);
        out.write(data);
        return bytes.toByteArray();
    }
}
