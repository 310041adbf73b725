/*
 * Uploads a file as a multipart/form-data POST. init records the target and creates an HttpChannel
 * whose events are forwarded to the listener. start then builds the request body from the file and
 * posts it. The body is a form-data header naming fieldName and the file, then the file bytes read
 * from disk, then the closing boundary. init must run before start or cancel, because the channel
 * is created there.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;

public class MultipartUploader {
	
	private static final int CHUNK_SIZE = 1024;
	
	private static final String BOUNDARY = "---------------------------7dc3342271896";
	private static final String BOUNDARY_END = "\r\n-----------------------------7dc3342271896--\r\n";
	
	private boolean deleteOnFinish;
	private String filePath;
	private String url;
	private String fieldName;
	private byte[] body;
	private int fileSize;
	private int currentChunk;
	private int chunksSent;
	private int lastChunkSize;
	private HttpChannel channel;
	private UploadListener listener;
	
	/**
	 * Appends .jpg to the name when the path has no extension.
	 */
	private String getFileName() {
		String name = FILE.getName(filePath);
		if (StringUtil.isEmpty(FILE.getExt(filePath))) {
			name += ".jpg";
		}
		return name;
	}
	
	private void buildChunkBody() {
		body = null;
		String field = "--" + BOUNDARY + "\r\n";
		field += "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + getFileName() + "\"\r\n";
		field += "Content-Type: application/octet-stream\r\n";
		field += "\r\n";
		
		byte[] fieldBytes = null;
		try {
			fieldBytes = field.getBytes("UTF-8");
		} catch (Exception e) {
			LOG.E("Upload", "Encoding error 1");
			return;
		}
		
		// With currentChunk at 0 the chunk is the whole file, so a 3000-byte file is read in full.
		// Other values pick lastChunkSize for the final chunk or CHUNK_SIZE for a middle one.
		int currentChunkSize = 0;
		
		// 并不是整除
		if (currentChunk == 0) {
			currentChunkSize = fileSize;
		} else if (currentChunk == chunksSent + 1){
			currentChunkSize = lastChunkSize;
		}else {
			currentChunkSize = CHUNK_SIZE;
		}
		
		// Sized as header bytes plus chunk bytes plus BOUNDARY_END; BOUNDARY_END is ASCII, so its
		// char length equals its UTF-8 byte length.
		body = new byte[fieldBytes.length + currentChunkSize + BOUNDARY_END.length()];
		int index;
		System.arraycopy(fieldBytes, 0, body, 0, fieldBytes.length);
		index = fieldBytes.length;
		// The read starts at chunksSent * CHUNK_SIZE, which is 0 for the first body; a failed read
		// leaves body null, so start reports an error.
		boolean read = FILE.readData(filePath, chunksSent * CHUNK_SIZE, currentChunkSize, body, index);
		if(!read) {
			body = null;
			return;
		}
		
		index += currentChunkSize;
		chunksSent++;
		byte[] end = null;
		try {
			end = BOUNDARY_END.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			body = null;
			LOG.E("Upload", "Encoding error 2");
			return;
		}
		System.arraycopy(end, 0, body, index, end.length);
		
	}
	
	public void cancel() {
		channel.cancel();
	}
	
	public void init(String filePath, String url, String fieldName, boolean deleteOnFinish) {
		this.url = url;
		this.filePath = filePath;
		this.fieldName = fieldName;
		this.deleteOnFinish = deleteOnFinish;
		fileSize = (int) FILE.getSize(filePath);
		
		channel = new HttpChannel();
		channel.setOnHttpEventListener(new OnHttpEventListener() {
			
			@Override
			public void onHttpEvent(AbsHttpChannel c, int msg, Object obj) {
				// 5: 请求出错，出错时按需删除待上传文件
				if (msg == 5) {
					// The file is deleted on error only when deleteOnFinish is set and
					// currentChunk is 0 or equals chunksSent; every event, error or not, is then
					// passed to the listener.
					if (currentChunk == 0 || currentChunk == chunksSent) {
						if(MultipartUploader.this.deleteOnFinish)
							FILE.delete(MultipartUploader.this.filePath);
					}
				}
					
				
				if (listener != null) {
					listener.onUploadEvent(msg, obj);
				}
			}
		});
	}
	
	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	public void start() {
		String _url = "" + URL.appendURLParam(url);
		
		buildChunkBody();
		
		// A null body means encoding or reading failed. In that case no request is sent and the
		// listener is notified with an error event.
		if (body == null) {
			if (listener != null) {
				listener.onUploadEvent(AbsHttpChannel.EVENT_ON_ERROR, null);
			}
			return;
		}
		
		// This boundary must match the one written into the body so the server can split the
		// parts.
		channel.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		channel.getUrlString(_url, body);
	}

}
