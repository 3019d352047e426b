/*
 * Runs one video download per queued intent on the IntentService worker thread: it asks a resource
 * API for the video's address, streams that address's body through an AES/CTR cipher into a local
 * file, and reports each stage to both the ResultReceiver passed in the intent and to broadcasts
 * on INTENT_FILTER. onHandleIntent reads the extras, calls getVideoUrlFromHttps, then picks
 * downloadVideo or downloadVideoFromHttps by URL scheme. A resolution row is inserted just before
 * the body is read, and the failure branches undo it, with any partial file, through
 * deleteIncompleteDownload. The size field carries the requested resolution from onHandleIntent to
 * whichever download method runs.
 */
package esq165.co.id.addons.esqpremium.service;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import esq165.co.id.App;
import esq165.co.id.R;
import esq165.co.id.base.addons.esqpremium.model.ESQDowloadModel;
import esq165.co.id.base.addons.esqpremium.model.ESQVideoResolutionModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.utils.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * IntentService queues incoming intents and hands them to onHandleIntent one at a time on a single
 * worker thread, so only one download runs at once and the size field belongs to the intent being
 * handled.
 */
public class ESQVideoDownloaderService extends IntentService{

	private static final String TAG = ESQVideoDownloaderService.class.getSimpleName();

	/**
	 * Action of every broadcast this service sends; listeners filter on it and read the
	 * "resource_id", "status", "progress", "error" and "filepath" extras.
	 */
	public static final String INTENT_FILTER = "esq165.co.id.addons.esqpremium.service.ACTION_DOWNLOAD";
    /**
     * These codes double as ResultReceiver result codes and as the "status" extra of broadcasts,
     * so both channels speak the same values.
     */
    public static final int DOWNLOAD_FAILED = 100;
    public static final int DOWNLOAD_START = 99;
    public static final int DOWNLOAD_SUCCESS = 101;
    public static final int DOWNLOAD_PROGRESS = 102;
    public static final int DOWNLOAD_FAILED_NOT_FOUND = 103;

    /**
     * Requested resolution for the current intent, set in onHandleIntent and read by the download
     * methods when they insert the resolution row.
     */
    private int size;

