package esq165.co.id.listeners;

/**
 * ProfileCallback
 *
 */
public class ProfileCallback
{
	private static ProfileCallback mInstance;
   
	/**
	 * ProfileCallback ProfileCallback.
	 *
	 * @return ProfileCallback
	 */
	public static ProfileCallback getInstance()
	{
		if ( mInstance == null ) {
			mInstance = new ProfileCallback();
		}
		return mInstance;
	}

	/*listeners*/
	private ProfileListener mListener;

	/**
	 * Interface to pass the profile update result to the listener
	 */
	public interface ProfileListener
	{
		/**
		 * onUpdateProfile
		 *
		 * @param result
		 */
		void onUpdateProfile(boolean result);
	}

	/**
	 * Set listener callback session update profile
	 *
	 * @param listener
	 */
	public void setListener(ProfileListener listener)
	{
		mListener = listener;
	}

	/**
	 * Get listener callback
	 */
	public ProfileListener getListener()
	{
		return mListener;
	}

	public void updateProfileState(boolean result)
	{
		// With no listener set, the result is dropped and getResult keeps its earlier value.
		if ( mListener != null ) {
			mResult = result;
			notifyStateChange(result);
		}
	}

	private boolean mResult;

	/**
	 * Returns false until a result has been passed to a listener at least once.
	 */
	public boolean getResult()
	{
		return mResult;
	}

	/**
	 * notify state to dependent object of this class
	 *
	 * @param result
	 */
	private void notifyStateChange(boolean result)
	{
		mListener.onUpdateProfile(result);
	}
}
