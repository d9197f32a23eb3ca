/*
 * Finds the node given by parameter 1 and, if it is a MediaPlayerView, runs the media command
 * chosen by opcode. Opcodes 216 and 256 read parameter 2 as a resource id or as a URI and do
 * nothing when it is absent. Any other opcode does nothing.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.media.MediaException;

public final class ComponentCommandAction extends Action {

	private short opcode;

	public ComponentCommandAction(short opcode) {
		this.opcode = opcode;
	}

	public final void execute() throws MediaException {
		Node target = Nemo.nodes.find(params.getInteger((short) 1));
		if (!(target instanceof MediaPlayerView)) return;
		MediaPlayerView view = (MediaPlayerView) target;

		switch (opcode) {
		case 216:
			Integer resourceId = params.getInteger((short) 2);
			if (resourceId != null) {
				view.playResource(resourceId);
			}
			break;
		case 256:
			String uri = params.getString((short) 2);
			if (uri != null) {
				view.playUrl(uri);
			}
			break;
		case 217:
			view.pause();
			break;
		case 218:
			view.stop();
			break;
		case 219:
			view.fastForward();
			break;
		case 220:
			view.rewind();
			break;
		case 221:
			view.volumeUp();
			break;
		case 222:
			view.volumeDown();
			break;
		}
	}
}
