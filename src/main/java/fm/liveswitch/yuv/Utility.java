/*
 * Warms up a BGR-to-I420 image converter by converting one 160x120 black frame built in the
 * converter's own input format. The returned promise resolves on the first converted frame, and
 * the converter is then destroyed on a managed thread. If setup throws synchronously, the promise
 * is rejected and the converter is destroyed at once.
 */
package fm.liveswitch.yuv;

import fm.liveswitch.Future;
import fm.liveswitch.IAction0;
import fm.liveswitch.IAction1;
import fm.liveswitch.ManagedThread;
import fm.liveswitch.Promise;
import fm.liveswitch.VideoBuffer;
import fm.liveswitch.VideoFormat;
import fm.liveswitch.VideoFrame;

public class Utility {
	private static void doInitialize(final ImageConverter converter, final Promise<Object> promise) {
		converter.addOnRaiseFrame(new IAction1<VideoFrame>() {
			@Override
			public void invoke(VideoFrame frame) {
				promise.resolve(null);

				ManagedThread.dispatch(new IAction0() {
					@Override
					public void invoke() {
						converter.destroy();
					}
				});
			}
		});

		converter.processFrame(
			new VideoFrame(
				VideoBuffer.createBlack(
					160,
					120,
					converter.getInputFormat().getName())));
	}

	private static Future<Object> initialize(ImageConverter converter) {
		Promise<Object> promise = new Promise<Object>();

		try {
			doInitialize(converter, promise);
		}
		catch (Exception ex) {
			promise.reject(ex);
			converter.destroy();
		}

		return promise;
	}

	public static Future<Object> initialize() {
		return initialize(new ImageConverter(VideoFormat.getBgr(), VideoFormat.getI420()));
	}
}
