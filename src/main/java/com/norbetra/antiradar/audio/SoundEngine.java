package com.norbetra.antiradar.audio;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.IntVoicePhrase;
import com.norbetra.antiradar.core.VoiceLanguage;
import com.norbetra.antiradar.downloader.AssetType;
import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.downloader.WebAssetUnit;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.threads.BackgroundExecutor;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Process-wide singleton. init must run before any other call, because rebuildSoundPool and
 * playback use mediaPlayer without a null check.
 */
public enum SoundEngine {
    INSTANCE;
    
    Map alertSoundIds;
    Context context;
    private boolean delayedPlayback = false;
    private List languageList;
    private MediaPlayer mediaPlayer;
    private int outputType;
    private List phraseQueue;
    private boolean phraseQueued;
    Map phraseCache;
    private SoundPool soundPool;
    private boolean useAudioFocus;
    private AudioManager audioManager;
    private WebAssetUnit voiceAsset;
    Set loadedSoundIds;

    SoundEngine() {
        ArrayList arrayList = new ArrayList();
        this.phraseQueue = arrayList;
        this.phraseCache = new HashMap();
        this.alertSoundIds = new HashMap();
        this.loadedSoundIds = new HashSet();
        this.outputType = 0;
        // Undoes routeAudio and the focus request after playback. Bluetooth SCO is stopped only
        // for output types 2 and 3, the only types that start it.
        this.abandonFocusTask = new Runnable() {
            @Override
            public void run() {
                if (SoundEngine.this.audioManager == null) {
                    return;
                }
                if (SoundEngine.this.useAudioFocus) {
                    SoundEngine.this.audioManager.abandonAudioFocus(SoundEngine.this.focusListener);
                }
                if ((SoundEngine.this.outputType != 2 && SoundEngine.this.outputType != 3) || !SoundEngine.this.audioManager.isBluetoothScoOn()) {
                    return;
                }
                SoundEngine.this.audioManager.stopBluetoothSco();
            }
        };
        this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {
            }
        };
        this.phraseQueued = false;
        // The flag is cleared only after the head phrase has started, so sounds in the 0–1200 ms
        // window before that skip re-routing.
        this.playNextTask = new Runnable() {
            @Override
            public void run() {
                SoundEngine.this.playNextQueued();
                SoundEngine.this.phraseQueued = false;
            }
        };
    }

    /**
     * Both routes are switched off first so every output type starts from the same state. Types
     * other than 1, 2 and 3 end with both off.
     */
    private void routeAudio() {
        AudioManager audioManager = this.audioManager;
        if (audioManager == null) {
            return;
        }
        audioManager.setBluetoothScoOn(false);
        this.audioManager.setSpeakerphoneOn(false);
        int i = this.outputType;
        if (i == 1) {
            this.audioManager.setBluetoothScoOn(true);
            this.audioManager.setSpeakerphoneOn(true);
            return;
        }
        // Types 2 and 3 need an SCO link. It is started only if not already on, and a failure to
        // start is ignored.
        if (i == 2) {
            this.audioManager.setBluetoothScoOn(true);
            this.audioManager.setSpeakerphoneOn(false);
            if (!this.audioManager.isBluetoothScoOn()) {
                try {
                    this.audioManager.startBluetoothSco();
                    return;
                } catch (Exception unused) {
                    return;
                }
            }
            return;
        }
        if (i != 3) {
            return;
        }
        this.audioManager.setBluetoothScoOn(true);
        this.audioManager.setSpeakerphoneOn(false);
        if (this.audioManager.isBluetoothScoOn()) {
            return;
        }
        try {
            this.audioManager.startBluetoothSco();
        } catch (Exception unused2) {
            System.out.println("l");
        }
    }

    private String getVoiceRootPath() {
        return SystemHelper.getAppFilesDirPath();
    }

    /**
     * Alert sample ids belong to the pool that loaded them, so both id maps are emptied with the
     * old pool. Each alert is then reloaded on its next use.
     */
    private void rebuildSoundPool() {
        SoundPool soundPool = this.soundPool;
        AudioAttributes build = null;
        if (soundPool != null) {
            Iterator it = this.loadedSoundIds.iterator();
            while (it.hasNext()) {
                this.soundPool.unload(((Integer) it.next()).intValue());
            }
            this.loadedSoundIds.clear();
            this.alertSoundIds.clear();
            this.soundPool.release();
            this.soundPool = null;
        }
        // An output type outside 0–8 leaves the attributes null.
        switch (this.outputType) {
            case 0:
                build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                break;
            case 1:
            case 2:
            case 3:
                build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                break;
            case 4:
                build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                break;
            case 5:
                build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                break;
            case 6:
                build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                break;
            case 7:
                build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                break;
            case 8:
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                break;
        }
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setAudioAttributes(build).setMaxStreams(5);
        // Reset puts the player back to idle so the new attributes apply to the next prepared
        // phrase.
        this.mediaPlayer.reset();
        this.mediaPlayer.setAudioAttributes(build);
        SoundPool build2 = builder.build();
        this.soundPool = build2;
        // A sound is played as soon as it finishes loading.
        build2.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool2, int i, int i2) {
                SoundEngine.this.loadedSoundIds.add(Integer.valueOf(i));
                SoundEngine.this.playSound(i);
            }
        });
    }

    /**
     * Nothing is queued while no recorded voice is selected. The path is the files root, then
     * group/name/, then the phrase id with .m4a.
     */
    private void queuePhrase(IntVoicePhrase intVoicePhrase) {
        if (this.voiceAsset == null) {
            return;
        }
        this.phraseQueue.add(String.format("%s%s/%s/%s.m4a", getVoiceRootPath(), this.voiceAsset.getGroup(), this.voiceAsset.getName(), intVoicePhrase.getIdString()));
    }

    /**
     * 255 maps to the beep and 1024 to confetti. 35 and 1025 keep the default sound_alert_35. Any
     * unlisted id loads nothing and is not cached, so it is looked up again on every call.
     */
    private void loadAlertSound(int i) {
        int i2 = R.raw.sound_alert_35;
        if (i == 255) {
            i2 = R.raw.beep;
        } else if (i != 1024) {
            switch (i) {
                case 0:
                    i2 = R.raw.sound_alert_0;
                    break;
                case 1:
                    i2 = R.raw.sound_alert_1;
                    break;
                case 2:
                    i2 = R.raw.sound_alert_2;
                    break;
                case 3:
                    i2 = R.raw.sound_alert_3;
                    break;
                case 4:
                    i2 = R.raw.sound_alert_4;
                    break;
                case 5:
                    i2 = R.raw.sound_alert_5;
                    break;
                case 6:
                    i2 = R.raw.sound_alert_6;
                    break;
                case 7:
                    i2 = R.raw.sound_alert_7;
                    break;
                case 8:
                    i2 = R.raw.sound_alert_8;
                    break;
                case 9:
                    i2 = R.raw.sound_alert_9;
                    break;
                case 10:
                    i2 = R.raw.sound_alert_10;
                    break;
                case 11:
                    i2 = R.raw.sound_alert_11;
                    break;
                case 12:
                    i2 = R.raw.sound_alert_12;
                    break;
                case 13:
                    i2 = R.raw.sound_alert_13;
                    break;
                case 14:
                    i2 = R.raw.sound_alert_14;
                    break;
                case 15:
                    i2 = R.raw.sound_alert_15;
                    break;
                case 16:
                    i2 = R.raw.sound_alert_16;
                    break;
                case 17:
                    i2 = R.raw.sound_alert_17;
                    break;
                case 18:
                    i2 = R.raw.sound_alert_18;
                    break;
                case 19:
                    i2 = R.raw.sound_alert_19;
                    break;
                case 20:
                    i2 = R.raw.sound_alert_20;
                    break;
                case 21:
                    i2 = R.raw.sound_alert_21;
                    break;
                case 22:
                    i2 = R.raw.sound_alert_22;
                    break;
                case 23:
                    i2 = R.raw.sound_alert_23;
                    break;
                case 24:
                    i2 = R.raw.sound_alert_24;
                    break;
                case 25:
                    i2 = R.raw.sound_alert_25;
                    break;
                case 26:
                    i2 = R.raw.sound_alert_26;
                    break;
                case 27:
                    i2 = R.raw.sound_alert_27;
                    break;
                case 28:
                    i2 = R.raw.sound_alert_28;
                    break;
                case 29:
                    i2 = R.raw.sound_alert_29;
                    break;
                case 30:
                    i2 = R.raw.sound_alert_30;
                    break;
                case 31:
                    i2 = R.raw.sound_alert_31;
                    break;
                case 32:
                    i2 = R.raw.sound_alert_32;
                    break;
                case 33:
                    i2 = R.raw.sound_alert_33;
                    break;
                case 34:
                    i2 = R.raw.sound_alert_34;
                    break;
                case 35:
                case 1025:
                    break;
                case 36:
                    i2 = R.raw.sound_alert_36;
                    break;
                case 37:
                    i2 = R.raw.sound_alert_37;
                    break;
                default:
                    i2 = -1;
                    break;
            }
        } else {
            i2 = R.raw.confetti;
        }
        if (i2 == -1) {
            return;
        }
        try {
            // Priority 1. A missing resource leaves no entry, so the load is retried on the next
            // request.
            this.alertSoundIds.put(Integer.valueOf(i), Integer.valueOf(this.soundPool.load(this.context, i2, 1)));
        } catch (Resources.NotFoundException unused) {
        }
    }

    /**
     * Entries follow the native supported-language order. A language appears once per downloaded
     * unit with a matching code, so duplicates are possible.
     */
    private List buildLanguageList() {
        List<WebAssetUnit> downloadedUnits = WebAssetManager.INSTANCE.getDownloadedUnits(AssetType.assetVoice);
        ArrayList arrayList = new ArrayList();
        for (WebAssetUnit webAssetUnit : downloadedUnits) {
            arrayList.add(webAssetUnit.getLanguage());
        }
        ArrayList arrayList2 = new ArrayList();
        VoiceLanguage[] nativeGetVoiceSupportedLanguages = VoiceEngine.nativeGetVoiceSupportedLanguages();
        for (int i = 0; i < nativeGetVoiceSupportedLanguages.length; i++) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                LanguageState languageState = (LanguageState) it.next();
                if (languageState.code.equalsIgnoreCase(nativeGetVoiceSupportedLanguages[i].code)) {
                    arrayList2.add(new LanguageState(nativeGetVoiceSupportedLanguages[i].code, nativeGetVoiceSupportedLanguages[i].language));
                }
            }
        }
        return arrayList2;
    }

    private void playNextQueued() {
        try {
            if (this.phraseQueue.isEmpty()) {
                this.delayedPlayback = false;
                return;
            }
            // The head is removed before prepare, so a file that fails to play is dropped, not
            // retried. Playback moves on to the next queued phrase.
            String str = (String) this.phraseQueue.get(0);
            this.phraseQueue.remove(0);
            this.mediaPlayer.reset();
            double voiceVolume = Setting.getVoiceVolume();
            MediaPlayer mediaPlayer = this.mediaPlayer;
            float f = (float) voiceVolume;
            mediaPlayer.setVolume(f, f);
            this.mediaPlayer.setDataSource(str);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
        } catch (Exception unused) {
            if (this.phraseQueue.isEmpty()) {
                BackgroundExecutor.post(this.abandonFocusTask);
            } else {
                playNextQueued();
                return;
            }
        }
        // Cleared on every path, ending the 1 s gap that isBusy counts as busy.
        this.delayedPlayback = false;
    }

    private Runnable playNextTask;

    private void playSound(int i) {
        if (!this.loadedSoundIds.contains(Integer.valueOf(i))) {
            return;
        }
        // Routing and focus are set only when no phrase is playing or pending, so an alert does
        // not disturb an active voice route. Focus is released 500 ms later.
        if (!isBusy() && !this.phraseQueued) {
            routeAudio();
            BackgroundExecutor.cancel(this.abandonFocusTask);
            BackgroundExecutor.postDelayed(this.abandonFocusTask, 500L);
            AudioManager audioManager = this.audioManager;
            if (audioManager != null && this.useAudioFocus) {
                // Stream 3 with gain type 3 is a transient, duckable music-stream request.
                audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }
        }
        double soundVolume = Setting.getSoundVolume();
        this.soundPool.play(i, (float) soundVolume, (float) soundVolume, 1, 0, 1.0f);
    }

    public void reloadLanguages() {
        this.languageList = buildLanguageList();
    }

    /**
     * The first downloaded unit flagged current wins. Without one, recorded voice is turned off
     * and the saved name is cleared.
     */
    public void refreshRecordedVoice() {
        reloadLanguages();
        for (WebAssetUnit webAssetUnit : (List<WebAssetUnit>) WebAssetManager.INSTANCE.getDownloadedUnits(AssetType.assetVoice)) {
            if (webAssetUnit.isCurrentVoice()) {
                this.voiceAsset = webAssetUnit;
                NavigationEngine.nativeSetUseRecordedVoice(true);
                return;
            }
        }
        this.voiceAsset = null;
        NavigationEngine.nativeSetUseRecordedVoice(false);
        setSavedVoiceName("");
    }

    public void setSavedVoiceName(String str) {
        Setting.setRecordedVoiceLanguage(str);
    }

    public String getSavedVoiceName() {
        return Setting.getRecordedVoiceLanguage();
    }

    /**
     * Setting the same type again is a no-op. Any change rebuilds the pool and drops all loaded
     * alerts.
     */
    public void setOutputType(int i) {
        if (this.outputType == i) {
            return;
        }
        this.outputType = i;
        rebuildSoundPool();
    }

    public void setUseAudioFocus(boolean z) {
        this.useAudioFocus = z;
    }

    public void selectLanguage(LanguageState languageState, String str) {
        boolean z = true;
        if (str == null) {
            // Mark the first downloaded voice matching the language as current.
            boolean z2 = false;
            for (WebAssetUnit webAssetUnit : (List<WebAssetUnit>) WebAssetManager.INSTANCE.getDownloadedUnits(AssetType.assetVoice)) {
                LanguageState unitLanguage = webAssetUnit.getLanguage();
                if (unitLanguage.code.equalsIgnoreCase(languageState.code) && unitLanguage.name.equalsIgnoreCase(languageState.name)) {
                    z2 = true;
                } else {
                    z2 = false;
                }
                webAssetUnit.setVoiceSelected(z2);
                if (z2) {
                    setSavedVoiceName(languageState.code);
                    break;
                }
            }
            if (!z2) {
                setSavedVoiceName("");
            }
            return;
        }
        WebAssetUnit selectedUnit = null;
        // The last unit whose id matches is used.
        for (WebAssetUnit webAssetUnit : (List<WebAssetUnit>) WebAssetManager.INSTANCE.getDownloadedUnits(AssetType.assetVoice)) {
            if (webAssetUnit.key.equalsIgnoreCase(str)) {
                selectedUnit = webAssetUnit;
            }
        }
        if (selectedUnit == null) {
            setSavedVoiceName("");
        } else {
            LanguageState unitLanguage = selectedUnit.getLanguage();
            if (!unitLanguage.code.equalsIgnoreCase(languageState.code) || !unitLanguage.name.equalsIgnoreCase(languageState.name)) {
                z = false;
            }
            selectedUnit.setVoiceSelected(z);
            if (z) {
                setSavedVoiceName(languageState.code);
            }
            if (!z) {
                setSavedVoiceName("");
            }
        }
    }

    public List getLanguageList() {
        return this.languageList;
    }

    public void init(AudioManager audioManager, Context context, int i, boolean z) {
        this.context = context;
        this.outputType = i;
        this.audioManager = audioManager;
        this.useAudioFocus = z;
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        MediaPlayer mediaPlayer = new MediaPlayer();
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer2) {
                if (SoundEngine.this.phraseQueue.isEmpty()) {
                    BackgroundExecutor.postDelayed(SoundEngine.this.abandonFocusTask, 2000L);
                    return;
                }
                // Uses the output type passed to init, not the current one. For type 6,
                // delayedPlayback keeps isBusy true during the 1 s gap between phrases.
                if (i == 6) {
                    SoundEngine.this.delayedPlayback = true;
                    BackgroundExecutor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoundEngine.this.playNextQueued();
                        }
                    }, 1000L);
                } else {
                    SoundEngine.this.playNextQueued();
                }
            }
        });
        rebuildSoundPool();
    }

    public boolean isBusy() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        // A pending delayed phrase also counts as busy.
        return mediaPlayer != null && (mediaPlayer.isPlaying() || this.delayedPlayback);
    }

    /**
     * Drops the queued phrases, stops the one playing and releases focus and routing.
     */
    void stop() {
        this.phraseQueue.clear();
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        BackgroundExecutor.post(this.abandonFocusTask);
    }

    public boolean hasRecordedVoice() {
        return this.voiceAsset != null;
    }

    /**
     * Returns the playback time to allow for, in ms. It is 0 when voice is off or output type is
     * 3. On first use the beep is only loaded, and it plays from the load callback.
     */
    public int playBeep() {
        if (!Setting.isVoiceEnabled()) {
            return 0;
        }
        if (this.outputType == 3) {
            return 0;
        }
        if (this.alertSoundIds.containsKey(255)) {
            playSound(((Integer) this.alertSoundIds.get(255)).intValue());
        } else {
            loadAlertSound(255);
        }
        return 500;
    }

    /**
     * On first use the alert is loaded and then played when loading completes.
     */
    public void playAlert(int i) {
        if (!Setting.isVoiceEnabled()) {
            return;
        }
        if (this.alertSoundIds.containsKey(Integer.valueOf(i))) {
            playSound(((Integer) this.alertSoundIds.get(Integer.valueOf(i))).intValue());
        } else {
            loadAlertSound(i);
        }
    }

    public void playPhrases(IntVoicePhrase[] intVoicePhraseArr, boolean z) {
        if (intVoicePhraseArr != null && intVoicePhraseArr.length != 0) {
            if (!Setting.isVoiceEnabled()) {
                return;
            }
            for (IntVoicePhrase intVoicePhrase : intVoicePhraseArr) {
                queuePhrase(intVoicePhrase);
            }
            routeAudio();
            BackgroundExecutor.cancel(this.abandonFocusTask);
            AudioManager audioManager = this.audioManager;
            if (audioManager != null && this.useAudioFocus) {
                audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }
            // If something is already playing, the new phrases wait in the queue and the
            // completion listener plays them. When z is true, a 1200 ms delay is used and
            // phraseQueued is set.
            if (!isBusy() && !this.phraseQueued) {
                this.phraseQueued = z;
                BackgroundExecutor.postDelayed(this.playNextTask, z ? 1200L : 0L);
            }
        }
    }

    private Runnable abandonFocusTask;
    private final AudioManager.OnAudioFocusChangeListener focusListener;
}
