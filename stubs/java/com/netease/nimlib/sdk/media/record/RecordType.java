package com.netease.nimlib.sdk.media.record;

/** Stand-in for the IM SDK: audio recording formats. */
public enum RecordType {
    AAC
}
