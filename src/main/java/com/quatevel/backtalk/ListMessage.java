package com.quatevel.backtalk;

import java.util.ArrayList;
import java.util.List;

class ListMessage extends PacketWriter
{
    List<Integer> listA = new ArrayList<Integer>();
    List<Integer> listB = new ArrayList<Integer>();
    int header = 0;
    
    ListMessage()
    {
        opcode = 43;
    }

    @Override
    void writeTo(List<Byte> data)
    {
        data.add(opcode);
        writeByte(data, header);
        
        //write all list lengths
        writeByte(data, listB.size());
        writeByte(data, listA.size());
        
        // listB's length is written first, and the elements follow in that same order.
        for (int i=0; i < listB.size(); i++)
        {
        	// Length bytes cap at 255, while every element is still written.
        	writeByte(data, listB.get(i));
        }
        for (int i=0; i < listA.size(); i++)
        {
        	writeByte(data, listA.get(i));
        }
    }
}
