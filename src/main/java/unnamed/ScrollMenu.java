package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Animated vertical menu of 20-pixel rows; positions are kept in FixedMath fixed point and eased
 * toward targets each update().
 */
public final class ScrollMenu {
	private int left, top; // menu position
	private int width, height; // menu size
	private String[] labels;
	private int contentHeight; // total content height
	private int lastTargetY; // last target Y position
	private int scrollOffset; // current scroll offset
	/**
	 * Parallel arrays indexed like labels, all in fixed point.
	 */
	private int[] curX, targetX, curY, targetY; // current and target item positions
	private int highlightY, targetHighlightY; // current and target highlight Y position
	private int[] labelWidths;
	/**
	 * Static, so every menu instance shares the last constructor's value.
	 */
	private static int panelWidth; // selected menu item width
	/**
	 * Static, so all menus share one animation clock.
	 */
	private static int tick, pulse; // animation timer
	private int cooldown, phase; // animation cooldown, menu phase
	private boolean canScrollDown, canScrollUp; // menu scroll ability
	public boolean settled = false; // all items at their targets
	public int selected; // selected menu item index
	private static SpriteSheet upArrow = SpriteSheet.load("/up.bin", 0); // arrow images
	private static SpriteSheet downArrow = SpriteSheet.load("/down.bin", 0);

	public ScrollMenu(int sx, int sy, int sw, int sh, String[] items, boolean select) {
		left = sx;
		top = sy;
		width = sw;
		height = sh;
		labels = items;
		phase = 1;
		lastTargetY = -1;
		curX = new int[items.length];
		curY = new int[items.length];
		targetX = new int[items.length];
		targetY = new int[items.length];
		labelWidths = new int[items.length];
		canScrollDown = false;
		canScrollUp = false;
		// Every row is 20 pixels tall; four items give 80.
		contentHeight = (items.length * 20); // calculate total content height, for scrolling.
		for (int j = 0; j < items.length; j++) {
			labelWidths[j] = GameController.font.measure(items[j]); // item width
			// Starts each item fully left of the screen, later items further out, so they slide in
			// staggered.
			curX[j] = -FixedMath.toFixed((j+1)*20 + labelWidths[j]); // item X start position
			targetX[j] = curX[j]; // item X end position
			// Even items start just above the menu area and odd items just below it, so they
			// converge from both sides.
			if ((j & 1) == 0) curY[j] = FixedMath.toFixed((top - GameController.font.getLineHeight() - 2)); // item Y start position
			else curY[j] = FixedMath.toFixed(top + height);
			targetY[j] = curY[j]; // item Y target position
		}
		// Highlight starts 20 pixels below the screen and slides up.
		highlightY = FixedMath.toFixed(GameController.canvas.height + 20);
		targetHighlightY = highlightY;
		// initial selection
		if (select) selected = 0;
		else selected = -1;
		panelWidth = (GameController.canvas.width * 80) / 100; // 4/5 width of screen
		// Ten updates must pass before the exit key is accepted.
		cooldown = 10;
		update();
	}

    public final void restart() { phase = 1; }
    
    public final boolean isSettled() {
		// Only the exit phase 2 can count as settled; during phase 1 this is always false.
		if (phase != 2) return false;
		boolean flag = true;
		for (int i = 0; i < curX.length; i++) if (curX[i] != targetX[i]) flag = false;
		if (highlightY != targetHighlightY) flag = false;
		return flag; // if scroll has stopped at target position
    }

    public final void paint(Graphics v) {
		v.setClip(0, 0, 1000, 1000);
		if (selected != -1) { // draw menu item highlight
			v.setColor(255, 100, 0); // draw background
			// Width wobbles by up to 7 pixels with sin(tick).
			int pw = panelWidth - FixedMath.toInt(FixedMath.mul(FixedMath.sin(tick), FixedMath.toFixed(7))); // background width
			int py = FixedMath.toInt(highlightY) + (GameController.font.getLineHeight() + 4) / 2; // background Y position
			int ph = (GameController.font.getLineHeight() + 4) - FixedMath.toInt(FixedMath.mul(FixedMath.cos(tick), FixedMath.toFixed(5))); // background height
			v.fillRect(GameController.canvas.width / 2 - pw / 2, py - ph / 2, pw, ph);
		}
		GameController.font.setClipRect(left, top, width, height);
		for (int j = 0; j < labels.length; j++) {
			int yPos = FixedMath.toInt(curY[j]);
	    	// Skips rows still above the visible area; the clip rect hides partial overlap.
	    	if (yPos > top - GameController.font.getLineHeight()) {
				int tab = labels[j].indexOf('\t');
				if (tab == -1) GameController.font.drawString(v, labels[j], FixedMath.toInt(curX[j]), yPos); // regular style
				else {
					String l = labels[j].substring(0, tab);
					GameController.font.drawString(v, l, FixedMath.toInt(curX[j]) + left, yPos); // left aligned
					l = labels[j].substring(tab + 1);
					GameController.font.drawString(v, l, FixedMath.toInt(curX[j]) + left + width - GameController.font.measure(l), yPos); // right aligned
				}
			}
	    	// Rows are ordered top to bottom, so nothing after a row below the area can be
	    	// visible.
	    	if (yPos > top + height) break;
		}
		GameController.font.setClipRect(0, 0, 1000, 1000); // reset clip to fullscreen
		v.setClip(0, 0, 1000, 1000);
		// Arrows blink, shown on alternate blocks of 8 ticks.
		if (selected == -1 && ((GameController.canvas.tickCount >> 3) & 1) != 0) { // draw menu arrows
			if (canScrollUp) upArrow.draw(v, 0, (GameController.canvas.width >> 1) - (upArrow.height >> 1), (top - upArrow.height - 2));
			if (canScrollDown) downArrow.draw(v, 0, (GameController.canvas.width >> 1) - (downArrow.height >> 1), (top + height + 2));
		}
    }

