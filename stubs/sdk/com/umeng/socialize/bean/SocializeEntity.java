package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's SocializeEntity: passed to share listeners; the app reads nothing from it.
 */
public class SocializeEntity {
}
