/*
 * Checks public file uploads and downloads and the private file store against the local backend
 * server. Uploads report percentages through a ProgressCallback that appends to a
 * CopyOnWriteArrayList, and results come back through Got, whose value() and code() wait for the
 * callback. Local files for the private store come from a TemporaryFolder rule, which JUnit clears
 * after each test. The first test stops the server midway so a second download can only come from
 * the cache; the private file tests build a small folder tree and check it through metadata
 * listings after each upload, move, copy and delete.
 */
package com.ixdelin.mobile.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pair;

import com.dalvomex.BatchCopyFileCallback;
import com.dalvomex.BatchMoveFileCallback;
import com.dalvomex.DownloadCallback;
import com.dalvomex.GetDataCallback;
import com.dalvomex.GetMetaDataCallback;
import com.dalvomex.GetUsageCallback;
import com.dalvomex.MLFile;
import com.dalvomex.MLPrivateFile;
import com.dalvomex.MLPrivateFileManager;
import com.dalvomex.ProgressCallback;
import com.dalvomex.exception.MLException;
import com.ixdelin.mobile.Backend;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** Public files (upload, cancel, download and its cache) and the private file store. */
public class SdkFilesTest extends SdkServer {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps a list as a progress callback that appends each reported percent; the callers pass a
     * CopyOnWriteArrayList because the callback and the assertions can run on different threads.
     */
    private static ProgressCallback recorder(final List<Integer> percents) {
        return new ProgressCallback() {
            @Override
            public void done(Integer percent) {
                percents.add(percent);
            }
        };
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content the same on every run for a given size,
        // so a failure can be repeated with the same bytes.
        new Random(size).nextBytes(data);
        return data;
    }

    /**
     * Saves a new public file from bytes and waits for the save, so the returned file already has
     * the url the test reads.
     */
    private static MLFile upload(String name, byte[] data, List<Integer> percents) throws Exception {
        MLFile file = new MLFile(name, data);
        Got<Void> got = new Got<>();
        file.saveInBackground(saved(got), recorder(percents));
        got.value();
        return file;
    }

