// Stand-in for the Centit platform's URL-to-role table (the platform can't be had here). That table
// holds nothing for these plug-ins' addresses, so this restricts none of them.
package com.centit.framework.security;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.access.ConfigAttribute;

public class SystemSecurityMetadata {
    public Collection<ConfigAttribute> matchUrlToRole(String url, HttpServletRequest request) {
        return null;
    }
}
