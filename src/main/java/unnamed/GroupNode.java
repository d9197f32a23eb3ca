/*
 * Container that sends event types 401 and 402 to every child subtree via broadcast, and any other
 * event only to its visible selected child, if there is one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GroupNode extends Node {
	public final void handle(Event event) {
		switch (event.type) {
			case 402:
			case 401:
				for (int i = 0; i < children.length; i++)
					children[i].broadcast(event);
				return;
			default:
				Node selected = getSelectedChild();
				if (selected != null) selected.handle(event);
				return;
		}
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < children.length; i++) {
			if (children[i] != null) children[i].paint(g);
		}
	}
}
