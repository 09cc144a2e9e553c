/*
 * Downloads an APK over HTTP in the background, resuming from the bytes already on disk, then
 * hands the finished file to the package installer on the UI thread. doInBackground calls
 * downloadApk with a URL and a file name. downloadApk publishes Message objects that
 * onProgressUpdate writes into the owning LoadingActivity's progress dialog title and progress
 * bar. The total size is cached in SharedPrefs under the file name, so a resumed request can
 * compute percentages against the full length. Any exception makes doInBackground return null, and
 * onPostExecute turns that into a failure dialog.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;

import com.talnorix.android.R;
import com.talnorix.android.util.SharedPrefs;
import com.talnorix.android.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

class ApkDownloadTask extends AsyncTask<Object, Object, Object> {
	final LoadingActivity activity;
	
	ApkDownloadTask(LoadingActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Writes into StoragePaths.appDir/fileName and keeps any existing prefix of that file. The
	 * file is returned only once at least the expected byte count has been written; otherwise an
	 * IOException is thrown.
	 */
	public File downloadApk(String url, String fileName) throws IOException {
		File parent = new File(StoragePaths.appDir);
    	if(!parent.isDirectory()){
    		parent.mkdirs();
    	}
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpClient client = null;
		File destFile = new File(StoragePaths.appDir, fileName);
		// Creating the file up front makes length() return 0 on a first download, so the Range
		// header asks for "bytes=0-".
		if(!destFile.exists()){
			destFile.createNewFile();
		}
		try{
			long doneBytes = destFile.length();
			client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			// resume after the bytes already on disk
			Header header = new BasicHeader("Range", "bytes=" + destFile.length() + "-");
			get.addHeader(header);
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			if(status==HttpStatus.SC_OK){
				// the server ignored the range and sends the whole file
				doneBytes = 0;
			}else if(status!=HttpStatus.SC_PARTIAL_CONTENT){
				throw new IOException("download failed: HTTP " + status);
			}
			// The total is computed only once per file name. With 4000 bytes on disk and a 206
			// response whose entity length is 6000, the stored total is 10000. A 200 response
			// first resets doneBytes to 0, so the entity length alone becomes the total.
			long fileSize = SharedPrefs.getLong(activity, fileName, 0l);
			if(fileSize==0l){
				fileSize = response.getEntity().getContentLength() + doneBytes;
				SharedPrefs.putLong(activity, fileName, fileSize);
			}
			is = response.getEntity().getContent();
			if(is==null){
				throw new RuntimeException("stream is null");
			}
			raf = new RandomAccessFile(destFile, "rw");
			// setLength cuts off anything past doneBytes, so after a 200 response the file is
			// rewritten from offset 0 rather than appended to.
			raf.setLength(doneBytes);
			raf.seek(doneBytes);
			// Starting percentage; for example, 4000 of 10000 bytes gives 40.
			int progress = (int)(100*doneBytes/fileSize);
			byte[] buf = new byte[1024];
			int num = -1;
			while((num=is.read(buf))!=-1){
				raf.write(buf, 0, num);
				doneBytes+=num;
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = progress;
				// progress moves up by at most one per chunk read, and only while the true
				// percentage is more than one point ahead of it.
				if( 100*doneBytes/fileSize-progress>1 ){
					progress++;
				}
				publishProgress(msg);
			}
			// A stream that ends early leaves its bytes on disk, so the next attempt resumes from
			// them.
			if(doneBytes<fileSize){
				throw new IOException("download ended at " + doneBytes + " of " + fileSize + " bytes");
			}
			Message msg = new Message();
			msg.what = 1;
			return destFile;
		}finally{
			if(is!=null){
				is.close();
			}
			if(raf!=null){
				raf.close();
			}
			if(client!=null){
				client.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		String url = (String)params[0];
		String fileName = (String)params[1];
		File destFile = null;
		try {
			destFile = downloadApk(url, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return destFile;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// On success, the package installer is opened on the downloaded file in a new task and the
		// activity closes.
		if(result!=null){
			Uri uri = Uri.fromFile((File)result);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive"); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			activity.finish();
		}else{
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			// Not cancelable, so the user must press the button, which finishes the activity
			// through DownloadFailedListener.
			alert.setCancelable(false);
			alert.setTitle(R.string.kind_tip);
			alert.setMessage("下载失败，请稍后重试");
			alert.setPositiveButton(R.string.ok, new DownloadFailedListener(this));
			alert.create();
			alert.show();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		Message msg = (Message)values[0];
		activity.progressDialogBuilder.setTitle("正在下载"+msg.arg1+"%");
		activity.progressBar.setProgress(msg.arg1);
	}
	
}
