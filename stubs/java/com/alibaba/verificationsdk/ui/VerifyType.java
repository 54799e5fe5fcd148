// Stand-in for the Alibaba captcha SDK (com.alibaba.verificationsdk.ui.VerifyType).
package com.alibaba.verificationsdk.ui;

public enum VerifyType {
    NOCAPTCHA
}