	/**
	 * IntentService needs a name for its worker thread, and the system builds services through a
	 * public no-argument constructor.
	 */
	public ESQVideoDownloaderService(){
		super(ESQVideoDownloaderService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent broadcastIntent = new Intent(INTENT_FILTER);
		String destFileName = intent.getStringExtra("filename");
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		int resource_id = intent.getIntExtra("resource_id",0);
		size = intent.getIntExtra("size",0);

		// START goes out before the network check, so a listener sees it even when the attempt
		// fails at once.
		receiver.send(DOWNLOAD_START, Bundle.EMPTY);
        // Null means no address was obtained; most failure branches inside that method have
        // already reported a status by then.
        String videoUrl = getVideoUrlFromHttps(receiver,size,resource_id, destFileName);

        String url;
        // On those branches the receiver gets a second DOWNLOAD_FAILED here; on the null-stream
        // and empty-body branches this is the only failure it receives.
        if(videoUrl == null){
        	// send failed status to receiver
        	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
            // The queue row is dropped here because neither download method, whose finally blocks
            // also drop it, is going to run.
            deleteDownloadQueue(resource_id); // delete current download queue
        }else{
            // Only spaces are escaped: "intro part 1.mp4" becomes "intro%20part%201.mp4", while
            // every other character is passed to URL unchanged.
            url = videoUrl.replace(" ", "%20");
            URL uriUrl = null;
            try {
                uriUrl = new URL(url);
            } catch (MalformedURLException e) {
                // A malformed address leaves uriUrl null, so the check below skips both download
                // methods and nothing more happens for this intent.
                e.printStackTrace();
            }

            if(uriUrl != null){
                // Only "http" in any letter case takes the plain path; "https" and any other
                // scheme go to downloadVideoFromHttps, where a non-https URL fails the
                // HttpsURLConnection cast and lands in its catch-all branch.
                if("http".equalsIgnoreCase(uriUrl.getProtocol())){
                    downloadVideo(receiver,broadcastIntent, uriUrl, destFileName,resource_id);
                }else{
                    downloadVideoFromHttps(receiver,broadcastIntent, uriUrl, destFileName,resource_id);
                }
            }
        }
	}

	/**
	 * Downloads over plain HTTP; it returns nothing and reports only through the receiver and
	 * broadcasts, and its finally block removes the queue row after every outcome.
	 */
	public void downloadVideo(ResultReceiver receiver, Intent broadcastIntent, URL downloadUrl, String destFileName, int id){
		Log.d(TAG, "Downloading video from HTTP Protocol");
	    InputStream input = null;
	    FileOutputStream fos = null;
	    Bundle data = new Bundle();
	    OutputStream fluxCrypte = null;
	    HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);  // a GET with a body would be sent as a POST
            // Asks the server to end the connection after this response, so it is not kept open
            // for reuse.
            connection.setRequestProperty("Connection", "close");
            connection.connect();

            int responseCode = connection.getResponseCode();
            Log.d(TAG, "Video Download Response Code : " + responseCode);
            // Any code other than 200, other 2xx codes included, counts as failure; only 408, 404,
            // 500 and 503 get their own message, and each branch removes the resolution row and
            // any file.
            if (responseCode != HttpURLConnection.HTTP_OK) {
            	if(responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
                    sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Request Time-Out,  \n Please check internet connection."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                    deleteIncompleteDownload(destFileName,id);
                }else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
                	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Video Not Found.  \n Please contact administrator."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                    deleteIncompleteDownload(destFileName, id);

                }else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
                	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Internal Server Error."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                    deleteIncompleteDownload(destFileName, id);

                }else if(responseCode ==  HttpURLConnection.HTTP_UNAVAILABLE){
                	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Network Error,  \n Please check internet connection."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                    deleteIncompleteDownload(destFileName, id);
                }else{
                    sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                    deleteIncompleteDownload(destFileName, id);
                }
            }else{
            	// The row goes in before any byte is read, so each later failure branch must call
            	// deleteIncompleteDownload to take it out again.
            	insertResolutionData(size, id);
                // getContentLength gives -1 when the length is unknown or too large for an int;
                // fileLength is then not above 0 and no progress is ever reported, though the
                // download still completes.
                double fileLength = (double) connection.getContentLength();

                File oFile = FileUtils.getFileDownloadDestination(getApplicationContext(), destFileName);
                byte[] buffer = new byte[8192];
                double total = 0;
                int count;

                // CTR mode with no padding turns the cipher into a stream, so each written chunk
                // encrypts to the same number of bytes and the file ends up the size of the body.
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

                byte[] iv = new byte[16];
                // A bad key or parameter here throws InvalidKeyException or
                // InvalidAlgorithmParameterException, which the catch branches below turn into a
                // generic failure with cleanup.
                cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec("1234567890123456".getBytes(), "AES"),
                new IvParameterSpec(iv));

                input = connection.getInputStream();
                // FileOutputStream truncates any existing file of that name, so a retry starts
                // from an empty file rather than appending.
                fos = new FileOutputStream(oFile);

                // the video is stored encrypted
                fluxCrypte = new CipherOutputStream(fos, cipher);
                // Starting at 0 makes the first chunk with a known length report at once, since
                // the current time is far above 500.
                long mDownloadTicks = 0;
                while ((count = input.read(buffer)) != -1) {
                    total += count;
                    if (fileLength > 0) {
                        // Done in double, so large files cannot overflow: 4,096,000 of 8,192,000
                        // bytes gives (int) 50.0 = 50; the cast truncates, so 99.9 shows as 99.
                        int progress = (int) (total * 100 / fileLength);
                        long currentDownloadTicks = System.currentTimeMillis();
                        // Throttles updates to at most one per 500 ms, whatever the chunk rate, so
                        // the receiver and broadcast listeners are not flooded.
                        if (currentDownloadTicks > 500 + mDownloadTicks) {
                            data.putInt("progress", progress);
                            receiver.send(DOWNLOAD_PROGRESS, data);
                            // Progress reuses the intent passed from onHandleIntent and overwrites
                            // its extras each time; it carries no "error" or "filepath" extras,
                            // unlike the intents from broadcastIntent.
                            broadcastIntent.putExtra("progress", progress);
                            broadcastIntent.putExtra("resource_id", id);
                            broadcastIntent.putExtra("status",DOWNLOAD_PROGRESS);
                            sendBroadcast(broadcastIntent);
                            mDownloadTicks = currentDownloadTicks;
                        }
                    }
                    // Progress is computed from bytes read before this chunk is written, so a
                    // reported percentage can run one chunk ahead of the file.
                    fluxCrypte.write(buffer,0,count);
                }

                // Closing the CipherOutputStream finishes the cipher and closes fos beneath it;
                // this must happen before SUCCESS so the file is complete when listeners open it.
                fluxCrypte.close();
                input.close();
                fos.close();
                receiver.send(DOWNLOAD_SUCCESS, Bundle.EMPTY);

                // Success hands listeners the file's absolute path in "filepath" with an empty
                // "error".
                sendBroadcast(broadcastIntent(id, DOWNLOAD_SUCCESS, oFile.getAbsolutePath(), ""));
            }
        } catch (NoSuchPaddingException e) {
            // The four cipher-setup exceptions all get the same generic message; none of them can
            // occur before the resolution row is inserted, so the cleanup call always has that row
            // to remove.
            e.printStackTrace();
        	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
        	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
        	deleteIncompleteDownload(destFileName, id);
        }catch (InvalidKeyException e){
        	e.printStackTrace();
        	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
        	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
        	deleteIncompleteDownload(destFileName, id);
        }catch (NoSuchAlgorithmException e){
        	e.printStackTrace();
        	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
        	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
        	deleteIncompleteDownload(destFileName, id);
        }catch (InvalidAlgorithmParameterException e){
        	e.printStackTrace();
        	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
        	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
        	deleteIncompleteDownload(destFileName, id);
        }catch(MalformedURLException e){
        	// MalformedURLException extends IOException, so Java requires this branch before the
        	// IOException one; otherwise the code would not compile.
        	e.printStackTrace();
        	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Invalid Url."));
            receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
            deleteIncompleteDownload(destFileName, id);
        }catch(IOException e){
        	e.printStackTrace();
        	// IOException covers network read failures as well as file write failures, yet all of
        	// them get the storage-themed message.
        	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \nPossible Not Enough Space, Please check your storage."));
        	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
        	deleteIncompleteDownload(destFileName, id);
        }catch (Exception e){
        	// Catch-all for unchecked exceptions, such as a failed connection cast or a runtime
        	// error from the content provider.
        	e.printStackTrace();
        	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
        	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
        	deleteIncompleteDownload(destFileName, id);
        }finally{
          	// On the success path these streams are already closed; after an exception this is the
          	// only place they are closed, and an IOException while closing is only logged.
          	try{
    			if(fos != null){
    				fos.close();
    			}
    			if(fluxCrypte != null){
    				fluxCrypte.close();
    			}

		        if (input != null) {
		            input.close();
		        }
    		}catch(IOException e){
    			e.printStackTrace();
    		}
          	if(connection != null){
          		connection.disconnect();
          	}
          	// Runs after success and every failure alike, so the queue row for this resource never
          	// outlives the attempt.
          	deleteDownloadQueue(id);
      }
	}

	/**
	 * Same flow as downloadVideo, but the connection is cast to HttpsURLConnection, so the URL
	 * must use https or the cast throws into the catch-all branch.
	 */
	public void downloadVideoFromHttps(ResultReceiver receiver, Intent broadcastIntent, URL downloadUrl, String destFileName, int id){
		Log.d(TAG, "Downloading video from HTTPS Protocol");
		InputStream input = null;
		FileOutputStream fos = null;

		Bundle data = new Bundle();
		OutputStream fluxCrypte = null;
		HttpsURLConnection connection = null;

		try{
	        connection = (HttpsURLConnection) downloadUrl.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setDoOutput(false);  // a GET with a body would be sent as a POST
	        // Same request setup as the plain path: one GET with no body, and the connection
	        // closed after the response.
	        connection.setRequestProperty("Connection", "close");
	        connection.connect();

	        int responseCode = connection.getResponseCode();
	        Log.d(TAG, "Video Download Response Code : " + responseCode);
	        if (responseCode != HttpURLConnection.HTTP_OK) {
            	if(responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
                    sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Request Time-Out,  \n Please check internet connection."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                    deleteIncompleteDownload(destFileName,id);
                }else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
                	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Video Not Found.  \n Please contact administrator."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                    deleteIncompleteDownload(destFileName, id);

                }else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
                	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Internal Server Error."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                    deleteIncompleteDownload(destFileName, id);

                }else if(responseCode ==  HttpURLConnection.HTTP_UNAVAILABLE){
                	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Network Error,  \n Please check internet connection."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                    deleteIncompleteDownload(destFileName, id);
                }else{
                    sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                    deleteIncompleteDownload(destFileName, id);
	            }
	        }else{
	    		// Inserted only after a 200, before streaming, so each later failure in this
	    		// method has a row for deleteIncompleteDownload to remove.
	    		insertResolutionData(size, id);

	            double fileLength = (double) connection.getContentLength();
	            File oFile = FileUtils.getFileDownloadDestination(getApplicationContext(), destFileName);

	            byte[] buffer = new byte[8192];
	            double total = 0;
	            int count;
	        	
	            // Cipher settings must match downloadVideo so files from either path are stored
	            // the same way.
	            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
	            
	            byte[] iv = new byte[16];
	            cipher.init(Cipher.ENCRYPT_MODE, 
	            new SecretKeySpec("1234567890123456".getBytes(), "AES"),
	            new IvParameterSpec(iv)); 
	                        
	            input = connection.getInputStream();
	            fos = new FileOutputStream(oFile);
	            
	            // the video is stored encrypted
	            fluxCrypte = new CipherOutputStream(fos, cipher);
	            long mDownloadTicks = 0;

	            while ((count = input.read(buffer)) != -1) {
	                total += count;
	                if (fileLength > 0) {
	                    // Same formula as the plain path, e.g. 1,000,000 of 4,000,000 bytes gives
	                    // 25.
	                    int progress = (int) (total * 100 / fileLength);
	                    long currentDownloadTicks = System.currentTimeMillis();
	                    if (currentDownloadTicks > 500 + mDownloadTicks) {
	                        data.putInt("progress", progress);
	                        receiver.send(DOWNLOAD_PROGRESS, data);
	                        broadcastIntent.putExtra("progress", progress);
	                        broadcastIntent.putExtra("resource_id", id);
	                        broadcastIntent.putExtra("status",DOWNLOAD_PROGRESS);
	                        sendBroadcast(broadcastIntent);
	                        mDownloadTicks = currentDownloadTicks;
	                    }
	                }
	                fluxCrypte.write(buffer,0,count);

	            }
	            // The cipher stream is closed first so its final bytes reach fos before SUCCESS is
	            // sent.
	            fluxCrypte.close();
	            input.close();
	            fos.close();
	            receiver.send(DOWNLOAD_SUCCESS, Bundle.EMPTY);
	            sendBroadcast(broadcastIntent(id, DOWNLOAD_SUCCESS, oFile.getAbsolutePath(), ""));

	        }
	    } catch (NoSuchPaddingException e) {
	    	e.printStackTrace();
	    	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
	    	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
            deleteIncompleteDownload(destFileName, id);
	    }catch (InvalidKeyException e){
	    	e.printStackTrace();
	    	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
	    	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
            deleteIncompleteDownload(destFileName, id);
	    }catch (NoSuchAlgorithmException e){
	    	e.printStackTrace();
	    	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
	    	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
            deleteIncompleteDownload(destFileName, id);
	    }catch (InvalidAlgorithmParameterException e){
	    	e.printStackTrace();
	    	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
	    	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
            deleteIncompleteDownload(destFileName, id);
	    }catch(MalformedURLException e){
	    	// Ordered before the IOException branch for the same subclass reason as in
	    	// downloadVideo.
	    	e.printStackTrace();
	    	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Invalid Url."));
	    	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
            deleteIncompleteDownload(destFileName, id);
	    }catch(IOException e){
	    	e.printStackTrace();
	    	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \nPossible Not Enough Space, Please check your storage."));
	    	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
            deleteIncompleteDownload(destFileName, id);
	    }catch (Exception e){
	    	e.printStackTrace();
	    	sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
	    	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
            deleteIncompleteDownload(destFileName, id);
	    }finally{
	  		try{
				if(fos != null){
					fos.close();
				}
				if(fluxCrypte != null){
					fluxCrypte.close();
				}

		        if (input != null) {
		            input.close();
		        }
			}catch(IOException e){
				e.printStackTrace();
			}
	      	if(connection != null){
	      		connection.disconnect();
	      	}
	      	// Dropping the queue row here, after success or failure, matches the plain path.
	      	deleteDownloadQueue(id);
	    }
	}

	/**
	 * Posts a form-encoded request to the resource API and returns the "video_url" field of its
	 * JSON reply, or null after reporting a failure; unlike getVideoUrlFromHttps it casts to
	 * HttpURLConnection, which also works for https addresses because HttpsURLConnection extends
	 * it.
	 */
	public String getVideoUrl(ResultReceiver receiver,int size, int id, String destFileName){
		String url = null;
		
		// With no network it reports failure and returns null without opening any connection.
		if(!inNetwork()){
        	deleteIncompleteDownload(destFileName, id);
            sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", getString(R.string.network_error_internet_connection)));
            receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
        }else{
			try{
				URL apiUrl = new URL("https://api.learning-portal.example/resource/vids/get_size");
				ESQUser user  = ESQUser.current(this);
				HttpURLConnection conn = (HttpURLConnection) apiUrl.openConnection();
				// Five-second connect and read limits apply only to this API call; the download
				// connections set none.
				conn.setReadTimeout(5000);
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				// The builder only produces the encoded form body, e.g.
				// "api_code=...&api_hp=...&m_resource_id=42&size=3", with each value
				// percent-encoded.
				Uri.Builder builder = new Uri.Builder();
				builder.appendQueryParameter("api_code", "API_CODE_PLACEHOLDER");
				builder.appendQueryParameter("api_hp",user.getUsername());
				builder.appendQueryParameter("m_resource_id",String.valueOf(id));
				builder.appendQueryParameter("size",String.valueOf(size));
	
				String query = builder.build().getEncodedQuery();
	
				// Getting the output stream opens the connection, so the later connect() call has
				// no further effect.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	
				// Append the query and write to buffer
				if(query != null){
					writer.write(query);
					writer.flush();
					writer.close();
				}
	
				os.close();
				conn.connect();
	
				// Reading the code completes the request, so the body must be fully written and
				// closed before this line.
				int responseCode = conn.getResponseCode();
	
				if(responseCode == HttpURLConnection.HTTP_OK){
	    			// Read the input stream into a String
	    			InputStream inputStream = conn.getInputStream();
	    			StringBuilder buffer = new StringBuilder();
	
	    			if(inputStream == null){
	    				deleteIncompleteDownload(destFileName,id);
	    				return null;
	    			}
	
	    			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	
	    			String line;
	    			while((line = reader.readLine()) != null){
	    				// Every line gets a "\n", so any body with at least one line has nonzero
	    				// length and only a truly empty reply trips the check below.
	    				buffer.append(line + "\n");
	    			}
	
	    			// The null-stream and empty-body exits clean up but send no status; the caller
	    			// reports the failure when it sees null.
	    			if(buffer.length() == 0){
	    				deleteIncompleteDownload(destFileName, id);
	    				return null;
	    			}
	
	    			String strAPIResp = buffer.toString();
	    			// A reply that is not JSON, or lacks an "ok" field, throws JSONException,
	    			// which the catch-all turns into a generic failure.
	    			JSONObject objResponse = new JSONObject(strAPIResp);
	    			int ok = objResponse.getInt("ok");
	
	    			// Any "ok" value other than 1 is a NOT_FOUND failure and url stays null;
	    			// getInt also accepts the string "1" as 1.
	    			if(ok != 1){
	    				sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED_NOT_FOUND, "", "Video Not Found. \n Please contact administrator."));
		            	receiver.send(DOWNLOAD_FAILED_NOT_FOUND, Bundle.EMPTY);
		        		deleteIncompleteDownload(destFileName, id);
	    			}else{
		    			// A missing "video_url" key throws JSONException, which ends in the
		    			// catch-all branch.
		    			url = objResponse.getString("video_url");
	
		    			if(url == null){
		    				sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED_NOT_FOUND, "", "Video Not Found. \n Please contact administrator."));
		                	receiver.send(DOWNLOAD_FAILED_NOT_FOUND, Bundle.EMPTY);
		            		deleteIncompleteDownload(destFileName, id);
		    				return null;
		    			}
	    			}
	
	    		}else if(responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
	    			sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Request Time-Out. \n Please check internet connection."));
	        		deleteIncompleteDownload(destFileName,id);
	            	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
	        	}else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
	    			// A 404 broadcasts DOWNLOAD_FAILED_NOT_FOUND while the receiver gets plain
	    			// DOWNLOAD_FAILED, so the two channels differ for this case.
	    			sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED_NOT_FOUND, "", "Video Not Found. \n Please contact administrator"));
	        		deleteIncompleteDownload(destFileName,id);
	            	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
	    		}else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
	    			sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Internal Server Error. \n Please check internet connection."));
	        		deleteIncompleteDownload(destFileName,id);
	            	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
	    		}else{
	    			sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
	        		deleteIncompleteDownload(destFileName,id);
	            	receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
	    		}
	
			}catch(Exception e){
				sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
				deleteIncompleteDownload(destFileName,id);
				receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
				e.printStackTrace();
			}
        }

		// Non-null only when "ok" was 1 and "video_url" was read; every other path returns null.
		return url;
	}

	/**
	 * The request onHandleIntent uses, cast to HttpsURLConnection; it differs from getVideoUrl
	 * mainly in calling deleteIncompleteDownload before broadcasting, so listeners see the failure
	 * after the cleanup is done.
	 */
	public String getVideoUrlFromHttps(ResultReceiver receiver,int size,int id, String destFileName){
        String url = null;
        if(!inNetwork()){
            deleteIncompleteDownload(destFileName,id);
            sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", getString(R.string.network_error_internet_connection)));
            receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
        }else{
            try{
                URL apiUrl = new URL("https://api.learning-portal.example/resource/vids/get_size");
                ESQUser user  = ESQUser.current(this);
                HttpsURLConnection conn = (HttpsURLConnection) apiUrl.openConnection();
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter("api_code", "API_CODE_PLACEHOLDER");
                builder.appendQueryParameter("api_hp",user.getUsername());
                builder.appendQueryParameter("m_resource_id",String.valueOf(id));
                builder.appendQueryParameter("size",String.valueOf(size));

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // Append the query and write to buffer
                if(query != null){
                    writer.write(query);
                    writer.flush();
                    writer.close();
                }

                os.close();
                conn.connect();

                int responseCode = conn.getResponseCode();

                // On a 200 the body is parsed the same way as in getVideoUrl: any "ok" other than
                // 1 gives NOT_FOUND, and a missing field ends in the catch-all.
                if(responseCode == HttpsURLConnection.HTTP_OK){
                    // Read the input stream into a String
                    InputStream inputStream = conn.getInputStream();
                    StringBuilder buffer = new StringBuilder();

                    if(inputStream == null){
                        deleteIncompleteDownload(destFileName, id);
                        return null;
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    while((line = reader.readLine()) != null){
                        buffer.append(line + "\n");

                    }

                    if(buffer.length() == 0){
                        deleteIncompleteDownload(destFileName, id);
                        return null;
                    }

                    String strAPIResp = buffer.toString();
                    JSONObject objResponse = new JSONObject(strAPIResp);
                    int ok = objResponse.getInt("ok");

                    if(ok != 1){
                        sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED_NOT_FOUND, "", "Video Not Found. \n Please contact administrator."));
                        deleteIncompleteDownload(destFileName,id);
                        receiver.send(DOWNLOAD_FAILED_NOT_FOUND, Bundle.EMPTY);
                    }else{
                        url = objResponse.getString("video_url");

                        if(url == null){
                            deleteIncompleteDownload(destFileName, id);
                            sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED_NOT_FOUND, "", "Video Not Found. \n Please contact administrator."));
                            receiver.send(DOWNLOAD_FAILED_NOT_FOUND, Bundle.EMPTY);
                            return null;
                        }
                    }

                }else if(responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
                    deleteIncompleteDownload(destFileName,id);
                    sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Request Time-Out. \n Please check internet connection."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                }else if(responseCode == HttpsURLConnection.HTTP_NOT_FOUND){
                    deleteIncompleteDownload(destFileName, id);
                    sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED_NOT_FOUND, "", "Video Not Found. \n Please contact administrator"));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                }else if(responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR){
                    deleteIncompleteDownload(destFileName, id);
                    sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Internal Server Error. \n Please check internet connection."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                }else{
                    deleteIncompleteDownload(destFileName, id);
                    sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
                    receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                }
            }catch(Exception e){
                deleteIncompleteDownload(destFileName, id);
                sendBroadcast(broadcastIntent(id, DOWNLOAD_FAILED, "", "Unknown Error,  \n Please try again."));
                receiver.send(DOWNLOAD_FAILED, Bundle.EMPTY);
                e.printStackTrace();
            }
        }

        // onHandleIntent treats null as failure and escapes spaces in any non-null result before
        // building a URL from it.
        return url;
	}
	
	/**
	 * Delegates to the application object, so the cast requires the manifest's application class
	 * to be App.
	 */
	public boolean inNetwork(){
		App app  = (App)getApplicationContext();
    	return app.inNetwork();
	}

	private void deleteDownloadQueue(int resourceId){
		// delete queue with id download
		ESQModel downloadModel = new ESQModel(this,null,ESQAccountManager.getActiveUser(this)).createInstance(ESQDowloadModel.class);
		Uri itemUri = ContentUris.withAppendedId(downloadModel.uri(), resourceId);
		// Deletes the single queue row for this resource; if no row exists the delete simply
		// affects nothing.
		getContentResolver().delete(itemUri, null, null);
		Cursor cursor = getContentResolver().query(downloadModel.uri(), null, null, null, null);
		if (cursor != null) cursor.close();

	}

	/**
	 * Builds a new intent on each call, so the failure and success messages never carry stale
	 * "progress" extras from the reused progress intent.
	 */
	private Intent broadcastIntent(int id, int status , String path, String msg){
		Intent broadcastIntent = new Intent(INTENT_FILTER);
		broadcastIntent.putExtra("resource_id", id);
		broadcastIntent.putExtra("status", status);
		broadcastIntent.putExtra("error",msg);
		broadcastIntent.putExtra("filepath",path);
		return broadcastIntent;
	}

	/**
	 * Undoes a download attempt: removes the resolution row keyed by the resource id, then the
	 * file if one exists, and returns true only when a file was actually deleted.
	 */
	private boolean deleteIncompleteDownload(String filename, int id){
		boolean result = false;

        ESQModel resolutionModel = new ESQModel(this,null,ESQAccountManager.getActiveUser(this)).createInstance(ESQVideoResolutionModel.class);

        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        // The row delete runs even when no file was ever written, e.g. when the address lookup
        // fails before any download.
        getContentResolver().delete(resolutionModel.uri(), selection, selectionArgs);

		if(FileUtils.isFileExist(getApplicationContext(), filename)){
			File oFile = FileUtils.getFileDownloadDestination(getApplicationContext(), filename);
			try {
				// getCanonicalFile resolves the path first; an IOException there leaves result
				// false and the file in place.
				result = oFile.getCanonicalFile().delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

    /**
     * Stores the resource id as both "_id" and "id", so the "_id = ?" selection in
     * deleteIncompleteDownload matches this row.
     */
    private void insertResolutionData(int resolution, int id){
        ESQModel resolutionModel = new ESQModel(this,null,ESQAccountManager.getActiveUser(this)).createInstance(ESQVideoResolutionModel.class);
    	ContentValues values = new ContentValues();
    	values.put("_id", id);
    	values.put("id", id);
    	values.put("resolution", resolution);
    	getContentResolver().insert(resolutionModel.uri(), values);
    }
}
