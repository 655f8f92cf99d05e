// Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's sound is a device:
// this keeps what it is given and plays nothing.
package com.nokia.mid.sound;

/**
 * Silent here, where Nokia's Sound plays it.
 */
public class Sound
{
    private byte data[];
    private int type;

    public Sound(byte data[], int type)
    {
        init(data, type);
    }

    public void init(byte data[], int type)
    {
        this.data = data;
        this.type = type;
    }

    public void play(int loop)
    {
    }

    public void stop()
    {
    }
}
