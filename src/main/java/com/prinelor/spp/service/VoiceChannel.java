/*
 * Owns the two-way voice path of a call as a singleton. start() creates an 8 kHz mono 16-bit
 * AudioRecord and AudioTrack and three workers. MediaIoThread plays blocks from playQueue and
 * records into captureQueue; EncoderThread packs capture into 165-byte GSM packets for the
 * PacketListener; DecoderThread decodes packets given to enqueuePacket into playQueue. The workers
 * share this object's package-private queues and flags, so stop() sets each stop flag before
 * interrupting and joining, then releases the audio devices.
 */
package com.prinelor.spp.service;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.raldatec.SocBlueService.utils.Gsm;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.Logger;

import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Voice data transmit/receive channel.
 */
public final class VoiceChannel {
    static int mode = AudioManager.MODE_IN_CALL;
    private static int bufferSize = 0;

    private static VoiceChannel instance = null;

    // AudioRecord parameters
    int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * At 8000 Hz a 160-sample block is 20 ms, so a five-frame packet carries 100 ms of speech.
     */
    int sampleRate = 8000;
    int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    int sampleBytes = 4;
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    // AudioTrack parameters
    int streamType = AudioManager.STREAM_VOICE_CALL;
    int trackMode = AudioTrack.MODE_STREAM;

    // packet queue
    LinkedBlockingQueue packetQueue = new LinkedBlockingQueue();

    /**
     * Pool of 170-byte buffers, created in getInstance, each holding one 165-byte packet.
     */
    ByteBufferPool bufferPool = null;

    PacketListener sink = null;

    AudioRecord recorder = null;
    // audio decoder and player
    AudioTrack player = null;


    /**
     * Both mute flags start true, and start() sets them true again whenever it creates the
     * matching worker.
     */
    boolean sendMuted = true;
    boolean playbackMuted = true;
    boolean decoderStopped = false;
    boolean ioStopped = false;
    private Thread decoderThread = null;
    private Thread ioThread = null;


    ShortRingBuffer decodePool = new ShortRingBuffer();
    /**
     * playQueue and underrun are changed only while holding playQueue's lock, by DecoderThread and
     * writeNextFrame.
     */
    LinkedList playQueue = new LinkedList();
    /**
     * Cap for playQueue and captureQueue: 12 blocks of 20 ms, 240 ms of audio.
     */
    int maxQueueSize = 12;
    boolean underrun = true;

    // audio compressor input queue
    LinkedBlockingQueue captureQueue = new LinkedBlockingQueue();
    boolean suspended = false;
    ShortRingBuffer capturePool = new ShortRingBuffer();
    private LinkedList frameHistory = new LinkedList();

    Context context;

    private final int frameSize = 33; // in bytes
    private final int payloadSize = 32; // in bytes

    private Thread encoderThread = null;

    private VoiceChannel(Context context, PacketListener sink) {
        this.context = context;
        this.sink = sink;
    }

    /**
     * Only the first call's context and sink are kept; later arguments are ignored.
     */
    public static VoiceChannel getInstance(Context context, PacketListener sink) {
        if (instance == null) {
            instance = new VoiceChannel(context, sink);
            bufferSize = 170;
            instance.bufferPool = new ByteBufferPool(bufferSize);
            // The GSM codec is initialised once with the instance; reset() reinitialises it.
            Gsm.init();
        }
        return instance;
    }

    /**
     * Each alert runs on a new AlertThread, and only when the connect-ring setting is on.
     */
    public static void playAlert(Context context, boolean ringing) {
        AppSettings.getInstance(context);
        if (AppSettings.isConnectRing()) {
            new AlertThread(ringing, context).start();
        }
    }

    public static void reset() {
        mode = AudioManager.MODE_IN_CALL;
        Gsm.init();
    }

