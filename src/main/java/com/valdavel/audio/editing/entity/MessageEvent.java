package com.valdavel.audio.editing.entity;

/**
 * EventBus message; the type tells what happened.
 */
public class MessageEvent {
    public static final int SOUND_RECORD_TURN = 1;

    public final int type;

    public MessageEvent(int type) {
        this.type = type;
    }

    /** A recording was confirmed and saved. */
    public static MessageEvent soundRecordTurnEvent() {
        return new MessageEvent(SOUND_RECORD_TURN);
    }
}
