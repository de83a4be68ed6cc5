/*
 * Keeps a history of Screen objects: push appends unless that same instance is already on top, and
 * pop removes and returns the newest, or null when the history is empty.
 */
package com.quatevel.backtalk;

import java.util.ArrayList;

class UndoStack
{
    private ArrayList<Screen> items = new ArrayList<Screen>();
    
    void clear()
    {
        items.clear();
    }

    void push(Screen item)
    {
        if (items.isEmpty())
        {
            items.add(item);
        }
        else if (items.get(items.size()-1) != item) //ensures the same screen isn't pushed twice in a row
        {
            items.add(item);
        }
    }
    
    Screen pop()
    {
        return items.isEmpty() ? null : items.remove(items.size()-1);
    }
}
