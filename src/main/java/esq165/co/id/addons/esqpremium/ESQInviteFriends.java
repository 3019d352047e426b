/*
 * Invite screen: it shows the user's referral link, built from their referral code, and offers
 * several ways to pass an invitation on. The link can be copied to the clipboard, sent through a
 * Facebook app-invite dialog, shared through a system chooser or a send intent aimed at one app
 * package, or emailed through a request posted to the server. It also shows referral counts read
 * from ESQReferralModel rows. onRefresh asks for a sync of that authority, onStatusChange restarts
 * the cursor loader when syncing stops, and onLoadFinished writes the first row's counts into the
 * layout. The click handlers, the loader callbacks and the email task all share the views found in
 * onCreateView and mView, which is set in onViewCreated.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import esq165.co.id.R;
import esq165.co.id.base.addons.esqpremium.model.ESQReferralModel;
import esq165.co.id.core.request.HttpsPostRequest;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.addons.fragment.IESQSyncStatusObserverListener;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.core.utils.ESQResource;
import esq165.co.id.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ESQInviteFriends extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, IESQSyncStatusObserverListener,
		SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Message shared by appInvite and shareInvitation; the email invitation does not use it.
	 */
	private static final String mInviteText = "Download Applikasi ESQ Online di => https://play.google.com/store/apps/details?id=esq165.co.id";
	
	/**
	 * TAG and KEY both hold the simple class name; TAG names the sync observer registration and
	 * KEY the drawer item.
	 */
	public static final String TAG = ESQInviteFriends.class.getSimpleName();
	public static final String KEY = ESQInviteFriends.class.getSimpleName();
	
	/**
	 * Set in onCreateView; sendEmail reads the address from it and shows validation errors on it.
	 */
	private EditText etEmailAddress;

    /**
     * Root view kept in onViewCreated, so the delayed runnables, the loader callbacks and
     * SendEmailInvitationTask can find child views through ESQControls.
     */
    View mView;

	/**
	 * Returns a single drawer entry, keyed by KEY, whose instance is a new fragment of this class.
	 */
	public List<ESQDrawerItem> drawerMenus(Context context) {
		List<ESQDrawerItem> items = new ArrayList<ESQDrawerItem>();
		items.add(new ESQDrawerItem(KEY)
			.setTitle(ESQResource.string(context, R.string.invite_friends))
			.setIcon(R.drawable.icon_invite_friends)
			.setInstance(new ESQInviteFriends()));
		return items;		
	}	
	
	
	/**
	 * Names ESQReferralModel as this screen's model; onRefresh syncs that model's AUTHORITY.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<ESQReferralModel> database() {
		return ESQReferralModel.class;
	}
	

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.esq_invite_friends, container, false);
	
		// Final so the copy button's listener can read the field's text at click time, including
		// any edits the user made.
		final EditText etLink = (EditText) view.findViewById(R.id.tvLink);
        // The link ends in the user's referral code, so user() must be available when the view is
        // built.
        etLink.setText("https://premium.vendor.example/go/" + user().getRefcode());

		etEmailAddress = (EditText) view.findViewById(R.id.etEmailAddress);
		
		Button btnSendEmail = (Button) view.findViewById(R.id.btnSendEmail);
		btnSendEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				sendEmail();
			}
		});

		Button btnCopyText = (Button) view.findViewById(R.id.btnCopyText);
		btnCopyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setClipboard(getActivity(), etLink.getText().toString());
			}
		});
		

		ImageView imgFb = (ImageView) view.findViewById(R.id.fbIcon);
		imgFb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fbInvite();
				
			}
		});
		
		
		TextView tvInviteMore = (TextView) view.findViewById(R.id.tvInviteMore);
		
		tvInviteMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareInvitation();
			}
		});
		
		
		// Each of the four icons below passes a different app package to appInvite. appInvite
		// sends the shared message to that app, or opens that app's store page if it is not
		// installed.
		ImageView waIcon = (ImageView) view.findViewById(R.id.waIcon);
		waIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appInvite("com.whatsapp");
			}
		});

		ImageView twitterIcon = (ImageView) view.findViewById(R.id.twitterIcon);
		twitterIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appInvite("com.twitter.android");
			}
		});
		
		ImageView bbmIcon = (ImageView) view.findViewById(R.id.bbmIcon);
		bbmIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appInvite("com.bbm");
			}
		});
		
		ImageView lineIcon = (ImageView) view.findViewById(R.id.lineIcon);
		lineIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appInvite("jp.naver.line.android");
			}
		});
		
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        mView = view;
		// Sets the parent activity's app bar title each time the view is created.
		ESQAppBarUtils.setAppBar(parent(),true, "Invite Friends");

		// Registers this fragment for sync status under TAG, so that onStatusChange can reload the
		// counts when a sync finishes.
		setHasSyncStatusObserver(TAG, this, db());
		setHasSwipeRefreshView(mView, R.id.swipe_container, this);
		
		// Loader 0 shows whatever referral rows are already stored, while onRefresh requests fresh
		// ones.
		getLoaderManager().initLoader(0, null, this);
        onRefresh();

        // After 500 ms the progress view is swapped for the swipe container whether or not any
        // rows have loaded, so an empty table does not leave the spinner showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ESQControls.setGone(mView, R.id.loading_progress);
                ESQControls.setVisible(mView, R.id.swipe_container);
            }
        }, 500);
	}

	/**
	 * Puts the text on the system clipboard as plain text labelled "Copied Text" and confirms with
	 * a short toast.
	 */
	private void setClipboard(Context context, String text) {
	    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	    ClipData clip = ClipData.newPlainText("Copied Text", text);
	    clipboard.setPrimaryClip(clip);
	    Toast.makeText(context, "Text copied.", Toast.LENGTH_SHORT).show();
	}
	
	private void fbInvite() {
		String appLinkUrl, previewImageUrl;

		appLinkUrl = "https://play.google.com/store/apps/details?id=esq165.co.id";
		previewImageUrl = "http://media.vendor.example/upload/images/qx/esqx-invitation.png";

	    // When the app-invite dialog cannot be shown on this device, the click does nothing and no
	    // message appears.
	    if (AppInviteDialog.canShow()) {
	        AppInviteContent content = new AppInviteContent.Builder()
	                .setApplinkUrl(appLinkUrl)
	                .setPreviewImageUrl(previewImageUrl)
	                .build();
	        AppInviteDialog.show(this, content);
	    }
	}
	
	/**
	 * The send intent is limited to one package. If no activity in that package accepts it,
	 * startActivity throws ActivityNotFoundException, and the catch opens the store listing for
	 * the same package instead.
	 */
	private void appInvite(String appPackage) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, mInviteText);
	    sendIntent.setType("text/plain");
	    sendIntent.setPackage(appPackage);
        try {
            startActivity(sendIntent);
        }
        catch (ActivityNotFoundException e) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
            startActivity(i);
        }
	}
	
	/**
	 * Sends the same message as appInvite but sets no package, so the user picks the target from a
	 * chooser titled with R.string.share.
	 */
	private void shareInvitation() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, mInviteText);
	    sendIntent.setType("text/plain");		
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
	}

	
	
	/**
	 * Clears any earlier error first, so a corrected address does not keep the old message. An
	 * invalid address gets an error and the focus, and nothing is sent.
	 */
	private void sendEmail() {
		String toEmail = etEmailAddress.getText().toString();
		
		etEmailAddress.setError(null);
		
		if (!StringUtils.isEmailValid(toEmail)) {
			etEmailAddress.setError(getString(R.string.invalid_email_error));
			etEmailAddress.requestFocus();
		} else {
			Uri.Builder builder = new Uri.Builder();
			builder.appendQueryParameter("ref_code", user().getRefcode());
			builder.appendQueryParameter("to_email", toEmail);
			builder.appendQueryParameter("from_name", user().getName());
			builder.appendQueryParameter("from_email", user().getEmail());
		
			String params = builder.build().getEncodedQuery();
			// The post runs off the main thread in SendEmailInvitationTask; each click on a valid
			// address starts another task.
			new SendEmailInvitationTask().execute(params);			
		}
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loads every row of the model's content URI, with no projection, selection or sort order.
		return new CursorLoader(getActivity(), db().uri(), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only a non-empty cursor updates the screen, and only its first row is read, for the
		// columns jumlah_ref and jumlah_transaksi.
		if (data.getCount() > 0) {
            // After 500 ms it shows the content again and registers the swipe view again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ESQControls.setGone(mView, R.id.loading_progress);
                    ESQControls.setVisible(mView, R.id.swipe_container);
                    ESQInviteFriends.this.setHasSwipeRefreshView(mView, R.id.swipe_container, ESQInviteFriends.this);
                }
            }, 500);
			data.moveToFirst();
			ESQControls.setText(mView, R.id.tvRegister, String.valueOf(data.getInt(data.getColumnIndex("jumlah_ref"))));
			ESQControls.setText(mView, R.id.tvTransaction, String.valueOf(data.getInt(data.getColumnIndex("jumlah_transaksi"))));
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onRefresh() {
		// Without a network no sync is requested; the refresh spinner is hidden and a long toast
		// asks for a connection.
		if (inNetwork()) {
			parent().sync().requestSync(ESQReferralModel.AUTHORITY);
			setSwipeRefreshing(true);
		} else {
			hideRefreshingProgress();
			Toast.makeText(getActivity(), _s(R.string.toast_network_required), Toast.LENGTH_LONG).show();			
		}
	}

	@Override
	public void onStatusChange(boolean isSyncing) {
		// Reloads only when syncing stops, so the counts reflect the rows written by the finished
		// sync.
		if (!isSyncing) {
			getLoaderManager().restartLoader(0, null, this);
		}
	}
	

	/**
	 * Shows loading_progress before the request and posts the encoded parameters in the
	 * background. It then reports the outcome: a null response from post counts as failure and any
	 * other string as success.
	 */
	private class SendEmailInvitationTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            ESQControls.setVisible(mView, R.id.loading_progress);
		}

		@Override
		protected String doInBackground(String... strings) {
			String params = strings[0];
			return HttpsPostRequest.getInstance().post("https://premium.vendor.example/person/ref/kirim_email", params);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Toasts appear only while the fragment is attached, because getActivity() returns
			// null after detaching; the progress view is hidden either way.
			if (getActivity() != null) {
				if (result != null) {
					Toast.makeText(getActivity(), R.string.invitation_sent, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), R.string.invitation_failed, Toast.LENGTH_LONG).show();
				}
			}
            ESQControls.setGone(mView, R.id.loading_progress);
		}
		
	}

	

}
