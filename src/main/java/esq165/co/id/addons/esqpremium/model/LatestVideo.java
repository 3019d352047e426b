/*
 * Describes one video entry together with its course, holding separate ids for the record, the
 * course and the video, plus display text. It is built once through the nested Builder and has no
 * setters, so its values are fixed after build. Unset ints read as 0 and unset Strings as null.
 */
package esq165.co.id.addons.esqpremium.model;

public class LatestVideo {
    /**
     * id, course_id and video_id are independent ints; the class never checks them against each
     * other.
     */
    private int id;
    private int course_id;
    private int video_id;
    private String thumbnail;
    private String title;
    private String description;
    private String courseName;

    private LatestVideo(Builder builder) {
        this.id=builder.id;
        this.course_id=builder.course_id;
        this.video_id=builder.video_id;
        this.thumbnail=builder.thumbnail;
        this.title=builder.title;
        this.description=builder.description;
        this.courseName=builder.courseName;
    }

    public int getCourseId(){
        return course_id;
    }

    public int getId() {
        return id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getVideoId() {
        return video_id;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getCourseName() {
        return courseName;
    }

    public static class Builder{
        private int id;
        private int course_id;
        private int video_id;
        private String thumbnail;
        private String title;
        private String description;
        private String courseName;

        public Builder() {
        }

        public Builder id(int val) {
            id = val;
            return this;
        }

        /**
         * The Builder method uses a camelCase name while the field is course_id; getCourseId reads
         * the same field.
         */
        public Builder courseId(int val) {
            course_id = val;
            return this;
        }

        public Builder videoId(int val) {
            video_id = val;
            return this;
        }

        public Builder thumbnail(String val) {
            thumbnail = val;
            return this;
        }

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder description(String val) {
            description = val;
            return this;
        }

        public Builder courseName(String val) {
            courseName = val;
            return this;
        }

        public LatestVideo build(){
            return new LatestVideo(this);
        }
    }
}
