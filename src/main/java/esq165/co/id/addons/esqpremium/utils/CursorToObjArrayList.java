/*
 * Turns query cursors into lists of Video, ESQCourseProgram, ESQPackageNew and Partner objects by
 * reading named columns from each row and feeding them into each type's Builder. Every method
 * calls moveToFirst and then walks forward with a do-while, so it expects a cursor with at least
 * one row and leaves it positioned past the last row. The program method works differently from
 * the rest: it collapses joined program-course rows into distinct programs, each holding its own
 * distinct courses.
 */
package esq165.co.id.addons.esqpremium.utils;

import android.database.Cursor;

import esq165.co.id.addons.esqpremium.model.ESQCourse;
import esq165.co.id.addons.esqpremium.model.ESQCourseProgram;
import esq165.co.id.addons.esqpremium.model.ESQPackageNew;
import esq165.co.id.addons.esqpremium.model.Partner;
import esq165.co.id.addons.esqpremium.model.Video;

import java.util.ArrayList;
import java.util.List;

public class CursorToObjArrayList {
    /**
     * Builds one Video per row, in cursor order. Column video feeds urlVideo and m_resource_durasi
     * feeds duration, while the flag columns is_boleh_akses and is_viewed are passed on as raw
     * ints.
     */
    public static List<Video> cursorToVideoArrayList(Cursor cursor){
        Video video;
        List<Video> videoList = new ArrayList<>();
        // The do-while reads the current row before its first moveToNext, so this call must place
        // the cursor on row one.
        cursor.moveToFirst();
        do{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String video_link = cursor.getString(cursor.getColumnIndex("video"));
            String nama = cursor.getString(cursor.getColumnIndex("nama"));
            String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            int is_boleh_akses = cursor.getInt(cursor.getColumnIndex("is_boleh_akses"));
            int is_viewed = cursor.getInt(cursor.getColumnIndex("is_viewed"));
            int urut = cursor.getInt(cursor.getColumnIndex("urut"));
            int course_id = cursor.getInt(cursor.getColumnIndex("course_id"));
            int resource_id = cursor.getInt(cursor.getColumnIndex("resource_id"));
            int jenis_resource_id = cursor.getInt(cursor.getColumnIndex("jenis_resource_id"));
            String durasi = cursor.getString(cursor.getColumnIndex("m_resource_durasi"));
            int program_id = cursor.getInt(cursor.getColumnIndex("program_id"));

            video = new Video.Builder()
                    .id(id)
                    .urlVideo(video_link)
                    .nama(nama)
                    .thumbnail(thumbnail)
                    .info(info)
                    .isBolehAkses(is_boleh_akses)
                    .isViewed(is_viewed)
                    .urut(urut)
                    .courseId(course_id)
                    .resourceId(resource_id)
                    .jenisResourceId(jenis_resource_id)
                    .duration(durasi)
                    .programId(program_id)
                    .build();
            videoList.add(video);
        }while (cursor.moveToNext());
        return videoList;
    }
    /**
     * Expects rows from a program-course join, where _id is the program and the course_* columns
     * describe one course of it. Programs and courses are first gathered into two separate
     * de-duplicated lists, and then each program receives the courses whose programId matches its
     * id.
     */
    public static List<ESQCourseProgram> cursorToProgramArrayList(Cursor cursor){
        ESQCourseProgram program;
        List<ESQCourseProgram> programList = new ArrayList<>();
        List<ESQCourse> courseList = new ArrayList<>();
        cursor.moveToFirst();

        do{
            int program_id = cursor.getInt(cursor.getColumnIndex("_id"));
            String program_name = cursor.getString(cursor.getColumnIndex("program_nama"));

            // Built with no courses, because courses are attached in the second pass once every
            // row has been seen.
            program = new ESQCourseProgram.Builder()
                    .id(program_id)
                    .program(program_name)
                    .course(null)
                    .build();

            // A linear scan by id keeps only the first row for each program, so programList holds
            // programs in order of first appearance.
            boolean isProgramExist = false;
            for(ESQCourseProgram prg : programList){
                if(prg.getId() == program_id){
                    isProgramExist = true;
                    break;
                }
            }

            if(!isProgramExist){
                programList.add(program);
            }

            int course_id = cursor.getInt(cursor.getColumnIndex("course_id"));
            String course_nama = cursor.getString(cursor.getColumnIndex("course_nama"));
            String course_thumb = cursor.getString(cursor.getColumnIndex("course_thumbnail"));
            String course_info = cursor.getString(cursor.getColumnIndex("course_info"));
            // Reads the same _id column as program_id, which links each course to the program on
            // its row.
            int prog_id = cursor.getInt(cursor.getColumnIndex("_id"));

            ESQCourse course = new ESQCourse.Builder()
                    .id(course_id)
                    .title(course_nama)
                    .info(course_info)
                    .thumbnail(course_thumb)
                    .programId(prog_id)
                    .build();

            // Courses are de-duplicated by course id alone, so a course repeated under a second
            // program keeps only the first program's id. For rows (program 1, course 10), (1, 11),
            // (2, 10), programList becomes [1, 2] and courseList becomes [10 under 1, 11 under 1].
            boolean isExist = false;
            for(ESQCourse cr : courseList){
                if(cr.getId() == course_id){
                    isExist = true;
                    break;
                }
            }
            if(!isExist){
                courseList.add(course);
            }
        }while (cursor.moveToNext());

        // Second pass: with the example above, program 1 gets [10, 11] and program 2 matches
        // nothing.
        for(int i = 0; i < programList.size(); i++){
            ESQCourseProgram prog = programList.get(i);
            int prog_id = prog.getId();
            List<ESQCourse> newCourse = new ArrayList<>();
            for(ESQCourse crs : courseList){
                if(prog_id == crs.getProgramId()){
                    newCourse.add(crs);
                }
            }

            // setCourses runs only when at least one course matched, so a program with no match
            // keeps whatever course(null) gave it at build time.
            if(newCourse.size() > 0){
                programList.get(i).setCourses(newCourse);
            }
        }

        return programList;
    }

