/*
 * Plain JUnit tests, with no Android runtime, of the file, date and size helpers behind the
 * download list. A 20000-byte file is copied, moved, renamed and deleted in temporary folders, and
 * the date helpers are checked around local midnight. FileSizeFormatter is run across its units
 * under a fixed locale.
 */
package com.example.sdkgeneral.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;

public class SdkUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void fileOperationsOfTheDownloadList() throws Exception {
        String src = temp.newFolder("src").getPath();
        String copyDir = temp.newFolder("copy").getPath();
        String moveDir = temp.newFolder("move").getPath();
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            // After the cast byte i holds i mod 256, so any dropped, repeated or reordered byte
            // changes the copy.
            data[i] = (byte) i;
        }
        Files.write(new File(src, "clip.mp4").toPath(), data);
        String path = src + File.separator + "clip.mp4";
        assertTrue(FileUtil.fileExists(path));
        assertEquals(20000, FileUtil.getFileSize(path));

        // The arguments are the file name, the source folder and the target folder; a copy leaves
        // the source in place.
        FileUtil.copyFile("clip.mp4", src, copyDir);
        assertTrue(FileUtil.fileExists(path));
        assertArrayEquals(data, Files.readAllBytes(new File(copyDir, "clip.mp4").toPath()));

        FileUtil.moveFile("clip.mp4", src, moveDir);
        assertFalse(FileUtil.fileExists(path));
        assertEquals(20000, FileUtil.getFileSize(moveDir + File.separator + "clip.mp4"));

        FileUtil.renameFile(moveDir, "clip.mp4", "holiday.mp4");
        assertFalse(FileUtil.fileExists(moveDir + File.separator + "clip.mp4"));
        assertTrue(FileUtil.fileExists(moveDir + File.separator + "holiday.mp4"));
        assertEquals("holiday", FileUtil.removeExtension("holiday.mp4"));

        // This helper takes the folder with its trailing separator.
        FileUtil.deleteFileInDir(moveDir + File.separator, "holiday.mp4");
        FileUtil.deleteFile(copyDir + File.separator + "clip.mp4");
        assertFalse(FileUtil.fileExists(moveDir + File.separator + "holiday.mp4"));
        assertFalse(FileUtil.fileExists(copyDir + File.separator + "clip.mp4"));
        // A file that no longer exists reports size 0.
        assertEquals(0, FileUtil.getFileSize(copyDir + File.separator + "clip.mp4"));
    }

    @Test
    public void dayGroupingOfDownloads() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Local midnight at the start of today, the boundary the day checks turn on.
        long today = midnight.getTimeInMillis();

        assertTrue(DateUtil.isOnOrAfterToday(today));
        assertTrue(DateUtil.isOnOrAfterToday(System.currentTimeMillis()));
        // One millisecond before midnight already belongs to yesterday.
        assertFalse(DateUtil.isOnOrAfterToday(today - 1));

        assertTrue(DateUtil.isSameDay(today, today + 60_000));
        assertFalse(DateUtil.isSameDay(today - 1, today));
        midnight.add(Calendar.YEAR, -1);
        // The same date a year earlier is still a different day, so the year is compared too.
        assertFalse(DateUtil.isSameDay(midnight.getTimeInMillis(), today));
    }

    @Test
    public void fileSizesInReadableUnits() {
        Locale saved = Locale.getDefault();
        // Fixed so the grouping and decimal marks are comma and dot; the finally block restores
        // the previous default for later tests.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("0 B", FileSizeFormatter.formatFileSize(0));
            assertEquals("1,023 B", FileSizeFormatter.formatFileSize(1023));
            // 1536 / 1024 = 1.5 KB, while values below 1024 stay in bytes with a grouping comma,
            // as in 1,023 B.
            assertEquals("1.5 KB", FileSizeFormatter.formatFileSize(1536));
            assertEquals("1 MB", FileSizeFormatter.formatFileSize(1048576));
            // 25000000 / 1048576 = 23.8418..., shown with two decimals, while whole values such as
            // 1 MB drop them.
            assertEquals("23.84 MB", FileSizeFormatter.formatFileSize(25_000_000));
            // 1073731824 is just under 1024 × 1048576, so it stays in MB as 1023.99...; 5368709120
            // is exactly 5 × 1024³.
            assertEquals("1,023.99 MB", FileSizeFormatter.formatFileSize(1073731824));
            assertEquals("5 GB", FileSizeFormatter.formatFileSize(5_368_709_120L));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
