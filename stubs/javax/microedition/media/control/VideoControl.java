/*
 * Stand-in for the JSR-135 VideoControl interface: microemu-midp 2.0.4 has only the audio part of
 * javax.microedition.media, so no player hands out this control. Only the members this program calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);
}
