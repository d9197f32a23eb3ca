/*
 * Opens menu row 9 and plays a sound from the store, then one fetched over HTTP from a local
 * UpdateServer, checking through the log and the view's private player field that each finished
 * and closed its player.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cibenix.nemo.Nemo;
import updateserver.UpdateServer;

/**
 * The tests' sound device (src/test/resources/null-sound.conf) takes samples as fast as they come,
 * so a sound plays to its end at once and MicroEmulator's player closes itself.
 */
public class MediaTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    private static Player player(MediaPlayerView view) throws Exception {
        return (Player) Phone.field(MediaPlayerView.class, "player", view);
    }

    @Test
    public void soundsPlayToTheirEndAndControlsFollow() throws Exception {
        Phone.open(9);
        MediaPlayerView view = (MediaPlayerView) Phone.node(1901);
        Phone.key('1');
        Thread.sleep(500);
        assertTrue("216 played the store's sound", MoreTest.logged("Media Thread Finished"));
        assertEquals(Player.CLOSED, player(view).getState());
        // Keys 3 to 8 are pressed after the sound has ended; none of them may log an ACTION line.
        for (char key = '3'; key <= '8'; key++) Phone.key(key);
        assertFalse(MoreTest.logged("ACTION:"));
        Nemo.log.logForm.deleteAll();
        // The server must be up before key 2 asks it for the sound, and is stopped in finally so a
        // failed wait does not leave the port bound.
        UpdateServer server = new UpdateServer(8080, null);
        try {
            Phone.key('2');
            Thread.sleep(500);
        } finally {
            server.stop();
        }
        assertTrue(MoreTest.logged("play url:http://localhost:8080/nemo/beep.wav"));
        assertTrue("256 played the server's sound", MoreTest.logged("Media Thread Finished"));
        assertEquals(Player.CLOSED, player(view).getState());
        assertFalse(MoreTest.logged("ERROR"));
    }
}
