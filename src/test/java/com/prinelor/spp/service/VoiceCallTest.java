/*
 * Runs whole calls through HomeActivity, the service and the call screen, and checks the audio in
 * both directions. The microphone hears a 1 kHz tone, and StandInDevice plays the far end. Voice
 * packets the device receives are decoded with the GSM decoder, and what AudioTrack plays is
 * collected. Both are then measured by counting zero crossings. Each test starts with the
 * DeviceStateManager and VoiceChannel singletons cleared. A call counts as over once the encoder,
 * media I/O and decoder threads are gone.
 */
package com.prinelor.spp.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioRecord;

import com.prinelor.spp.DialCallActivity;
import com.prinelor.spp.HomeActivity;
import com.prinelor.spp.R;
import com.prinelor.spp.host.ContactsStandIn;
import com.prinelor.spp.host.Host;
import com.prinelor.spp.host.ShadowGsm;
import com.prinelor.spp.host.StandInDevice;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.ConnectStatus;
import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
    /**
     * The tone is in Hz. Audio runs at 8000 samples a second throughout, so one cycle spans 8
     * samples.
     */
    private static final int TONE = 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The list is synchronized because track data arrives on the player's thread while the test
     * reads the list.
     */
    private final List<short[]> played = Collections.synchronizedList(new ArrayList<short[]>());

    /** The microphone hears a 1 kHz tone, in real time. */
    private static final class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * The sample counter is kept across reads, so the wave continues without a jump between
         * buffers.
         */
        private int n;

        @Override
        public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
            // The amplitude is 8000, and sample n sits at time n/8000 s.
            for (int i = 0; i < size; i++) pcm[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * TONE * n++ / 8000));
            try {
                // At 8 samples per millisecond, a 160-sample read sleeps 20 ms, so the microphone
                // never delivers faster than real time.
                Thread.sleep(size / 8);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    /** The service's singletons start afresh, as in a new process: another test may have made them. */
    @Before
    public void freshSingletons() {
        DeviceStateManager old = ReflectionHelpers.getStaticField(DeviceStateManager.class, "instance");
        if (old != null) ReflectionHelpers.setField(old, "stopped", true);
        ReflectionHelpers.setStaticField(DeviceStateManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VoiceChannel.class, "instance", null);
    }

    @After
    public void tearDown() {
        Host.stop();
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.resetTest();
    }

    /** The frequency of a tone from its zero crossings, its first 20 ms left out. */
    private static double frequency(short[] pcm) {
        int crossings = 0;
        for (int i = 161; i < pcm.length; i++) if ((pcm[i - 1] < 0) != (pcm[i] < 0)) crossings++;
        // Two crossings make one cycle. For example, 200 crossings over 800 samples give 200 ×
        // 8000 / 2 / 800 = 1000 Hz.
        return crossings * 8000.0 / 2 / (pcm.length - 161);
    }

    private static short[] join(List<short[]> frames) {
        short[] pcm = new short[0];
        for (short[] f : frames) {
            pcm = Arrays.copyOf(pcm, pcm.length + f.length);
            System.arraycopy(f, 0, pcm, pcm.length - f.length, f.length);
        }
        return pcm;
    }

    /** The device's own GSM 06.10 decoder: five 33-byte frames a packet. */
    private static short[] decode(List<byte[]> packets) {
        ShadowGsm.Lib gsm = ShadowGsm.Lib.INSTANCE;
        Pointer decoder = gsm.gsm_create();
        List<short[]> frames = new ArrayList<short[]>();
        for (byte[] p : packets) {
            // Each 165-byte packet is five 33-byte frames, and each frame decodes to 160 samples,
            // or 20 ms.
            assertEquals(165, p.length);
            for (int i = 0; i < 5; i++) {
                short[] frame = new short[160];
                gsm.gsm_decode(decoder, Arrays.copyOfRange(p, 33 * i, 33 * i + 33), frame);
                frames.add(frame);
            }
        }
        gsm.gsm_destroy(decoder);
        return join(frames);
    }

    private static List<String> voiceThreads() {
        List<String> names = new ArrayList<String>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && Arrays.asList("EncoderThread", "MediaIOThread", "DecoderThread").contains(t.getName()))
                names.add(t.getName());
        return names;
    }

    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        Host.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The app started from its launcher, its service connected to the stand-in, the microphone fed the tone. */
    private StandInDevice connect() throws Exception {
        ShadowAudioRecord.setSource(new Tone());
        // Track data arrives as little-endian 16-bit bytes and is turned into samples. Each write
        // is kept as one buffer.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            short[] pcm = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            played.add(pcm);
        });
        ContactsStandIn.install();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Host.startService();
        StandInDevice device = new StandInDevice("00:11:22:33:44:55");
        AppSettings.setActiveMac(device.mac);
        app.sendBroadcast(ConnectOptionCommand.buildIntent(1));
        // Option 1 connects to the MAC just set, and the test continues only once the manager
        // reports CONNECTED.
        Host.waitFor(() -> DeviceStateManager.peekInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        return device;
    }

    @Test
    public void answeredCallCarriesTheMicrophoneToTheDeviceAndItsVoiceBackUntilMutedAndEnded() throws Exception {
        StandInDevice device = connect();
        device.incomingCall(1, "10086");
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity call = Host.startActivity();
        call.findViewById(R.id.dial_receive_button).performClick();
        Host.waitFor(() -> device.voice.size() >= 4 && played.size() >= 15);
        // The lists are copied before subList because they keep growing on other threads. Four
        // packets give 400 ms of device-bound voice, which must be within 50 Hz of the tone.
        assertEquals(TONE, frequency(decode(new ArrayList<byte[]>(device.voice).subList(0, 4))), 50);
        assertEquals(TONE, frequency(join(new ArrayList<short[]>(played).subList(0, 15))), 50);
        // a second answer during the call, as from a double tap, keeps the call's recorder recording
        app.sendBroadcast(new Intent("socblue.ACTION.REQUESTID_PICK_CALL"));
        Host.waitFor(() -> new ArrayList<Intent>(shadowOf(app).getBroadcastIntents()).stream()
                .filter(i -> "socblue.action.REPLYID_PICK_CALL".equals(i.getAction())).count() == 2);
        VoiceChannel voice = ReflectionHelpers.getStaticField(VoiceChannel.class, "instance");
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, voice.recorder.getRecordingState());

        call.findViewById(R.id.dial_mute_button).performClick();
        // The first pause lets packets already under way arrive. After it, the count must stay the
        // same for another 500 ms while muted.
        pause(500);
        int sent = device.voice.size();
        pause(500);
        assertEquals(sent, device.voice.size());

        call.findViewById(R.id.dial_end_button).performClick();
        Host.waitFor(() -> voiceThreads().isEmpty());
    }

    @Test
    public void dialledCallCarriesVoiceOnceConnectedAndStopsWhenTheFarEndHangsUp() throws Exception {
        StandInDevice device = connect();
        Robolectric.buildActivity(DialCallActivity.class, DialCallActivity.createDialIntent(1, (byte) 1, "10086")).setup();
        Host.awaitBroadcast("socblue.action.REPLYID_MAKE_CALL", i -> true);
        // No voice may flow before the far end answers.
        pause(300);
        assertEquals(0, device.voice.size());
        device.callConnected();
        // Three packets, 300 ms of voice, must arrive once callConnected has been called.
        Host.waitFor(() -> device.voice.size() >= 3);
        assertEquals(TONE, frequency(decode(new ArrayList<byte[]>(device.voice).subList(0, 3))), 50);

        device.farEndHangUp();
        // The far end's hang-up alone must end the voice threads.
        Host.waitFor(() -> voiceThreads().isEmpty());
    }
}
