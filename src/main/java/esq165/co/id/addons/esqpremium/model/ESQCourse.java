/*
 * Holds one course's id, program id, title, info and thumbnail, filled through the nested Builder
 * and read through getters. Fields the builder never sets stay null because they are boxed Integer
 * or String. setInfo is the only way to change a value after build.
 */
package esq165.co.id.addons.esqpremium.model;

public class ESQCourse {
    private Integer id;
    private Integer programId;
    private String title;
    private String info;
    private String thumbnail;

    private ESQCourse(Builder builder) {
        this.id=builder.id;
        this.programId=builder.programId;
        this.title=builder.title;
        this.info=builder.info;
        this.thumbnail=builder.thumbnail;
    }

    public Integer getId() {
        return id;
    }

    public Integer getProgramId() {
        return programId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle(){
        return title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public static class Builder{
        private Integer id;
        private Integer programId;
        private String title;
        private String info;
        private String thumbnail;

        public Builder() {
        }

        /**
         * Takes a primitive int and autoboxes it, so a caller cannot pass null here; leaving the
         * call out is the only way to get a null id.
         */
        public Builder id(int val) {
            id = val;
            return this;
        }
        public Builder programId(int val) {
            programId = val;
            return this;
        }

        public Builder title(String val){
            title=val;
            return this;
        }

        public Builder info(String val){
            info=val;
            return this;
        }

        public Builder thumbnail(String val){
            thumbnail=val;
            return this;
        }

        public ESQCourse build(){
            return new ESQCourse(this);
        }
    }
}
