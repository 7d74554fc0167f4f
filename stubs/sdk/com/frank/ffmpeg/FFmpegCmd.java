// Stand-in for com.frank.ffmpeg.FFmpegCmd (the FFmpeg binding; no served artifact). Its one use is a stream-copy
// remux (`ffmpeg -y -i IN -c:v copy [-c:a copy] OUT`), which this hands to Android's MediaExtractor and
// MediaMuxer: the video track, and the audio track when -c:a copy is given, are copied sample by sample, one
// track after the other.
package com.frank.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class FFmpegCmd {

    /** Runs the command; 0 on success, 1 when it fails or copies no track. */
    public static int executeSync(String[] command) {
        List<String> args = Arrays.asList(command);
        int in = args.indexOf("-i");
        if (in < 0 || in + 1 >= args.size()) {
            return 1;
        }
        String input = args.get(in + 1);
        String output = args.get(args.size() - 1);
        boolean copyAudio = args.contains("-c:a");
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(input);
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int count = extractor.getTrackCount();
            int[] muxerTracks = new int[count];
            int tracks = 0;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                muxerTracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || copyAudio && mime.startsWith("audio/"))) {
                    muxerTracks[i] = muxer.addTrack(format);
                    tracks++;
                }
            }
            if (tracks == 0) {
                return 1;
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // One track at a time, from its start.
            for (int i = 0; i < count; i++) {
                if (muxerTracks[i] < 0) {
                    continue;
                }
                extractor.selectTrack(i);
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                int size;
                while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                    info.set(0, size, extractor.getSampleTime(),
                            (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(muxerTracks[i], buffer, info);
                    extractor.advance();
                }
                extractor.unselectTrack(i);
            }
            muxer.stop();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                    // already failed above
                }
            }
        }
    }
}