    public final void update() {
		int scroll = 0; // scroll offset
		if (selected != -1) {
			tick = tick + 9; // update animation
			pulse = FixedMath.mul(FixedMath.sin(tick), FixedMath.toFixed(7));
			
			if (contentHeight > height) { // if menu is scrollable
				// Centres the selected row: with selected 3 and height 60, 3*20+10-30 gives 40.
				for (int i = 0; i < selected; i++) scroll += 20;
				scroll += 10;
				scroll -= height / 2;
				// scroll to center selected item
				if (scroll <= 0) scroll = 0; // if at top of menu
				if (scroll >= contentHeight - height) scroll = contentHeight - height; // if at bottom of menu
			} else scroll = -(height / 2 - contentHeight / 2); // otherwise centre shorter than screen menu
			// Navigation is ignored once the exit phase has begun.
			if ((GameController.canvas.pressedKeys & 8) != 0 && phase != 2) { // move up and wrap to bottom
				selected = selected - 1;
				if (selected < 0) selected = labels.length - 1;
			}
			if ((GameController.canvas.pressedKeys & 16) != 0 && phase != 2) { // move down and wrap to top
				selected = selected + 1;
				if (selected >= labels.length) selected = 0;
			}
		} else {
			// manual menu scrolling
			if (contentHeight > height) {
				// prevKeys, unlike pressedKeys, allows holding a key to scroll 2 pixels per
				// update.
				if ((GameController.canvas.prevKeys & 16) != 0) scrollOffset += 2; // scroll down
				else if ((GameController.canvas.prevKeys & 8) != 0) scrollOffset -= 2; // scroll up
				if (scrollOffset <= 0) {
					scrollOffset = 0; // top boundary
					canScrollUp = false;
				} else canScrollUp = true;
				if (scrollOffset >= contentHeight - height) {
					scrollOffset = contentHeight - height; // bottom boundary
					canScrollDown = false;
				} else canScrollDown = true;
			}
			scroll = scrollOffset;
		}
		if (cooldown > 0) cooldown--; // animation cooldown
		// Sends odd items off the top and even items off the bottom, the reverse of how they
		// entered.
		if ((GameController.canvas.pressedKeys & 32) != 0 && cooldown == 0) { // animate moving out
			for (int i = 0; i < labels.length; i++) {
				if ((i & 1) == 1) targetY[i] = FixedMath.toFixed(-GameController.font.getLineHeight() - 2); // sets item Y end positions
			    else targetY[i] = FixedMath.toFixed(GameController.canvas.height);
			}
			targetHighlightY = FixedMath.toFixed(GameController.canvas.height + 20);
			phase = 2;
		}
		switch (phase) {
			case 1:
				int endY = (top - scroll); // set item Y end positions while scrolling - not transitioning
				// Targets are recomputed only when the scroll position changes.
				if (endY != lastTargetY) {
					for (int i = 0; i < labels.length; i++) {
						targetY[i] = FixedMath.toFixed(endY);
						endY += 20;
					} // sets item X end positions
					for (int i = 0; i < labels.length; i++) {
						int tab = labels[i].indexOf('\t');
						// Lines without a tab are centred on (left + width) / 2, not on left +
						// width / 2.
						if (tab == -1) targetX[i] = FixedMath.toFixed(((left + width) / 2 - labelWidths[i] / 2)); // centered heading
						else targetX[i] = left;
					}
					// Follows the item's current, not target, Y, so the highlight trails the
					// moving row.
					if (selected != -1) targetHighlightY = curY[selected] - FixedMath.toFixed(2); // align selection highlight with selected item
					// Stores the Y after the last row, not the start; it never equals the next
					// endY while scroll is unchanged, so this block runs every phase 1 update.
					lastTargetY = endY;
				}
				break;
		}
		// =================================== tweening code:
		settled = true;
		for (int i = 0; i < labels.length; i++) {
			int dx = (curX[i] - targetX[i]); // move item X toward target X
			if (dx != 0) {
				// Closes an eighth of the gap each update; the snap below finishes gaps under 2
				// pixels that the shift would never close.
				curX[i] -= dx >> 3; // / 8
				settled = false;
			}
			if ((dx > 0 ? dx : -dx) < FixedMath.toFixed(2)) curX[i] = targetX[i];
			int dy = (curY[i] - targetY[i]); // move item Y toward target Y
			if (dy != 0) {
				curY[i] -= dy >> 3; // / 8
				settled = false;
			}
			if ((dy > 0 ? dy : -dy) < FixedMath.toFixed(2)) curY[i] = targetY[i];
		}
	    int dy = (highlightY - targetHighlightY); // move selection highlight toward target position
	    // The highlight eases at a sixteenth per update, slower than the rows, and does not affect
	    // settled.
	    if (dy != 0) highlightY -= dy >> 4; // / 16
		if ((dy > 0 ? dy : -dy) < FixedMath.toFixed(2)) highlightY = targetHighlightY;
    }
}
