/*
 * Static helpers for recorded audio: estimating the loudness of 16-bit PCM chunks, detecting
 * non-silent buffers, writing a 44-byte WAV header over the start of a file, deleting files,
 * wrapping text in an HTML font tag and building timestamped output file names.
 */
package solrato;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class AudioUtils {

    /**
     * Reads each byte pair as one 16-bit sample through the caller's buffer, so the buffer's byte
     * order decides endianness and it needs room for two bytes; the sum of squared samples divided
     * by the byte count gives a decibel-like value, e.g. samples 100 and -100 yield
     * 10*log10(20000/4), about 36.
     */
    public static int calcVolume(byte[] data, ByteBuffer buffer) {
        if (data.length == 0) {
            return 0;
        }
        long volume = 0;
        for (int i = 0; i < data.length; i += 2) {
            buffer.put(data[i]);
            buffer.put(data[i + 1]);
            volume += Math.abs(buffer.getShort(0)) * Math.abs(buffer.getShort(0));
            // Clearing resets the position so the next pair is written at index 0, where
            // getShort(0) reads it.
            buffer.clear();
        }
        // An all-zero buffer gives log10 of zero, negative infinity, which the int cast turns into
        // Integer.MIN_VALUE.
        return (int) (10 * Math.log10((double) volume / data.length));
    }

    /**
     * True as soon as any byte is nonzero; empty or all-zero data counts as silence.
     */
    public static boolean hasSound(byte[] data) {
        if (data.length == 0) {
            return false;
        }
        for (byte datum : data) {
            if (datum != 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean patchWavHeader(File audioFile, int sampleRate, int channels, int bitsPerSample) {
        // The lengths come from the file size and the byte rate from the format, e.g. 16000 Hz, 1
        // channel and 16 bits give 32000 bytes per second.
        long totalAudioLen = audioFile.length() - 44L;
        long totalDataLen = totalAudioLen + 36L;
        long byteRate = sampleRate * channels * (bitsPerSample / 8);
        try {
            RandomAccessFile raf;
            try {
                raf = new RandomAccessFile(audioFile, "rw");
            } catch (FileNotFoundException e) {
                return false;
            }
            // The header overwrites the file's first 44 bytes in place rather than being
            // prepended.
            try {
                raf.seek(0L);
                byte[] header = buildWavHeader(totalAudioLen, totalDataLen, sampleRate, channels, byteRate, bitsPerSample);
                raf.write(header);
            } finally {
                raf.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lays out the canonical 44-byte RIFF/WAVE header; every multi-byte field is little-endian,
     * lowest byte first, e.g. 16000 (0x3E80) becomes 0x80, 0x3E, 0, 0.
     */
    public static byte[] buildWavHeader(final long totalAudioLen, final long totalDataLen,
                                        final long sampleRate, final int channels,
                                        final long byteRate, final int bitsPerSample) {
        byte[] header = new byte[44];
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xffL);
        header[5] = (byte) ((totalDataLen >> 8L) & 0xffL);
        header[6] = (byte) ((totalDataLen >> 16L) & 0xffL);
        header[7] = (byte) ((totalDataLen >> 24L) & 0xffL);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // An fmt chunk size of 16 and, at byte 20, audio format 1 mark plain PCM.
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;
        header[21] = 0;
        // Only the low byte of channels and of bits per sample is stored; the high bytes stay
        // zero.
        header[22] = (byte) channels;
        header[23] = 0;
        header[24] = (byte) (sampleRate & 0xffL);
        header[25] = (byte) ((sampleRate >> 8L) & 0xffL);
        header[26] = (byte) ((sampleRate >> 16L) & 0xffL);
        header[27] = (byte) ((sampleRate >> 24L) & 0xffL);
        header[28] = (byte) (byteRate & 0xffL);
        header[29] = (byte) ((byteRate >> 8L) & 0xffL);
        header[30] = (byte) ((byteRate >> 16L) & 0xffL);
        header[31] = (byte) ((byteRate >> 24L) & 0xffL);
        // Block align is the bytes per sample frame, e.g. 2 channels of 16 bits give 4.
        header[32] = (byte) (channels * (bitsPerSample / 8));
        header[33] = 0;
        header[34] = (byte) bitsPerSample;
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xffL);
        header[41] = (byte) ((totalAudioLen >> 8L) & 0xffL);
        header[42] = (byte) ((totalAudioLen >> 16L) & 0xffL);
        header[43] = (byte) ((totalAudioLen >> 24L) & 0xffL);
        return header;
    }

    public static void deleteFile(File file) {
        // Only existing regular files are removed, and the result of delete is not checked.
        if (file != null && file.exists() && file.isFile()) {
            try {
                file.delete();
            } catch (Throwable e) {
                // deletion failures are ignored
            }
        }
    }

    public static String highlight(String text) {
        // Wraps the text in a font tag with a fixed color, the attribute value in single quotes.
        return "<font color='#fb5d01'>" + text + "</font>";
    }

    public static String buildFileName(String outputDir, int scene, int index, String infix) {
        // The numbers are joined with no separator, e.g. scene 2, index 3 and infix mp4 give
        // dir/<millis>23.mp4.
        return outputDir + File.separator + System.currentTimeMillis() + scene + index + "." + infix;
    }
}
