/*
 * Video format whose name always comes from VideoFormat.getH264Name(), with or without an explicit
 * clock rate.
 */
package fm.liveswitch.h264;

import fm.liveswitch.VideoFormat;

public class Format extends VideoFormat
{
    public Format(int clockRate)
    {
        super(VideoFormat.getH264Name(), clockRate);
    }

    public Format()
    {
        super(VideoFormat.getH264Name());
    }
}
