package esq165.co.id.widget.intro;

/**
 * One intro slide: an image and two texts, all given as resource ids.
 */
public class IntroSliderItem
{
	private int mImage;
	private int mTitle;
	private int mDescription;
	
	public IntroSliderItem(int image, int title, int description)
	{
		mImage = image;
		mTitle = title;
		mDescription = description;
	}
	
	public int getImage()
	{
		return mImage;
	}
	
	public int getTitle()
	{
		return mTitle;
	}
	
	public int getDescription()
	{
		return mDescription;
	}
}
