/*
 * Carries one radar-detector alert: a speed, a sound id, a vibration flag, two excess values, a
 * message and voice phrases. The constructor turns integer phrase ids into IntVoicePhrase
 * constants by ordinal. The other fields are plain get/set.
 */
package com.norbetra.antiradar.core;

public class RadarDetectorState {       

    private String message;
    private int speed;
    private int soundId;
    private boolean vibro;
    private int legalExcess;
    private int legalSafeExcess;
    /**
     * Public, with no setter. It stays null when the constructor was given null or an empty id
     * array.
     */
    public IntVoicePhrase[] phrases;
    
    public RadarDetectorState(
            int speed,
            int soundId,
            boolean vibro,           
            int legalExcess,
            int legalSafeExcess,
            int[] phrasesId,
            String message) {       
        this.speed = speed;
        this.soundId = soundId;
        this.vibro = vibro;        
        this.legalExcess = legalExcess;
        this.legalSafeExcess = legalSafeExcess;
        
        // Each id is used as an index into IntVoicePhrase.values(), so every id must be a valid
        // ordinal. An id of -1, or one at or past the number of constants, throws
        // ArrayIndexOutOfBoundsException. The output keeps the input order.
        if (phrasesId != null && phrasesId.length > 0)
        {
            this.phrases = new IntVoicePhrase[phrasesId.length];
            for(int i = 0; i < phrasesId.length; i++)
            {
                this.phrases[i] = IntVoicePhrase.values()[phrasesId[i]];
            }
        }
        
        this.message = message;
    }

    public int getLegalExcess() {
        return legalExcess;
    }

    public int getLegalSafeExcess() {
        return legalSafeExcess;
    }

    public String getMessage() {
        return message;        
    }
    
    public int getSoundId() {
        return soundId;
    }
    
    public int getSpeed() {
        return speed;
    }
    
    public boolean isVibro() {
        return vibro;
    }
    
    public void setLegalExcess(int legalExcess) {
        this.legalExcess = legalExcess;
    }

    public void setLegalSafeExcess(int legalSafeExcess) {
        this.legalSafeExcess = legalSafeExcess;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
        
    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }   
    
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    
    public void setVibro(boolean vibro) {
        this.vibro = vibro;
    }
}
