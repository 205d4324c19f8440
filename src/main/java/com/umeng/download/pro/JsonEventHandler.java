/*
 * Forwards download reports to DownloadEventReporter under the session RecordCache finds for the
 * DownloadInfo, and drops reports when no session exists. For one decoded event name it first
 * replaces extra with an enriched object. That object holds task info plus a long read from the
 * DownloadInfo's md5 field parsed as JSON.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

public class JsonEventHandler implements ReportListener {
	
@Override
public void onReport(DownloadInfo downloadInfo, String eventName, JSONObject extra) {
	SessionInfo2 session=RecordCache.getInstance().findMessageFor(downloadInfo);
	if(session==null) return;
	if(decodeString("").intern().equals(eventName)) {
	  extra = PackageUtils.copyJson(extra);
		DownloadStatsReporter.fillTaskInfo(extra, downloadInfo, false);
		// If the md5 value is not valid JSON or any step fails, the exception is swallowed. The
		// event is still reported with the task info but without the long field.
		try {
	      String md5 = downloadInfo.getMd5();
	      JSONObject obj=new JSONObject(md5);
	      long ori=PackageUtils.getLongValue(obj,decodeString("").intern());
	      extra.put(decodeString("").intern(), ori);
            } catch (Exception ingore) {
			}
	}
	DownloadEventReporter.getInstance().reportDefaultTagEvent(eventName, extra, session);
}

// XOR-decodes an obfuscated string constant
private static String decodeString(String in) {
	StringBuilder builder = new StringBuilder();
	char[] barr = in.toCharArray();
	// Each position modulo 4 picks a transform. After the char cast the masks act as 0x5158,
	// 0x98bb and 0xc680, and position 3 flips every bit.
	for (int j = 0; j < barr.length; j++) {
		switch (j % 4) {
		case 0:
			builder.append((char) (barr[j] ^ 0x35158));
			break;
		case 1:
			builder.append((char) (barr[j] ^ 0x581e98bb));
			break;
		case 2:
			builder.append((char) (barr[j] ^ 0x1f29c680));
			break;
		default:
			builder.append((char) ~barr[j]);
			break;
         }
	}
	return builder.toString();
}
}
