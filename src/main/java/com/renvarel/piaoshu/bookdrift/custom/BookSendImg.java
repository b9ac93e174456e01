/*
 * Requests an upload token for a book from the book-drift server, then hands a local image file to
 * the Qiniu uploader under the file name that the server returned. The HTTP call, the JSON check
 * and the upload setup all run inside sendImage, and the upload's outcome arrives only through the
 * completion handler.
 */
package com.renvarel.piaoshu.bookdrift.custom;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSendImg {



	/**
	 * The steps run in order: the token request must succeed and report status RIGHT before any
	 * upload starts. A JSONException at any step is printed, and the method still returns reStr.
	 */
	public String sendImage(String book_sn, final String filePath)  {
		HttpUtil httpUtil = new HttpUtil();
		String[] keys = { "b_sn" };
		String[] values = { book_sn };
		String result = null;
		String reStr = "";
		try {
			result = httpUtil
					.requestByPostEncode(
							keys,
							values,
							"http://bookdrift.example/app/index.php/book_c/book_getImgtoken");
			// A reply of six characters or fewer, or one without the word status, is never parsed,
			// so no upload happens.
			if (result.length() > 6 && result.indexOf("status") != -1) {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject != null) {
					String status = jsonObject.getString("status");
					if ("RIGHT".equals(status)) {

						String img_token = jsonObject.getString("file_token");
						final String file_name = jsonObject
								.getString("file_name");
						UploadManager uploadManager = new UploadManager();
						// The keys use the x: prefix that Qiniu uses for custom variables; they
						// send the HX user id, the server's file name and the book sn along with
						// the upload.
						Map<String, String> map = new HashMap<String, String>();
						map.put("x:user_no", HXSDKHelper.getInstance()
								.getHXId());
						map.put("x:file_name", file_name);
						map.put("x:b_sn", book_sn);
						UploadOptions option = new UploadOptions(map, null,
								false, null, null);

						// The upload is keyed by the server's file_name and authorized by
						// file_token, not by the local path.
						uploadManager.put(filePath, file_name, img_token,
								new UpCompletionHandler() {
									@Override
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {
										// response is null when the upload failed
										if (response == null) {
											return;
										}
										try {
											response.getString("status");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, option);
					}
				}
			}
		}  catch (JSONException e) {
			e.printStackTrace();
		}		
		return reStr;
	}

}
