/*
 * Reads a compact binary vector image from a stream into Android Paths, placing and scaling them
 * on screen in the constructor, and draw fills every path with one translucent colour. The stream
 * holds width and height, a path count, then for each path two skipped bytes, a start point and
 * commands that end with 4. Coordinates are mapped from a 1280-wide design to the screen width,
 * with a further division by 100.
 */
package com.quatevel.backtalk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class VectorGraphic
{
    int width;
    int height;
    Path[] paths;
    
    private Paint paint = new Paint();
    private float scale;

    VectorGraphic(InputStream file, float scaleX, float scaleY, float scaling)
    {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // An ARGB colour whose alpha is 0x33, so the fills are mostly transparent.
        paint.setColor(0x330E4466);
        // On a 1920-wide screen this is 1920 / 1280 / 100 = 0.015, so a raw coordinate of 50000
        // lands 750 pixels from the offset.
        scale = Dimens.screenWidth/1280f/100f;

        try
        {
            DataInputStream dataIn = new DataInputStream(file);
            width = dataIn.readUnsignedShort();
            height = dataIn.readUnsignedShort();
            
            // scaleX and scaleY place the anchor as fractions of the screen; offsetX then moves
            // left by half the scaled width, centring the image horizontally, while offsetY is
            // left as is.
            float offsetX = Dimens.screenWidth * scaleX;
            float offsetY = Dimens.screenHeight * scaleY;
            offsetX -= (width/2f) * (Dimens.screenWidth / 1280f) * scaling;
            float scaleX1 = scale * scaling;
            float scaleY1 = scale * scaling;
            
            float currentX = 0;
            float currentY = 0;
            
            // The path count is a single unsigned byte, so an image can hold at most 255 paths.
            int size = dataIn.readUnsignedByte();
            paths = new Path[size];
            
            for (int i=0; i < size; i++)
            {
                paths[i] = new Path();
                // Two bytes per path are read and discarded so the following reads stay in step
                // with the stream.
                dataIn.readUnsignedByte();
                dataIn.readUnsignedByte();
                currentX = offsetX + (dataIn.readInt() * scaleX1);
                currentY = offsetY + (dataIn.readInt() * scaleY1);
                paths[i].moveTo(currentX, currentY);
                
                // Commands are 0 for a cubic curve with two control points and an end point, 1 for
                // a line, 2 for a move that also becomes the new return point, 3 for a line back
                // to that point and 4 to end the path; any other byte is skipped without reading
                // operands, and a stream ending before 4 exits through EOFException.
                while (true)
                {
                    int command = dataIn.readUnsignedByte();
                    
                    if (command == 0)
                    {
                        paths[i].cubicTo(offsetX + dataIn.readInt() * scaleX1, offsetY + dataIn.readInt() * scaleY1, offsetX + dataIn.readInt() * scaleX1, offsetY + dataIn.readInt() * scaleY1, offsetX + dataIn.readInt() * scaleX1, offsetY + dataIn.readInt() * scaleY1);
                    }
                    else if (command == 1)
                    {
                        paths[i].lineTo(offsetX + dataIn.readInt() * scaleX1, offsetY + dataIn.readInt() * scaleY1);
                    }
                    else if (command == 2)
                    {
                        currentX = offsetX + dataIn.readInt() * scaleX1;
                        currentY = offsetY + dataIn.readInt() * scaleY1;
                        paths[i].moveTo(currentX, currentY);
                    }
                    else if (command == 3)
                    {
                        // currentX and currentY change only on moves, so this draws back to the
                        // most recent move point, closing the subpath.
                        paths[i].lineTo(currentX, currentY);
                    }
                    else if (command == 4)
                    {
                        break;
                    }
                }
            }
            // Reached only when every read succeeds; on an IOException the catch keeps the paths
            // parsed so far, leaves the later slots null and does not close the stream.
            dataIn.close();
        }
        catch (IOException exception) {}
    }
        
    public void draw(Canvas canvas)
    {
        // paths stays null when the stream failed before the path count was read, and any slot
        // after a failed read is null.
        if (paths == null)
            return;
        for (Path path : paths)
        {
            if (path != null)
                canvas.drawPath(path, paint);
        }
    }
}