    private static Got<byte[]> download(String url) {
        final Got<byte[]> got = new Got<>();
        new MLFile("download", url).getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] data, MLException e) {
                got.set(data, e);
            }
        }, null);
        return got;
    }

    @Test
    public void filesUploadWithProgressCancelAndDownloadThroughTheCache() throws Exception {
        byte[] photo = bytes(300 * 1024);
        List<Integer> percents = new CopyOnWriteArrayList<>();
        MLFile a = upload("photo.png", photo, percents);
        // A 300 KiB upload must report several steps ending at 100, not a single report at the
        // end.
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
        assertTrue(percents.size() > 5);
        // The second upload appends to the same percents list, but only the first file's reports
        // are checked.
        MLFile b = upload("notes.txt", bytes(100), percents);
        assertNotEquals(a.getUrl(), b.getUrl());

        // A cancelled upload ends without a callback, and the next transfer is not held up by it.
        final MLFile big = new MLFile("big.bin", bytes(32 * 1024 * 1024));
        Got<Void> cancelled = new Got<>();
        big.saveInBackground(saved(cancelled), new ProgressCallback() {
            @Override
            public void done(Integer percent) {
                big.cancel();
            }
        });
        // Polls cancel() until it returns false, taken as the point where the cancelled upload has
        // ended; the download after it must then not be held up.
        Backend.await(() -> !big.cancel());
        assertArrayEquals(photo, download(a.getUrl()).value());
        // calls is read only after a whole download has finished, so the cancelled save has had
        // that long to call back and has not.
        assertEquals(0, cancelled.calls);
        // The file stays dirty because its cancelled upload never completed a save.
        assertTrue(big.isDirty());

        // A file the server does not hold fails; one downloaded comes from the cache without it.
        assertNotEquals(0, download(b.getUrl().replace("/files/", "/files/x")).code());
        // With the server stopped and set to null, the next download can only succeed from the
        // cache, and stopServer skips the null server afterwards.
        server.stop();
        server = null;
        assertArrayEquals(photo, download(a.getUrl()).value());
    }

    /**
     * Writes the content as UTF-8 to a new temporary file and pairs that local path with the
     * remote path it is uploaded to.
     */
    private MLPrivateFile local(String remotePath, String content) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return new MLPrivateFile(file.getPath(), remotePath);
    }

    /** Uploads the file; the error code, 0 without an error. */
    private static int save(MLPrivateFile file, boolean overwrite, ProgressCallback progress) throws Exception {
        Got<Void> got = new Got<>();
        file.saveInBackground(overwrite, saved(got), progress);
        return got.code();
    }

    private static Got<MLPrivateFile> metaData(String remotePath) {
        final Got<MLPrivateFile> got = new Got<>();
        // A path-only private file is enough to ask for metadata, and the children listing used
        // below comes from this call.
        new MLPrivateFile(remotePath).getMetaDataInBackground(true, 100, 0, new GetMetaDataCallback() {
            @Override
            public void done(MLPrivateFile file, MLException e) {
                got.set(file, e);
            }
        });
        return got;
    }

    private static List<String> children(String folder) throws Exception {
        List<String> paths = new ArrayList<>();
        // Collects the remote paths of the folder's entries in the order the server lists them;
        // the assertions expect them sorted by path.
        for (MLPrivateFile child : metaData(folder).value().getChildren()) {
            paths.add(child.getRemotePath());
        }
        return paths;
    }

    @Test
    public void privateFilesUploadCountListDownloadAndDelete() throws Exception {
        List<Integer> percents = new CopyOnWriteArrayList<>();
        StringBuilder text = new StringBuilder();
        // 20,000 numbered lines give a large, multi-byte text; the usage check below counts its
        // UTF-8 length in bytes.
        for (int i = 0; i < 20000; i++) {
            text.append("第").append(i).append("行\n");
        }
        MLPrivateFile a = local("docs/长文.txt", text.toString());
        assertEquals(0, save(a, false, recorder(percents)));
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
        assertEquals(0, save(local("docs/b.txt", "123"), false, null));
        // A taken path is written over only when asked.
        MLPrivateFile again = local("docs/b.txt", "4567");
        // Without overwrite the second save onto docs/b.txt fails with code 137, and the same file
        // then succeeds with overwrite set.
        assertEquals(137, save(again, false, null));
        assertEquals(0, save(again, true, null));

        final Got<Pair<Integer, Long>> usage = new Got<>();
        MLPrivateFileManager.getUsageStatisticsInBackground(new GetUsageCallback() {
            @Override
            public void done(Pair<Integer, Long> value, MLException e) {
                usage.set(value, e);
            }
        });
        // Usage counts two files, not three: the overwrite replaced b.txt, so the total size is
        // the long text plus the four bytes of 4567, not of 123.
        assertEquals(Integer.valueOf(2), usage.value().first);
        assertEquals(Long.valueOf(text.toString().getBytes(StandardCharsets.UTF_8).length + 4), usage.value.second);
        assertEquals(Arrays.asList("docs/b.txt", "docs/长文.txt"), children("docs"));

        File dir = tmp.newFolder();
        final Got<String> downloaded = new Got<>();
        // Downloads into a temporary folder; the callback's local path names the written file,
        // which must hold the overwriting 4567.
        new MLPrivateFile("docs/b.txt").downloadInBackground(dir.getPath(), new DownloadCallback() {
            @Override
            public void done(String localPath, MLException e) {
                downloaded.set(localPath, e);
            }
        }, null);
        assertEquals("4567", new String(Files.readAllBytes(new File(downloaded.value()).toPath()),
                StandardCharsets.UTF_8));

        Got<Void> deleted = new Got<>();
        a.deleteInBackground(deleted(deleted));
        deleted.value();
        // After the delete the local flag is set and the server also reports the path as not
        // found.
        assertTrue(a.isDeleted());
        assertEquals(MLException.OBJECT_NOT_FOUND, metaData("docs/长文.txt").code());
    }

    @Test
    public void privateFilesMoveCopyFoldersAndBatches() throws Exception {
        Got<Void> folder = new Got<>();
        // Creating a subfolder first makes the photos listing below show a folder among the files.
        new MLPrivateFile("photos/2026").createFolderInBackground(saved(folder));
        folder.value();
        MLPrivateFile x = local("x.txt", "x");
        MLPrivateFile y = local("y.txt", "y");
        // Adding the two codes checks both saves at once; a sum of 0 passes when each save returns
        // 0.
        assertEquals(0, save(x, false, null) + save(y, false, null));
        MLPrivateFile movedX = new MLPrivateFile("photos/x.txt");
        MLPrivateFile copiedY = new MLPrivateFile("photos/y.txt");
        Got<Void> moved = new Got<>();
        // The move and the copy run at the same time; the test waits on the copy first and on the
        // move in the assertion below.
        x.moveInBackground(movedX, false, saved(moved));
        Got<Void> copied = new Got<>();
        y.copyInBackground(copiedY, false, saved(copied));
        copied.value();
        // A successful save callback stores null, so moved.value() is null here and this line also
        // waits for the move.
        assertTrue(moved.value() == null && x.isDeleted() && !y.isDeleted());
        assertEquals(Arrays.asList("photos/2026", "photos/x.txt", "photos/y.txt"), children("photos"));

        final Got<JSONArray> copiedAll = new Got<>();
        // Sources and targets pair by index, so each photos file is copied to the file of the same
        // name under c.
        MLPrivateFile.copyAllInBackground(Arrays.asList(movedX, copiedY),
                Arrays.asList(new MLPrivateFile("c/x.txt"), new MLPrivateFile("c/y.txt")),
                new BatchCopyFileCallback() {
                    @Override
                    public void done(JSONArray completedPaths, MLException e) {
                        copiedAll.set(completedPaths, e);
                    }
                });
        copiedAll.value();
        assertEquals(Arrays.asList("c/x.txt", "c/y.txt"), children("c"));
        // A move onto a taken path is left out; the batch tells what was done.
        final Got<JSONArray> movedAll = new Got<>();
        // By index, c/x.txt goes to a free path under d while c/y.txt goes onto photos/y.txt,
        // which already exists.
        MLPrivateFile.moveAllInBackground(Arrays.asList(new MLPrivateFile("c/x.txt"), new MLPrivateFile("c/y.txt")),
                Arrays.asList(new MLPrivateFile("d/x.txt"), new MLPrivateFile("photos/y.txt")),
                new BatchMoveFileCallback() {
                    @Override
                    public void done(JSONArray completedPaths, MLException e) {
                        movedAll.set(completedPaths, e);
                    }
                });
        assertEquals(MLException.BATCH_FAILED, movedAll.code());
        assertEquals(1, movedAll.value.length());
        // The completed path comes back with a leading slash, unlike the paths the files were
        // given.
        assertEquals("/c/x.txt", movedAll.value.getString(0));
        assertEquals(Arrays.asList("c/y.txt"), children("c"));

        Got<Void> deletedAll = new Got<>();
        // The middle entry names a file that was never saved, so the batch fails, yet the files on
        // either side of it are still deleted.
        MLPrivateFile.deleteAllInBackground(Arrays.asList(movedX, new MLPrivateFile("none.txt"), copiedY),
                deleted(deletedAll));
        assertEquals(MLException.BATCH_FAILED, deletedAll.code());
        assertTrue(movedX.isDeleted() && copiedY.isDeleted());
        // Only the created folder is left in photos.
        assertEquals(Arrays.asList("photos/2026"), children("photos"));
    }
}
