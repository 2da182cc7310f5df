package com.client.messaging.lib.inet;

import com.client.messaging.lib.common.MsgUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * HTTP(S) URL 의 파일을 saveDir/<파일명> 으로 받는다.
 */
public class Wget {

	/**
	 * 두 boolean 인자는 호출부가 모두 false 로 넘기며 쓰이지 않는다.
	 * @return 2xx 응답 본문을 저장하면 true, 그 외 실패는 false
	 */
	public static boolean wget(String saveDir, String url, boolean arg1, boolean arg2) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				return false;
			}
			try (InputStream in = conn.getInputStream()) {
				Files.copy(in, new File(saveDir, MsgUtil.getFileName(url.trim())).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
