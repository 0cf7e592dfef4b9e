// Part of the in-process replacement for the cloud IM SDK and its server: see ECDevice.
package com.yuntongxun.ecsdk.im.group;

public class ECGroupNoticeMessage {
}
