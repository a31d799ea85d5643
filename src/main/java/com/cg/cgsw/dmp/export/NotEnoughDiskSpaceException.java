package com.cg.cgsw.dmp.export;

import lombok.Getter;

/**
 * This Exception signals that there is not enough disk space available.
 */
public class NotEnoughDiskSpaceException extends Exception {

    /**
     * Both amounts travel with the message, so callers can show them without parsing the text.
     */
    @Getter
    private final long availableSpace;
    @Getter
    private final long neededSpace;

    public NotEnoughDiskSpaceException(String message, long availableSpace, long neededSpace) {
        super(message);

        this.availableSpace = availableSpace;
        this.neededSpace = neededSpace;
    }
}
