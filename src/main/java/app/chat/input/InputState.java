/*
 * Names each UI state the chat input area can be in.
 */
package app.chat.input;

/**
 * 输入框区域 UI 状态。
 */
public enum InputState {
    HIDE,
    INPUT,
    VOICE,
    VOICE_FULL,
    STT_SEND,
    STT_EDIT,
    EMOJI,
    PLUS,
    ALBUM
}
