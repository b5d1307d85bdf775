// Stand-in for the Centit platform's ResponseData (the platform can't be had here): a code, a message and data.
package com.centit.framework.common;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResponseData {
    private int code;
    private String message;
    private Object data;

    public static ResponseData makeErrorMessage(int code, String message) {
        return new ResponseData(code, message, null);
    }
}
