/*
 * Static registry for the ImBridge, MediaBridge, ErrorHandler and ViewFactory implementations that
 * timeline code fetches through the getters. Each setter rejects null with a NullPointerException,
 * so a slot never goes back to null once it has been set. Every getter returns null until its
 * setter has run, so registration must happen before first use. Calling a setter again replaces
 * the previous instance for all later callers.
 */
package com.zenrinex.timeline.bridge;

public class TimelineRegistry {

    private static ImBridge imBridge;
    private static MediaBridge mediaBridge;
    private static ErrorHandler errorHandler;
    private static ViewFactory viewFactory;

    public static ImBridge getImBridge() {
        return imBridge;
    }

    public static void setImBridge(ImBridge bridge) {
        if (bridge == null) {
            throw new NullPointerException();
        }

        imBridge = bridge;
    }

    public static void setMediaBridge(MediaBridge bridge) {
        if (bridge == null) {
            throw new NullPointerException();
        }

        mediaBridge = bridge;
    }


    public static void setErrorHandler(ErrorHandler handler) {
        if (handler == null) {
            throw new NullPointerException();
        }

        errorHandler = handler;
    }

    public static void setViewFactory(ViewFactory factory) {
        if (factory == null) {
            throw new NullPointerException();
        }

        viewFactory = factory;
    }

    public static ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public static ViewFactory getViewFactory() {
        return viewFactory;
    }

    public static MediaBridge getMediaBridge() {
        return mediaBridge;
    }

}
