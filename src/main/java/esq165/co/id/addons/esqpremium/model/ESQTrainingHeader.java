/*
 * Holds a training header's title, description, video count and isBolehAkses value, set once
 * through the nested Builder and exposed only through getters. The int fields default to 0 and the
 * String fields to null when their builder methods are not called.
 */
package esq165.co.id.addons.esqpremium.model;

public class ESQTrainingHeader {
    private String mTitle;
    private String mDescription;
    private int mVideoCount;
    private int mIsBolehAkses;

    private ESQTrainingHeader(Builder builder) {
        mTitle = builder.mTitle;
        mDescription = builder.mDescription;
        mVideoCount = builder.mVideoCount;
        mIsBolehAkses = builder.mIsBolehAkses;
    }

    public String getDescription(){
        return mDescription;
    }

    public String getTitle(){
        return mTitle;
    }

    public int getVideoCount(){
        return mVideoCount;
    }

    public int getIsBolehAkses(){
        return mIsBolehAkses;
    }

    public static class Builder{
        private String mTitle;
        private String mDescription;
        private int mVideoCount;
        private int mIsBolehAkses;

        public Builder() {
        }

        public Builder title(String val) {
            mTitle = val;
            return this;
        }

        public Builder description(String val) {
            mDescription = val;
            return this;
        }

        /**
         * videoCount is taken as given; nothing ties it to the length of any video list.
         */
        public Builder videoCount(int val){
            mVideoCount = val;
            return this;
        }

        public Builder isBolehAkses(int val){
            mIsBolehAkses = val;
            return this;
        }

        public ESQTrainingHeader build(){
            return new ESQTrainingHeader(this);
        }
    }
}
