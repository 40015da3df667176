/*
 * Video version of the SRTP transport. Received packets become VideoFrames, with a packetized
 * buffer that keeps the RTP header when the negotiated format is packetized.
 */
package fm.liveswitch;

class SrtpVideoTransport extends SrtpTransport<VideoFrame,VideoBuffer,VideoBufferCollection,VideoFormat,VideoFormatCollection>
{
	public SrtpVideoTransport(final java.lang.Object formatType, final Transport rtpTransport, final Transport rtcpTransport)
	{
		super(formatType, rtpTransport, rtcpTransport);
	}

	@Override
	public VideoFrame doCreateFrame(RtpPacketHeader header, DataBuffer dataBuffer, VideoFormat format)
	{
		return new VideoFrame(format.getIsPacketized() ? new PacketizedVideoBuffer(-1, -1, dataBuffer, format, header) : new VideoBuffer(-1, -1, dataBuffer, format));
	}
}
