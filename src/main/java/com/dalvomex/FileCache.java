package com.dalvomex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A file kept on the device for the SDK: its place (the parent folders made when asked for it) and
 * its bytes if it is there.
 */
class FileCache {

    private final File file;

    FileCache(File file) {
        this.file = file;
    }

    File getFile() {
        file.getParentFile().mkdirs();
        return file;
    }

    /** The bytes, or null when the file is not there or can't be read. */
    byte[] tryReadBytes() {
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int done = 0;
            int n;
            while (done < data.length && (n = in.read(data, done, data.length - done)) != -1) {
                done += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
