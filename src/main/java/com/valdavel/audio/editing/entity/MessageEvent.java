package com.valdavel.audio.editing.entity;

/**
 * EventBus message posted when a recording was confirmed and saved.
 */
public class MessageEvent {

    /** A recording was confirmed and saved. */
    public static MessageEvent soundRecordTurnEvent() {
        // Carries no data; subscribers react to the event type alone.
        return new MessageEvent();
    }
}
