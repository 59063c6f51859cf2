package com.appeaser.deckview.views;

/**
 * Stand-in for the DeckView library's view pool (see DeckView): only the base class of the items
 * that a deck shows.
 */
public class ViewPool {

    public static class ItemPool {
    }
}
