/*
 * Copies a file to a path in 1024-byte chunks and returns a status code. It returns 1 when the
 * target already exists and nothing is written, 2 when opening, reading, writing or closing the
 * output fails, and 0 on success. Both streams are closed in the finally block.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier {

    public static int copyFile(File source, String targetPath) throws IOException {
        // Only existence is checked, and an existing target is never overwritten.
        if ((new File(targetPath)).exists()) {
            return 1;
        } else {
            FileInputStream input = null;
            FileOutputStream output = null;

            int read;
            int result;
            try {
                input = new FileInputStream(source);
                output = new FileOutputStream(targetPath);
                byte[] copy = new byte[1024];

                while (true) {
                    read = input.read(copy);
                    if (read == -1) {
                        break;
                    }

                    // Only the bytes just read are written, because the last chunk can be shorter
                    // than 1024.
                    output.write(copy, 0, read);
                }
            } catch (Throwable e) {
                // A failure while copying is reported whether or not the target was opened
                if (output == null) {
                    result = 2;
                    return result;
                }
                result = 2;
                return result;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // A failure closing the input is only printed and does not change the
                        // result.
                        e.printStackTrace();
                    }
                }

                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = 2;
                        // A return inside finally replaces the outcome of the try. A failed close
                        // of the output therefore yields 2 even after every byte was copied.
                        return result;
                    }
                }

            }

            result = 0;
            return result;
        }
    }
}
