/*
 * Downloads a URL into a local file, resuming from data the file already holds. The constructor
 * opens a connection only to learn the total length and pick a start offset. run() then requests
 * that byte range and writes it into the file at the same offset. Status is read through
 * isFinished, getFlag and the size getters, and stop() ends the copy loop.
 */
package cn.jalmetia.client7.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * @description: 文件下载
 */
public class FileDownloadThread {
    /**
     * Used both as the read chunk size and as the amount the resume point is moved back from the
     * existing file end.
     */
    private static final int BUFFER_SIZE = 1024;

    /** 下载路径 */
    private String path;
    /** 下载文件 */
    private File file;
    /** 已传输文件大小 */
    private long curPosition;
    /** 最终下载文件大小 */
    private long endPosition;

    /** 是否下载完毕 */
    private boolean finished = false;
    /** 是否暂停下载 */
    private boolean stop = false;
    /** 1:sd卡被卸载或被移除 2:内存不足  3:网络问题下载中断*/
    int flag;

    /**
     * Opens a separate connection here only to read the content length; no body is read.
     */
    public FileDownloadThread(String path, File file) {
        this.path = path;
        this.file = file;
        // Resumes one buffer before the end of what is on disk, so the last 1024 bytes are fetched
        // again: for example, a 5000-byte partial file starts at 3976.
        this.curPosition = file.length() - BUFFER_SIZE;

        try {
            URL url = new URL(path);
            System.out.println("--------------------------" + path);
            URLConnection conn = url.openConnection();
            this.endPosition = conn.getContentLength();

            // getContentLength gives -1 when the server sends no length; returning early also
            // skips the start-offset adjustment below.
            if (-1L == endPosition) {
                flag = 3;
                return;
            }
            System.out.println("--------------------------" + endPosition);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            flag = 3;
            e.printStackTrace();
        }

        // 追加模式下载
        if (curPosition + BUFFER_SIZE == endPosition) {
            // The file is already complete: endPosition 10000 and a 10000-byte file give 8976 +
            // 1024 == 10000, so the start becomes 10000 and run's loop does not execute.
            curPosition = endPosition;
        } else if (curPosition < 0) {
            // Files shorter than one buffer give a negative start, for example 300 - 1024 = -724,
            // which becomes 0.
            curPosition = 0;
        }
    }

    /**
     * Runs on the caller's thread; blocks until the loop ends or an error occurs.
     */
    public void run() {
        BufferedInputStream bis = null;
        RandomAccessFile fos = null;
        byte[] buf = new byte[BUFFER_SIZE];
        URLConnection con = null;
        try {
            System.out.println("----------------------" + curPosition);
            System.out.println("----------------------" + endPosition);
            URL url = new URL(path);
            con = url.openConnection();
            con.setAllowUserInteraction(true);

            // curPosition～endPosition数据
            con.setRequestProperty(
                    "Range", "bytes=" + curPosition + "-" + endPosition);

            // 使用java中的RandomAccessFile 对文件进行随机读写操作
            fos = new RandomAccessFile(file, "rw");
            // 开始位置
            fos.seek(curPosition);
            bis = new BufferedInputStream(con.getInputStream());

            // The loop ends on stop(), on reaching endPosition, or if the file is deleted
            // mid-download.
            while (!stop && curPosition < endPosition && file.exists()) {
                int len;
                try {
                    if ((len = bis.read(buf, 0, BUFFER_SIZE)) == -1) {
                        break;
                    }
                } catch (IOException e) {
                    // A failed read counts as a network interruption; breaking rather than
                    // throwing still lets the completion check below run.
                    flag = 3;
                    break;
                }

                fos.write(buf, 0, len);
                // The position is kept in the field, so calling run again continues from here.
                curPosition = curPosition + len;
            }

            // Completion is judged by the length on disk, not by curPosition.
            if (file.length() == endPosition) {
                finished = true;
            }
        } catch (OutOfMemoryError e) {
            flag = 2;
            e.printStackTrace();
        } catch (IOException e) {
            // The storage-removed code is set only when no network code is already set and
            // external storage is not mounted.
            if (flag != 3 && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                flag = 1;
            }

            e.printStackTrace();
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载是否完毕
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * 已经下载的内容大小
     */
    public long getDownloadSize() {
        // Reports the on-disk length, which includes bytes from earlier sessions.
        return file.length();
    }

    /**
     * 文件长度
     */
    public long getFileSize() {
        return endPosition;
    }

    /**
     * 下载暂停
     */
    public void stop() {
        // Checked once per loop pass, so a read already in progress finishes first.
        stop = true;
    }
    /**
     * 是否暂停下载
     */
    public boolean isStop() {
        return stop;
    }

    public int getFlag() {
        return flag;
    }
}
