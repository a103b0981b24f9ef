/*
 * Room update adapter for CourseBaseBean. bind writes all six columns from the entity, then binds
 * id and tableId again to choose the row. So the updated row is the one whose stored id and
 * tableId both equal the entity's values.
 */
package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class CourseUpdateAdapter : EntityDeleteOrUpdateAdapter<CourseBaseBean>() {
  /**
   * OR ABORT makes a constraint violation abort this statement with an error. Because the WHERE
   * clause matches on the pair id and tableId, an entity whose tableId differs from the stored one
   * matches no row and changes nothing.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `CourseBaseBean` SET `id` = ?,`courseName` = ?,`color` = ?,`tableId` = ?,`note` = ?,`credit` = ? WHERE `id` = ? AND `tableId` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: CourseBaseBean) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.courseName)
    statement.bindText(3, entity.color)
    statement.bindLong(4, entity.tableId.toLong())
    statement.bindText(5, entity.note)
    statement.bindDouble(6, entity.credit.toDouble())
    // Placeholders 7 and 8 are the WHERE keys. They repeat the values bound at 1 and 4, so the SET
    // never moves the matched row to another id or tableId.
    statement.bindLong(7, entity.id.toLong())
    statement.bindLong(8, entity.tableId.toLong())
  }
}
