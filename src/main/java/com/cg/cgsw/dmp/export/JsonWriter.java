package com.cg.cgsw.dmp.export;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;

/**
 * This class is responsible for writing the exported data to a json file in a generic json format.
 *
 */
public class JsonWriter implements AutoCloseable {

    public static final String DEFAULT_EXPORT_FILE_NAME = "exported_data.json";
    // the max size of the buffer is set to 64 KB
    public static final long DEFAULT_BUFFER_SIZE = 65536;
    public static final String ARRAY_OPENING = "[\n";
    public static final String ELEMENT_SEPARATOR = ",\n";
    public static final String ARRAY_CLOSING = "\n]\n";
    /**
     * Contents a previous export may leave behind without any records: nothing, only an opening
     * bracket, only a closing bracket, or an empty array.
     */
    private static final List<String> WHITELISTED_CONTENTS =
            List.of("", ARRAY_OPENING, ARRAY_CLOSING, ARRAY_OPENING + ARRAY_CLOSING);
    /**
     * 5 here, the length of "[\n" plus "\n]\n". Larger files are rejected without being read.
     */
    private static final int MAX_WHITELISTED_CONTENT_LENGTH =
            WHITELISTED_CONTENTS.stream().mapToInt(String::length).max().orElse(0);

    private final FileChannel fileChannel;
    private final ByteBuffer buffer;
    /** The file that a no-write run created only for its check; close() removes it again. */
    private Path createdForCheckOnly;
    @Getter
    private boolean closed = false;

    /**
     * Creates a JsonWriter that will write to the given directory in a file with the given name.
     *
     * <p>If the file does not exist, it will be created. The file has to be empty, contain only whitelisted
     * content or not be existing before starting the writer. A file with other pre-existing data in it
     * is rejected, to prevent overwriting.
     *
     * @param outputDirectory  the directory where the file is located or will be created
     * @param outputFileName   the name of the file where the json data will be written to
     * @param preventActualWrite specifies if an actual write should be prevented. If true, no data will be written
     *                           and the file will not be truncated. Only the WHITELISTED_CONTENTS validation
     *                           will be performed.
     * @throws IOException           if the file cannot be opened or created, or already exists and is not empty
     * @throws NullPointerException  if any parameter is null
     */
    public JsonWriter(@NonNull Path outputDirectory, @NonNull String outputFileName, boolean preventActualWrite)
            throws IOException {
        FileChannel openedChannel = null;
        try {
            Path jsonFile = outputDirectory.resolve(outputFileName);

            // Directories and other non-regular paths are refused before opening. A missing file
            // is created by CREATE below.
            if (Files.exists(jsonFile) && !Files.isRegularFile(jsonFile)) {
                Logger.getInstance().error(this, "JsonWriter file path is not a regular file: " + jsonFile);
                throw new IOException("JSON Output Datei Pfad ist keine reguläre Datei: " + jsonFile);
            }

            if (preventActualWrite && !Files.exists(jsonFile)) {
                createdForCheckOnly = jsonFile;
            }
            // READ is needed for the whitelist check and for
            // removeTrailingElementSeparatorIfPresent. TRUNCATE_EXISTING is not used, so existing
            // data survives until the check has passed.
            this.fileChannel = openedChannel = FileChannel.open(jsonFile,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.READ,
                    StandardOpenOption.WRITE);

            // A true result means the content must not be overwritten.
            if (checkContentAgainstWhiteList(fileChannel, preventActualWrite)) {
                Logger.getInstance().error(this, "JsonWriter file already exists and is not empty: " + jsonFile);
                throw new FileAlreadyExistsException("Datei existiert bereits und ist nicht leer: " + jsonFile);
            }
            // A null buffer is the no-write mode. append, flushBuffer and
            // removeTrailingElementSeparatorIfPresent all return early on it.
            this.buffer = preventActualWrite ? null : ByteBuffer.allocateDirect((int) DEFAULT_BUFFER_SIZE);

        } catch (Exception ex) {
            if (openedChannel != null) {
                openedChannel.close();
            }
            Logger.getInstance().error(this, "Failed to create JsonWriter, because: " + ex.getMessage(), ex);
            throw new IOException(
                    "Fehler beim Erstellen der Json Export Datei:\n" + ex.getLocalizedMessage() + ". ("
                    + ex.getClass().getSimpleName() + ")", ex);
        }
    }

