/*
 * Encodes the bitmaps of a BitmapSource into an MP4 file, optionally with the audio track of a
 * FrameSource's source file. write() pulls every picture from the source and skips the first
 * offset of them. It builds an Encoder lazily from the size of the first kept picture, feeds it
 * frame by frame and reports progress after each picture. The Encoder converts each bitmap to
 * semi-planar YUV, pushes it through a MediaCodec H.264 encoder and writes the output into a
 * MediaMuxer. finish() must follow the last addFrame: it flushes the codec, starts the muxer if
 * needed, appends audio up to the last video timestamp and stops both.
 */
package app.media;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import encoder.FrameSource;
import source.BitmapSource;

/**
 * Writes the pictures of a source as an MP4 video (H.264), pageCount pictures a second, skipping
 * the first offset pictures. A FrameSource's getSourcePath() names the audio track that goes with
 * it.
 */
public class PageWriter {
    private final BitmapSource source;
    /**
     * Used as the video frame rate: pageCount pictures make one second of video.
     */
    private final int pageCount;
    private final File file;
    /**
     * Number of leading pictures that are read and handed back but not encoded.
     */
    private final int offset;
    private final ProgressCallback callback;

    public PageWriter(BitmapSource source, int pageCount, File file, int offset, ProgressCallback callback) {
        this.source = source;
        this.pageCount = pageCount;
        this.file = file;
        this.offset = offset;
        this.callback = callback;
    }

    public void write() {
        // Only a FrameSource has an audio file; for any other source the video is written silent.
        String audio = source instanceof FrameSource ? ((FrameSource) source).getSourcePath() : null;
        Encoder encoder = null;
        int total = source.size();
        try {
            for (int index = 0; source.hasNext(); index++) {
                Bitmap page = source.next();
                // Skipped pictures still count toward progress and are still released below.
                if (index >= offset) {
                    // The encoder is built from the first kept picture, so every later picture is
                    // encoded at that size. When offset is at least the number of pictures, no
                    // encoder and no muxer are ever made.
                    if (encoder == null) {
                        // Bit rate is five bits per pixel per second, e.g. 720 x 1280 gives
                        // 4,608,000. The key-frame interval is one second.
                        encoder = new Encoder(page.getWidth(), page.getHeight(), page.getWidth() * page.getHeight() * 5,
                                pageCount, 1, file.getAbsolutePath(), audio);
                    }
                    encoder.addFrame(page);
                }
                // Every picture, kept or skipped, is handed back to the FrameSource once it has
                // been used.
                if (source instanceof FrameSource) {
                    ((FrameSource) source).releaseFrame(page);
                }
                // Progress counts pictures read, so it reaches total even when some were skipped.
                callback.reportProgress(index + 1, total);
            }
            // finish() drains the codec and stops the muxer, which completes the MP4.
            if (encoder != null) {
                encoder.finish();
            }
        } catch (IOException e) {
            // The checked IOException from building the Encoder is rethrown unchecked, so write()
            // declares no exceptions.
            throw new IllegalStateException(e);
        } finally {
            // Runs on success and failure alike, so the codec and muxer are freed even if addFrame
            // or finish throws.
            if (encoder != null) {
                encoder.release();
            }
        }
    }

