/*
 * Groups a list of ESQCourse objects under a program id and name; it is built with the nested
 * Builder and stays mutable through setters. The constructor stores the builder's list reference
 * as it is, so later changes to that list show up in the program.
 */
package esq165.co.id.addons.esqpremium.model;

import java.util.List;

public class ESQCourseProgram {
    private Integer id;
    private String program;
    private List<ESQCourse> courses;

    private ESQCourseProgram(Builder builder) {
        this.id=builder.id;
        this.program=builder.program;
        this.courses=builder.courses;
    }

    public List<ESQCourse> getCourses(){
        return courses;
    }

    public void setCourses(List<ESQCourse> crs){
        this.courses = crs;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public static class Builder{
        private Integer id;
        private String program;
        private List<ESQCourse> courses;

        public Builder() {
        }

        public Builder id(Integer val) {
            id = val;
            return this;
        }

        public Builder program(String val) {
            program = val;
            return this;
        }

        /**
         * Sets the whole course list in one call; calling it again replaces the earlier list
         * rather than adding to it.
         */
        public Builder course(List<ESQCourse> val){
            this.courses=val;
            return this;
        }

        public ESQCourseProgram build(){
            return new ESQCourseProgram(this);
        }
    }
}
