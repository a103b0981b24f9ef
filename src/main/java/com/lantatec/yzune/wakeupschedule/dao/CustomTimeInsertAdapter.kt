/*
 * Room insert adapter for CustomTimeDetailBean rows, created by CustomTimeDetailDao_Impl for
 * insertAll. createQuery gives an insert-or-replace statement, and bind fills its seven
 * placeholders from one entity, in column order.
 */
package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.lantatec.yzune.wakeupschedule.bean.CustomTimeDetailBean

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class CustomTimeInsertAdapter : EntityInsertAdapter<CustomTimeDetailBean>() {
  /**
   * nullif(?, 0) sends NULL in place of an id of 0. Any other id, such as 7, is inserted as given
   * and, under OR REPLACE, overwrites a row that clashes with it.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `CustomTimeDetailBean` (`id`,`title`,`startTime`,`endTime`,`insertAfterNode`,`sortOrder`,`timeTable`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CustomTimeDetailBean) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.startTime)
    statement.bindText(4, entity.endTime)
    // insertAfterNode and sortOrder are bound as integers, so the DAO's ORDER BY sorts them
    // numerically rather than as text.
    statement.bindLong(5, entity.insertAfterNode.toLong())
    statement.bindLong(6, entity.sortOrder.toLong())
    statement.bindLong(7, entity.timeTable.toLong())
  }
}
