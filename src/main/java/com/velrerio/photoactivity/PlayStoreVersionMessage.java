/*
 * Immutable value holder pairing a language with a title and message text; the three values are
 * set once in the constructor and only read back afterwards.
 */
package com.velrerio.photoactivity;

public class PlayStoreVersionMessage {
    String language;
    String title;
    String message;

    public PlayStoreVersionMessage(String language, String title, String message) {
        this.language = language;
        this.title = title;
        this.message = message;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getMessage() {
        return this.message;
    }

    public String getTitle() {
        return this.title;
    }
}
