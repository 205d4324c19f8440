package com.bytedance.sdk.openadsdk.cache2;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.RequestManager;
import com.bytedance.sdk.openadsdk.core.config.SdkStatus;
import com.bytedance.sdk.openadsdk.event.upload.model.AdEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportRequest extends PreloadThread<AdEvent> {
	private RequestManager<CacheRecord> queue = AppContext2.getRequestManager();

	public ReportRequest(String name, String tag, CacheStore store, RequestManager queue, LoadConfig config, ReadyChecker checker) {
		super(name, tag, store, queue, config, checker);
		logEnabled = true;
	}

	/**
	 * Packages the event payloads into a JSON array and sends them through the request manager.
	 * @return The result of the request, or null if there are no events or the SDK is disabled
	 */
	@Override
	public LoadResult selectResult(List<AdEvent> events) {
		if (queue == null) {
			queue = AppContext2.getRequestManager();
		}
		if (events == null || events.size() == 0) {
			return null;
		}
		if (!SdkStatus.isEnabled()) {
			return null;
		}
		JSONObject params = new JSONObject();
		try {
			JSONArray batch = new JSONArray();
			for (AdEvent event : events) {
				batch.put(event.payload);
			}
			params.put(decode("").intern(), batch);
		} catch (Exception ignored) {
		}
		return this.queue.request(params);
	}
	private static String decode(String e){char[]a=e.toCharArray();StringBuilder r=new StringBuilder();for(int i=0;i<a.length;i++){char c=a[i];switch(i%4){case 0:r.append((char)(c^0x40adc));break;case 1:r.append((char)(c^0x5863c3cb));break;case 2:r.append((char)(c^0x52596eb1));break;default:r.append((char)(~c));}}return r.toString();}
}
