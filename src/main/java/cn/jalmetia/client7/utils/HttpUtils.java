/*
 * Wraps HttpURLConnection for the app's network calls: a text GET and POST, a one-file multipart
 * upload, fetching an image as a Drawable or a raw stream, and saving a URL's body to a file. The
 * methods that return strings read the reply as UTF-8 line by line and join the lines with no
 * separator. executeHttpGet, executeHttpPost and uploadFile return null on any exception,
 * downloadFromURL returns false, and getImageResource only logs. getDrawableFromURL and
 * getInputStreamFromUrl throw to the caller instead.
 */
package cn.jalmetia.client7.utils;

import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtils {

	/**
	 * Created on the first getInstance call. The class keeps no other state, so each method
	 * behaves the same through any instance.
	 */
	private static HttpUtils mHttpUtils;

	private HttpUtils() {
	}

	public static HttpUtils getInstance() {
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		return mHttpUtils;
	}

	/**
	 * Returns the response body as one string, or null if the URL is malformed, the connection
	 * fails or the server replies with an error status, since getInputStream throws in that case.
	 * For example, a body "a\nb" comes back as "ab".
	 */
	public String executeHttpGet(String url) {
		BufferedReader in = null;
		String result = null;
			try {

				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u
						.openConnection();
				conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

				conn.setRequestMethod("GET");

				conn.setDoInput(true);
				in = new BufferedReader(new InputStreamReader(conn
						.getInputStream(), "utf-8"));
				StringBuffer sb = new StringBuffer();
				String inputLine = null;

				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine);
				}
				result = sb.toString();
				in.close();

			} catch (Exception e) {

				e.printStackTrace();
				LogZt.log("e=" + e);

			} finally {
				// Runs on both the normal path and the exception path, so the reader gets closed
				// even when reading threw.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			return result;
	}

	/**
	 * Sends paramXml as the request body and returns the reply text joined without line breaks, or
	 * null on any failure. A null paramXml throws inside the try, so it also yields null.
	 */
	public String executeHttpPost(String postUrl, String paramXml) {
		OutputStream out = null;
		BufferedReader in = null;
		String response = null;
			try {
				System.err.println(postUrl);

				URL url = new URL(postUrl);

				// Content-Length is taken from this byte array, so it counts bytes, not
				// characters. In UTF-8, "é" counts as 2.
				byte[] entity = paramXml.getBytes();
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn
						.setRequestProperty("Content-Length", String
								.valueOf(entity.length));
				conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

				conn.setRequestMethod("POST");

				conn.setDoOutput(true);
				conn.setDoInput(true);

				// The body must be fully written and the stream closed before getInputStream,
				// which sends the request and waits for the reply.
				out = conn.getOutputStream();
				out.write(entity);
				out.close();

				in = new BufferedReader(new InputStreamReader(conn
						.getInputStream(), "utf-8"));
				String inputLine = null;
				StringBuffer sb = new StringBuffer();
				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine);
				}
				response = sb.toString();
				in.close();

			} catch (Exception e) {
				e.printStackTrace();

			} finally {

				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return response;

	}

	/**
	 * Posts the file at path uploadFile as one multipart part named file1 and returns the server's
	 * reply text. It returns null if the file can't be opened or any network step fails. The
	 * filename sent is always 333.jpg, whatever the local name.
	 */
	public String uploadFile(String uploadUrl, String uploadFile) {
		String end = "\r\n";
		String twoHyphens = "--";
		// This must match the boundary declared in Content-Type. The part starts with "--" plus
		// the boundary, and the body ends with "--" plus the boundary plus "--".
		String boundary = "*****";
		String resp = null;
		try {
			URL url = new URL(uploadUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"333.jpg\"" + end);
			// The blank line ends the part headers, and the file bytes follow directly after it.
			ds.writeBytes(end);

			FileInputStream fStream = new FileInputStream(uploadFile);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// Writes only the count that was read, so the last partial chunk adds no stale bytes.
			// A 2500-byte file goes out as 1024, 1024 and 452.
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();
			ds.close();
			// The reply is read only after ds is closed, so the request body is complete by then.
			final BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
			String inputLine = null;
			StringBuffer sb = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine);
			}
			resp = sb.toString();
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * Throws on a bad URL or a failed connection rather than returning null. The bytes are decoded
	 * by Drawable.createFromStream, with "src" as the source name.
	 */
	public Drawable getDrawableFromURL(String url) throws Exception {
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		return Drawable.createFromStream(conn.getInputStream(), "src");
	}

	/**
	 * Returns the live response stream, and the caller must read and close it.
	 */
	public InputStream getInputStreamFromUrl(String StrUrl)
			throws MalformedURLException, IOException {
		URL url = new URL(StrUrl);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setDoInput(true);
		urlConn.connect();
		return urlConn.getInputStream();
	}

	/**
	 * Saves the body of fileurl to localPath/fileName, replacing any existing content. It returns
	 * true only if the whole copy finished without an exception.
	 */
	public static boolean downloadFromURL(String fileurl, String localPath,
			String fileName) {
		boolean flag = false;
		File dir = new File(localPath);
		// mkdir creates only the last directory level. If a parent is missing, the later
		// FileOutputStream throws and the result is false.
		if (!dir.isDirectory())
			dir.mkdir();
		DataInputStream dis = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(fileurl);
			LogZt.log("down=" + fileurl + ":" + localPath + "/" + fileName);
			dis = new DataInputStream(url.openStream());

			File file = new File(localPath + File.separator + fileName);

			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];

			int length;
			// With a non-empty buffer, read blocks until it gets at least one byte or returns -1,
			// so the > 0 test ends the loop only at end of stream.
			while ((length = dis.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
			dis.close();
			fos.close();
			// Set only after both streams closed normally, so a partial copy still reports false.
			flag = true;
		} catch (Exception e) {
			LogZt.log("e=" + e);
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e2) {

			}
		}
		return flag;
	}

	/**
	 * Saves the image at url as imgDir/fileName.png. The .png suffix is added whatever format is
	 * served. Failures are only printed, and the caller gets no result.
	 */
	public void getImageResource(String url, String imgDir, String fileName) {
		InputStream is = null;
		OutputStream os = null;
		try {

			is = getInputStreamFromUrl(url);

			File file;
			file = new File(imgDir, fileName+".png");
			if (!file.exists()) {
				file.createNewFile();
			}

			os = new FileOutputStream(file);

			int temp = 0;

			while ((temp = is.read()) != (-1)) {
				os.write(temp);
			}
			os.flush();

		} catch (Exception e) {
			e.printStackTrace();
			System.err
					.println("download fail try again>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		} finally {

			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
