package com.cg.cgsw.dmp.export.dataaccess.derby;

import com.cg.cgsw.dmp.export.dataaccess.DataAccessException;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLXML;

import lombok.NonNull;

/**
 * Utility class for handling various BLOB and character data types.
 * <p>
 * This class provides methods to decode different types of binary and character
 * data objects (Blob, Clob, SQLXML, InputStream, byte[]) into String representation.
 * It uses a type-safe mapping approach with lambda functions for efficient data processing.
 * </p>
 * <p>
 * The class primarily handles ISO-8859-15 encoding for character data conversion
 * and provides proper resource management for I/O operations.
 * </p>
 *
 */
public class Blobber {

    /** Default character encoding for conversion operations */
    private static final String ISO_8859_15 = "ISO-8859-15";

    /** Sentinel decoder for unknown/unsupported types */
    private static final Decoder UNKNOWN_DECODER = object -> null;

    /**
     * Functional interface for decoding different data types to String.
     */
    @FunctionalInterface
    private interface Decoder {
        /**
         * Decodes the given object to a String representation.
         *
         * @param object the object to decode
         * @return possible null String representation of the object
         * @throws DataAccessException if decoding fails due to SQL or I/O errors
         */
        String decode(Object object) throws DataAccessException;
    }

    /**
     * ClassValue-based decoder mapping for type-safe object decoding.
     * <p>
     * The decoder is selected once per class of the decoded object and cached.
     * Defaults to null-decoder
     */
    private final ClassValue<Decoder> decoderMap = new ClassValue<Decoder>() {
        // Runs once per concrete class and is cached by ClassValue, so a driver's Blob or Clob
        // implementation class is examined only on first use. The first matching branch wins, so
        // this order decides the decoder for a class that matches several types.
        @Override
        protected Decoder computeValue(final @NonNull Class<?> type) {
            // isAssignableFrom matches any implementing or subclass type, such as driver-specific
            // Blob classes, not just the interface itself.
            if (Blob.class.isAssignableFrom(type)) {
                return (object) -> decode((Blob) object);
            } else if (type == byte[].class) {
                return (object) -> decode((byte[]) object);
            } else if (Clob.class.isAssignableFrom(type)) {
                return (object) -> decode((Clob) object);
            } else if (SQLXML.class.isAssignableFrom(type)) {
                return (object) -> decode((SQLXML) object);
            } else if (InputStream.class.isAssignableFrom(type)) {
                return (object) -> decode((InputStream) object);
            } else {
                // Must stay this single shared instance: isBlob detects unsupported types by
                // reference comparison with UNKNOWN_DECODER.
                return UNKNOWN_DECODER;
            }
        }

        /**
         * Decodes a SQL Blob to String with ISO-8859-15 encoding.
         *
         * @param blob the Blob to decode
         * @return the decoded String
         * @throws DataAccessException if Blob cannot be decoded
         */
        private String decode(final @NonNull Blob blob) throws DataAccessException {
            // Only the binary stream and the writer are resources; closing the stream is what
            // releases the reader's source.
            try (final InputStream stream = blob.getBinaryStream();
                 final StringWriter writer = new StringWriter()) {
                // ISO-8859-15 maps every byte to exactly one char, so decoding never fails on
                // content and the length is kept: 5 bytes give a 5-character String.
                final Reader reader = new InputStreamReader(stream, ISO_8859_15);
                copy(reader, writer);
                return writer.toString();
            } catch (final SQLException | IOException e) {
                // Logged here and rethrown with the cause attached, so callers get both the log
                // entry and the original SQLException or IOException.
                Logger.getInstance().error(this, "Error decoding Blob", e);
                throw new DataAccessException("Blob konnte nicht dekodiert werden", e);
            }
        }

        /**
         * Decodes a byte array to String with ISO-8859-15 encoding.
         *
         * @param bytes the byte array to decode
         * @return the decoded String
         */
        private String decode(final byte @NonNull [] bytes) {
            try {
                // A single-byte mapping like the stream paths, so the same bytes give the same
                // String whether they arrive as byte[] or as a Blob.
                return new String(bytes, ISO_8859_15);
            } catch (final UnsupportedEncodingException e) {
                // Unlike the stream paths, an unknown charset here does not throw. It falls back
                // to the platform default, which may give different characters.
                Logger.getInstance().error(this,"Unsupported Encoding: " + ISO_8859_15, e);
                // Fallback to platform default encoding
                return new String(bytes);
            }
        }

        /**
         * Decodes a SQL Clob to String.
         *
         * @param clob the Clob to decode
         * @return the decoded String
         * @throws DataAccessException if Clob cannot be decoded
         */
        private String decode(final @NonNull Clob clob) throws DataAccessException {
            // A Clob is already character data, so no charset is applied.
            try (Reader reader = clob.getCharacterStream();
                 StringWriter writer = new StringWriter()) {
                copy(reader, writer);
                return writer.toString();
            } catch (final SQLException | IOException e) {
                Logger.getInstance().error(this, "Error decoding Clob", e);
                throw new DataAccessException("Clob konnte nicht dekodiert werden", e);
            }
        }

        /**
         * Decodes SQLXML to String.
         *
         * @param sqlxml the SQLXML to decode
         * @return the decoded String
         * @throws DataAccessException if SQLXML cannot be decoded
         */
        private String decode(final @NonNull SQLXML sqlxml) throws DataAccessException {
            try {
                return sqlxml.getString();
            } catch (final SQLException e) {
                Logger.getInstance().error(this, "Error decoding SQLXML", e);
                throw new DataAccessException("SQLXML konnte nicht dekodiert werden", e);
            }
        }

        /**
         * Decodes an InputStream to String with ISO-8859-15 encoding.
         *
         * @param inputStream the InputStream to decode
         * @return the decoded String
         * @throws DataAccessException if InputStream cannot be decoded
         */
        private String decode(final @NonNull InputStream inputStream) throws DataAccessException {
            // Neither the reader nor the caller's InputStream is closed here; the stream stays
            // owned by the caller and is read to its end.
            try (StringWriter writer = new StringWriter()) {
                final Reader reader = new InputStreamReader(inputStream, ISO_8859_15);
                copy(reader, writer);
                return writer.toString();
            } catch (final IOException e) {
                Logger.getInstance().error(this, "Error decoding InputStream", e);
                throw new DataAccessException("InputStream konnte nicht dekodiert werden", e);
            }
        }

        /**
         * Copies data from a Reader to a StringWriter using a buffer.
         *
         * @param reader the source Reader
         * @param out the destination StringWriter
         * @throws IOException if an I/O error occurs
         */
        private void copy(final @NonNull Reader reader, final @NonNull StringWriter out) throws IOException {
            // read may return fewer chars than the buffer holds, so only the first n are written.
            // The loop stops only on -1, at end of input.
            final char[] buf = new char[8192];
            int n;
            while ((n = reader.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    };

    /**
     * Checks if the given object is a supported BLOB like type that can be decoded.
     *
     * @param obj the object to check
     * @return {@code true} if the object is not null and a supported type was found, {@code false} otherwise
     */
    public boolean isBlob(final Object obj) {
        // Null is not a supported type, which matches decodeBlob returning null for null.
        if (obj == null) {
            return false;
        }
        // True exactly when decodeBlob would use a real decoder rather than returning null.
        return decoderMap.get(obj.getClass()) != UNKNOWN_DECODER;
    }

    /**
     * Decodes a blob object to its String representation.
     * <p>
     * This method supports multiple binary data types and decodes
     * binary data as ISO-8859-15.
     * </p>
     *
     * @param blobObject the object to decode (Blob, Clob, byte[], etc.)
     * @return the String representation of the object, or null if the object is null or its type is not supported
     * @throws DataAccessException if decoding fails due to SQL or I/O errors
     */
    public String decodeBlob(final Object blobObject) throws DataAccessException {
        if (blobObject == null) {
            return null;
        }
        // Unsupported types get UNKNOWN_DECODER and yield null rather than an exception.
        final Decoder decoder = decoderMap.get(blobObject.getClass());
        return decoder.decode(blobObject);
    }
}
