package com.obbevel.mygold.chat;

/** A voice message starts playing, so playing videos pause. */
public class VoiceEvent {
}
