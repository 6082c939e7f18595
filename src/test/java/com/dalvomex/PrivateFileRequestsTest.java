package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.util.Pair;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLServerException;
import com.dalvomex.utils.Md5;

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
import java.util.concurrent.CopyOnWriteArrayList;

public class PrivateFileRequestsTest extends SdkServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MLPrivateFile local(String remotePath, String content) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return new MLPrivateFile(file.getPath(), remotePath);
    }

    private static ProgressCallback recorder(final List<Integer> percents) {
        return new ProgressCallback() {
            @Override
            public void done(Integer percent) {
                percents.add(percent);
            }
        };
    }

    private Outcome<Void> save(MLPrivateFile file, boolean overwrite, List<Integer> percents) {
        Outcome<Void> outcome = new Outcome<>();
        return run(PrivateFileRequests.saveFile(file, 0, overwrite, saveCallback(outcome),
                percents == null ? null : recorder(percents)), outcome);
    }

    /** Uploads content to remotePath and returns the file. */
    private MLPrivateFile stored(String remotePath, String content) throws Exception {
        MLPrivateFile file = local(remotePath, content);
        assertNull(save(file, false, null).error);
        return file;
    }

    private Outcome<MLPrivateFile> metaData(MLPrivateFile file, boolean deep, int limit, int offset) {
        final Outcome<MLPrivateFile> outcome = new Outcome<>();
        return run(PrivateFileRequests.getMetaData(file, deep, limit, offset,
                new GetMetaDataCallback() {
                    @Override
                    public void done(MLPrivateFile result, MLException e) {
                        outcome.finish(result, e);
                    }
                }), outcome);
    }

    private boolean exists(String remotePath) {
        MLException error = metaData(new MLPrivateFile(remotePath), false, 0, 0).error;
        if (error != null && error.getCode() != 101) {
            fail(error.getMessage());
        }
        return error == null;
    }

    private List<String> children(String folder, int limit, int offset) {
        Outcome<MLPrivateFile> outcome = metaData(new MLPrivateFile(folder), true, limit, offset);
        assertNull(outcome.error);
        List<String> paths = new ArrayList<>();
        for (MLPrivateFile child : outcome.value.getChildren()) {
            paths.add(child.getRemotePath());
        }
        return paths;
    }

    private Outcome<Void> move(MLPrivateFile src, MLPrivateFile target, boolean overwrite) {
        Outcome<Void> outcome = new Outcome<>();
        return run(PrivateFileRequests.moveFile(src, target, overwrite, saveCallback(outcome)),
                outcome);
    }

    private Outcome<JSONArray> batchMove(List<MLPrivateFile> srcs, List<MLPrivateFile> targets) {
        final Outcome<JSONArray> outcome = new Outcome<>();
        return run(PrivateFileRequests.batchMoveFiles(srcs, targets, new BatchMoveFileCallback() {
            @Override
            public void done(JSONArray completedPaths, MLException e) {
                outcome.finish(completedPaths, e);
            }
        }), outcome);
    }

    @Test
    public void uploadSendsTheHashAndReportsProgress() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 20000; i++) {
            text.append("第").append(i).append("行\n");
        }
        MLPrivateFile file = local("docs/sub/长文.txt", text.toString());
        assertTrue(file.isDirty());
        List<Integer> percents = new CopyOnWriteArrayList<>();

        assertNull(save(file, false, percents).error);
        assertFalse(file.isDirty());
        assertFalse(MLPrivateFileManager.tasks.containsKey(file.getTaskId()));
        assertEquals(MLPrivateFile.TYPE_FILE, file.getFileType());
        assertEquals(Md5.encode(text.toString()), file.getHash());
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
        assertTrue(percents.size() > 5);
        assertEquals(Arrays.asList("docs/sub/长文.txt"), children("docs/sub", 0, 0));
    }

    @Test
    public void overwriteIsRefusedUnlessAsked() throws Exception {
        stored("a.txt", "old");
        MLPrivateFile again = local("a.txt", "new");

        assertEquals(137, save(again, false, null).error.getCode());
        assertTrue(again.isDirty());
        assertNull(save(again, true, null).error);
        assertEquals(Md5.encode("new"), again.getHash());
    }

    @Test
    public void usageCountsFilesAndBytes() throws Exception {
        stored("a.txt", "12345");
        stored("docs/b.txt", "123");
        stored("docs/sub/c.txt", "1");
        final Outcome<Pair<Integer, Long>> outcome = new Outcome<>();
        run(PrivateFileRequests.getUsageStatistics(new GetUsageCallback() {
            @Override
            public void done(Pair<Integer, Long> usage, MLException e) {
                outcome.finish(usage, e);
            }
        }), outcome);

        assertNull(outcome.error);
        assertEquals(Integer.valueOf(3), outcome.value.first);
        assertEquals(Long.valueOf(9), outcome.value.second);
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        MLPrivateFile file = stored("docs/a.txt", "x");
        Outcome<Void> outcome = new Outcome<>();
        run(PrivateFileRequests.deleteFile(file, deleteCallback(outcome)), outcome);

        assertNull(outcome.error);
        assertTrue(file.isDeleted());
        assertFalse(exists("docs/a.txt"));
        assertTrue(exists("docs"));
    }

    @Test
    public void moveOntoAnExistingPathNeedsOverwrite() throws Exception {
        MLPrivateFile src = stored("in/a.txt", "from a");
        stored("out/b.txt", "from b");
        MLPrivateFile target = new MLPrivateFile("out/b.txt");

        assertEquals(137, move(src, target, false).error.getCode());
        assertTrue(exists("in/a.txt"));

        assertNull(move(src, target, true).error);
        assertTrue(src.isDeleted());
        assertFalse(target.isDeleted());
        assertEquals(Md5.encode("from a"), target.getHash());
        assertFalse(exists("in/a.txt"));
        assertEquals(Md5.encode("from a"),
                metaData(new MLPrivateFile("out/b.txt"), false, 0, 0).value.getHash());
    }

    @Test
    public void copyOfAFolderKeepsTheSource() throws Exception {
        stored("docs/a.txt", "a");
        stored("docs/sub/b.txt", "b");
        MLPrivateFile src = new MLPrivateFile("docs");
        MLPrivateFile target = new MLPrivateFile("backup/docs");
        Outcome<Void> outcome = new Outcome<>();
        run(PrivateFileRequests.copyFile(src, target, false, saveCallback(outcome)), outcome);

        assertNull(outcome.error);
        assertFalse(src.isDeleted());
        assertEquals(MLPrivateFile.TYPE_FOLDER, target.getFileType());
        assertEquals(Arrays.asList("backup/docs/a.txt", "backup/docs/sub"),
                children("backup/docs", 0, 0));
        assertTrue(exists("backup/docs/sub/b.txt"));
        assertTrue(exists("docs/sub/b.txt"));
    }

    @Test
    public void createFolderMakesTheNestedFolders() throws Exception {
        MLPrivateFile folder = new MLPrivateFile("/photos/2026");
        Outcome<Void> outcome = new Outcome<>();
        run(PrivateFileRequests.createFolder(folder, saveCallback(outcome)), outcome);

        assertNull(outcome.error);
        assertEquals(MLPrivateFile.TYPE_FOLDER, folder.getFileType());
        assertEquals(Arrays.asList("photos/2026"), children("photos", 0, 0));
    }

    @Test
    public void createFolderIsRefusedOnAFile() throws Exception {
        MLPrivateFile file = stored("a.txt", "x");
        try {
            PrivateFileRequests.createFolder(file, null);
            fail("a plain file was taken for a folder");
        } catch (IllegalArgumentException expected) {
            // checked before any request
        }
        Outcome<Void> outcome = new Outcome<>();
        run(PrivateFileRequests.createFolder(new MLPrivateFile("a.txt"), saveCallback(outcome)),
                outcome);
        assertEquals(137, outcome.error.getCode());
    }

    @Test
    public void downloadWritesUnderTheLocalPath() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30000; i++) {
            text.append(i).append(',');
        }
        MLPrivateFile uploaded = stored("docs/sub/data.csv", text.toString());
        MLPrivateFile file = new MLPrivateFile("docs/sub/data.csv");
        File dir = tmp.newFolder();
        List<Integer> percents = new CopyOnWriteArrayList<>();
        final Outcome<String> outcome = new Outcome<>();
        run(PrivateFileRequests.downloadFile(file, dir.getPath(), uploaded.getHash(),
                new DownloadCallback() {
                    @Override
                    public void done(String localPath, MLException e) {
                        outcome.finish(localPath, e);
                    }
                }, recorder(percents)), outcome);

        assertNull(outcome.error);
        File expected = new File(dir, "docs/sub/data.csv");
        assertEquals(expected.getAbsolutePath(), outcome.value);
        assertEquals(expected.getAbsolutePath(), file.getLocalPath());
        assertEquals(text.toString(), new String(Files.readAllBytes(expected.toPath()),
                StandardCharsets.UTF_8));
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
    }

    @Test
    public void downloadWithoutALocalPathGoesToTheDownloadDirectory() throws Exception {
        stored("docs/sub/a.txt", "内容");
        final Outcome<String> outcome = new Outcome<>();
        run(PrivateFileRequests.downloadFile(new MLPrivateFile("docs/sub/a.txt"), null, null,
                new DownloadCallback() {
                    @Override
                    public void done(String localPath, MLException e) {
                        outcome.finish(localPath, e);
                    }
                }, null), outcome);

        assertNull(outcome.error);
        File expected = new File(MLPrivateFile.getDownloadDirectory().getFile(), "docs/sub/a.txt");
        assertEquals(expected.getAbsolutePath(), outcome.value);
        assertEquals("内容", new String(Files.readAllBytes(expected.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadOfAMissingFileReportsTheServersError() throws Exception {
        final Outcome<String> outcome = new Outcome<>();
        run(PrivateFileRequests.downloadFile(new MLPrivateFile("nothing.txt"),
                tmp.getRoot().getPath(), null, new DownloadCallback() {
                    @Override
                    public void done(String localPath, MLException e) {
                        outcome.finish(localPath, e);
                    }
                }, null), outcome);

        assertNull(outcome.value);
        assertEquals(404, ((MLServerException) outcome.error).getHttpStatusCode());
        assertTrue(outcome.error.getMessage(), outcome.error.getMessage().contains("nothing.txt"));
        assertFalse(new File(tmp.getRoot(), "nothing.txt").exists());
    }

    @Test
    public void metaDataListsAFolderByPages() throws Exception {
        stored("docs/a.txt", "a");
        stored("docs/b.txt", "bb");
        stored("docs/sub/c.txt", "c");

        assertEquals(Arrays.asList("docs/a.txt", "docs/b.txt"), children("docs", 2, 0));
        assertEquals(Arrays.asList("docs/sub"), children("docs", 2, 2));
        Outcome<MLPrivateFile> file = metaData(new MLPrivateFile("docs/b.txt"), true, 10, 0);
        assertEquals(2, file.value.getSize());
        assertTrue(file.value.getChildren().isEmpty());
    }

    @Test
    public void batchDeleteReportsWhatWasNotThere() throws Exception {
        MLPrivateFile a = stored("docs/a.txt", "a");
        MLPrivateFile b = stored("b.txt", "b");
        MLPrivateFile missing = new MLPrivateFile("none.txt");
        Outcome<Void> outcome = new Outcome<>();
        run(PrivateFileRequests.batchDeleteFiles(Arrays.asList(a, missing, b),
                deleteCallback(outcome)), outcome);

        assertEquals(MLException.BATCH_FAILED, outcome.error.getCode());
        assertTrue(a.isDeleted());
        assertTrue(b.isDeleted());
        assertFalse(missing.isDeleted());
        assertFalse(exists("docs/a.txt"));
        assertFalse(exists("b.txt"));
    }

    @Test
    public void batchCopyCopiesEachPair() throws Exception {
        MLPrivateFile a = stored("a.txt", "a");
        MLPrivateFile b = stored("docs/b.txt", "b");
        final Outcome<JSONArray> outcome = new Outcome<>();
        run(PrivateFileRequests.batchCopyFiles(Arrays.asList(a, b),
                Arrays.asList(new MLPrivateFile("copy/a.txt"), new MLPrivateFile("copy/b.txt")),
                new BatchCopyFileCallback() {
                    @Override
                    public void done(JSONArray completedPaths, MLException e) {
                        outcome.finish(completedPaths, e);
                    }
                }), outcome);

        assertNull(outcome.error);
        assertEquals(Arrays.asList("copy/a.txt", "copy/b.txt"), children("copy", 0, 0));
        assertTrue(exists("a.txt"));
        assertTrue(exists("docs/b.txt"));
    }

    @Test
    public void batchMoveReportsThePartlyDoneMoves() throws Exception {
        MLPrivateFile a = stored("a.txt", "a");
        MLPrivateFile b = stored("b.txt", "b");
        stored("taken/b.txt", "already here");
        Outcome<JSONArray> outcome = batchMove(Arrays.asList(a, b),
                Arrays.asList(new MLPrivateFile("taken/a.txt"), new MLPrivateFile("taken/b.txt")));

        assertEquals(MLException.BATCH_FAILED, outcome.error.getCode());
        assertEquals(1, outcome.value.length());
        assertEquals("/a.txt", outcome.value.getString(0));
        assertFalse(exists("a.txt"));
        assertTrue(exists("b.txt"));
        assertEquals(Md5.encode("already here"),
                metaData(new MLPrivateFile("taken/b.txt"), false, 0, 0).value.getHash());
    }

    @Test
    public void batchMoveOfMoreSourcesThanTargetsIsRefused() {
        try {
            batchMove(Arrays.asList(new MLPrivateFile("a"), new MLPrivateFile("b")),
                    Arrays.asList(new MLPrivateFile("c")));
            fail("unpaired sources were accepted");
        } catch (IllegalArgumentException expected) {
            // no request is sent
        }
    }
}