    /**
     * Maps each row to one ESQPackageNew, in cursor order. Column tgl_habis feeds expired and
     * bln_berlaku feeds berlaku, and promo_id is read as a string while price, sale_price and
     * promo_diskon are ints.
     */
    public static List<ESQPackageNew> cursorToNewPackageList(Cursor cursor){
        ESQPackageNew package_temp;
        List<ESQPackageNew> packages = new ArrayList<>();

        cursor.moveToFirst();
        do{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String nama = cursor.getString(cursor.getColumnIndex("nama"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            String thumb = cursor.getString(cursor.getColumnIndex("thumbnail"));
            int price = cursor.getInt(cursor.getColumnIndex("price"));
            String promo_id = cursor.getString(cursor.getColumnIndex("promo_id"));
            String promo_title = cursor.getString(cursor.getColumnIndex("promo_title"));
            String promo_content = cursor.getString(cursor.getColumnIndex("promo_content"));
            int promo_disc = cursor.getInt(cursor.getColumnIndex("promo_diskon"));
            int sale_price = cursor.getInt(cursor.getColumnIndex("sale_price"));
            int is_ordered = cursor.getInt(cursor.getColumnIndex("is_ordered"));
            int is_paid = cursor.getInt(cursor.getColumnIndex("is_paid"));
            int bln_berlaku = cursor.getInt(cursor.getColumnIndex("bln_berlaku"));
            String tgl_habis = cursor.getString(cursor.getColumnIndex("tgl_habis"));

            package_temp = new ESQPackageNew.Builder()
                    .id(id)
                    .info(info)
                    .nama(nama)
                    .price(price)
                    .promoContent(promo_content)
                    .promoDiskon(promo_disc)
                    .promoId(promo_id)
                    .promoTitle(promo_title)
                    .salePrice(sale_price)
                    .thumbnail(thumb)
                    .isOrdered(is_ordered)
                    .isPaid(is_paid)
                    .expired(tgl_habis)
                    .berlaku(bln_berlaku)
                    .build();

            packages.add(package_temp);

        }while(cursor.moveToNext());

        return packages;
    }

    /**
     * Follows the same single-pass pattern for Partner, reading id, thumbnail, nama and url
     * straight into the builder with no locals in between.
     */
    public static List<Partner> cursorToPartnerArray(Cursor cursor){
        List<Partner> partnerList = new ArrayList<>();
        cursor.moveToFirst();
        do{
            Partner partner = new Partner.Builder()
                    .id(cursor.getInt(cursor.getColumnIndex("id")))
                    .thumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")))
                    .nama(cursor.getString(cursor.getColumnIndex("nama")))
                    .url(cursor.getString(cursor.getColumnIndex("url")))
                    .build();

            partnerList.add(partner);

        }while(cursor.moveToNext());
        return partnerList;
    }
}
