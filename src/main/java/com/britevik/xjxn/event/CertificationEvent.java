package com.britevik.xjxn.event;

import com.britevik.xjxn.model.AuthenModel;

public class CertificationEvent {

    /** The user's certification record, fetched again after a certification. */
    public static class reloadEvent {
        public AuthenModel authenModel;

        public reloadEvent(AuthenModel authenModel) {
            this.authenModel = authenModel;
        }
    }
}
