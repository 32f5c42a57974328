/*
 * Pins the behaviour of the AudioUtils helpers: volume and sound checks on PCM bytes, WAV header
 * sizes, file deletion, the highlight markup and the recording file name.
 */
package solrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void calcVolumeOfSamplesEmptyAndSilentData() {
        ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        // samples 100 and -100: 10*log10(20000/4)
        assertEquals(36, AudioUtils.calcVolume(new byte[]{100, 0, (byte) 0x9c, (byte) 0xff}, buffer));
        // Empty data expects 0, while all-zero samples expect Integer.MIN_VALUE, the int that a
        // cast of negative infinity gives.
        assertEquals(0, AudioUtils.calcVolume(new byte[0], buffer));
        assertEquals(Integer.MIN_VALUE, AudioUtils.calcVolume(new byte[4], buffer));
    }

    @Test
    public void hasSoundOnlyWithANonzeroByte() {
        assertTrue(AudioUtils.hasSound(new byte[]{0, 0, 1}));
        assertFalse(AudioUtils.hasSound(new byte[4]));
        assertFalse(AudioUtils.hasSound(new byte[0]));
    }

    @Test
    public void patchWavHeaderWritesTheFileSizes() throws Exception {
        File file = tmp.newFile("a.wav");
        // A 44-byte header followed by one second of 16 kHz mono 16-bit audio, which is 32000
        // bytes.
        Files.write(file.toPath(), new byte[44 + 32000]);
        assertTrue(AudioUtils.patchWavHeader(file, 16000, 1, 16));
        byte[] header = new byte[44];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.readFully(header);
        }
        ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
        // The RIFF size counts everything after its own 8 bytes: 32000 + 44 - 8 = 32036.
        assertEquals(32036, fields.getInt(4));
        assertEquals("WAVEfmt ", new String(header, 8, 8, "US-ASCII"));
        assertEquals(1, fields.getShort(22));
        assertEquals(16000, fields.getInt(24));
        // The byte rate is 16000 × 1 × 16 / 8 = 32000, and the block align below is 1 × 16 / 8 =
        // 2.
        assertEquals(32000, fields.getInt(28));
        assertEquals(2, fields.getShort(32));
        assertEquals(16, fields.getShort(34));
        assertEquals("data", new String(header, 36, 4, "US-ASCII"));
        // The data size is the file length minus the 44-byte header, and patching leaves the file
        // length unchanged.
        assertEquals(32000, fields.getInt(40));
        assertEquals(44 + 32000, file.length());
    }

    @Test
    public void deleteFileRemovesOnlyRegularFiles() throws Exception {
        File file = tmp.newFile("gone.mp4");
        File dir = tmp.newFolder("kept");
        AudioUtils.deleteFile(file);
        AudioUtils.deleteFile(dir);
        AudioUtils.deleteFile(new File(dir, "missing"));
        // A directory, a missing file and null are each expected to pass without an exception, and
        // only the regular file disappears.
        AudioUtils.deleteFile(null);
        assertFalse(file.exists());
        assertTrue(dir.isDirectory());
    }

    @Test
    public void highlightWrapsTextInAFontTag() {
        assertEquals("<font color='#fb5d01'>3 s</font>", AudioUtils.highlight("3 s"));
    }

    @Test
    public void buildFileNameJoinsTimeSceneAndIndex() {
        String name = AudioUtils.buildFileName("dir", 2, 3, "mp4");
        // The name is expected to be the folder and a separator, then at least 13 digits as a
        // millisecond clock gives, then scene 2 and index 3 joined with no separator.
        assertTrue(name, Pattern.matches(Pattern.quote("dir" + File.separator) + "\\d{13,}23\\.mp4", name));
    }
}
