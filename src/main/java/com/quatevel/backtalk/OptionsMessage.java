/*
 * Sends opcode 48 and one flag byte built from the activity's four settings: transitions bit 0,
 * sound bit 1, music bit 2, remove silence bit 3.
 */
package com.quatevel.backtalk;

import java.util.List;

class OptionsMessage extends PacketWriter
{
    OptionsMessage()
    {
        opcode = 48;
        send();
    }
    
    @Override
    void writeTo(List<Byte> data)
    {
        data.add(opcode);
        writeFlags(data, Activity.instance.transitionsEnabled, Activity.instance.soundEnabled, Activity.instance.musicEnabled, Activity.instance.removeSilence);
    }
}
