/*
 * Callback that fills a given SwipeMenu with its items when create is called.
 */
package com.valrorio.happyrabbit.widgets.swipemenulistview;

public interface SwipeMenuCreator {

    public abstract void create(SwipeMenu menu);
}
