package com.quatevel.backtalk;

import java.util.List;

class GameStateMessage extends PacketWriter
{
    int x1 = 0, y1 = 0;
    int x2 = 0, y2 = 0;
    int x3 = 0, y3 = 0;
    int kind = 0;        //selects the trailing payload
    int flagA = 0;
    int flagB = 0;
    int flagC = 0;
    int pointA = 0;
    int pointB = 0;
    int pointC = 0;
    int pointD = 0;
    int extraA = 0;
    int extraB = 0;
    int extraC = 0;
    int extraD = 0;
    String label = "";
    
    private int gameId;
    private int roundId;
    
    /**
     * Not sent here; set the fields first, then call send.
     */
    GameStateMessage(int game, int round)
    {
        opcode = 33;
        gameId = game;
        roundId = round;
    }
    
    @Override
    void writeTo(List<Byte> data)
    {
        if (x1 + y1 + x2 + y2 + x3 == 0)
        {
            return;
        }
        data.add(opcode);
        writeByte(data, gameId);
        writeByte(data, roundId);
        
        // Each field is 0..15, packed as x1 + 16*y1, so 3,2 gives 35.
        writePacked(data, x1, 16, y1, 16);
        writePacked(data, pointA, 7, pointB, 7, y3, 5);
        writePacked(data, x2, 16, y2, 4, x3, 4);
        writeByte(data, flagB);
        writeByte(data, flagC);
        // Packs flagA (0..4) plus 5*kind; kind also selects the trailing payload below.
        writePacked(data, flagA, 5, kind, 3);
        writePacked(data, extraC, 16, extraD, 16);
        writePacked(data, pointC, 16, pointD, 16);

        // Kind 1 adds one packed byte, kind 2 adds a length-prefixed string, and any other kind
        // adds nothing.
        if (kind == 1)
            writePacked(data, extraA, 16, extraB, 16);
        else if (kind == 2)
            writeString(data, label);
    }
}
