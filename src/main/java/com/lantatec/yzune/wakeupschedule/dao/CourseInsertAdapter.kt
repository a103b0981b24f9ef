/*
 * Room insert adapter for CourseBaseBean rows: createQuery supplies an insert-or-replace
 * statement, and bind fills its six placeholders from one entity in the same column order as the
 * statement lists them.
 */
package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class CourseInsertAdapter : EntityInsertAdapter<CourseBaseBean>() {
  /**
   * Under OR REPLACE, a row that breaks a uniqueness constraint is deleted and the new row is
   * written in its place, instead of the insert failing.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `CourseBaseBean` (`id`,`courseName`,`color`,`tableId`,`note`,`credit`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CourseBaseBean) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.courseName)
    statement.bindText(3, entity.color)
    statement.bindLong(4, entity.tableId.toLong())
    statement.bindText(5, entity.note)
    statement.bindDouble(6, entity.credit.toDouble())
  }
}
