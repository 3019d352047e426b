package esq165.co.id.widget.slider;

/**
 * One slide of a SliderView. The builder listener draws it. Three kinds are made: the profile
 * progress card, an inspiration slide and a promo slide.
 */
public class SliderItem {

    /**
     * Progress of a slide that is not the progress card: a complete profile, so builders that
     * test getBioProgress() < 100 never draw an inspiration or promo slide as the progress card.
     */
    public static final int NO_PROGRESS_CARD = 100;

    private int bioProgress = NO_PROGRESS_CARD;
    private String quote;
    private String content;
    private String imageUrl;
    private int id;
    private int localId;
    private int programId;
    private SliderPagerAdapter.SliderBuilderListener builder;

    /**
     * The profile progress card, with the profile's completion in percent.
     */
    public SliderItem(int bioProgress, SliderPagerAdapter.SliderBuilderListener builder) {
        this.bioProgress = bioProgress;
        this.builder = builder;
    }

    /**
     * An inspiration slide: id is the server id, localId the row's _id.
     */
    public SliderItem(String quote, String content, String imageUrl, int id, int localId,
                      SliderPagerAdapter.SliderBuilderListener builder) {
        this.quote = quote;
        this.content = content;
        this.imageUrl = imageUrl;
        this.id = id;
        this.localId = localId;
        this.builder = builder;
    }

    /**
     * A promo slide for the package programId.
     */
    public SliderItem(int programId, String content, String imageUrl,
                      SliderPagerAdapter.SliderBuilderListener builder) {
        this.programId = programId;
        this.content = content;
        this.imageUrl = imageUrl;
        this.builder = builder;
    }

    public int getBioProgress() {
        return bioProgress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getId() {
        return id;
    }

    public int getProgramId() {
        return programId;
    }

    public SliderPagerAdapter.SliderBuilderListener getBuilder() {
        return builder;
    }
}
