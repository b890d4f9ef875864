// Stands in for the Datecs DRD50 reader SDK: the error a reader command ends with.
package com.ixvaza.device;

import java.io.IOException;

public class DeviceException extends IOException {
    private final int code;

    public DeviceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
