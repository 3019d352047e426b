/*
 * Runs Android account syncs for one ESQModel subclass. Each onPerformSync builds a model for the
 * syncing account, lets an optional ESQSyncService do its own work, then POSTs the model's
 * parameters over HTTPS to the model's URL and hands the response text to the model to parse.
 * Listeners registered with onSyncFinish are keyed by model name; each may return another adapter,
 * which then runs at once on the same thread as a chained sync, and the listener is removed so it
 * fires once. A local SYNC_FINISH broadcast goes out at the end whether or not the user was valid.
 */
package esq165.co.id.core.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import esq165.co.id.App;
import esq165.co.id.ESQ;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQDomain;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.service.receiver.IESQSyncFinishReceiver;
import esq165.co.id.core.utils.ESQPreferenceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

public class ESQSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Both timeouts are in milliseconds, so connecting and each read may wait up to five seconds.
     */
    private static final int READ_TIMEOUT = 5000;
    private static final int CONNECTION_TIMEOUT = 5000;

    private Context mContext;
    private Class<? extends ESQModel> mModelClass;
    private ESQSyncService mService;
    private ESQ mEsq;
    private App app = null;
    private ESQPreferenceManager preferenceManager;
    private Integer mSyncDataLimit = 0;
    private ESQSyncDataUtils dataUtils;
    private Boolean checkForWriteCreateDate = true;
    /**
     * Replaced at the start of each onPerformSync; onSyncFinish reads its name, so it must be set,
     * for example via setModel, before a listener is registered.
     */
    private ESQModel mModel;
    private HashMap<String,ESQDomain> mDomain = new HashMap<String, ESQDomain>();
    /**
     * Keyed by model name, so it holds at most one listener per model; a later registration for
     * the same name replaces the earlier one.
     */
    private HashMap<String, IESQSyncFinishListener> mSyncFinishListeners = new HashMap<String, IESQSyncFinishListener>();
    public static final String TAG = ESQSyncAdapter.class.getSimpleName();

    ContentResolver mContentResolver;

    /**
     * Sets only the content resolver, leaving the context, model class and preferences unset; the
     * other two constructors run init as well.
     */
    public ESQSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    /**
     * allowParallelSyncs is handed to the framework, which uses it to decide whether several
     * accounts may sync at the same time.
     */
    public ESQSyncAdapter(Context context, Class<? extends ESQModel> modelClass,
                          ESQSyncService syncService, boolean autoInitialize,
                          boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        init(context, modelClass, syncService);
    }

    public ESQSyncAdapter(Context context, boolean autoInitialize,
                          Class<? extends ESQModel> modelClass, ESQSyncService syncService) {
        super(context, autoInitialize);
        init(context, modelClass, syncService);
    }

    /**
     * The application context must be an App, otherwise the cast throws ClassCastException.
     */
    private void init(Context context, Class<? extends ESQModel> modelClass,
                      ESQSyncService syncService) {
        mContext = context;
        mModelClass = modelClass;
        mService = syncService;
        preferenceManager = new ESQPreferenceManager(mContext);
        app = (App) context.getApplicationContext();
        mContentResolver = context.getContentResolver();
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public ESQSyncAdapter syncDataLimit(Integer limit) {
        mSyncDataLimit = limit;
        return this;
    }

    /**
     * The model is rebuilt on every run from the account the framework names, while the user
     * checked below is whichever ESQUser is current. The service hook runs before the model's own
     * HTTP sync, and the finish broadcast is sent even when the user is invalid and nothing was
     * synced.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        mModel = (new ESQModel(mContext, null, ESQAccountManager.getDetails(mContext,account.name))).createInstance(mModelClass);
        Log.d(TAG, "Start Syncing... : " + mModel.getModelName().toUpperCase());
        ESQUser mUser = ESQUser.current(getContext());
        if (ESQAccountManager.isValidUserObj(mContext, mUser)) {
            // The optional hook receives this adapter, the extras and the user; on chained runs
            // the extras are null.
            if ((mService != null)) {
                mService.performDataSync(this,extras,mUser);
            }
            syncData(mModel, mUser, syncResult);
        }
        // Tells the open screens that a sync has ended (IESQSyncFinishReceiver)
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(IESQSyncFinishReceiver.SYNC_FINISH));
    }

    /**
     * Errors do not stop the chain: a failed request leaves response null, which is still passed
     * to handleResponse, and only JSON parse failures are counted in syncResult.
     */
    private void syncData(ESQModel mModel,ESQUser mUser,SyncResult syncResult){
        String response = null;
        try {
            response = getDataFromHttps(mModel);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            mModel.handleResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            // numParseExceptions reports to the framework that this run hit a parse error.
            syncResult.stats.numParseExceptions++;
        }

        // Run the chained sync registered for this model, if any
        if(mSyncFinishListeners.containsKey(mModel.getModelName())){
            IESQSyncFinishListener mSyncListener = mSyncFinishListeners.get(mModel.getModelName());
            // The listener receives the user and the parent run's SyncResult, and a null return
            // ends the chain here.
            ESQSyncAdapter mChain = mSyncListener.performNextSync(mUser,syncResult);
            // Removing the entry before the chained run means the listener fires only once; the
            // next sync needs a new registration.
            mSyncFinishListeners.remove(mModel.getModelName());
            if(mChain!=null){
                // The chained run gets its own fresh SyncResult, so its stats are never added to
                // the result the framework sees for the parent.
                SyncResult mSyncResult = new SyncResult();
                // The chained model is built here only to look up its authority; the chained
                // adapter builds its own model again inside onPerformSync.
                ESQModel mChainModel = mModel.createInstance(mChain.getModelClass());
                // acquireContentProviderClient returns null for an unknown authority; that null is
                // still passed on, and release is called only on a non-null client.
                ContentProviderClient providerClientChains = mContext.getContentResolver().acquireContentProviderClient(mChainModel.authority());
                // Runs synchronously on this sync thread with the current user's account; the
                // chained adapter has its own listener map, so chains can go several levels deep.
                mChain.onPerformSync(mUser.getAccount(), null
                        , mChainModel.authority()
                        , providerClientChains
                        , mSyncResult);
                if (providerClientChains != null) providerClientChains.release();
            }


        }
    }

    private String getDataFromUrl(ESQModel mModel) throws MalformedURLException {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        OutputStream os = null;
        String response = null;
        try {
            URL url = new URL(mModel.url());
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Connection", "close");
            os = conn.getOutputStream();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
//          Param Update
            if (mModel.postParams() != null) {
                bw.write(mModel.postParams());
                bw.flush();
            }
            //send argument
            if(mModel.getModelName().equals("played_video")){
                if (mModel.postParamsWithArg() == null){
                    os.close();
                    return null;
                } else {
                    if (mModel.postParams() != null) bw.write("&");
                    bw.write(mModel.postParamsWithArg());
                    bw.flush();
                    bw.close();
                }
            }
            os.close();
            conn.connect();
            if (Thread.currentThread().isInterrupted()) return null;  // the sync was cancelled
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                StringBuilder sb = new StringBuilder();
                if (inputStream == null) return null;
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                if (sb.length() == 0) return null;
                response = sb.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
            if (os != null)
                try {
                    os.close();
                } catch (final IOException e) {
                }
        }
        return response;
    }

    /**
     * Returns the response body as one string with every line ended by "\n", so two lines "a" and
     * "b" come back as "a\nb\n". Null is returned when the thread was interrupted, the status is
     * not 200, the body is empty, a played_video model has no argument parameters, or any
     * exception occurs. A malformed URL is caught inside like any other exception and also yields
     * null.
     */
    private String getDataFromHttps(ESQModel mModel) throws MalformedURLException {
        HttpsURLConnection conn = null;
        BufferedReader reader = null;
        OutputStream os = null;
        String response = null;
        try {
            URL url = new URL(mModel.url());
            // The cast needs an https URL; a plain http URL yields a non-HTTPS connection, the
            // cast throws, and the catch returns null.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Asks the server not to keep the socket alive, which matches the disconnect in
            // finally.
            conn.setRequestProperty("Connection", "close");
            // getOutputStream connects implicitly, so the body is written before the explicit
            // connect further down, which then does nothing more.
            os = conn.getOutputStream();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
//          Param Update
            if (mModel.postParams() != null) {
                // The body is the model's form parameters from postParams, and nothing is written
                // when it returns null.
                bw.write(mModel.postParams());
                bw.flush();
            }
            //send argument
            if(mModel.getModelName().equals("played_video")){
                // With no arguments for played_video, the request is abandoned and null is
                // returned without reading any response.
                if (mModel.postParamsWithArg() == null){
                    os.close();
                    return null;
                } else {
                    if (mModel.postParams() != null) bw.write("&");
                    bw.write(mModel.postParamsWithArg());
                    bw.flush();
                    bw.close();
                }
            }
            // Closing the output stream ends the request body before the response is read.
            os.close();
            conn.connect();
            if (Thread.currentThread().isInterrupted()) return null;  // the sync was cancelled
            int responseCode = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, leaves response null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                StringBuilder sb = new StringBuilder();
                if (inputStream == null) return null;
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks, so each line gets "\n" added back, including a
                    // final line that had none.
                    sb.append(line).append("\n");
                }
                if (sb.length() == 0) return null;
                response = sb.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // finally runs on every return path, including the early null returns, so the
            // connection and streams are released each time.
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
            if (os != null)
                try {
                    os.close();
                } catch (final IOException e) {
                }
        }
        return response;
    }

    public Class<? extends ESQModel> getModelClass() {
        return mModelClass;
    }

    /**
     * Setting the model before a sync gives onSyncFinish a model name to key the listener on.
     */
    public void setModel(ESQModel initModel){
        mModel = initModel;
    }

    public ESQModel getModel(){
        return mModel;
    }

    /**
     * The listener is stored under the current model's name, and syncData later looks it up with
     * the model built at sync time, so both models must report the same name.
     */
    public ESQSyncAdapter onSyncFinish(IESQSyncFinishListener listener){
        mSyncFinishListeners.put(mModel.getModelName(),listener);
        return this;
    }



}
