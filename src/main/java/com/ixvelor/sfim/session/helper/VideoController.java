/*
 * Copies the audio and video tracks of a local file into a new MPEG-4 file by passing each
 * compressed sample straight from a MediaExtractor to a MediaMuxer, reporting progress as it goes.
 * getInstance hands out one shared, lazily created controller that holds no state, so convertVideo
 * is the whole job. That method first maps every audio or video input track to a muxer track, then
 * starts the muxer and copies samples in file order until the extractor runs out. It always
 * releases both objects at the end. Progress goes through report, which ignores a null listener.
 */
package com.ixvelor.sfim.session.helper;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

import evvirel.commons.util.Logger2;

/**
 * Writes a picked video into the mp4 file the chat sends. The audio and video tracks are copied
 * sample by sample into the new file; they are not encoded again, so the quality argument does
 * not change the result.
 */
public class VideoController {

    public interface ProgressListener {
        /** Share done, 0..1. */
        void onProgress(float progress);
    }

    private static VideoController instance;

    /**
     * Synchronized so two threads asking at the same moment still end up with one instance.
     */
    public static synchronized VideoController getInstance() {
        if (instance == null) {
            instance = new VideoController();
        }
        return instance;
    }

    /**
     * Runs on the caller's (background) thread. Returns whether the output file was written; the
     * same path for input and output needs no work.
     */
    public boolean convertVideo(String inputPath, String outputPath, int quality, ProgressListener listener) {
        File input = new File(inputPath);
        if (!input.exists()) {
            return false;
        }
        // Both paths are made absolute before comparing, so a relative and an absolute name for
        // the same file also count as equal, and no muxer is opened on the file being read.
        if (input.getAbsolutePath().equals(new File(outputPath).getAbsolutePath())) {
            report(listener, 1f);
            return true;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(inputPath);
            File parent = new File(outputPath).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps an input track index to its muxer track index; -1 marks a skipped track, such
            // as one that is neither audio nor video or has no MIME type.
            int[] outTracks = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of any kept track, so
            // the single buffer can hold any sample the extractor hands back.
            int bufferSize = 1024 * 1024;
            // Longest stated duration of the kept tracks, in microseconds; it stays 0 when no
            // track states one, and then only the final 1 is reported.
            long durationUs = 0;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                outTracks[i] = -1;
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                extractor.selectTrack(i);
                outTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            // Tracks can only be added before start; started tells the finally block whether stop
            // may be called, since MediaMuxer throws on stop before start.
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                // The -1 guard makes the loop skip any sample whose input track has no muxer
                // track.
                int track = outTracks[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    // Offset 0 because readSampleData wrote from position 0; the extractor's sync
                    // flag is carried over as the muxer's key-frame flag.
                    info.set(0, size, extractor.getSampleTime(),
                            (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(track, buffer, info);
                    if (durationUs > 0) {
                        // Example: a sample at 5,000,000 us of a 20,000,000 us file reports 0.25;
                        // min caps the value at 1 if a sample's time runs past the longest stated
                        // duration.
                        report(listener, Math.min(1f, extractor.getSampleTime() / (float) durationUs));
                    }
                }
                extractor.advance();
            }
            report(listener, 1f);
            return true;
        } catch (Exception e) {
            Logger2.error(VideoController.class, "copy video failed.", e);
            // On failure the output file is removed, so a false result leaves no partial file at
            // outputPath.
            new File(outputPath).delete();
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                // Errors from stop or release are only logged, so they cannot replace the true or
                // false already chosen with an exception.
                try {
                    if (started) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception e) {
                    Logger2.error(VideoController.class, "close video failed.", e);
                }
            }
        }
    }

    private static void report(ProgressListener listener, float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
