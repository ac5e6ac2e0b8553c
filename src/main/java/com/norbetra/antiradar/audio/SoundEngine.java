/*
 * Plays the app's audio prompts: recorded voice phrases as .m4a files through one MediaPlayer, and
 * short alert sounds from raw resources through a SoundPool. init must run first, because it
 * creates the player before rebuildSoundPool sets up both from outputType; setOutputType rebuilds
 * the pool again. Before sound starts, routeAudio sets speakerphone and Bluetooth SCO, and focus
 * is requested when enabled. abandonFocusTask, posted after a delay, later releases focus and SCO.
 * Phrases play one at a time: playPhrases schedules playNextTask, and the completion listener
 * takes each next path from the queue.
 */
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

public enum SoundEngine {
    INSTANCE;
    
    /**
     * Maps an alert id given to playAlert or playBeep to the SoundPool sample id returned by load.
     * The entry is added as soon as loading starts, before the load completes.
     */
    Map alertSoundIds;
    Context context;
    /**
     * True during the 1000 ms gap between phrases on output type 6, so isBusy reports busy even
     * though nothing is sounding.
     */
    private boolean delayedPlayback = false;
    /**
     * Set by reloadLanguages from buildLanguageList; null until that runs.
     */
    private List languageList;
    private MediaPlayer mediaPlayer;
    /**
     * Chooses routing in routeAudio and stream type in rebuildSoundPool, which handle the values 0
     * to 8.
     */
    private int outputType;
    /**
     * Absolute paths of phrases waiting to play, head first, built by queuePhrase.
     */
    private List phraseQueue;
    /**
     * True while a delayed playNextTask posted by playPhrases is pending. It stops playPhrases
     * from scheduling again and stops playSound from rerouting until the task runs.
     */
    private boolean phraseQueued;
    Map phraseCache;
    private SoundPool soundPool;
    private boolean useAudioFocus;
    private AudioManager audioManager;
    private WebAssetUnit voiceAsset;
    /**
     * Sample ids whose load has completed; playSound ignores any id not in this set.
     */
    Set loadedSoundIds;

