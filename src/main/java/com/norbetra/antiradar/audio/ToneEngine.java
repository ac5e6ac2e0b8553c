/*
 * Builds short sine-wave beeps whose length and pitch depend on a distance, and plays them through
 * a static AudioTrack. init stores the audio settings, generates the probe tone and fills steps
 * with twenty tone settings keyed 0 to 19; their PCM is generated on first use. playTone picks a
 * step, and playStep routes audio, requests focus and plays, then releases the track after the
 * tone's duration so the next tone builds a new one. abandonFocusTask, posted 800 ms after each
 * start, releases focus and SCO.
 */
package com.norbetra.antiradar.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.SparseArray;

import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.UnitFormatter;

import app.threads.BackgroundExecutor;

public enum ToneEngine {
    INSTANCE;

    Context context;
    private AudioManager audioManager;
    private AudioTrack audioTrack;
    private boolean focusRequested;
    private int outputType = 0;
    GagerStep probeStep;
    /**
     * Used both for generating samples and for the track. At 8000 Hz, mono 16-bit audio takes
     * 16000 bytes per second.
     */
    private int sampleRate = 8000;
    /**
     * Tone settings keyed by tenths of the converted distance, 0 to 19; see playTone.
     */
    SparseArray steps = new SparseArray();

    /**
     * One tone: duration in seconds, frequency in hertz, and a ramp divisor that sets the fade
     * length as a share of all samples. generatedSnd stays null until initSound runs.
     */
    class GagerStep {
        private byte[] generatedSnd = null;
        double duration;
        double freq;
        int ramp;

        public GagerStep(double duration, double freq, int ramp) {
            this.duration = duration;
            this.freq = freq;
            this.ramp = ramp;
        }

        public double getDuration() {
            return this.duration;
        }

        public double getFreq() {
            return this.freq;
        }

        public byte[] getGeneratedSnd() {
            return this.generatedSnd;
        }

        public int getRamp() {
            return this.ramp;
        }

        public void initSound() {
            ToneEngine.this.generateSound(this);
        }

        public boolean isInited() {
            return this.generatedSnd != null;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        public void setFreq(double freq) {
            this.freq = freq;
        }

        public void setGeneratedSnd(byte[] generatedSnd) {
            this.generatedSnd = generatedSnd;
        }

        public void setRamp(int ramp) {
            this.ramp = ramp;
        }
    }

    ToneEngine() {
    }