    /**
     * An H.264 encoder fed with bitmaps (as YUV 4:2:0 semi-planar byte buffers) into a MediaMuxer,
     * with the audio track of audioPath copied beside the video. An audio track that can't be read
     * leaves the video alone and is kept in audioError.
     */
    public static class Encoder {
        /**
         * Wait, in microseconds, for dequeueInputBuffer and for dequeueOutputBuffer while draining
         * at end of stream: 10 ms.
         */
        private static final long TIMEOUT_US = 10_000;
        private final MediaCodec codec;
        private final MediaMuxer muxer;
        private final MediaFormat format;
        private final int width;
        private final int height;
        private final int frameRate;
        /**
         * One frame in YUV 4:2:0: width*height luma bytes followed by width*height/2 interleaved
         * chroma bytes. It is reused for every frame.
         */
        private final byte[] yuv;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        private MediaExtractor audio;
        /**
         * Muxer track indices stay -1 until the track is added; audioSource is the track index
         * inside the extractor.
         */
        private int videoTrack = -1;
        private int audioSource = -1;
        private int audioTrack = -1;
        /**
         * Frames queued so far; the n-th frame's timestamp is n / frameRate seconds.
         */
        private int frames;
        /**
         * Presentation time of the last video sample written, used as the cut-off for copying
         * audio.
         */
        private long lastTimeUs;
        /**
         * Set when the audio file cannot be opened or holds no audio track; the video is still
         * written, without sound.
         */
        public Exception audioError;

        public Encoder(int width, int height, int bitRate, int frameRate, int iFrameInterval, String path,
                       @Nullable String audioPath) throws IOException {
            // Rounded down to even, since 4:2:0 chroma covers 2 x 2 blocks: 721 x 1281 becomes 720
            // x 1280, and the extra row and column are dropped.
            this.width = width & ~1;
            this.height = height & ~1;
            this.frameRate = frameRate;
            // For 720 x 1280: 921,600 luma bytes plus 460,800 chroma bytes, 1,382,400 in all.
            yuv = new byte[this.width * this.height * 3 / 2];
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, this.width, this.height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
            // Asks for input buffers big enough to take a whole frame at once.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, yuv.length);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The muxer is created but not started; tracks are added in startMuxer before start,
            // as MediaMuxer requires.
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The audio is opened here so that its track format is known before the muxer starts.
            if (audioPath != null) {
                openAudio(audioPath);
            }
        }

        /**
         * Picks the first track whose MIME type starts with audio/. On any failure the exception
         * is kept in audioError and audio is left null, so startMuxer and finish skip audio.
         */
        private void openAudio(String audioPath) {
            audio = new MediaExtractor();
            try {
                audio.setDataSource(audioPath);
                for (int i = 0; i < audio.getTrackCount(); i++) {
                    String mime = audio.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/")) {
                        audio.selectTrack(i);
                        audioSource = i;
                        return;
                    }
                }
                // Thrown only to reach the catch below, so audioError gets a reason when the file
                // has no audio track.
                throw new IOException("no audio track in " + audioPath);
            } catch (Exception e) {
                audioError = e;
                audio.release();
                audio = null;
            }
        }

        /** Queues the frame, in as many input buffers as their capacity needs (one on a device). */
        public void addFrame(Bitmap frame) {
            toYuv(frame);
            // Example: at 2 frames a second, the fourth frame (frames = 3) gets 3 * 1,000,000 / 2
            // = 1,500,000 us. The long multiplication keeps large frame counts from overflowing
            // int.
            long timeUs = frames++ * 1_000_000L / frameRate;
            // Each chunk is queued with the same timestamp; an input buffer smaller than the frame
            // leaves the rest for the next pass.
            for (int offset = 0; offset < yuv.length; ) {
                int index = dequeueInput();
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                int length = Math.min(input.remaining(), yuv.length - offset);
                input.put(yuv, offset, length);
                codec.queueInputBuffer(index, 0, length, timeUs, 0);
                offset += length;
                // Pulling output after each input keeps the codec from stalling with full output
                // buffers.
                drain(false);
            }
        }

        /**
         * Called from write()'s finally block, after finish() or after a failure.
         */
        private void release() {
            codec.release();
            muxer.release();
            if (audio != null) {
                audio.release();
            }
        }

