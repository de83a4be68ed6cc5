package com.quatevel.backtalk;

import java.util.List;

class GameStateMessage extends PacketWriter
{
    int playCount = 0, guessCount = 0;
    int recordCount = 0, quickMisses = 0;
    int slowMisses = 0, answerCount = 0;
    int result = 0;        //selects the trailing payload
    int mode = 0;
    int recordedMillis = 0;
    int silentSeconds = 0;
    int skipCount = 0;
    int replayCount = 0;
    int resultSkipCount = 0;
    int resultReplayCount = 0;
    int originalPlayCount = 0;
    int originalGuessCount = 0;
    int playerPlayCount = 0;
    int playerGuessCount = 0;
    String text = "";
    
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
        if (playCount + guessCount + recordCount + quickMisses + slowMisses == 0)
        {
            return;
        }
        data.add(opcode);
        writeByte(data, gameId);
        writeByte(data, roundId);
        
        // Each field is 0..15, packed as playCount + 16*guessCount, so 3,2 gives 35.
        writePacked(data, playCount, 16, guessCount, 16);
        writePacked(data, skipCount, 7, replayCount, 7, answerCount, 5);
        writePacked(data, recordCount, 16, quickMisses, 4, slowMisses, 4);
        writeByte(data, recordedMillis);
        writeByte(data, silentSeconds);
        // Packs mode (0..4) plus 5*result; result also selects the trailing payload below.
        writePacked(data, mode, 5, result, 3);
        writePacked(data, playerPlayCount, 16, playerGuessCount, 16);
        writePacked(data, resultSkipCount, 16, resultReplayCount, 16);

        // Result 1 adds one packed byte, result 2 adds a length-prefixed string, and any other result
        // adds nothing.
        if (result == 1)
            writePacked(data, originalPlayCount, 16, originalGuessCount, 16);
        else if (result == 2)
            writeString(data, text);
    }
}
