/*
 * Reads and writes one app-private file at a time through transfer calls that serve both
 * directions. While writing, they store the given value and return it. While reading, they return
 * what was stored, and if no file opened they hand back the given value. A caller opens with
 * openRead or openWrite, makes the same sequence of transfer calls for saving and for loading,
 * then calls close. Counts and shorts are stored as two-byte big-endian values.
 */
package com.quatevel.backtalk;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

// handle the writing and reading of the data strings

class FileStore {

    private FileInputStream input;
    private FileOutputStream output;
    private boolean writing;
    /**
     * Stays false when an open fails, so transfer calls made while reading return their arguments
     * as defaults.
     */
    private boolean ready;

    FileStore() {
        writing = false;
        ready = false;
    }

    void close() {
        try {
            if (writing) {
                output.close();
            }
            else if (ready) input.close();
        } catch (IOException e) {}
    }

    /**
     * The file name is type followed by name, as in openFile, so type "list" and name "7" give
     * "list7".
     */
    void deleteFile(String type, String name) {Activity.instance.deleteFile(type + name);}

    void openWrite(String type, String name) {openFile(type, name, true);}
    void openRead(String type, String name) {openFile(type, name, false);}
    // Other names for the calls above, used by WordBank and LevelData.
    void beginWrite(String type, String name) {openWrite(type, name);}
    void beginRead(String type, String name) {openRead(type, name);}
    void openForWrite(String type, String name) {openWrite(type, name);}
    void openForRead(String type, String name) {openRead(type, name);}
    void delete(String type, String name) {deleteFile(type, name);}
    void end() {close();}
    String syncString(String string) {return transferString(string);}
    String readOrWrite(String string) {return transferString(string);}
    /**
     * Ints go through transferShort, so only values from -32768 to 32767 come back unchanged.
     */
    int syncInt(int val) {return transferShort(val);}
    private void openFile(String type, String name, boolean write) {
        writing = write;
        String fileName = type + name;
        if (writing) {
            try {
                // MODE_PRIVATE without append replaces any earlier contents of the file.
                output = Activity.instance.openFileOutput(fileName, Context.MODE_PRIVATE);
                ready = true;
            }
            catch (FileNotFoundException e) {
                ready = false;
            }
        }
        else {
            try {
                input = Activity.instance.openFileInput(fileName);
                ready = true;
            }
            catch (FileNotFoundException e) {
                ready = false;
            }
        }
    }

    // byte-sized boolean saving
    boolean transferBoolean(boolean val) {
        try {
            // Stored as one byte, 1 or 0; on reading, anything but 1 gives false, including the
            // end-of-file result -1.
            if (writing) output.write(val ? 1 : 0);
            else if (ready) return input.read() == 1 ? true : false;
        } catch (IOException e) {}
        return val;
    }

    int transferByte(int val) {
        try {
            // Only the low eight bits are kept, and read() returns 0 to 255, so writing -1 reads
            // back 255 and writing 300 reads back 44.
            if (writing) output.write((byte)val);
            else if (ready) return input.read();
        } catch (IOException e) {}
        return val;
    }

    int transferShort(int val) {
        try {
            // ByteBuffer writes big-endian, so 258 becomes bytes 1 and 2; values past the short
            // range wrap, so 40000 reads back as -25536.
            if (writing) output.write(ByteBuffer.allocate(2).putShort((short)val).array());
            else if (ready) {
                byte[] buffer = new byte[2];
                input.read(buffer);
                return ByteBuffer.wrap(buffer).getShort();
            }
        } catch (IOException e) {}
        return val;
    }

    // convert the list to bytes
    List<Byte> transferByteList(List<Byte> val) {
        byte[] buffer;
        try {
            if (writing) {
                // The 32000 cap keeps the count a positive short for the two-byte prefix.
                if (val.size() < 32000) {
                    // store size
                    output.write(ByteBuffer.allocate(2).putShort((short) val.size()).array());
                    buffer = new byte[val.size()];
                    int index = 0;
                    for (byte b : val) buffer[index++] = b;
                    output.write(buffer);
                }
                else {
                    // An oversized list writes nothing, not even its count.
                    Activity.instance.dialogs.showMessage(Dimens.dataTooLargeMessage);
                    new ByteCommand((byte) 103);
                }
            }
            else if (ready) {
                // read bytes
                buffer = new byte[2];
                input.read(buffer);
                buffer = new byte[ByteBuffer.wrap(buffer).getShort()];
                input.read(buffer);

                // Read bytes are appended to the passed list rather than replacing its contents.
                for (byte b : buffer) val.add(b);
                return val;
            }
        } catch (IOException e) {}
        return val;
    }

    // convert the string to bytes
    String transferString(String string) {
        byte[] buffer;
        try {
            if (writing) {
                // The limit applies to the UTF-8 byte count, not characters; "café" takes five
                // bytes.
                buffer = string.getBytes("UTF-8");
                if (buffer.length < 32000) {
                    // store size
                    // The prefix holds the UTF-8 byte length checked above.
                    output.write(ByteBuffer.allocate(2).putShort((short) buffer.length).array());
                    output.write(buffer);
                }
                else {
                    Activity.instance.dialogs.showMessage(Dimens.dataTooLargeMessage);
                    new ByteCommand((byte) 103);
                }
            }
            else if (ready) {
                // read bytes
                buffer = new byte[2];
                input.read(buffer);
                buffer = new byte[ByteBuffer.wrap(buffer).getShort()];
                input.read(buffer);
                return new String(buffer, Charset.forName("UTF-8"));
            }
        } catch (IOException e) {}
        return string;
    }
}
