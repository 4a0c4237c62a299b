package com.selbevia.qzc.widget.swipemenulistview;

/**
 * Called for each row to fill the menu it is given.
 */
public interface SwipeMenuCreator {

	/**
	 * Create the Menu for each item
	 * @param menu
	 */
    void create(SwipeMenu menu);

}