    private boolean checkContentAgainstWhiteList(final FileChannel channel, final boolean preventActualWrite) throws IOException {

        long fileSize = channel.size();
        if (fileSize == 0) {
            // The file is completely empty so the file is valid.
            return false;

        } else if (fileSize > MAX_WHITELISTED_CONTENT_LENGTH) {
            // The file content can't ever be whitelisted really. We can reject the file early.
            return true;

        }

        // At most 5 bytes exist at this point, so a single read covers the whole file. Only the
        // first fileSize bytes are compared.
        ByteBuffer checkBuffer = ByteBuffer.allocate(MAX_WHITELISTED_CONTENT_LENGTH);

        channel.position(0);
        channel.read(checkBuffer);

        String content = new String(checkBuffer.array(), 0, (int) fileSize);

        if (WHITELISTED_CONTENTS.contains(content)) {
            if (!preventActualWrite) {
                // The file only contains whitelisted content. truncate it.
                channel.truncate(0);
                channel.position(0);
            }

            // either the file has been truncated or no write will happen anyway
            return false;
        }

        // the content is non-empty and not in the whitelist, so we must reject it.
        return true;
    }

    /**
     * Appends the given json string to the buffer. If the buffer becomes full as a result of this append call this writer
     * will flush the buffer to the disk.
     *
     * @param jsonString the json string to append
     * @return this JsonWriter
     * @throws IOException if this writer is closed or writing fails
     * @throws NullPointerException if the given json string is null
     */
    public JsonWriter append(@NonNull String jsonString) throws IOException {
        if (isClosed()) {
            throw new IOException("Cannot write to closed JsonWriter.");
        }
        if (this.buffer == null) {
            return this;
        }

        // Uses the platform default charset. Input larger than the free buffer space is written in
        // chunks. For example, 150 000 bytes into an empty 65 536-byte buffer cause two flushes
        // and leave 18 928 bytes buffered.
        byte[] jsonBytes = jsonString.getBytes();
        int offset = 0;
        while (offset < jsonBytes.length) {
            int space = buffer.remaining();
            if (space < jsonBytes.length - offset) {
                buffer.put(jsonBytes, offset, space);
                offset += space;
                flushBuffer();

            } else {
                // the rest of the json string will fit in the remaining buffer.
                buffer.put(jsonBytes, offset, jsonBytes.length - offset);
                offset = jsonBytes.length;
            }
        }
        return this;
    }

    private void flushBuffer() throws IOException {
        if (this.buffer == null) {
            return;
        }
        buffer.flip();
        // FileChannel.write may write only part of the buffer, so it is repeated until the buffer
        // is drained.
        while (buffer.hasRemaining()) {
            fileChannel.write(buffer);
        }
        buffer.clear();
    }

    @Override
    public void close() throws IOException {
        // Buffered bytes must reach the file before the channel is closed, or they are lost.
        try {
            flushBuffer();
        } finally {
            closed = true;
            fileChannel.close();
        }
        if (createdForCheckOnly != null) {
            Files.deleteIfExists(createdForCheckOnly);
        }
    }

    /**
     * Removes the file channel's last element-separator if it is present.
     * This is done by reading the last bytes of the file and checking if they are
     * equal to {@value ELEMENT_SEPARATOR}.
     *
     * @throws IOException          if an I/O error occurs or the file channel has been closed.
     */
    public void removeTrailingElementSeparatorIfPresent() throws IOException {
        if (buffer == null) {
            return;
        }
        // The separator may still sit in the buffer, so it is flushed before the file size is
        // read.
        flushBuffer();
        long fileSize = fileChannel.size();
        if (fileSize >= ELEMENT_SEPARATOR.length()) {
            ByteBuffer checkBuffer = ByteBuffer.allocate(ELEMENT_SEPARATOR.length());
            fileChannel.position(fileSize - ELEMENT_SEPARATOR.length());
            fileChannel.read(checkBuffer);
            String ending = new String(checkBuffer.array());
            if (ending.equals(ELEMENT_SEPARATOR)) {
                fileChannel.truncate(fileSize - ELEMENT_SEPARATOR.length());
                // The read moved the position to the old end. Resetting it to the new end keeps
                // later writes from leaving a gap. For example, a file of 100 bytes ending in
                // ",\n" is cut to 98, and writing resumes at 98.
                fileChannel.position(fileSize - ELEMENT_SEPARATOR.length());
            }
        }
    }
}