        /**
         * While no input buffer is free, output is drained so the codec can free one. It loops
         * until one is available.
         */
        private int dequeueInput() {
            int index;
            while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                drain(false);
            }
            return index;
        }

        /**
         * The empty end-of-stream buffer is timed just after the last frame; drain(true) then runs
         * until the codec reports the end.
         */
        public void finish() {
            int index = dequeueInput();
            codec.queueInputBuffer(index, 0, 0, frames * 1_000_000L / frameRate, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
            // Started here too in case no video sample was written, so the audio copy and stop
            // still find a started muxer.
            startMuxer();
            if (audio != null) {
                // Audio is written in one block, after all video.
                copyAudio();
            }
            codec.stop();
            codec.release();
            muxer.stop();
            muxer.release();
        }

        /**
         * With endOfStream false, it returns as soon as no output is ready. With true, it waits up
         * to TIMEOUT_US per try and loops until the end-of-stream buffer comes out.
         */
        private void drain(boolean endOfStream) {
            while (true) {
                int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The format the codec reports carries its codec-specific data. It is added
                    // once, and only if no track was added yet.
                    if (videoTrack < 0) {
                        videoTrack = muxer.addTrack(codec.getOutputFormat());
                    }
                } else if (index >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(index);
                    // Codec config buffers are left out, since the muxer takes that data from the
                    // track format.
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    if (info.size > 0 && !config) {
                        // The muxer starts lazily on the first real sample, so the codec's
                        // reported format is already in place as the video track.
                        startMuxer();
                        lastTimeUs = info.presentationTimeUs;
                        muxer.writeSampleData(videoTrack, output, info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                } else if (!endOfStream) {
                    return;
                }
            }
        }

        /**
         * Makes startMuxer add the tracks and call start only once.
         */
        private boolean muxerStarted;

        private void startMuxer() {
            if (muxerStarted) {
                return;
            }
            // Falls back to the configured input format when the codec never reported its output
            // format.
            if (videoTrack < 0) {
                videoTrack = muxer.addTrack(format);
            }
            if (audio != null) {
                audioTrack = muxer.addTrack(audio.getTrackFormat(audioSource));
            }
            // No track can be added after this point.
            muxer.start();
            muxerStarted = true;
        }

        /** Copies the audio samples that fall within the video. */
        private void copyAudio() {
            // 256 KiB per sample read; each audio sample has to fit in it.
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
            int size;
            // Stops at the end of the audio (negative size) or at the first sample later than the
            // last video frame, so the sound is cut to the length of the video.
            while ((size = audio.readSampleData(buffer, 0)) >= 0 && audio.getSampleTime() <= lastTimeUs) {
                // Every copied sample is flagged as a key frame.
                sample.set(0, size, audio.getSampleTime(), MediaCodec.BUFFER_FLAG_KEY_FRAME);
                muxer.writeSampleData(audioTrack, buffer, sample);
                audio.advance();
            }
            audio.release();
        }

        /** ARGB to YUV 4:2:0 with interleaved U and V (BT.601). */
        private void toYuv(Bitmap frame) {
            // A new pixel array per frame. Where the bitmap is smaller than the encoder size, the
            // untouched pixels stay 0 and come out black (Y 16, U and V 128).
            int[] argb = new int[width * height];
            // Stride is width, so pixel (x, y) is at y * width + x.
            frame.getPixels(argb, 0, width, 0, 0, Math.min(width, frame.getWidth()), Math.min(height, frame.getHeight()));
            // Chroma starts right after the luma plane and takes one U,V pair per 2 x 2 block,
            // sampled from its top-left pixel.
            int uv = width * height;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = argb[y * width + x];
                    int r = (c >> 16) & 0xff;
                    int g = (c >> 8) & 0xff;
                    int b = c & 0xff;
                    // Example: white (255, 255, 255) gives (220 * 255 + 128) >> 8 = 219, plus 16 =
                    // 235.
                    yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if ((y & 1) == 0 && (x & 1) == 0) {
                        // U comes before V. For any grey with r = g = b the weights sum to 0,
                        // giving 128.
                        yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                        yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    }
                }
            }
        }
    }
}
