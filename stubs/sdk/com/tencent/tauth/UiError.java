package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError (compile-only): the error a QQ call reports.
 */
public class UiError {
}
