/*
 * Describes one video item with ids, display text, access and viewed values, and ordering and type
 * numbers, built once through the nested Builder and read only through getters.
 * VideoRecyclerHolder lets a row play when isBolehAkses is above 0 or jenisResourceId is 10. For
 * every row after the first, it also requires the previous item's isViewed to be above 0. It looks
 * up a stored resolution by resourceId and opens the player by id.
 */
package esq165.co.id.addons.esqpremium.model;

public class Video {
    private int id;
    private String thumbnail;
    /**
     * urlVideo, urut, courseId and programId are stored and returned but not read by the row
     * holder.
     */
    private String urlVideo;
    private int isBolehAkses;
    private int isViewed;
    private String nama;
    /**
     * The holder parses info as HTML and thumbnail as a URI, and shows duration as plain text.
     */
    private String info;
    private int urut;
    private int courseId;
    /**
     * resourceId and id differ: resourceId keys the resolution lookup and the delete name, while
     * id keys the player URI.
     */
    private int resourceId;
    private int jenisResourceId;
    private String duration;
    private int programId;

    private Video(Builder builder) {
        this.id=builder.id;
        this.thumbnail=builder.thumbnail;
        this.urlVideo=builder.urlVideo;
        this.isBolehAkses=builder.isBolehAkses;
        this.isViewed=builder.isViewed;
        this.nama=builder.nama;
        this.info=builder.info;
        this.urut=builder.urut;
        this.courseId=builder.courseId;
        this.resourceId=builder.resourceId;
        this.jenisResourceId=builder.jenisResourceId;
        this.duration=builder.duration;
        this.programId=builder.programId;
    }

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public int getIsBolehAkses() {
        return isBolehAkses;
    }

    public int getIsViewed() {
        return isViewed;
    }

    public String getNama() {
        return nama;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrlVideo() {
        return urlVideo;
    }

    public int getUrut(){
        return urut;
    }

    public int getCourseId(){
        return courseId;
    }

    public int getResourceId(){
        return resourceId;
    }

    public int getJenisResourceId(){
        return jenisResourceId;
    }

    public String getDuration(){
        return duration;
    }

    public int getProgramId(){
        return programId;
    }

    /**
     * Every setter returns this for chaining, and fields left unset stay 0 or null; an unset
     * isBolehAkses of 0 therefore locks the row unless its type is 10.
     */
    public static class Builder{
        private int id;
        private String thumbnail;
        private String urlVideo;
        private int isBolehAkses;
        private int isViewed;
        private String nama;
        private String info;
        private int urut;
        private int courseId;
        private int resourceId;
        private int jenisResourceId;
        private String duration;
        private int programId;

        public Builder() {
        }

        public Builder id(int val) {
            id = val;
            return this;
        }

        public Builder thumbnail(String val) {
            thumbnail = val;
            return this;
        }

        public Builder urlVideo(String val) {
            urlVideo = val;
            return this;
        }

        public Builder isBolehAkses(int val) {
            isBolehAkses = val;
            return this;
        }

        public Builder isViewed(int val) {
            isViewed = val;
            return this;
        }

        public Builder nama(String val) {
            nama = val;
            return this;
        }

        public Builder info(String val) {
            info = val;
            return this;
        }

        public Builder urut(int val) {
            urut = val;
            return this;
        }

        public Builder courseId(int val) {
            courseId = val;
            return this;
        }

        public Builder resourceId(int val){
            resourceId = val;
            return this;
        }

        public Builder jenisResourceId(int val){
            jenisResourceId = val;
            return this;
        }

        public Builder duration(String val){
            duration = val;
            return this;
        }

        public Builder programId(int val){
            programId = val;
            return this;
        }

        public Video build(){
            return new Video(this);
        }
    }
}
