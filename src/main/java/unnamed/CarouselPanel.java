package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Graphics;

/**
 * Lays out its children in a column that starts at firstItem and wraps the earlier items
 * round to the end.
 */
public class CarouselPanel extends Node
{	
	// ---------------------------------------------------------------------------------
	// Fields
	
	// 0 stops at the first and last item, any other value wraps around;
	// 2 also rotates the item layout along with the selection
	private int mode = 0;
	
	// ---------------------------------------------------------------------------------
	// Data
	
	/**
	 * The item the layout starts from; mode 2 moves it with the selection.
	 */
	protected int firstItem = 0;
	/**
	 * Event types that move the selection back and forward; subclasses assign their own.
	 */
	protected int prevKey = 1;
	protected int nextKey = 2;
	
	// ---------------------------------------------------------------------------------
	// Operations
	
	public final void setAttribute(final short attribute, final Object value)
	{
		// Switch on all known attributes
		switch (attribute)
		{
		case 11:
			this.mode = ((Integer) value).intValue();
			break;
			
		default:
			super.setAttribute(attribute, value);
			break;
		}
	}
	
	protected final void propagate(final short attribute)
	{
		super.propagate(attribute);
		layoutItems(0, 0);
	}
	
	public final void handle(final Event event)
	{
		super.handle(event);
		// Event 103 is handled even after another handler has consumed it.
		if (!event.consumed || event.type == 103)
		{
			if (event.type == 103 || event.type == 202)
			{
				// Brings the selection back into range after the child count may have changed;
				// with no children it becomes -1.
				this.firstItem = wrapIndex(this.firstItem);
				layoutItems(0, 0);
	            event.consumed = true;
			}
			else if (event.type == prevKey)
			{
				// In mode 2 the layout is rotated first, and the panel is offset by the size of
				// the newly selected item.
				if (mode == 2 && selectedIndex == firstItem)
				{
					firstItem = wrapIndex(firstItem - 1);
					layoutItems(-children[firstItem].width, -children[firstItem].height);
				}
				// In mode 0 this stops at the first item. Other modes wrap, so with 5 children
				// index -1 becomes 4.
				if (mode != 0 || selectedIndex > 0)
				{
					postItemChange(wrapIndex(selectedIndex - 1));
					event.consumed = true;
				}
			}
			else if (event.type == nextKey)
			{
				if (mode == 2 && wrapIndex(selectedIndex + 1) == firstItem)
				{
					firstItem = wrapIndex(firstItem + 1);
					layoutItems(children[firstItem].width, children[firstItem].height);
				}
				if (mode != 0 || selectedIndex < children.length - 1)
				{
					postItemChange(wrapIndex(selectedIndex + 1));
					event.consumed = true;
				}
			}
		}
	}
	
	public final void paint(final Graphics g)
	{
		// Store current clip
		int oldX = g.getClipX();
		int oldY = g.getClipY();
		int oldW = g.getClipWidth();
		int oldH = g.getClipHeight();
		
		// Set clip within bounds
		g.clipRect(this.posX, this.posY, this.width, this.height);
		
		// Translate to offset position
		g.translate(this.posX, this.posY);
		
		// Cache current clip set
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		
		// Paint visible items
		for (int i = 0; i < children.length; i++)
		{
			Node n = children[i];
			if (n != null)
			{
				// Child positions are relative to the panel after the translate. Only children
				// that overlap the clip are painted.
				if (n.posX < clipX + clipW &&
					n.posX + n.width >= clipX &&
					n.posY < clipY + clipH &&
					n.posY + n.height >= clipY)
				{
					n.paint(g);
				}
			}
		}
 		
		// Translate back
		g.translate(-this.posX, -this.posY);
		
		// Pop clip
		g.setClip(oldX, oldY, oldW, oldH);
	}
	
	/**
	 * -1 comes from wrapIndex only when there are no children.
	 */
	private void postItemChange(int newSelected)
	{
		if (newSelected != -1)
			Nemo.events.postAction(new PlayValueAction(children[newSelected].tag));
	}
	
	private int wrapIndex(int value)
	{
		// Check for empty set
		if (children.length > 0)
		{
			// Java's % keeps the sign of the dividend: with 5 children, -1 % 5 is -1, which then
			// becomes 4.
			value = value % children.length;
			if (value < 0)
			{
				value = value + children.length;
			}
		}
		else
		{
			value = -1;
		}
		return value;
	}
	
	/**
	 * Places items from firstItem to the end, then from 0 up to it, and sets height to
	 * their sum. Three items of height 10 with firstItem 1 give item 1 at 0, item 2 at 10, item 0
	 * at 20, height 30.
	 */
	protected void layoutItems(int dx, int dy)
	{
		// Adjust coordinates
		this.posY += dy;
		this.height = 0;
			
		// Start laying out items vertically from firstItem
		if (this.firstItem >= 0)
		{
			for (int i = this.firstItem; i < children.length; i++)
			{
				children[i].posY = this.height; 
				this.height += children[i].height;
			}
			for (int i = 0; i < this.firstItem; i++)
			{
				children[i].posY = this.height; 
				this.height += children[i].height;
			}
		}
	}
}
