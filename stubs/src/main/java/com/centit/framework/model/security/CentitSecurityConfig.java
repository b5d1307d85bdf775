// Stand-in for the Centit platform's CentitSecurityConfig (the platform can't be had here): a role an address asks for.
package com.centit.framework.model.security;

import org.springframework.security.access.ConfigAttribute;

public class CentitSecurityConfig implements ConfigAttribute {
    private final String attribute;

    public CentitSecurityConfig(String attribute) {
        this.attribute = attribute;
    }

    @Override
    public String getAttribute() {
        return attribute;
    }
}