    /**
     * If a track exists and is still playing, the request is dropped, so overlapping tones are
     * skipped rather than queued. Type 1 turns speakerphone and SCO on, and types 2 and 3 start
     * SCO when it is not active. Any exception while starting is ignored, and the release below is
     * still scheduled.
     */
    private void playStep(final GagerStep gagerStep) {
        if (this.audioTrack == null) {
            createAudioTrack(gagerStep);
        }
        AudioTrack audioTrack = this.audioTrack;
        if (audioTrack == null || audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            return;
        }
        try {
            float soundVolume = (float) Setting.getSoundVolume();
            this.audioManager.setBluetoothScoOn(false);
            this.audioManager.setSpeakerphoneOn(false);
            int outputType = this.outputType;
            if (outputType == 1) {
                if (this.audioManager != null) {
                    this.audioManager.setBluetoothScoOn(true);
                    this.audioManager.setSpeakerphoneOn(true);
                }
            } else if (outputType == 2) {
                if (this.audioManager != null) {
                    if (!this.audioManager.isBluetoothScoOn()) {
                        try {
                            this.audioManager.startBluetoothSco();
                        } catch (Exception unused) {
                        }
                    }
                    this.audioManager.setBluetoothScoOn(true);
                    this.audioManager.setSpeakerphoneOn(false);
                }
            } else if (outputType == 3) {
                if (this.audioManager != null) {
                    if (!this.audioManager.isBluetoothScoOn()) {
                        try {
                            this.audioManager.startBluetoothSco();
                        } catch (Exception unused2) {
                        }
                    }
                    this.audioManager.setBluetoothScoOn(true);
                    this.audioManager.setSpeakerphoneOn(false);
                }
            }
            BackgroundExecutor.cancel(this.abandonFocusTask);
            BackgroundExecutor.postDelayed(this.abandonFocusTask, 800L);
            if (this.audioManager != null && this.focusRequested) {
                this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }
            this.audioTrack.setStereoVolume(soundVolume, soundVolume);
            this.audioTrack.play();
        } catch (Exception unused3) {
        }
        // Release the track once the tone has finished.
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ToneEngine.this.audioTrack.pause();
                    ToneEngine.this.audioTrack.stop();
                    ToneEngine.this.audioTrack.release();
                    // Clearing the field makes the next playStep build a new track, which picks up
                    // any output type change. For example, a 0.6 s step schedules this release
                    // after 600 ms.
                    ToneEngine.this.audioTrack = null;
                } catch (Exception unused4) {
                }
            }
        }, (int) (gagerStep.getDuration() * 1000.0d));
    }

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Builds a static-mode track sized exactly to the step's PCM and writes all of it before
     * playback. The step must already be generated. Any older track is flushed, stopped and
     * released first.
     */
    void createAudioTrack(GagerStep gagerStep) {
        AudioTrack audioTrack = this.audioTrack;
        if (audioTrack != null) {
            audioTrack.flush();
            this.audioTrack.stop();
            this.audioTrack.release();
        }
        // Map the output type to an audio stream type.
        int streamType;
        switch (this.outputType) {
            case 1:
            case 2:
                streamType = AudioManager.STREAM_VOICE_CALL;
                break;
            case 3:
                streamType = 6;
                break;
            case 4:
                streamType = AudioManager.STREAM_SYSTEM;
                break;
            case 5:
                streamType = AudioManager.STREAM_RING;
                break;
            case 7:
                streamType = AudioManager.STREAM_ALARM;
                break;
            case 8:
                streamType = AudioManager.STREAM_NOTIFICATION;
                break;
            default:
                streamType = AudioManager.STREAM_MUSIC;
                break;
        }
        AudioTrack newTrack = new AudioTrack(streamType, this.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, gagerStep.getGeneratedSnd().length, AudioTrack.MODE_STATIC);
        this.audioTrack = newTrack;
        newTrack.write(gagerStep.getGeneratedSnd(), 0, gagerStep.getGeneratedSnd().length);
    }

    /**
     * Abandons focus when focus requests are on, and stops an active SCO link on output types 2
     * and 3.
     */
    private Runnable abandonFocusTask = new Runnable() {
        @Override
        public void run() {
            if (ToneEngine.this.audioManager == null) {
                return;
            }
            if (ToneEngine.this.focusRequested) {
                ToneEngine.this.audioManager.abandonAudioFocus(ToneEngine.this.focusListener);
            }
            if ((ToneEngine.this.outputType != 2 && ToneEngine.this.outputType != 3) || !ToneEngine.this.audioManager.isBluetoothScoOn()) {
                return;
            }
            ToneEngine.this.audioManager.stopBluetoothSco();
        }
    };

    // Builds a 16-bit PCM sine tone with a linear fade-in and fade-out.
    void generateSound(GagerStep gagerStep) {
        // For example, 0.5 s at 8000 Hz gives 4000 samples and an 8000-byte buffer; ceil rounds a
        // fractional sample up.
        int numSamples = (int) Math.ceil(gagerStep.getDuration() * this.sampleRate);
        double[] sample = new double[numSamples];
        byte[] generatedSnd = new byte[numSamples * 2];
        gagerStep.setGeneratedSnd(generatedSnd);
        for (int i = 0; i < numSamples; i++) {
            sample[i] = Math.sin(gagerStep.getFreq() * 2.0d * 3.141592653589793d * i / this.sampleRate);
        }
        // Fade length in samples, truncated by integer division. For example, 4000 samples with
        // divisor 4 give 1000 samples (125 ms) of fade-in and 1000 of fade-out.
        int ramp = numSamples / gagerStep.getRamp();
        int i = 0;
        int idx = 0;
        for (; i < ramp; i++) {
            // Each 16-bit sample is written low byte first, the little-endian order PCM_16BIT
            // uses. Gain rises linearly from 0 toward full.
            short val = (short) (((sample[i] * 32767.0d) * i) / ramp);
            int highIdx = idx + 1;
            generatedSnd[idx] = (byte) (val & 255);
            idx += 2;
            generatedSnd[highIdx] = (byte) ((val & 65280) >>> 8);
        }
        while (i < numSamples - ramp) {
            short val = (short) (sample[i] * 32767.0d);
            int highIdx = idx + 1;
            generatedSnd[idx] = (byte) (val & 255);
            idx += 2;
            generatedSnd[highIdx] = (byte) ((val & 65280) >>> 8);
            i++;
        }
        while (i < numSamples) {
            // Gain falls from 1 at the start of the fade to 1/ramp on the last sample, not to
            // zero.
            short val = (short) (((sample[i] * 32767.0d) * (numSamples - i)) / ramp);
            int highIdx = idx + 1;
            generatedSnd[idx] = (byte) (val & 255);
            idx += 2;
            generatedSnd[highIdx] = (byte) ((val & 65280) >>> 8);
            i++;
        }
    }

    /**
     * The probe tone is generated at once, while table steps wait for playTone. Higher keys give
     * longer, lower tones: 0.5 s at 1328 Hz for keys 0 and 1, down to 0.8 s at 1028 Hz from key 8
     * on.
     */
    public void init(AudioManager audioManager, Context context, int outputType, boolean useAudioFocus) {
        this.context = context;
        this.outputType = outputType;
        this.audioManager = audioManager;
        this.focusRequested = useAudioFocus;
        GagerStep gagerStep = new GagerStep(0.3d, 1000.0d, 36);
        this.probeStep = gagerStep;
        gagerStep.initSound();
        this.steps.put(0, new GagerStep(0.5d, 1328.0d, 4));
        this.steps.put(1, new GagerStep(0.5d, 1328.0d, 4));
        this.steps.put(2, new GagerStep(0.6d, 1248.0d, 5));
        this.steps.put(3, new GagerStep(0.6d, 1248.0d, 5));
        this.steps.put(4, new GagerStep(0.7d, 1168.0d, 5));
        this.steps.put(5, new GagerStep(0.7d, 1168.0d, 5));
        this.steps.put(6, new GagerStep(0.8d, 1088.0d, 6));
        this.steps.put(7, new GagerStep(0.8d, 1088.0d, 6));
        this.steps.put(8, new GagerStep(0.8d, 1028.0d, 7));
        this.steps.put(9, new GagerStep(0.8d, 1028.0d, 7));
        this.steps.put(10, new GagerStep(0.8d, 1028.0d, 7));
        this.steps.put(11, new GagerStep(0.8d, 1028.0d, 7));
        this.steps.put(12, new GagerStep(0.8d, 1028.0d, 7));
        this.steps.put(13, new GagerStep(0.8d, 1028.0d, 7));
        this.steps.put(14, new GagerStep(0.8d, 1028.0d, 7));
        this.steps.put(15, new GagerStep(0.8d, 1028.0d, 7));
        this.steps.put(16, new GagerStep(0.8d, 1028.0d, 7));
        this.steps.put(17, new GagerStep(0.8d, 1028.0d, 7));
        this.steps.put(18, new GagerStep(0.8d, 1028.0d, 7));
        this.steps.put(19, new GagerStep(0.8d, 1028.0d, 7));
    }

    /**
     * The distance goes through UnitFormatter.milesToKm, is multiplied by 10 and is truncated to a
     * key. For example, a converted 0.37 gives key 3, a 0.6 s tone at 1248 Hz, and returns 600.
     * Keys outside 0 to 19, a disabled voice and output type 3 all return 0 with no sound.
     * Otherwise the return is the tone length in ms, whether or not playStep actually started it.
     */
    public int playTone(double dist) {
        if (!Setting.isVoiceEnabled()) {
            return 0;
        }
        if (this.outputType == 3) {
            return 0;
        }
        GagerStep gagerStep = (GagerStep) this.steps.get((int) (UnitFormatter.milesToKm(dist) * 10.0d));
        if (gagerStep == null) {
            return 0;
        }
        if (!gagerStep.isInited()) {
            gagerStep.initSound();
        }
        playStep(gagerStep);
        return (int) (gagerStep.getDuration() * 1000.0d);
    }

    /**
     * The value is only stored. It takes effect when the next track is created, because an
     * existing track keeps its stream type.
     */
    public void setOutputType(int outputType) {
        if (this.outputType == outputType) {
            return;
        }
        this.outputType = outputType;
    }

    /**
     * Read by playStep and abandonFocusTask from the next tone on.
     */
    public void setUseAudioFocus(boolean useAudioFocus) {
        this.focusRequested = useAudioFocus;
    }
}