    /**
     * Builds the recorder and player and starts each worker thread only if it is not already
     * there, so a second call during a call keeps those in use. Send and playback both start
     * muted, so no audio flows until unmuteSend() and unmutePlayback().
     */
    public final synchronized void start() {

        // determine buffer sizes
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        // An existing recorder or player is kept, so a repeated start() reuses the devices.
        if (recorder == null) {
            recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize);
        }

        int minBufferSize2 = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, audioFormat);

        if (player == null) {
            // The track gets twice the minimum buffer size.
            player = new AudioTrack(streamType, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, audioFormat, minBufferSize2 * 2, trackMode);
        }

        player.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
        // start encoder thread
        if (encoderThread == null) {
            encoderThread = new EncoderThread(this);
            encoderThread.start();
        }

        // start media I/O thread
        if (ioThread == null) {
            // Worker flags are reset only when a new worker is created, so a running worker keeps
            // its current mute state.
            ioStopped = false;
            sendMuted = true;
            suspended = false;
            ioThread = new MediaIoThread(this);
            ioThread.start();
        }

        // start decoder thread
        if (decoderThread == null) {
            decoderStopped = false;
            playbackMuted = true;
            decoderThread = new DecoderThread(this);
            decoderThread.start();
        }
    }

    /**
     * The queue is unbounded, so add() never blocks the caller.
     */
    public final void enqueuePacket(SocFrame msg) {
        packetQueue.add(msg);
    }

    public final void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Stops the I/O thread first, so the devices are idle, then the decoder, the recorder and
     * player, and finally the encoder. Each join waits at most 100 ms. Exceptions, such as null
     * fields when start() was not called, are logged, and each field is still reset to null.
     */
    public final void stop() {

        // stop media I/O thread
        try {
            ioStopped = true;
            ioThread.interrupt();
            ioThread.join(100);
        } catch (Exception e) {
            Logger.logException(e);
        }
        ioThread = null;

        // stop decoder thread
        try {
            decoderStopped = true;
            decoderThread.interrupt();
            decoderThread.join(100);
        } catch (Exception e) {
            Logger.logException(e);
        }
        decoderThread = null;

        // stop audio recorder
        try {
            recorder.stop();
            recorder.release();
        } catch (Exception e) {
            Logger.logException(e);
        }
        recorder = null;

        // stop audio player
        try {
            player.stop();
            player.release();
        } catch (Exception e) {
            Logger.logException(e);
        }
        player = null;

        // stop encoder thread
        try {
            encoderThread.interrupt();
            encoderThread.join(100);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Captured blocks left unencoded are cleared, so they are not sent after the next start();
        // packetQueue is cleared only by clearQueue().
        captureQueue.clear();
        encoderThread = null;
    }

    public final synchronized void setSpeakerphone(boolean on) {
        if (on) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(true);
        } else {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    public final void mutePlayback() {
        playbackMuted = true;

    }

    public final void muteSend() {
        sendMuted = true;
    }

    public final void unmutePlayback() {
        playbackMuted = false;

    }

    public final void unmuteSend() {
        sendMuted = false;
    }

    public final void clearQueue() {
        // Drops received packets not yet taken by the decoder.
        packetQueue.clear();
    }

    public final void playTone() {
        new TonePlayThread(this).start();
    }

    /**
     * Called by MediaIoThread on every pass. Returns null when the queue is empty or underrun is
     * set; an empty queue sets underrun, so output pauses until the decoder fills the queue again.
     */
    final short[] writeNextFrame() {
        short[] pcm = null;

        synchronized (playQueue) {
            if ((playQueue.size() <= 0) || underrun) {
                underrun = true;
                return null;
            }
            pcm = (short[]) playQueue.remove(0);
        }

        try {
            // One 160-sample block per call; if the write fails it returns null, so Socnet is
            // skipped for that pass.
            player.write(pcm, 0, 160);
            player.flush();
        } catch (Exception e) {
            Logger.logException(e);
            pcm = null;
        }

        return pcm;
    }
}
