/*
 * Checks that the Opus encoder and decoder work by pushing one 20 ms frame of silence through both
 * and resolving the returned future once the decoder yields a frame. initialize creates the pair
 * and a promise, and doInitialize wires the encoder's output into the decoder before feeding the
 * encoder. The decoder callback then resolves the promise and tears both codecs down. An exception
 * while setting up, encoding or decoding rejects the promise instead of being thrown to the
 * caller.
 */
package fm.liveswitch.opus;

import fm.liveswitch.AudioBuffer;
import fm.liveswitch.AudioFormat;
import fm.liveswitch.AudioFrame;
import fm.liveswitch.DataBuffer;
import fm.liveswitch.Future;
import fm.liveswitch.IAction0;
import fm.liveswitch.IAction1;
import fm.liveswitch.ManagedThread;
import fm.liveswitch.Promise;

/**
 * Provides an audit of the Opus encoder/decoder.
 */
public class Utility {

    private static void doInitialize(final Encoder encoder, final Decoder decoder, final Promise<Object> promise) {
        decoder.addOnRaiseFrame(new IAction1<AudioFrame>() {
            @Override
            public void invoke(AudioFrame frame) {
                promise.resolve(null);
                // Destruction is dispatched rather than run inline, so the codecs are not
                // destroyed from inside the decoder's own frame callback.
                ManagedThread.dispatch(new IAction0() {
                    @Override
                    public void invoke() {
                        encoder.destroy();
                        decoder.destroy();
                    }
                });
            }
        });

        encoder.addOnRaiseFrame(new IAction1<AudioFrame>() {
            @Override
            public void invoke(AudioFrame frame) {
                // A decode failure rejects the promise rather than escaping the encoder's
                // callback.
                try {
                    decoder.processFrame(new AudioFrame(-1, frame.getLastBuffer()));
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

        // Both handlers are attached before this point because the encoder may raise its frame
        // while processFrame runs. The buffer is zero-filled 16-bit samples for 20 ms; at 48000 Hz
        // stereo that is 48000*2*2*20/1000 = 3840 bytes.
        AudioFormat inputFormat = encoder.getInputFormat();
        encoder.processFrame(new AudioFrame(20, new AudioBuffer(DataBuffer.wrap(new byte[inputFormat.getClockRate() * inputFormat.getChannelCount() * 2 * 20 /*millis*/ / 1000], true), inputFormat)));
    }

    private static Future<Object> initialize(Encoder encoder, Decoder decoder) {
        Promise<Object> promise = new Promise<Object>();

        try {
            doInitialize(encoder, decoder, promise);
        }
        catch (Exception ex) {
            promise.reject(ex);
            encoder.destroy();
            decoder.destroy();
        }

        return promise;
    }

    /**
     * Initializes and audits the Opus encoder/decoder.
     */
    public static Future<Object> initialize() {
        return initialize(new Encoder(), new Decoder());
    }

}
