// Replacement for the IdealRecorder library's StatusListener (not the real library): what
// IdealRecorder reports during a recording. All calls arrive on the main thread; every method has
// an empty default, so a listener overrides only what it needs.
package tech.oom.idealrecorder;

/**
 * No onVoiceVolume or onRecordError here, unlike the library's listener; every error arrives as
 * onFileSaveFailed.
 */
public interface StatusListener {
    default void onStartRecording() { }

    /** data holds length 16-bit samples just read (a copy the listener may keep). */
    default void onRecordData(short[] data, int length) { }

    default void onFileSaveFailed(String error) { }

    /** fileUri is the WAV file's path as given to setRecordFilePath. */
    default void onFileSaveSuccess(String fileUri) { }

    default void onStopRecording() { }
}
