package unnamed;

/**
 * Lays children out in a row from firstItem, using event types 3 and 4 to move.
 */
public final class VerticalCarouselPanel extends CarouselPanel
{
	public VerticalCarouselPanel()
	{
		this.prevKey = 3;
		this.nextKey = 4;
	}
	
	protected final void layoutItems(int dx, int dy)
	{
		// Adjust coordinates
		this.posX += dx;
		this.width = 0;
			
		// Start laying out items horizontally from firstItem
		if (this.firstItem >= 0)
		{
			for (int i = this.firstItem; i < children.length; i++)
			{
				children[i].posX = this.width; 
				this.width += children[i].width;
			}
			for (int i = 0; i < this.firstItem; i++)
			{
				children[i].posX = this.width; 
				this.width += children[i].width;
			}
		}
	}
}
