/*
 * Implements the install-guide checker. needsGuide returns false when AdConfig has no guide UI and
 * otherwise defers to InstallGuideLimiter.canShowGuide for the download id. showGuide looks up the
 * session record cached for the download, reports an event with it, then starts
 * InstallGuideActivity with the download id and the callback.
 */
package com.ss.android.downloadlib.guide.install;

import com.umeng.download.pro.AdConfig;
import com.umeng.download.pro.DownloadEventReporter;
import com.umeng.download.pro.RecordCache;
import com.umeng.download.pro.SessionInfo2;
import com.umeng.download.pro.InstallGuideCallback;
import com.umeng.download.pro.InstallGuideChecker;
import com.umeng.download.pro.DownloadInfo;

/**
 * 安装引导处理器实现。
 */
public class InstallGuideHandler implements InstallGuideChecker {
    @Override
    public void showGuide(DownloadInfo downloadInfo, InstallGuideCallback action) {
        SessionInfo2 sessionInfo = RecordCache.getInstance().findMessageFor(downloadInfo);
        // The event name is built by decodeString and interned before it is passed with the
        // session record.
        DownloadEventReporter.getInstance().reportSessionEvent(decodeString("").intern(), sessionInfo);
        InstallGuideActivity.startGuide(downloadInfo.getId(), action);
    }

    @Override
    public boolean needsGuide(DownloadInfo downloadInfo) {
        if (AdConfig.getInstallGuideUi() == null) {
            return false;
        }
        // 限流器判断
        return InstallGuideLimiter.canShowGuide(downloadInfo.getId());
    }

    // String 去混淆辅助方法
private static String decodeString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        // Each character is transformed by its position modulo 4: positions 0, 1 and 2 are XORed
        // with their own constant, and position 3 is bitwise complemented. For example, index 5
        // falls in case 1.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 4) {
                case 0:
                    mask = 0x0004948c;
                    // The cast to char keeps only the low 16 bits of the XOR result, so the high
                    // bits of the constant have no effect.
                    sb.append((char) (chars[i] ^ mask));
                    break;
                case 1:
                    mask = 0x59c22079;
                    sb.append((char) (chars[i] ^ mask));
                    break;
                case 2:
                    mask = 0x44e75f6a;
                    sb.append((char) (chars[i] ^ mask));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
