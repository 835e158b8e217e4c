/*
 * Serializable CAS login outcome: a success flag and a message, defaulting to false and empty.
 */
package com.ixvelor.sfim.cas;

import java.io.Serializable;

public class CasLoginRespEntity implements Serializable {
    private static final long serialVersionUID = -3260290950393822601L;

    public boolean isLoginSuccess = false;

    public String message = "";
}
