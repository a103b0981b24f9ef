/*
 * Room queries over courses (CourseBaseBean) and their time slots (CourseDetailBean), both keyed
 * by course id together with tableId, so each lookup, update and delete here passes both. Slot
 * rows join to their course on that pair to give the flat CourseBean list the schedule reads.
 * insertCourse and updateCourse run their steps in one transaction, so a failure leaves neither
 * the course nor its slots half written.
 */
package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean

@Dao
interface CourseDao {

    /** Every slot of the table's courses, with the course's name, colour, note and credit. */
    @Query("SELECT d.id, b.courseName, d.day, d.room, d.teacher, d.startNode, d.step, d.startWeek, " +
            "d.endWeek, d.type, b.color, d.tableId, d.ownTime, d.startTime, d.endTime, b.credit, b.note, " +
            "d.level, 0 AS source, d.courseNote, d.weekNotes FROM CourseDetailBean d " +
            "INNER JOIN CourseBaseBean b ON d.id = b.id AND d.tableId = b.tableId " +
            "WHERE d.tableId = :tableId ORDER BY d.day, d.startNode")
    /**
     * The inner join drops slots whose course row is missing; source is 0 in every row, and rows
     * come ordered by day, then first period.
     */
    suspend fun getCourseByTable(tableId: Int): List<CourseBean>

    @Query("SELECT * FROM CourseBaseBean WHERE tableId = :tableId ORDER BY id")
    suspend fun getCourseBaseList(tableId: Int): List<CourseBaseBean>

    @Query("SELECT * FROM CourseBaseBean WHERE id = :id AND tableId = :tableId")
    suspend fun getCourseBase(id: Int, tableId: Int): CourseBaseBean?

    @Query("SELECT * FROM CourseBaseBean WHERE courseName = :courseName AND tableId = :tableId LIMIT 1")
    suspend fun getCourseBaseByName(courseName: String, tableId: Int): CourseBaseBean?

    @Query("SELECT MAX(id) FROM CourseBaseBean WHERE tableId = :tableId")
    suspend fun getMaxCourseId(tableId: Int): Int?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCourseBase(base: CourseBaseBean)

    @Update
    suspend fun updateCourseBase(base: CourseBaseBean)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCourseDetail(detail: CourseDetailBean)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCourseDetails(details: List<CourseDetailBean>)

    @Update
    suspend fun updateCourseDetail(detail: CourseDetailBean)

    @Delete
    suspend fun deleteCourseDetail(detail: CourseDetailBean)

    /** A course and its slots, written together. */
    @Transaction
    suspend fun insertCourse(base: CourseBaseBean, details: List<CourseDetailBean>) {
        insertCourseBase(base)
        insertCourseDetails(details)
    }

    /** Replaces the slots of a course with [details], keeping the course row. */
    @Transaction
    suspend fun updateCourse(base: CourseBaseBean, details: List<CourseDetailBean>) {
        // The course row is written first, then every old slot of the course is deleted before the
        // new list goes in, so slots removed from the form do not linger.
        insertCourseBase(base)
        deleteDetailsByBase(base.id, base.tableId)
        insertCourseDetails(details)
    }

    @Query("SELECT * FROM CourseDetailBean WHERE tableId = :tableId")
    suspend fun getDetailList(tableId: Int): List<CourseDetailBean>

    /**
     * A course's slots carry its id, so this returns every slot of one course in one table.
     */
    @Query("SELECT * FROM CourseDetailBean WHERE id = :baseId AND tableId = :tableId")
    suspend fun getDetailsByBase(baseId: Int, tableId: Int): List<CourseDetailBean>

    @Query("DELETE FROM CourseDetailBean WHERE id = :baseId AND tableId = :tableId")
    suspend fun deleteDetailsByBase(baseId: Int, tableId: Int)

    /** Deletes the course; its slots go with it (foreign key). */
    @Query("DELETE FROM CourseBaseBean WHERE id = :baseId AND tableId = :tableId")
    suspend fun deleteCourseBase(baseId: Int, tableId: Int)

    /**
     * A slot is picked out by its course, day, first period, first week and week type; each row
     * matching all of them gets the new level.
     */
    @Query("UPDATE CourseDetailBean SET level = :level WHERE id = :id AND tableId = :tableId AND day = :day " +
            "AND startNode = :startNode AND startWeek = :startWeek AND type = :type")
    suspend fun updateCourseLevel(tableId: Int, id: Int, day: Int, startNode: Int, startWeek: Int, type: Int, level: Int)

    /**
     * Notes go only to slots that also match ownTime and startTime, a narrower key than the level
     * update above uses.
     */
    @Query("UPDATE CourseDetailBean SET courseNote = :courseNote, weekNotes = :weekNotes WHERE tableId = :tableId " +
            "AND id = :id AND day = :day AND startNode = :startNode AND startWeek = :startWeek AND type = :type " +
            "AND ownTime = :ownTime AND startTime = :startTime")
    suspend fun updateCourseNotes(
        tableId: Int, id: Int, day: Int, startNode: Int, startWeek: Int, type: Int, ownTime: Boolean,
        startTime: String, courseNote: String, weekNotes: Map<String, String>
    )
}
