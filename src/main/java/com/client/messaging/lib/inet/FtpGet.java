/*
 * Downloads one file named by an FTP URL into a local directory with commons-net and reports the
 * outcome as an int. The result is the saved file's length on success, -2 when login is refused,
 * -3 when the transfer fails (the partial file is then deleted), and -1 on any exception. The
 * connection is closed in every case.
 */
package com.client.messaging.lib.inet;

import com.client.messaging.lib.common.MsgUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * ftp://[user[:password]@]host[:port]/path 의 파일을 localDir/<파일명> 으로 받는다 (commons-net).
 */
public class FtpGet {

	public FtpGet() {
	}

	/**
	 * @return 받은 바이트 수, 실패하면 음수
	 */
	public int retriveFile(String ftpUrl, String localDir) {
		FTPClient ftp = new FTPClient();
		String localPath = localDir + "/" + MsgUtil.getFileName(ftpUrl.trim());
		try {
			URI uri = new URI(ftpUrl.trim());
			String user = "anonymous";
			String passwd = "anonymous@";
			if (uri.getRawUserInfo() != null) {
				// Splitting at most once keeps colons inside the password; a user part with no
				// colon gets an empty password.
				String[] userInfo = uri.getRawUserInfo().split(":", 2);
				user = URLDecoder.decode(userInfo[0], "UTF-8");
				passwd = (userInfo.length > 1) ? URLDecoder.decode(userInfo[1], "UTF-8") : "";
			}

			ftp.setConnectTimeout(10000);
			// getPort gives -1 when the URL has no port, so 21 is used.
			ftp.connect(uri.getHost(), (uri.getPort() > 0) ? uri.getPort() : 21);
			ftp.setSoTimeout(30000);
			if (!ftp.login(user, passwd)) {
				return -2;
			}
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();

			boolean ok;
			try (OutputStream out = new FileOutputStream(localPath)) {
				ok = ftp.retrieveFile(uri.getPath(), out);
			}
			if (!ok) {
				new File(localPath).delete();
				return -3;
			}
			// Logout runs only after a successful transfer; the finally block disconnects on every
			// path.
			ftp.logout();
			return (int) new File(localPath).length();
		} catch (Exception e) {
			return -1;
		} finally {
			try {
				if (ftp.isConnected()) ftp.disconnect();
			} catch (Exception e) {
			}
		}
	}
}
