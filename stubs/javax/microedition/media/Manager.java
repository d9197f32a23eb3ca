/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager, whose createPlayer(String) returns
 * null for every locator. Built into target/classes, this class comes before microemu-midp's on the class
 * path. createPlayer(String) opens the locator through Connector and hands the stream, typed by the answer
 * or else by the locator's extension, to createPlayer(InputStream, String), which makes MicroEmulator's
 * own sampled and MIDI players. Only the members that the program and MicroEmulator (PCTonePlayer) call.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    private static final String[] EXTENSIONS = { "wav", "audio/x-wav", "au", "audio/basic", "mp3", "audio/mpeg",
            "mid", "audio/midi", "midi", "audio/midi" };
    private static PCTone tone;

    public static String[] getSupportedProtocols(String contentType) {
        boolean played = "audio/midi".equals(contentType) || sampled(contentType);
        return played ? new String[] { "http", "file" } : new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        Connection connection = Connector.open(locator, Connector.READ);
        try {
            if (!(connection instanceof InputConnection)) {
                throw new MediaException("no stream at " + locator);
            }
            String type = connection instanceof ContentConnection ? ((ContentConnection) connection).getType() : null;
            if (type == null) {
                String extension = locator.substring(locator.lastIndexOf('.') + 1).toLowerCase();
                for (int i = 0; i < EXTENSIONS.length; i += 2) {
                    if (EXTENSIONS[i].equals(extension)) type = EXTENSIONS[i + 1];
                }
            }
            InputStream stream = ((InputConnection) connection).openInputStream();
            try {
                return createPlayer(stream, type == null ? null : type.split(";")[0].trim());
            } finally {
                stream.close();
            }
        } finally {
            connection.close();
        }
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        boolean opened;
        Player player;
        if (sampled(type)) {
            SampledAudioPlayer sampled = new SampledAudioPlayer();
            opened = sampled.open(stream, type);
            player = sampled;
        } else if ("audio/midi".equals(type)) {
            MidiAudioPlayer midi = new MidiAudioPlayer();
            opened = midi.open(stream, type);
            player = midi;
        } else {
            throw new MediaException("no player for " + type);
        }
        if (!opened) {
            throw new MediaException("cannot read " + type);
        }
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (tone == null) tone = new PCTone();
        tone.play(note, duration, volume);
    }

    private static boolean sampled(String type) {
        return "audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type);
    }
}
