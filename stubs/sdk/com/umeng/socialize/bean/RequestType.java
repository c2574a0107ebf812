package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's RequestType: the kind of share service asked of UMServiceFactory.
 */
public enum RequestType {
    SOCIAL
}
