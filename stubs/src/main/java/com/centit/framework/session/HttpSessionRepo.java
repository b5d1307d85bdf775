// Stand-in for the Centit platform's CentitSessionRepo that it hands in to the plug-ins (the platform can't
// be had here): keeps the live HTTP sessions and ends those whose login has the given name.
package com.centit.framework.session;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.stereotype.Component;

@Component
public class HttpSessionRepo implements CentitSessionRepo, HttpSessionListener {
    private final Set<HttpSession> sessions = Collections.newSetFromMap(new ConcurrentHashMap<>());

    @Override
    public void sessionCreated(HttpSessionEvent se) {
        sessions.add(se.getSession());
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        sessions.remove(se.getSession());
    }

    @Override
    public void kickSessionByName(String loginName) {
        for (HttpSession session : sessions) {
            Object context = session.getAttribute(HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY);
            Authentication login = context instanceof SecurityContext ? ((SecurityContext) context).getAuthentication() : null;
            if (login != null && login.getName().equals(loginName)) {
                session.invalidate();
            }
        }
    }
}
