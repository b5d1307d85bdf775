// Stand-in for the Centit platform's BaseController (the platform can't be had here): request parameters,
// and the platform's ObjectException answered with the code and message it carries.
package com.centit.framework.core.controller;

import com.centit.framework.common.ResponseData;
import com.centit.support.common.ObjectException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

public abstract class BaseController {
    public static Map<String, Object> collectRequestParameters(HttpServletRequest request) {
        Map<String, Object> params = new HashMap<>();
        request.getParameterMap().forEach((name, values) -> params.put(name, values.length == 1 ? values[0] : values));
        return params;
    }

    @ExceptionHandler(ObjectException.class)
    @ResponseBody
    public ResponseData handleObjectException(ObjectException e) {
        return ResponseData.makeErrorMessage(e.getExceptionCode(), e.getMessage());
    }
}
