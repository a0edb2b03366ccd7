/**
 * Tracks a window of `visible` rows over `total` items: `top` is the first item shown, `cursor` is
 * the row within the window, and `selected` is their sum. Moves past either end wrap around.
 */
public final class ListCursor
{
	public int top = 0;
	public int cursor = 0;
	public int visible;
	public int total;
	public int selected = 0;
	
	public ListCursor(int total)
	{
		this.total = total;
	}
	
	public final void setVisibleCount(int visible)
	{
		this.visible = Math.min(visible, total);
	}
	
	public final void reset()
	{
		top = 0;
		cursor = 0;
		selected = 0;
	}
	
	public final void moveUp()
	{
		if (cursor > 0)
		{
			--cursor;
		}
		else if (top > 0)
		{
			--top;
		}
		else
		{
			// This wraps from the first item to the last. With total 10 and visible 4, top becomes
			// 6 and cursor 3, so selected is 9.
			top = total - visible;
			cursor = visible - 1;
		}
		selected = top + cursor;
	}
	
	public final void moveDown()
	{
		
		if (cursor < visible - 1)
		{
			++cursor;
		}
		else if (top < total - visible)
		{
			++top;
		}
		else
		{
			top = 0;
			cursor = 0;
		}
		selected = top + cursor;
	}
}
