/*
 * Lets the user download one language pack, shows progress, then registers it. The language comes
 * from the "LanguagePackCode" intent extra. Confirm starts a single AsyncTask that copies the file
 * from DBAdapter's pack URL into its database path, both named "<code>.lang". On success the task
 * reports the install to the server, records the pack in DBAdapter and shows a toast. Cancel or a
 * tap on the dimmed area cancels the task and closes the popup.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.tutorial.TutorialUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SettingPopupLanguagePackDownload extends Activity{
	public SharedPreferences mPref;
	public SharedPreferences.Editor mEditor;
	protected SettingManager mSettingManager;
	private Button mBtnConfirm;
	private Button mBtnCancel;
	private LinearLayout popupLayout;
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvLanguagePackName;
	private ProgressBar mProgressBar;
	private SettingManager.Language language;
	private DownloadTask downloadTask;
	/**
	 * Set by the DownloadTask constructor, so it is non-null only once onCreate has built
	 * downloadTask; the confirm listener depends on that order.
	 */
	private DBAdapter dbadapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        language = SettingManager.mLanguageMap.get(getIntent().getStringExtra("LanguagePackCode"));
        
        mSettingManager = SettingManager.getManager(this);
        mPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mEditor = mPref.edit();
        
	    WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = 0.75f;
	    
	    getWindow().setAttributes(lpWindow);
	    
        setContentView(R.layout.setting_langpack_download_popup);
        
    	popupLayout = (LinearLayout) findViewById(R.id.popupLayout);
    	tvTitle = (TextView) findViewById(R.id.tvTitle);
    	tvContent = (TextView) findViewById(R.id.tvContent);
    	tvLanguagePackName = (TextView) findViewById(R.id.tvLanguageTitle);
    	mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    	mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
    	mBtnCancel = (Button) findViewById(R.id.btnCancel);

    	tvTitle.setTypeface(TutorialUtils.getTypeface(true));
    	tvContent.setTypeface(TutorialUtils.getTypeface(false));
    	tvLanguagePackName.setTypeface(TutorialUtils.getTypeface(true));
    	tvLanguagePackName.setText(getResources().getString(language.xmlStringResID));
    	mProgressBar.setVisibility(View.INVISIBLE);
    	mBtnConfirm.setTypeface(TutorialUtils.getTypeface(false));
    	mBtnCancel.setTypeface(TutorialUtils.getTypeface(false));
    	
    	mBtnConfirm.setOnClickListener(mConfirmListener);
    	mBtnCancel.setOnClickListener(mOutsideClickListener);
    	findViewById(R.id.dimmedArea).setOnClickListener(mOutsideClickListener);
    	popupLayout.setClickable(true);
    	// AsyncTask can run once only, so this one instance serves the single download this popup
    	// allows.
    	downloadTask = new DownloadTask(this);
    }
	private View.OnClickListener mConfirmListener = new View.OnClickListener() {
		
		@Override
        public void onClick(View v) 
		{
			mProgressBar.setVisibility(View.VISIBLE);
			String langPackName = language.code + ".lang";
			// A second confirm tap makes execute throw IllegalStateException, which this catch
			// absorbs; the first download keeps running.
			try {
				downloadTask.execute(
					dbadapter.getLanguagePackURL() + langPackName
					, dbadapter.getDBPath() + langPackName);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
    private View.OnClickListener mOutsideClickListener = new View.OnClickListener() {
		
		@Override
        public void onClick(View v) 
		{
			// A task that is cancelled is not delivered to onPostExecute, so neither toast is
			// shown; cancelling a task that never started is harmless.
			downloadTask.cancel(true);
        	finish();
        }
    };

    public class DownloadTask extends AsyncTask<String, String, Integer> {

        private Context mContext;

        public DownloadTask(Context context) {
            mContext = context;
            dbadapter = DBAdapter.getInstance(mContext);
        }
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int fileSize = -1;
			try {
				URL downloadLocation = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection)downloadLocation.openConnection();
				conn.connect();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return -1;
				fileSize = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(params[1]);
				
				byte[] data = new byte[1024];
				int read = 0;
				long total = 0;
				// Stops early once cancelled; whatever bytes were already read are still flushed
				// and closed below.
				while (!isCancelled() && (read=is.read(data)) != -1)
				{
					total += read;
					// Percent done as a string. For example, 50,000 of 200,000 bytes gives 25.
					// With no Content-Length (-1) it stays 0. The multiply happens in long, so
					// large files do not overflow before dividing.
					publishProgress(""+(fileSize > 0 ? (int)(total*100/fileSize) : 0));
					fos.write(data, 0, read);
				}
				// without a length from the server, the size is what was read
				if (fileSize < 0) fileSize = (int) total;
				fos.flush();
				fos.close();
				is.close();
				conn.disconnect();
			} catch (MalformedURLException e) {
				return -1;
			} catch (IOException e) {
				return -1;
			}
			return fileSize;
		}

		@Override
		protected void onProgressUpdate(String... progress){
			super.onProgressUpdate(progress);
			// Runs on the UI thread and turns the published string back into the bar's 0–100
			// value.
			mProgressBar.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			if (result>0)
			{
				// The request carries the auth parameter, the stored googleID ("0" if none is
				// stored) and the language code.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				
				String param = "auth=YOUR_SERVER_AUTH_KEY";
				param += "&googleID=" + pref.getString("googleID", "0");
				param += "&language=" + language.code;
				
				ZaldaliaAuth.getInstance().servercall(null,param, ZaldaliaAuth.LANGUAGE);
				dbadapter.addLangPack(language);
				LanguageSetting.mToast.setText("Install Successful!");
			}
			else
			{
				LanguageSetting.mToast.setText("Download Failed!");
			}

			LanguageSetting.mToast.show();
	        
			// Closes the popup whether the install succeeded or not, after the shared toast is
			// shown.
			finish();
		}	
    }
}
