package com.zennoza.locode.plugin;

import com.centit.fileserver.common.FileBaseInfo;
import com.centit.fileserver.common.FileStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cassandra.extend.client.FFSClient;

/**
 * FileStore implementation that holds an FFSClient passed in by the caller; none of the methods
 * below read it, so each returns a fixed value whatever its input.
 */
public class FocusFileStore implements FileStore {
	@SuppressWarnings("unused")
	private FFSClient client;

    /**
     * The client reference is kept as given, with no null check, so a null client is accepted
     * here.
     */
    public FocusFileStore(FFSClient focusFileClient) {
    	this.client = focusFileClient;
	}


	/**
	 * 将数据流保存
	 *
	 * @param is InputStream,不用手工关闭
	 * @return 保存的路径
	 */
	@Override
	public String saveFile(FileBaseInfo file, long size, InputStream is) throws IOException {
		//TODO 新文件存储
		return null;
	}

	/**
	 * 将文件放入存储
	 *
	 * @param sourFilePath 源文件路径
	 * @param file 文件信息
	 * @return 保存的路径
	 */
	@Override
	public String saveFile(String sourFilePath, FileBaseInfo file, long size) throws IOException {
		//TODO 新文件存储
		return null;
	}

	/**
	 * 检查是否存在文件
	 *
	 * @param fileStoreUrl 文件的保存路径
	 * @return 是否存在文件
	 */
	@Override
	public boolean checkFile(String fileStoreUrl) {
		// Every path reports as absent, so callers must handle false.
		return false;
	}

	/**
	 * 判断文件匹配保存那个路径
	 *
	 * @param fileInfo   文件信息
	 * @param fileSize 文件大小 使用字节表示
	 * @return 路径
	 */
	@Override
	public String matchFileStoreUrl(FileBaseInfo fileInfo, long fileSize) {
		// Callers receive null for any file info and size, including zero.
		return null;
	}

	/**
	 * 获取访问路径
	 *
	 * @param fileStoreUrl 文件保存路径
	 * @return 访问路径
	 */
	@Override
	public String getFileAccessUrl(String fileStoreUrl) {
		return null;
	}

	/**
	 * 获取文件大小
	 *
	 * @param fileStoreUrl 文件的保存路径
	 * @return 文件的大小
	 */
	@Override
	public long getFileSize(String fileStoreUrl) throws IOException {
		// A size of 0 is returned for every path and never throws.
		return 0;
	}

	/**
	 * 读取文件
	 *
	 * @param fileStoreUrl 文件的保存路径
	 * @return 文件的输入流
	 */
	@Override
	public InputStream loadFileStream(String fileStoreUrl) throws IOException{
		return null;
	}

	/**
	 * 读取文件
	 *
	 * @param fileStoreUrl 文件的保存路径
	 * @return 文件
	 */
	@Override
	public File getFile(String fileStoreUrl) throws IOException{
		return null;
	}

	/**
	 * 删除文件
	 *
	 * @param fileStoreUrl 文件的保存路径
	 * @return 删除文件是否成功
	 */
	@Override
	public boolean deleteFile(String fileStoreUrl) throws IOException {
		return false;
	}
}
