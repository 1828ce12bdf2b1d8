/*
 * Names the three platforms a login result can come from.
 */
package com.torletor.share.bean;

public enum LoginPlatform {
    QQ,
    WECHAT,
    WEIBO
}
