package com.quatevel.backtalk;

import java.util.ArrayList;
import java.util.List;

class ListMessage extends PacketWriter
{
    List<Integer> restoredLists = new ArrayList<Integer>();
    List<Integer> hiddenLists = new ArrayList<Integer>();
    int deletedCount = 0;
    
    ListMessage()
    {
        opcode = 43;
    }

    @Override
    void writeTo(List<Byte> data)
    {
        data.add(opcode);
        writeByte(data, deletedCount);
        
        //write all list lengths
        writeByte(data, hiddenLists.size());
        writeByte(data, restoredLists.size());
        
        // hiddenLists's length is written first, and the elements follow in that same order.
        for (int i=0; i < hiddenLists.size(); i++)
        {
        	// Length bytes cap at 255, while every element is still written.
        	writeByte(data, hiddenLists.get(i));
        }
        for (int i=0; i < restoredLists.size(); i++)
        {
        	writeByte(data, restoredLists.get(i));
        }
    }
}
