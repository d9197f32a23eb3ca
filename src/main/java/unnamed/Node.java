/*
 * Base of a tree of visual nodes that are configured through numbered attributes. Position and
 * size values below 1 in magnitude are fractions of the parent, and other values are pixels; each
 * change is pushed to the children so they recompute their fractional values. An event goes to the
 * selected child first. If nothing below consumes it, the node fires the actions it maps from
 * event types to stored parameter tables. Each action is created lazily and posted to the shared
 * event queue. Hit testing and coordinate conversion walk the same tree using the posX/posY
 * offsets.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Graphics;

public abstract class Node implements EventHandler {
	/**
	 * This is the value hitTest returns when the point falls on this node but on none of its
	 * children, and it may be null.
	 */
	public Integer tag;

	/**
	 * These hold the raw values of attributes -1 to -4, so the node can reapply them with a null
	 * value when the parent's size changes.
	 */
	private float xFraction;
	private float yFraction;
	private float widthFraction;
	private float heightFraction;

	protected int posX = 0, posY = 0;
	public int width = 0, height = 0;
	protected float ownScale = 1;
	private float parentScale = 1;
	/**
	 * This is ownScale times parentScale as of the last attribute -5 call.
	 */
	protected float effectiveScale = 1;

	public boolean visible = true;
	public int selectedIndex;
	public Node parent;
	/**
	 * The arrays start empty rather than null, so every loop over them runs zero times on a fresh
	 * node.
	 */
	public Node[] children = { };
	private Integer[] eventTypes = { };
	private Integer[] resourceIds = { };
	private Action[] tasks = { };

	public Node() {
		// A value of -1 means no child is selected, and getSelectedChild then returns null.
		selectedIndex = -1;
	}

	public void setAttribute(short type, Object value) {
		switch (type) {
			case -11: selectedIndex = ((Integer)value).intValue(); return;
			case -10: Nemo.nodes.attachChildren(this, (Integer[])value); return;
			// eventTypes, resourceIds and tasks are parallel by index, so their lengths must
			// match; a new id list drops cached tasks.
			case -9: resourceIds = (Integer[])value; tasks = new Action[resourceIds.length]; return;
			case -8: eventTypes = (Integer[])value; return;
			// True registers this node as an event listener, and false removes it.
			case -7: if (((Boolean)value).booleanValue()) Nemo.events.addListener(this); else Nemo.events.removeListener(this); return;
			case -6: visible = ((Boolean)value).booleanValue(); return;
			case -5:
				// A null value keeps the stored parent scale and only recomputes the product.
				if (value != null) parentScale = ((Float)value).floatValue();
				effectiveScale = ownScale * parentScale;
				onScaleChanged();
				return;
			case -4:
				if (value != null) heightFraction = ((Float)value).floatValue();
				// A magnitude below 1 is a fraction of the parent: 0.5 with a parent 200 tall
				// gives 100. A magnitude of 1 or more is pixels, truncated, so 1.5 gives 1. The
				// fractional branch reads parent, so it needs a non-null parent.
				if (Math.abs(heightFraction) < 1)
					height = (int)(parent.height * heightFraction);
				else height = (int)heightFraction;
				// Each child then re-resolves its own fractional height against the new value, and
				// so on recursively down the subtree.
				propagate((short)-4);
				return;
			case -3:
				if (value != null) widthFraction = ((Float)value).floatValue();
				if (Math.abs(widthFraction) < 1)
					width = (int)(parent.width * widthFraction);
				else width = (int)widthFraction;
				propagate((short)-3);
				return;
			case -2:
				if (value != null) yFraction = ((Float)value).floatValue();
				if (Math.abs(yFraction) < 1)
					posY = (int)(parent.height * yFraction);
				else posY = (int)yFraction;
				propagate((short)-2);
				return;
			case -1:
				if (value != null) xFraction = ((Float)value).floatValue();
				if (Math.abs(xFraction) < 1)
					posX = (int)(parent.width * xFraction);
				else posX = (int)xFraction;
				propagate((short)-1);
				return;
		}
	}

	/**
	 * Sends the attribute with a null value so each child reapplies its stored value, going
	 * through any subclass override of setAttribute.
	 */
	protected void propagate(short attribute) {
		for (int i = 0; i < children.length; i++)
			children[i].setAttribute(attribute, null);
	}

	protected void onScaleChanged() { }

	/**
	 * Returns null when the index is out of range, the slot is null or the child is hidden.
	 */
	public final Node getSelectedChild() {
		if (0 <= selectedIndex && selectedIndex < children.length) {
			Node child = children[selectedIndex];
			if (child != null && child.visible) return child;
		}
		return null;
	}

	public final int indexOf(Node node) {
		for (int i = 0; i < children.length; i++)
			if (children[i] == node) return i;
		return -1;
	}

	/**
	 * Each node is made the target before its own handle call, so Node.handle runs that node's
	 * tasks instead of routing to its selected child. The target is left as the last node visited.
	 */
	public final void broadcast(Event event) {
		event.target = this;
		handle(event);
		for (int i = 0; i < children.length; i++)
			children[i].broadcast(event);
	}

	// Handle event and dispatch to selected child for processing
	public void handle(Event event) {
		if (event.target == this) {
			triggerTasks(event);
		} else {
			// The selected child gets the first chance, and this node's tasks run only if nothing
			// below consumed the event.
			Node next = getSelectedChild();
			if (next != null) next.handle(event);
			if (!event.consumed) triggerTasks(event);
		}
	}

	/**
	 * Every entry whose type matches fires. Any match marks the event consumed, even when its
	 * table is missing and an empty task is used.
	 */
	private void triggerTasks(Event event) {
		for (int i = 0; i < eventTypes.length; i++) {
			if (eventTypes[i].intValue() == event.type) {
				event.consumed = true;
				if (tasks[i] == null) {
					// The action for a slot is built once from the table's componentId and cached
					// until resourceIds is replaced.
					ParamTable params = Nemo.store.getTable(resourceIds[i]);
					if (params == null) tasks[i] = new EmptyTask();
					else {
						short cmd = params.componentId;
						switch (cmd) {
							case 201:
								tasks[i] = new AddChildAction();
								break;
							case 202:
								tasks[i] = new ItemRemoveAction();
								break;
							case 203:
								tasks[i] = new Notifier();
								break;
							case 204:
								tasks[i] = new SendNotifyAction();
								break;
							case 205:
								tasks[i] = new PropertyAnimation();
								break;
							case 206:
								tasks[i] = new OpenUrlAction();
								break;
							case 207:
								tasks[i] = new Command207Action();
								break;
							case 208:
								tasks[i] = new SmsAction();
								break;
							case 209:
								tasks[i] = new RecordHitAction();
								break;
							case 210:
								tasks[i] = new Command210Action();
								break;
							case 211:
								tasks[i] = new Command211Action();
								break;
							case 212:
								tasks[i] = new DialAction();
								break;
							case 213:
								tasks[i] = new Command213Action();
								break;
							case 214:
								tasks[i] = new TimeLogAction();
								break;
							case 215:
								tasks[i] = new LinkChildAction();
								break;
							case 216:
							case 217:
							case 218:
							case 219:
							case 220:
							case 221:
							case 222:
							case 256:
								// These commands share one class, which receives the command
								// number to tell them apart.
								tasks[i] = new ComponentCommandAction(cmd);
								break;
							case 223:
								tasks[i] = new ShowScreenAction();
								break;
							case 224:
								tasks[i] = new PreferenceSaveAction();
								break;
							case 225:
							case 226:
							case 227:
								tasks[i] = new Command225Action(cmd);
								break;
							case 228:
								tasks[i] = new CodeVerifier();
								break;
							case 229:
								tasks[i] = new SimpleAction();
								break;
							case 230:
							case 231:
							case 232:
							case 233:
							case 237:
							case 238:
							case 245:
							case 247:
							case 248:
								tasks[i] = new ListEditAction(cmd);
								break;
							case 236:
								tasks[i] = new RestartAction();
								break;
							case 239:
							case 240:
							case 241:
							case 242:
							case 243:
							case 246:
							case 249:
							case 250:
								tasks[i] = new ConditionAction(cmd);
								break;
							case 244:
								tasks[i] = new Command244Action();
								break;
							case 251:
								tasks[i] = new VibrateAction();
								break;
							case 252:
								tasks[i] = new ResultRequestTask();
								break;
							case 253:
								tasks[i] = new ConditionalAction();
								break;
							case 254:
								tasks[i] = new NumberCompareAction();
								break;
							case 255:
								tasks[i] = new IncrementAction();
								break;
							default:
								tasks[i] = new EmptyTask();
								break;
						}
						// Parameters are attached after construction, so a constructor cannot see
						// them.
						tasks[i].params = params;
					}
				}
				// The action is posted rather than run here, and the same cached instance is
				// posted again on each later match.
				Nemo.events.postAction(tasks[i]);
			}
		}
	}

	public Integer hitTest(int tx, int ty) {
		// Last child first, so the top one wins; hidden children are passed over; the point is
		// moved into the child's frame, and `tag` is returned when no child holds it.
		for (int i = children.length - 1; i >= 0; i--) {
			Node child = children[i];
			if (child.visible && child.posX <= tx && tx < child.posX + child.width &&
				child.posY <= ty && ty < child.posY + child.height)
				return child.hitTest(tx - child.posX, ty - child.posY);
		}
		return tag;
	}

	// Convert point to coordinates relative to POSITION of this node itself
	public void toLocal(int[] coords) {
		// The ancestors' offsets are removed first, so a point in root coordinates ends relative
		// to this node. A ScrollBar ancestor also adds its scroll origin through its override.
		if (parent != null) parent.toLocal(coords);
		coords[0] -= posX;
		coords[1] -= posY;
	}

	public final int[] getAbsoluteBounds() {
		// Adds posX/posY of this node and every ancestor; only those fields are summed.
		int x = 0, y = 0;
		Node node = this;
		while (node != null) {
			x += node.posX;
			y += node.posY;
			node = node.parent;
		}
		return new int[]{ x, y, width, height };
	}

	public abstract void paint(Graphics g);
}
