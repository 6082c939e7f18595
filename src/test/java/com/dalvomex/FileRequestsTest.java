package com.dalvomex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLServerException;

import org.junit.Test;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileRequestsTest extends SdkServerTest {

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    private static ProgressCallback recorder(final List<Integer> percents) {
        return new ProgressCallback() {
            @Override
            public void done(Integer percent) {
                percents.add(percent);
            }
        };
    }

    private Outcome<byte[]> download(MLFile file, List<Integer> percents) {
        final Outcome<byte[]> outcome = new Outcome<>();
        return run(FileRequests.downloadFile(file, new GetDataCallback() {
            @Override
            public void done(byte[] data, MLException e) {
                outcome.finish(data, e);
            }
        }, recorder(percents)), outcome);
    }

    /** Uploads and returns the file's URL. */
    private String uploaded(String name, byte[] data) {
        final Outcome<Void> saved = new Outcome<>();
        MLFile file = new MLFile(name, data);
        run(FileRequests.uploadFile(file, 0, saveCallback(saved), null), saved);
        assertNull(saved.error);
        return file.getUrl();
    }

    @Test
    public void uploadReportsProgressAndGivesTheUrlTheServerServesAt() {
        List<Integer> percents = new CopyOnWriteArrayList<>();
        final Outcome<Void> saved = new Outcome<>();
        MLFile file = new MLFile("photo.png", bytes(300 * 1024));
        run(FileRequests.uploadFile(file, 0, saveCallback(saved), recorder(percents)), saved);

        assertNull(saved.error);
        assertFalse(file.isDirty());
        assertTrue(file.getUrl(), file.getUrl().startsWith(SERVER_URL + "2.0/files/"));
        assertTrue(file.getUrl().endsWith("/photo.png"));
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.toString(), percents.get(i) > percents.get(i - 1));
        }
        assertTrue(percents.size() > 5);
    }

    @Test
    public void cancelledUploadStopsWithoutCallbackOrUrl() {
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        final Outcome<Void> saved = new Outcome<>();
        final MLFile file = new MLFile("big.bin", bytes(32 * 1024 * 1024));
        RequestTask task = FileRequests.uploadFile(file, 0, saveCallback(saved),
                new ProgressCallback() {
                    @Override
                    public void done(Integer percent) {
                        percents.add(percent);
                        MLFileManager.cancel(file.getTaskId());
                    }
                });
        String taskId = file.getTaskId();
        assertTrue(MLFileManager.tasks.containsKey(taskId));

        DalvoMex.runInBackground(task);
        long end = System.currentTimeMillis() + 15000;
        while (MLFileManager.tasks.containsKey(taskId)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("the upload did not stop");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, saved.calls);
        assertTrue(file.isDirty());
        assertFalse(percents.isEmpty());
        assertTrue(percents.toString(), percents.get(percents.size() - 1) < 100);
    }

    @Test
    public void downloadFetchesTheUrlThenReadsTheCache() {
        byte[] data = bytes(200 * 1024);
        String url = uploaded("notes.txt", data);

        List<Integer> percents = new CopyOnWriteArrayList<>();
        Outcome<byte[]> first = download(new MLFile("notes.txt", url), percents);
        assertNull(first.error);
        assertArrayEquals(data, first.value);
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));

        server.stop();
        server = null;
        MLFile again = new MLFile("notes.txt", url);
        Outcome<byte[]> cached = download(again, new CopyOnWriteArrayList<Integer>());
        assertNull(cached.error);
        assertArrayEquals(data, cached.value);
    }

    @Test
    public void downloadOfAMissingFileFails() {
        String url = uploaded("a.txt", bytes(10));
        Outcome<byte[]> outcome = download(new MLFile("b.txt", url.replace("/2.0/files/", "/2.0/files/x")),
                new CopyOnWriteArrayList<Integer>());
        assertNull(outcome.value);
        assertTrue(outcome.error instanceof MLServerException);
    }
}
