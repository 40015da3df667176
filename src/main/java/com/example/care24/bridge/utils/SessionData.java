package com.example.care24.bridge.utils;

/**
 * In-memory state of the running app: the id of the chat now open on screen, if any.
 */
public class SessionData {

    private static SessionData instance;
    private String currentWindow;

    public static synchronized SessionData getInstance() {
        if (instance == null) {
            instance = new SessionData();
        }
        return instance;
    }

    public String getCurrentWindow() {
        return currentWindow;
    }

    public void setCurrentWindow(String currentWindow) {
        this.currentWindow = currentWindow;
    }
}
