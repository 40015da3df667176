/*
 * Checks that the VP8 and VP9 codecs work by encoding one blank frame and passing the encoded
 * result into the matching decoder. Each codec pair gets its own promise. It resolves when the
 * decoder raises a frame and rejects if decoding throws. The pair is torn down afterward, and the
 * two promises are combined into one future.
 */
package fm.liveswitch.vpx;

import fm.liveswitch.Future;
import fm.liveswitch.IAction0;
import fm.liveswitch.IAction1;
import fm.liveswitch.ManagedThread;
import fm.liveswitch.Promise;
import fm.liveswitch.PromiseBase;
import fm.liveswitch.VideoBuffer;
import fm.liveswitch.VideoFormat;
import fm.liveswitch.VideoFrame;

import java.util.ArrayList;

public class Utility {
	/**
	 * Both handlers are attached before the test frame is sent, so output raised while
	 * processFrame runs is not missed.
	 */
	private static void doInitialize(final Encoder encoder, final Decoder decoder, final Promise<Object> promise) {
		decoder.addOnRaiseFrame(new IAction1<VideoFrame>() {
			@Override
			public void invoke(VideoFrame frame) {
				promise.resolve(null);

				// Teardown is dispatched rather than run inline, so the codecs are not destroyed
				// inside their own frame callback.
				ManagedThread.dispatch(new IAction0() {
					@Override
					public void invoke() {
						encoder.destroy();
						decoder.destroy();
					}
				});
			}
		});

		encoder.addOnRaiseFrame(new IAction1<VideoFrame>() {
			@Override
			public void invoke(VideoFrame encodedFrame) {
				try {
					// feed the encoded output into the decoder
					decoder.processFrame(new VideoFrame(encodedFrame.getLastBuffer()));
				}
				catch (Exception ex) {
					promise.reject(ex);
					ManagedThread.dispatch(new IAction0() {
						@Override
						public void invoke() {
							encoder.destroy();
							decoder.destroy();
						}
					});
				}
			}
		});

		// The only input is a 160x120 black I420 frame, and its encoded output drives the decoder
		// handler above.
		encoder.processFrame(
			new VideoFrame(
				VideoBuffer.createBlack(
					160,
					120,
					VideoFormat.getI420Name())));
	}

	private static Future<Object> initialize(Encoder encoder, Decoder decoder) {
		Promise<Object> promise = new Promise<Object>();

		try {
			doInitialize(encoder, decoder, promise);
		}
		catch (Exception ex) {
			// A synchronous failure rejects at once and frees both codecs here, because no
			// callback will do it.
			promise.reject(ex);
			encoder.destroy();
			decoder.destroy();
		}

		return promise;
	}

	public static Future<Object> initialize() {
		ArrayList<Future<Object>> promises = new ArrayList<Future<Object>>();

		// VP8
		promises.add(initialize(new fm.liveswitch.vp8.Encoder(), new fm.liveswitch.vp8.Decoder()));

		// VP9
		promises.add(initialize(new fm.liveswitch.vp9.Encoder(), new fm.liveswitch.vp9.Decoder()));

		return PromiseBase.all(promises.toArray(new Future[0]));
	}
}