    SoundEngine() {
        this.phraseQueue = new ArrayList();
        this.phraseCache = new HashMap();
        this.alertSoundIds = new HashMap();
        this.loadedSoundIds = new HashSet();
        this.outputType = 0;
        // Releases focus when focus is in use, and stops an active SCO link on output types 2 and
        // 3. It is posted after a delay and cancelled when new phrases arrive, so it takes effect
        // once audio has gone quiet.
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
            public void onAudioFocusChange(int focusChange) {
            }
        };
        this.phraseQueued = false;
        // Ends the pending-delay state set by playPhrases after the first phrase has been started.
        this.playNextTask = new Runnable() {
            @Override
            public void run() {
                SoundEngine.this.playNextQueued();
                SoundEngine.this.phraseQueued = false;
            }
        };
    }

    /**
     * Both switches are reset first, so a previous mode does not carry over. Type 1 turns SCO and
     * speakerphone on. Types 2 and 3 turn SCO on and speakerphone off, and start SCO if it is not
     * active, ignoring any failure. Every other type leaves both off.
     */
    private void routeAudio() {
        if (this.audioManager == null) {
            return;
        }
        this.audioManager.setBluetoothScoOn(false);
        this.audioManager.setSpeakerphoneOn(false);
        int outputType = this.outputType;
        if (outputType == 1) {
            this.audioManager.setBluetoothScoOn(true);
            this.audioManager.setSpeakerphoneOn(true);
            return;
        }
        if (outputType == 2) {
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
        if (outputType != 3) {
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
     * Unloads every loaded sample and clears both id collections, so each alert is loaded again
     * into the new pool on its next request. It then takes attributes and a player stream type
     * from outputType; for example, type 2 gives speech attributes on the voice-call stream.
     * mediaPlayer must already exist, so init has to run first.
     */
    private void rebuildSoundPool() {
        AudioAttributes attributes = null;
        if (this.soundPool != null) {
            Iterator it = this.loadedSoundIds.iterator();
            while (it.hasNext()) {
                this.soundPool.unload(((Integer) it.next()).intValue());
            }
            this.loadedSoundIds.clear();
            this.alertSoundIds.clear();
            this.soundPool.release();
            this.soundPool = null;
        }
        switch (this.outputType) {
            case 0:
                attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                break;
            case 1:
            case 2:
            case 3:
                attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                break;
            case 4:
                attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                break;
            case 5:
                attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                break;
            case 6:
                attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                break;
            case 7:
                attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                break;
            case 8:
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                break;
        }
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setAudioAttributes(attributes).setMaxStreams(5);
        // reset puts the player back to idle, which also ends any phrase that is playing, before
        // its attributes change.
        this.mediaPlayer.reset();
        this.mediaPlayer.setAudioAttributes(attributes);
        this.soundPool = builder.build();
        // A sound is played as soon as it finishes loading.
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                SoundEngine.this.loadedSoundIds.add(Integer.valueOf(sampleId));
                SoundEngine.this.playSound(sampleId);
            }
        });
    }

    /**
     * Path is root + group + "/" + name + "/" + id + ".m4a", with no separator added after the
     * root. For example, root /files/, group voice, name en and id 12 give /files/voice/en/12.m4a.
     * Nothing is queued when no recorded voice is selected.
     */
    private void queuePhrase(IntVoicePhrase intVoicePhrase) {
        if (this.voiceAsset == null) {
            return;
        }
        this.phraseQueue.add(String.format("%s%s/%s/%s.m4a", getVoiceRootPath(), this.voiceAsset.getGroup(), this.voiceAsset.getName(), intVoicePhrase.getIdString()));
    }

    /**
     * Ids 0 to 34, 36 and 37 use their own sound_alert resource, and 35 and 1025 keep the
     * sound_alert_35 default. 255 uses beep and 1024 uses confetti. Any other id loads nothing.
     * Once a load starts, the load-complete listener plays the sound.
     */
    private void loadAlertSound(int soundId) {
        int resId = R.raw.sound_alert_35;
        if (soundId == 255) {
            resId = R.raw.beep;
        } else if (soundId != 1024) {
            switch (soundId) {
                case 0:
                    resId = R.raw.sound_alert_0;
                    break;
                case 1:
                    resId = R.raw.sound_alert_1;
                    break;
                case 2:
                    resId = R.raw.sound_alert_2;
                    break;
                case 3:
                    resId = R.raw.sound_alert_3;
                    break;
                case 4:
                    resId = R.raw.sound_alert_4;
                    break;
                case 5:
                    resId = R.raw.sound_alert_5;
                    break;
                case 6:
                    resId = R.raw.sound_alert_6;
                    break;
                case 7:
                    resId = R.raw.sound_alert_7;
                    break;
                case 8:
                    resId = R.raw.sound_alert_8;
                    break;
                case 9:
                    resId = R.raw.sound_alert_9;
                    break;
                case 10:
                    resId = R.raw.sound_alert_10;
                    break;
                case 11:
                    resId = R.raw.sound_alert_11;
                    break;
                case 12:
                    resId = R.raw.sound_alert_12;
                    break;
                case 13:
                    resId = R.raw.sound_alert_13;
                    break;
                case 14:
                    resId = R.raw.sound_alert_14;
                    break;
                case 15:
                    resId = R.raw.sound_alert_15;
                    break;
                case 16:
                    resId = R.raw.sound_alert_16;
                    break;
                case 17:
                    resId = R.raw.sound_alert_17;
                    break;
                case 18:
                    resId = R.raw.sound_alert_18;
                    break;
                case 19:
                    resId = R.raw.sound_alert_19;
                    break;
                case 20:
                    resId = R.raw.sound_alert_20;
                    break;
                case 21:
                    resId = R.raw.sound_alert_21;
                    break;
                case 22:
                    resId = R.raw.sound_alert_22;
                    break;
                case 23:
                    resId = R.raw.sound_alert_23;
                    break;
                case 24:
                    resId = R.raw.sound_alert_24;
                    break;
                case 25:
                    resId = R.raw.sound_alert_25;
                    break;
                case 26:
                    resId = R.raw.sound_alert_26;
                    break;
                case 27:
                    resId = R.raw.sound_alert_27;
                    break;
                case 28:
                    resId = R.raw.sound_alert_28;
                    break;
                case 29:
                    resId = R.raw.sound_alert_29;
                    break;
                case 30:
                    resId = R.raw.sound_alert_30;
                    break;
                case 31:
                    resId = R.raw.sound_alert_31;
                    break;
                case 32:
                    resId = R.raw.sound_alert_32;
                    break;
                case 33:
                    resId = R.raw.sound_alert_33;
                    break;
                case 34:
                    resId = R.raw.sound_alert_34;
                    break;
                case 35:
                case 1025:
                    break;
                case 36:
                    resId = R.raw.sound_alert_36;
                    break;
                case 37:
                    resId = R.raw.sound_alert_37;
                    break;
                default:
                    resId = -1;
                    break;
            }
        } else {
            resId = R.raw.confetti;
        }
        if (resId == -1) {
            return;
        }
        // load returns the sample id at once while decoding continues. A second request before the
        // load completes finds this entry, but playSound skips it because the id is not yet in
        // loadedSoundIds. If the resource is missing, no entry is stored, so the next request
        // tries to load it again.
        try {
            this.alertSoundIds.put(Integer.valueOf(soundId), Integer.valueOf(this.soundPool.load(this.context, resId, 1)));
        } catch (Resources.NotFoundException unused) {
        }
    }

    /**
     * Walks the native supported languages in their order and adds one entry for each downloaded
     * voice unit whose language code matches, taking code and language from the native entry. Two
     * downloaded voices in one language therefore give two entries, and languages with no download
     * are left out.
     */
    private List buildLanguageList() {
        List<WebAssetUnit> downloadedUnits = WebAssetManager.INSTANCE.getDownloadedUnits(AssetType.assetVoice);
        ArrayList unitLanguages = new ArrayList();
        for (WebAssetUnit webAssetUnit : downloadedUnits) {
            unitLanguages.add(webAssetUnit.getLanguage());
        }
        ArrayList languages = new ArrayList();
        VoiceLanguage[] supportedLanguages = VoiceEngine.nativeGetVoiceSupportedLanguages();
        for (int i = 0; i < supportedLanguages.length; i++) {
            Iterator it = unitLanguages.iterator();
            while (it.hasNext()) {
                LanguageState languageState = (LanguageState) it.next();
                if (languageState.code.equalsIgnoreCase(supportedLanguages[i].code)) {
                    languages.add(new LanguageState(supportedLanguages[i].code, supportedLanguages[i].language));
                }
            }
        }
        return languages;
    }

    /**
     * Prepares the head path synchronously at the current voice volume. If that fails, it recurses
     * to the next path; when nothing is left, focus release is posted at once. delayedPlayback is
     * cleared on each exit, so isBusy then depends only on the player.
     */
    private void playNextQueued() {
        try {
            if (this.phraseQueue.isEmpty()) {
                this.delayedPlayback = false;
                return;
            }
            // The head is removed before prepare, so a file that fails to play is dropped, not
            // retried. Playback moves on to the next queued phrase.
            String path = (String) this.phraseQueue.get(0);
            this.phraseQueue.remove(0);
            this.mediaPlayer.reset();
            double voiceVolume = Setting.getVoiceVolume();
            float volume = (float) voiceVolume;
            this.mediaPlayer.setVolume(volume, volume);
            this.mediaPlayer.setDataSource(path);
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
        this.delayedPlayback = false;
    }

    private Runnable playNextTask;

    /**
     * Plays at the sound volume, with priority 1, no loop and normal rate. Routing, the 500 ms
     * release timer and the focus request are changed only when no phrase is playing or waiting.
     * This way an alert during speech does not reroute the audio or release focus while the voice
     * is still playing.
     */
    private void playSound(int sampleId) {
        if (!this.loadedSoundIds.contains(Integer.valueOf(sampleId))) {
            return;
        }
        if (!isBusy() && !this.phraseQueued) {
            routeAudio();
            BackgroundExecutor.cancel(this.abandonFocusTask);
            BackgroundExecutor.postDelayed(this.abandonFocusTask, 500L);
            AudioManager audioManager = this.audioManager;
            if (audioManager != null && this.useAudioFocus) {
                audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }
        }
        double soundVolume = Setting.getSoundVolume();
        this.soundPool.play(sampleId, (float) soundVolume, (float) soundVolume, 1, 0, 1.0f);
    }

    public void reloadLanguages() {
        this.languageList = buildLanguageList();
    }

    /**
     * Takes the first downloaded voice unit marked current as the source for queuePhrase and turns
     * native recorded voice on. If no unit is marked current, recorded voice is turned off and the
     * saved name is cleared.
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

    public void setSavedVoiceName(String name) {
        Setting.setRecordedVoiceLanguage(name);
    }

    public String getSavedVoiceName() {
        return Setting.getRecordedVoiceLanguage();
    }

    /**
     * An unchanged value does nothing. Otherwise the pool is rebuilt, which also resets the
     * player, so init must have run.
     */
    public void setOutputType(int outputType) {
        if (this.outputType == outputType) {
            return;
        }
        this.outputType = outputType;
        rebuildSoundPool();
    }

    public void setUseAudioFocus(boolean useAudioFocus) {
        this.useAudioFocus = useAudioFocus;
    }

    /**
     * With no key, units are walked in order: each unit before the first one whose code and name
     * match is deselected, the match is selected and its code saved, and later units are left as
     * they are. With a key, the last unit with that key is used, and it is selected only if its
     * language also matches. The saved name becomes the code on a match and is empty otherwise.
     */
    public void selectLanguage(LanguageState languageState, String key) {
        boolean selected = true;
        if (key == null) {
            // Mark the first downloaded voice matching the language as current.
            boolean matches = false;
            for (WebAssetUnit webAssetUnit : (List<WebAssetUnit>) WebAssetManager.INSTANCE.getDownloadedUnits(AssetType.assetVoice)) {
                LanguageState unitLanguage = webAssetUnit.getLanguage();
                if (unitLanguage.code.equalsIgnoreCase(languageState.code) && unitLanguage.name.equalsIgnoreCase(languageState.name)) {
                    matches = true;
                } else {
                    matches = false;
                }
                webAssetUnit.setVoiceSelected(matches);
                if (matches) {
                    setSavedVoiceName(languageState.code);
                    break;
                }
            }
            if (!matches) {
                setSavedVoiceName("");
            }
            return;
        }
        WebAssetUnit selectedUnit = null;
        for (WebAssetUnit webAssetUnit : (List<WebAssetUnit>) WebAssetManager.INSTANCE.getDownloadedUnits(AssetType.assetVoice)) {
            if (webAssetUnit.key.equalsIgnoreCase(key)) {
                selectedUnit = webAssetUnit;
            }
        }
        if (selectedUnit == null) {
            setSavedVoiceName("");
        } else {
            LanguageState unitLanguage = selectedUnit.getLanguage();
            if (!unitLanguage.code.equalsIgnoreCase(languageState.code) || !unitLanguage.name.equalsIgnoreCase(languageState.name)) {
                selected = false;
            }
            selectedUnit.setVoiceSelected(selected);
            if (selected) {
                setSavedVoiceName(languageState.code);
            }
            if (!selected) {
                setSavedVoiceName("");
            }
        }
    }

    /**
     * Returns the list built last, or null before reloadLanguages runs.
     */
    public List getLanguageList() {
        return this.languageList;
    }

    /**
     * Must run before any playback or setOutputType call. The player and its completion listener
     * are created before rebuildSoundPool, which configures the player.
     */
    public void init(AudioManager audioManager, Context context, int outputType, boolean useAudioFocus) {
        this.context = context;
        this.outputType = outputType;
        this.audioManager = audioManager;
        this.useAudioFocus = useAudioFocus;
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        MediaPlayer mediaPlayer = new MediaPlayer();
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When the queue is empty, focus and SCO are released 2000 ms after the last
                // phrase. Otherwise the next phrase plays at once, or after 1000 ms when init was
                // given output type 6, with delayedPlayback keeping isBusy true through that gap.
                if (SoundEngine.this.phraseQueue.isEmpty()) {
                    BackgroundExecutor.postDelayed(SoundEngine.this.abandonFocusTask, 2000L);
                    return;
                }
                if (outputType == 6) {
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

    /**
     * False before init. Alerts on the SoundPool do not count as busy.
     */
    public boolean isBusy() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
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
     * Returns 0 with no sound when voice is off or the output type is 3, and 500 otherwise. The
     * first call only starts loading the beep, which plays when the load completes.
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
     * Uses the same cache-or-load path as playBeep. An id that loadAlertSound does not know
     * produces no sound on any call.
     */
    public void playAlert(int soundId) {
        if (!Setting.isVoiceEnabled()) {
            return;
        }
        if (this.alertSoundIds.containsKey(Integer.valueOf(soundId))) {
            playSound(((Integer) this.alertSoundIds.get(Integer.valueOf(soundId))).intValue());
        } else {
            loadAlertSound(soundId);
        }
    }

    /**
     * Null or empty input, or a disabled voice, does nothing. A pending focus release is cancelled
     * before focus is requested, so a release scheduled by earlier audio cannot drop focus during
     * the new phrases.
     */
    public void playPhrases(IntVoicePhrase[] phrases, boolean delayed) {
        if (phrases != null && phrases.length != 0) {
            if (!Setting.isVoiceEnabled()) {
                return;
            }
            for (IntVoicePhrase intVoicePhrase : phrases) {
                queuePhrase(intVoicePhrase);
            }
            routeAudio();
            BackgroundExecutor.cancel(this.abandonFocusTask);
            AudioManager audioManager = this.audioManager;
            if (audioManager != null && this.useAudioFocus) {
                audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }
            // If something is already playing, the new phrases wait in the queue and the
            // completion listener plays them. When delayed is true, a 1200 ms delay is used and
            // phraseQueued is set.
            if (!isBusy() && !this.phraseQueued) {
                this.phraseQueued = delayed;
                BackgroundExecutor.postDelayed(this.playNextTask, delayed ? 1200L : 0L);
            }
        }
    }

    private Runnable abandonFocusTask;
    private final AudioManager.OnAudioFocusChangeListener focusListener;
}
