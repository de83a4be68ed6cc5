/*
 * Holds one text value with its hint and its enabled and selected flags.
 */
package com.quatevel.backtalk;

class TextEntry
{
    boolean enabled;
    boolean selected;
    String text;
    String hint;
    
    TextEntry(String text)
    {
        this.text = text;
    }
}
